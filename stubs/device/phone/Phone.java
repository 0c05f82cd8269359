// Stands in for the phone and its user: boots the app under Robolectric with a music folder copied into
// its storage and plays the system's part (activity stack, services and their binding, media store and
// scanner, what the media player knows of each file), performs user actions given as strings and prints
// what the screen shows; an app's System.exit ends its process, not the run (its alarms start it anew).
// Start: mvn -q test-compile exec:exec@phone -Dargs="<music folder|-> <action>..."
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.pelnotra.musicana.pro.Application.MyApp;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class Phone {
    public static final String MARK = "=== screen";
    private static final String SEP = "\u001f";

    // ---------------- outside Robolectric: the start command and Phone.run ----------------

    public static void main(String[] args) throws Exception {
        if (System.getProperty("phone.actions") != null) System.exit(runHere() ? 0 : 1);
        if (args.length == 0) {
            System.err.println("usage: phone.Phone <music folder|-> [tap:<id|text> longpress:<id|text> type:<id>=<text|picker value|H:mm>"
                    + " menu:<item> pick:<text|file in the chooser> back wait:<seconds> swipe:<left|right> restart launch print"
                    + " shot:<file.png>]...");
            System.exit(2);
        }
        List<List<String>> parts = new ArrayList<>();
        parts.add(new ArrayList<>());
        for (String a : Arrays.asList(args).subList(1, args.length)) {
            if (a.equals("restart")) parts.add(new ArrayList<>());
            else parts.get(parts.size() - 1).add(a);
        }
        String dir = Files.createTempDirectory("phone").toString();
        boolean ok = true;
        for (int i = 0; i < parts.size() && ok; i++) {
            Map<String, String> p = new HashMap<>();
            p.put("phone.dir", dir);
            p.put("phone.music", i == 0 ? new File(args[0]).getAbsolutePath() : "-");
            p.put("phone.actions", String.join(SEP, parts.get(i)) + SEP);
            p.put("phone.resume", String.valueOf(i > 0));
            p.put("phone.save", String.valueOf(i < parts.size() - 1));
            if (parts.size() == 1 && Object.class.getModule().isOpen("java.io", Phone.class.getModule())) {
                p.forEach(System::setProperty);
                ok = runHere();
            } else {
                // A restarted app gets a fresh process, as on the phone, so its static fields start anew;
                // a JVM without java.io opened (file descriptors, album art) gets one that has it.
                ok = jvm(p, new ArrayList<>()).inheritIO().start().waitFor() == 0;
            }
        }
        if (!Boolean.getBoolean("phone.keep")) delete(new File(dir));
        System.exit(ok ? 0 : 1);
    }

    /** For plain JUnit tests: runs the start command in its own JVM and returns the last screen printed. */
    public static String run(File music, String... actions) throws Exception {
        List<String> args = new ArrayList<>();
        args.add(music == null ? "-" : music.getAbsolutePath());
        args.addAll(Arrays.asList(actions));
        Process p = jvm(new HashMap<>(), args).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String out;
        try (InputStream in = p.getInputStream()) {
            out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (p.waitFor() != 0) throw new AssertionError("phone failed:\n" + out);
        int at = out.lastIndexOf(MARK);
        return at < 0 ? out : out.substring(out.indexOf('\n', at) + 1);
    }

    private static ProcessBuilder jvm(Map<String, String> props, List<String> args) {
        List<String> cmd = new ArrayList<>();
        cmd.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        cmd.add("--add-opens=java.base/java.io=ALL-UNNAMED");
        for (String k : System.getProperties().stringPropertyNames()) {
            if (k.startsWith("robolectric.")) cmd.add("-D" + k + "=" + System.getProperty(k));
        }
        props.forEach((k, v) -> cmd.add("-D" + k + "=" + v));
        cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), Phone.class.getName()));
        cmd.addAll(args);
        return new ProcessBuilder(cmd);
    }

    private static boolean runHere() {
        Result r = new JUnitCore().run(Run.class);
        for (Failure f : r.getFailures()) System.err.println("phone: " + f.getTrace());
        return r.wasSuccessful();
    }

    // ---------------- inside Robolectric ----------------

    /** Tests that drive the app in their own Robolectric run extend this and call Phone.boot. */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = App.class, shadows = {Scanner.class, Binds.class, Effects.Eq.class, Effects.Bass.class, Effects.Virt.class, Session.class, Controller.class}, qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public abstract static class Sandbox {
        /** Each boot is a fresh process on the phone: the app's statics and in-process broadcasts do not reach the next test. */
        @org.junit.After
        public void die() {
            ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
            com.pelnotra.musicana.pro.views.activity.BaseActivity.serviceBound = false;
            com.pelnotra.musicana.pro.views.MediaPlayerService.instance = null;
            com.pelnotra.musicana.pro.views.MediaPlayerService.mediaPlayer = new android.media.MediaPlayer();
            com.bumptech.glide.Glide.tearDown();
            ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        }
    }

    /** One segment of the start command: boot, act, print the screen, keep the storage if a restart follows. */
    public static class Run extends Sandbox {
        @Test
        public void run() throws Throwable {
            String m = System.getProperty("phone.music", "-");
            Phone p = boot(m.equals("-") ? null : new File(m));
            try {
                for (String a : System.getProperty("phone.actions", "").split(SEP)) {
                    if (!a.isEmpty()) p.act(a);
                }
            } finally {
                System.out.println(p.screen());
            }
            if (Boolean.getBoolean("phone.save")) p.save();
        }
    }

    /** The app's own Application, with the phone's storage in place before it starts. */
    public static class App extends MyApp {
        @Override
        public void onCreate() {
            File sd = new File(root(this), "storage/emulated/0");
            sd.mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            if (Boolean.getBoolean("phone.resume")) copy(new File(root(this), "data"), getDataDir());
            super.onCreate();
        }
    }

    /** The system's media scanner: scans at once; callbacks come on the main thread. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @RealObject MediaScannerConnection real;

        /**
         * The mime types are ignored, and each file is in the media store by the time this
         * returns, whereas Android's scanFile returns before the scan is done; a null listener
         * only skips the callbacks.
         */
        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] mimes,
                MediaScannerConnection.OnScanCompletedListener cb) {
            for (String p : paths) {
                Uri u = MediaStoreProvider.scan(c, new File(p));
                if (cb != null) later(() -> cb.onScanCompleted(p, u));
            }
        }

        @Implementation
        protected void connect() {
            // No scanner service is bound: the client hears onMediaScannerConnected on the next
            // turn of the main looper.
            later(() -> client().onMediaScannerConnected());
        }

        /**
         * This stub reports connected at every moment, before connect and after disconnect too,
         * unlike Android, where it stays false until the scanner service is bound.
         */
        @Implementation
        protected boolean isConnected() {
            return true;
        }

        /**
         * An empty body in this stub; Android's disconnect unbinds from the scanner service, and
         * here the connection goes on answering scanFile afterwards.
         */
        @Implementation
        protected void disconnect() {
        }

        @Implementation
        protected void scanFile(String path, String mime) {
            // The mime type is ignored here as well, and the context is read from the connection's
            // own field.
            Uri u = MediaStoreProvider.scan(ReflectionHelpers.getField(real, "mContext"), new File(path));
            later(() -> client().onScanCompleted(path, u));
        }

        private MediaScannerConnection.MediaScannerConnectionClient client() {
            return ReflectionHelpers.getField(real, "mClient");
        }

        /**
         * A RuntimeException from the app's callback is printed and swallowed, so the run goes on
         * where an uncaught exception on Android would end the app's process.
         */
        private static void later(Runnable r) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    System.err.println("phone: the app's scan callback threw (a crash on Android 11+):");
                    e.printStackTrace();
                }
            });
        }
    }

    /** The system's media sessions: a controller's media button reaches the callback of the app's session with its token. */
    @Implements(android.media.session.MediaSession.class)
    public static class Session extends org.robolectric.shadows.ShadowMediaSession {
        /**
         * Every MediaSession built in this process is added here and none is removed on release;
         * Controller skips a released one by its cleared callback field, and boot empties the
         * list.
         */
        static final List<android.media.session.MediaSession> live = new ArrayList<>();
        @RealObject android.media.session.MediaSession real;

        @Implementation
        @Override
        protected void __constructor__(Context c, String tag) {
            super.__constructor__(c, tag);
            live.add(real);
        }
    }

    @Implements(android.media.session.MediaController.class)
    public static class Controller extends org.robolectric.shadows.ShadowMediaController {
        @RealObject android.media.session.MediaController real;

        /**
         * Only sessions built in this process with the same token can answer; the key goes out
         * wrapped in an ACTION_MEDIA_BUTTON intent, the callback runs on the main looper rather
         * than on the session's own handler, and false comes back when no live session matches.
         */
        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent k) {
            for (android.media.session.MediaSession s : Session.live) {
                if (!s.getSessionToken().equals(real.getSessionToken()) || ReflectionHelpers.getField(s, "mCallback") == null) continue; // released
                android.media.session.MediaSession.Callback cb = ReflectionHelpers.getField(ReflectionHelpers.getField(s, "mCallback"), "mCallback");
                new Handler(Looper.getMainLooper()).post(() -> cb.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, k)));
                return true;
            }
            return false;
        }
    }

    /** Notes which started-service intents are bindings, so the phone calls onBind, not onStartCommand. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Binds extends ShadowContextImpl {
        static final List<Intent> bound = new ArrayList<>();

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection c, int flags) {
            bound.add(intent);
            // The connection gets the binder known now, so the phone runs the service and binds it first.
            if (current != null) current.serve(intent, true);
            return super.bindService(intent, c, flags);
        }

        static boolean take(Intent i) {
            for (int k = 0; k < bound.size(); k++) {
                if (bound.get(k) == i) return bound.remove(k) != null;
            }
            return false;
        }
    }

    static File root(Context c) {
        String d = System.getProperty("phone.dir");
        return d != null ? new File(d) : c.getDataDir().getParentFile();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication sapp = shadowOf(app);
    private final PackageManager pm = app.getPackageManager();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, IBinder> binders = new HashMap<>();
    private final String[] declared;
    private final List<Object> asked = new ArrayList<>();
    private int startId, toastCount;
    // Activities started for a result, with their request codes; the system's file chooser while it shows.
    private final Map<Activity, Integer> forResult = new java.util.IdentityHashMap<>();
    private final Map<Intent, Integer> requests = new java.util.IdentityHashMap<>();
    private Object[] chooser;
    /** Activity intents nothing on the phone answers (other apps, the system's screens), oldest first. */
    public final List<Intent> outside = new ArrayList<>();
    static volatile boolean acting;
    private static Phone current;

    /** An app's System.exit while the user acts: the process dies here, the run goes on. */
    static class Exit extends SecurityException {
    }
    private long toastUntil;
    private String toast;

    private Phone() throws Exception {
        declared = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        current = this;
    }

    /** Installs the media store (filled from a copy of music in the phone's Music folder) and starts the app. */
    public static Phone boot(File music) throws Exception {
        Phone p = new Phone();
        if (!(System.getSecurityManager() instanceof Guard)) System.setSecurityManager(new Guard());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Frames come every 16 ms as the clock moves; they do not move the clock themselves.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The user allowed storage at install: the app's declared permissions and reading audio.
        p.sapp.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO);
        if (p.declared != null) p.sapp.grantPermissions(p.declared);
        Binds.bound.clear();
        Session.live.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The providers the app's libraries declare start with the process (Picasso takes its context from its own).
        android.content.pm.ProviderInfo[] prs = p.pm.getPackageInfo(p.app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (android.content.pm.ProviderInfo pr : prs == null ? new android.content.pm.ProviderInfo[0] : prs) {
            if (pr.name.startsWith("com.squareup.")) Robolectric.setupContentProvider(Class.forName(pr.name).asSubclass(android.content.ContentProvider.class), pr.authority);
        }
        IntentFilter f = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        f.addDataScheme("file");
        p.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                if (i.getData() != null) MediaStoreProvider.scan(c, new File(i.getData().getPath()));
            }
        }, f, Context.RECEIVER_EXPORTED);
        if (music != null && !Boolean.getBoolean("phone.resume")) {
            File to = new File(Environment.getExternalStorageDirectory(), "Music");
            copy(music, to);
            MediaStoreProvider.scan(p.app, to);
        }
        p.act("launch");
        return p;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** One user action; see main's usage line. An app that ends its process here is started anew. */
    public void act(String action) throws Exception {
        acting = true;
        try {
            act0(action);
        } catch (Exception | Error e) {
            Throwable t = e;
            while (t != null && !(t instanceof Exit)) t = t.getCause();
            if (t == null) throw e;
            acting = false;
            died();
        } finally {
            acting = false;
        }
    }

    /** Lets everything but an app's System.exit while the user acts, which it turns into Exit. */
    static class Guard extends SecurityManager {
        /**
         * Every permission check passes here, while SecurityManager's own checkPermission asks the
         * access controller and can throw.
         */
        @Override
        public void checkPermission(java.security.Permission p) {
        }

        @Override
        public void checkPermission(java.security.Permission p, Object context) {
        }

        /**
         * Exit is thrown only while acting is set; an exit outside an action, such as main's own
         * System.exit calls after runHere returns, goes through and ends the JVM.
         */
        @Override
        public void checkExit(int status) {
            if (acting) throw new Exit();
        }
    }

    /**
     * The app's process ended: its windows and services go without callbacks, and the next process
     * starts with the application's onCreate and whatever the alarms the app set start when due.
     * Storage is kept; the app's static fields are not reset here (the "restart" action gives a new JVM).
     */
    private void died() throws Exception {
        System.err.println("phone: the app ended its process");
        stack.clear();
        services.clear();
        binders.clear();
        forResult.clear();
        requests.clear();
        chooser = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.hide();
        while (sapp.getNextStartedActivity() != null) { }
        while (sapp.getNextStartedService() != null) { }
        app.onCreate();
        org.robolectric.shadows.ShadowAlarmManager am = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) {
            if (a.operation != null && shadowOf(a.operation).isActivity()) {
                ((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
                a.operation.send();
            }
        }
        idle(1000);
    }

    /** The user turns a picker's wheels: a NumberPicker to a shown value, a TimePicker to "H:mm". */
    private static void spin(View v, String value) {
        if (v instanceof android.widget.TimePicker) {
            String[] hm = value.split(":");
            ((android.widget.TimePicker) v).setHour(Integer.parseInt(hm[0]));
            ((android.widget.TimePicker) v).setMinute(Integer.parseInt(hm[1]));
            return;
        }
        android.widget.NumberPicker np = (android.widget.NumberPicker) v;
        for (int k = np.getMinValue(); k <= np.getMaxValue(); k++) {
            String[] shown = np.getDisplayedValues();
            if ((shown != null ? shown[k - np.getMinValue()] : String.valueOf(k)).equals(value)) {
                ReflectionHelpers.callInstanceMethod(np, "setValueInternal", ReflectionHelpers.ClassParameter.from(int.class, k),
                        ReflectionHelpers.ClassParameter.from(boolean.class, true));
                return;
            }
        }
        throw new AssertionError("the picker has no " + value);
    }

    private void act0(String action) throws Exception {
        int c = action.indexOf(':');
        String verb = c < 0 ? action : action.substring(0, c), arg = c < 0 ? "" : action.substring(c + 1);
        switch (verb) {
            case "tap": click(find(arg), false); break;
            case "longpress": click(find(arg), true); break;
            case "type": {
                View v = find(arg.substring(0, arg.indexOf('=')));
                if (v instanceof android.widget.NumberPicker || v instanceof android.widget.TimePicker) {
                    spin(v, arg.substring(arg.indexOf('=') + 1));
                    break;
                }
                TextView t = (TextView) v;
                t.requestFocus();
                t.setText(arg.substring(arg.indexOf('=') + 1));
                if (t instanceof EditText) ((EditText) t).setSelection(t.length());
                break;
            }
            case "menu": menu(arg); break;
            case "pick": pick(arg); break;
            case "back": back(); break;
            case "wait": {  // the world outside (servers, threads) gets the same time, as on a phone
                for (long t = 0, ms = (long) (Double.parseDouble(arg) * 1000); t < ms; t += 250) {
                    Thread.sleep(250);
                    idle(Math.min(250, ms - t));
                }
                return;
            }
            case "shot": shot(new File(arg)); return;
            case "launch": if (stack.isEmpty()) launch(); break;
            case "print": System.out.println(screen()); return;
            case "swipe": {  // swipe:left shows the next page of the pager on screen, swipe:right the one before
                List<View> all = new ArrayList<>();
                collect(windows().get(0), all);
                View vp = null;
                for (View v : all) if (vp == null && v instanceof android.support.v4.view.ViewPager && onTop(windows().get(0), v)) vp = v;
                if (vp == null) throw new AssertionError("nothing to swipe\n" + screen());
                android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) vp;
                pager.setCurrentItem(pager.getCurrentItem() + (arg.equals("right") ? -1 : 1), true);
                break;
            }
            // lyrics:<folder> serves the folder's .lrc files as the app's lyrics servers; offline is airplane mode.
            case "lyrics": {
                String url = LyricsServer.start(new File(arg)).getUrl();
                new com.pelnotra.musicana.pro.utils.StorageUtil(app).setLyricsSearchUrl(url);
                new com.pelnotra.musicana.pro.utils.StorageUtil(app).setLyricsPageUrl(url);
                return;
            }
            // hear:<song file> the microphone hears 5 s of the music folder's song; the recognition service knows the folder.
            case "hear": {
                File music = new File(Environment.getExternalStorageDirectory(), "Music");
                new com.pelnotra.musicana.pro.utils.StorageUtil(app).setIdentifyServiceUrl(IdentifyServer.start(music).getUrl());
                try (Stream<Path> s = Files.walk(music.toPath())) {
                    IdentifyServer.feedMicrophone(s.filter(f -> f.endsWith(arg)).findFirst().get().toFile(), 1000, 5000);
                }
                return;
            }
            case "offline": shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null); break;
            default: throw new IllegalArgumentException("unknown action " + action
                    + (verb.equals("restart") ? " (restart works in Phone.main / Phone.run)" : ""));
        }
        idle(1000);
    }

    private void launch() throws Exception {
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo ai = pm.queryIntentActivities(i, 0).get(0).activityInfo;
        startActivity(i.setClassName(ai.packageName, ai.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Lets ms of time pass, doing the system's part as the app asks for it. */
    public void idle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 250) {
            pump();
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(Math.min(250, ms - t)));
            frame();
        }
        pump();
    }

    /** The display: draws each window as a frame does, which is what moves scrolls and drags along. */
    private void frame() {
        for (View w : windows()) {
            if (w.getWidth() <= 0 || w.getHeight() <= 0) continue;
            android.graphics.Picture p = new android.graphics.Picture();
            w.draw(p.beginRecording(w.getWidth(), w.getHeight()));
            p.endRecording();
        }
    }

    private void pump() throws Exception {
        // The audio hardware: each song file of the media store plays for its duration; a missing file fails.
        try (Cursor c = app.getContentResolver().query(MediaStoreProvider.AUDIO, new String[]{"_data", "duration"},
                null, null, null)) {
            while (c.moveToNext()) {
                DataSource d = DataSource.toDataSource(c.getString(0));
                // The media player knows only the files listed in the media store, each with the
                // stored duration as its length; a listed path with no file on disk makes
                // setDataSource throw, as a missing file would on the phone.
                if (new File(c.getString(0)).exists()) ShadowMediaPlayer.addMediaInfo(d, new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0));
                else ShadowMediaPlayer.addException(d, new IOException("setDataSource failed: no such file"));
            }
        }
        for (int n = 0; n < 100; n++) {
            boolean busy = services();
            List<Intent> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult r; top() != null && (r = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                if (r.requestCode >= 0) requests.put(r.intent, r.requestCode);
            }
            for (Intent i; (i = sapp.getNextStartedActivity()) != null; ) started.add(0, i);
            for (Intent i : started) startActivity(i);
            busy |= !started.isEmpty() | finishing() | permissions();
            quiet();
            if (!ShadowLooper.shadowMainLooper().isIdle()) {
                idleNow();
                busy = true;
            }
            if (!busy) break;
        }
        if (ShadowToast.shownToastCount() != toastCount) {
            toastCount = ShadowToast.shownToastCount();
            toast = ShadowToast.getTextOfLatestToast();
            toastUntil = SystemClock.uptimeMillis() + (ShadowToast.getLatestToast().getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
        }
    }

    /** The permission dialog: the user allows what the manifest declares; the rest is denied. */
    private boolean permissions() {
        // No dialog ever appears: only the last request of each activity is seen, it is answered
        // within the same pump, and asked keeps a request object from being answered twice, so
        // screen and shot never show a permission prompt.
        boolean any = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            ShadowActivity.PermissionsRequest r = shadowOf(c.get()).getLastRequestedPermission();
            if (r == null || asked.contains(r)) continue;
            asked.add(r);
            int[] res = new int[r.requestedPermissions.length];
            for (int k = 0; k < res.length; k++) {
                if (declared != null && Arrays.asList(declared).contains(r.requestedPermissions[k])) {
                    sapp.grantPermissions(r.requestedPermissions[k]);
                }
                res[k] = app.checkSelfPermission(r.requestedPermissions[k]);
            }
            c.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, res);
            any = true;
        }
        return any;
    }

    /**
     * Waits (real time, at most 5 s) while image loading and the app's own worker threads run, so their
     * results land before time moves on (and before a screen they report to is destroyed).
     */
    private static void quiet() throws InterruptedException {
        for (int k = 0; k < 500; k++) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) busy |= t.getName().matches("glide-.*|Thread-\\d+") && t.getState() == Thread.State.RUNNABLE;
            if (!busy) return;
            Thread.sleep(10);
        }
    }

    private static final java.util.Timer WATCH = new java.util.Timer("phone-watchdog", true);

    /** Runs what is due now; an app that never lets the main thread rest fails the run instead of hanging it. */
    private static void idleNow() {
        Thread main = Looper.getMainLooper().getThread();
        java.util.TimerTask t = new java.util.TimerTask() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder("the app keeps the main thread busy while no time passes; it was at:");
                for (StackTraceElement e : main.getStackTrace()) if (e.getClassName().startsWith("com.pelnotra")) sb.append("\n  at ").append(e);
                new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> {
                    throw new AssertionError(sb.toString());
                });
            }
        };
        WATCH.schedule(t, 120_000);
        try {
            ShadowLooper.shadowMainLooper().idle();
        } finally {
            t.cancel();
        }
    }

    private ComponentName component(Intent i, boolean service) {
        ComponentName cn = i.getComponent();
        if (cn == null) {
            ResolveInfo r = service ? pm.resolveService(i, 0) : pm.resolveActivity(i, 0);
            ComponentInfo ci = r == null ? null : service ? r.serviceInfo : r.activityInfo;
            if (ci != null) cn = new ComponentName(ci.packageName, ci.name);
        }
        if (cn != null && cn.getPackageName().equals(app.getPackageName())) return cn;
        System.err.println("phone: nothing on the phone answers " + i);
        return null;
    }

    private boolean services() throws Exception {
        boolean busy = false;
        for (Intent i; (i = sapp.getNextStartedService()) != null; busy = true) serve(i, Binds.take(i));
        for (Intent i; (i = sapp.getNextStoppedService()) != null; busy = true) {
            ComponentName cn = component(i, true);
            if (cn != null && services.containsKey(cn.getClassName())) stopService(cn.getClassName());
        }
        for (String k : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(k).get()).isStoppedBySelf()) busy |= stopService(k) == null;
        }
        // What ActivityManager.getRunningServices reports: the services alive now.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String k : services.keySet()) {
            ActivityManager.RunningServiceInfo r = new ActivityManager.RunningServiceInfo();
            r.service = new ComponentName(app, k);
            running.add(r);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        return busy;
    }

    private void serve(Intent i, boolean bind) {
        ComponentName cn = component(i, true);
        if (cn == null) return;
        String k = cn.getClassName();
        ServiceController<? extends Service> sc = services.get(k);
        if (sc != null && shadowOf(sc.get()).isStoppedBySelf()) sc = stopService(k);
        if (sc == null) {
            services.put(k, sc = Robolectric.buildService(ReflectionHelpers.loadClass(app.getClassLoader(), k).asSubclass(Service.class), i).create());
        }
        Service s = sc.get();
        if (bind) sapp.setComponentNameAndServiceForBindServiceForIntent(i, cn, binders.computeIfAbsent(k, x -> s.onBind(i)));
        else s.onStartCommand(i, 0, ++startId);
    }

    private ServiceController<? extends Service> stopService(String k) {
        binders.remove(k);
        services.remove(k).destroy();
        return null;
    }

    /**
     * The stack holds one task of this app's activities only: the system's permission screen is
     * never started (permissions answers the request), an intent that resolves to another package
     * or to nothing is only added to outside, and ACTION_GET_CONTENT with a type and a request
     * code opens this file chooser in place of the system's.
     */
    private void startActivity(Intent i) throws Exception {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) return;
        Integer req = requests.remove(i);
        if (Intent.ACTION_GET_CONTENT.equals(i.getAction()) && req != null && i.getType() != null) {
            chooser = new Object[]{top(), req, i.getType().replace("*", "")};
            return;
        }
        ComponentName cn = component(i, false);
        if (cn == null) {
            outside.add(i);
            return;
        }
        Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        ActivityInfo info = pm.getActivityInfo(cn, 0);
        int flags = i.getFlags(), at = -1;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) remove(stack.size() - 1, false);
        }
        for (int k = 0; k < stack.size(); k++) if (stack.get(k).get().getClass() == cls) at = k;
        boolean single = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (at >= 0 && (single || singleTop && at == stack.size() - 1)) {
            ActivityController<? extends Activity> c = stack.get(at);
            if (at == stack.size() - 1) {
                c.pause().newIntent(i).resume();
                return;
            }
            while (stack.size() > at + 2) remove(stack.size() - 1, false);
            stack.get(at + 1).pause();
            c.newIntent(i).restart().resume().topActivityResumed(true);
            remove(at + 1, true);
            return;
        }
        ActivityController<? extends Activity> prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (prev != null) prev.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i);
        if (req != null) forResult.put(c.get(), req);
        stack.add(c);
        c.setup();
        if (prev != null && !prev.get().isDestroyed()) prev.stop();
    }

    /** Ends the activity at k; a top activity not already paused is paused first. */
    private void remove(int k, boolean paused) {
        ActivityController<? extends Activity> c = stack.remove(k);
        if (c.get().isDestroyed()) return;
        if (k == stack.size()) {
            if (!paused) c.pause();
            c.stop();
        }
        c.destroy();
    }

    private boolean finishing() {
        boolean any = false;
        for (int k = stack.size() - 1; k >= 0; k--) {
            if (k >= stack.size() || !(stack.get(k).get().isFinishing() || stack.get(k).get().isDestroyed())) continue;
            any = true;
            // The system ends a finished activity after the messages already queued for it.
            ShadowLooper.shadowMainLooper().idle();
            if (k >= stack.size()) continue;
            if (k == stack.size() - 1 && k > 0) {
                Activity done = stack.get(k).get();
                stack.get(k).pause();
                stack.get(k - 1).restart();
                Integer req = forResult.remove(done);
                if (req != null) {
                    shadowOf(stack.get(k - 1).get()).internalCallDispatchActivityResult(null, req,
                            shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                stack.get(k - 1).resume().topActivityResumed(true);
                remove(k, true);
            } else {
                remove(k, false);
            }
        }
        return any;
    }

    /** The windows on screen, top first: a popup, dialogs, the activity. */
    private List<View> windows() {
        List<View> w = new ArrayList<>();
        PopupWindow pw = sapp.getLatestPopupWindow();
        if (pw != null && pw.isShowing() && pw.getContentView() != null) w.add(pw.getContentView().getRootView());
        List<Dialog> ds = dialogs();
        for (int k = ds.size() - 1; k >= 0; k--) w.add(ds.get(k).getWindow().getDecorView());
        if (top() != null) w.add(top().getWindow().getDecorView());
        return w;
    }

    /** The showing dialogs of the top activity (or of no activity), oldest first. */
    private List<Dialog> dialogs() {
        List<Dialog> ds = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (!(c instanceof Activity) || c == top())) ds.add(d);
        }
        return ds;
    }

    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0f || !v.getGlobalVisibleRect(new Rect())) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), out);
        }
    }

    /** What shows at (x, y) of the window when looking from the top down to v: v itself, a view over it, or null. */
    private static View probe(View g, int x, int y, View v) {
        if (g == v) return v;
        Rect r = new Rect();
        if (g.getVisibility() != View.VISIBLE || g.getAlpha() == 0f || !g.getGlobalVisibleRect(r) || !r.contains(x, y)) return null;
        if (g instanceof ViewGroup) {
            List<View> kids = new ArrayList<>();
            for (int k = 0; k < ((ViewGroup) g).getChildCount(); k++) kids.add(((ViewGroup) g).getChildAt(order((ViewGroup) g, k)));
            kids.sort(Comparator.comparingDouble(View::getZ));
            for (int k = kids.size() - 1; k >= 0; k--) {
                View h = probe(kids.get(k), x, y, v);
                if (h != null) return h;
            }
        }
        Drawable bg = g.getBackground();
        if (bg != null && !(bg instanceof ColorDrawable && ((ColorDrawable) bg).getAlpha() == 0)) return g;
        if (g instanceof ViewGroup || g.getClass() == View.class) return null;
        if (g instanceof TextView) return ((TextView) g).length() > 0 ? g : null;
        return !(g instanceof ImageView) || ((ImageView) g).getDrawable() != null ? g : null;
    }

    private static int order(ViewGroup g, int k) {
        try {
            return g.getChildDrawingOrder(k);
        } catch (RuntimeException e) {
            return k;
        }
    }

    /** Whether v is not hidden under another view (judged at its middle). */
    private static boolean onTop(View root, View v) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        return probe(root, r.centerX(), r.centerY(), v) == v;
    }

    private static String label(View v) {
        CharSequence s = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        return s == null ? null : s.toString().trim();
    }

    /** A visible view on the top window by id name (optionally "#name") or by its text. */
    public View find(String target) {
        List<View> w = windows(), all = new ArrayList<>();
        if (w.isEmpty()) throw new AssertionError("no app on screen");
        collect(w.get(0), all);
        String name = target.startsWith("#") ? target.substring(1) : target;
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        for (View v : all) if (id != 0 && v.getId() == id && onTop(w.get(0), v)) return v;
        for (int pass = 0; pass < 3 && !target.startsWith("#"); pass++) {
            for (View v : all) {
                String s = label(v);
                if (s != null && !s.isEmpty() && (pass == 0 ? s.equals(target) : pass == 1 ? s.equalsIgnoreCase(target)
                        : s.toLowerCase().contains(target.toLowerCase())) && onTop(w.get(0), v)) return v;
            }
        }
        throw new AssertionError("nothing on screen matches '" + target + "'\n" + screen());
    }

    /** Taps like a finger: the nearest clickable view from v up, or the list row holding v. */
    private static void click(View v, boolean lng) {
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            if (x.getParent() instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) x.getParent();
                int pos = av.getPositionForView(x);
                if (!lng) av.performItemClick(x, pos, av.getItemIdAtPosition(pos));
                else if (av.getOnItemLongClickListener() != null) {
                    av.getOnItemLongClickListener().onItemLongClick(av, x, pos, av.getItemIdAtPosition(pos));
                }
                return;
            }
            if (lng ? x.isLongClickable() : x.isClickable()) {
                if (!x.isEnabled()) System.err.println("phone: tapped a disabled view");
                else if (lng) x.performLongClick();
                else x.performClick();
                return;
            }
        }
        if (lng) v.performLongClick();
        else v.performClick();
    }

    private static MenuItem item(Menu m, String title) {
        for (int k = 0; k < m.size(); k++) {
            MenuItem it = m.getItem(k);
            if (it.isVisible() && it.getTitle() != null && it.getTitle().toString().equalsIgnoreCase(title)) return it;
            MenuItem sub = it.hasSubMenu() ? item(it.getSubMenu(), title) : null;
            if (sub != null) return sub;
        }
        return null;
    }

    /** An options-menu item, by title ("up" is the action bar's home button). */
    private void menu(String title) {
        Activity a = top();
        if (a == null) throw new AssertionError("no app on screen");
        MenuBuilder m = new MenuBuilder(a);
        m.add(0, android.R.id.home, 0, "up").setVisible(true);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
        MenuItem it = item(m, title);
        if (it == null) {
            List<String> titles = new ArrayList<>();
            for (int k = 0; k < m.size(); k++) if (m.getItem(k).isVisible()) titles.add(String.valueOf(m.getItem(k).getTitle()));
            throw new AssertionError("no menu item '" + title + "' among " + titles);
        }
        m.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder mb, MenuItem i) {
                return a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, i);
            }

            @Override
            public void onMenuModeChange(MenuBuilder mb) {
            }
        });
        m.performItemAction(it, 0);
    }

    /** An entry of the showing popup menu, popup list or dialog list; else an options-menu item. */
    private void pick(String text) {
        if (chooser != null) {
            for (File f : chosen()) if (f.getName().equals(text)) {
                chose(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
                return;
            }
            throw new AssertionError("the chooser shows no " + text);
        }
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        if (p != null && shadowOf(p).isShowing() && item(p.getMenu(), text) != null) {
            MenuItem it = item(p.getMenu(), text);
            PopupMenu.OnMenuItemClickListener l = shadowOf(p).getOnMenuItemClickListener();
            p.dismiss();
            if (l != null) l.onMenuItemClick(it);
        } else if (windows().size() > 1) {
            click(find(text), false);
        } else {
            menu(text);
        }
    }

    private void back() {
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        PopupWindow pw = sapp.getLatestPopupWindow();
        List<Dialog> ds = dialogs();
        if (chooser != null) chose(Activity.RESULT_CANCELED, null);
        else if (p != null && shadowOf(p).isShowing()) p.dismiss();
        else if (pw != null && pw.isShowing()) pw.dismiss();
        else if (!ds.isEmpty()) ds.get(ds.size() - 1).onBackPressed();
        else if (top() != null) {
            // The back key, down then up, to the window as the phone sends it (AppCompat first closes an open search).
            View decor = top().getWindow().getDecorView();
            decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    /** What the screen shows: texts of the activity, dialogs, popups and a toast still on screen. */
    public String screen() {
        StringBuilder sb = new StringBuilder(MARK + " ===\n");
        List<View> w = windows();
        if (top() == null) sb.append("(home screen)\n");
        for (int k = w.size() - 1; k >= 0; k--) {
            View root = w.get(k);
            sb.append(top() != null && root == top().getWindow().getDecorView()
                    ? "[activity " + top().getClass().getSimpleName() + "]" : k == 0 && w.size() > 1 && !isDialog(root) ? "[popup]" : "[dialog]").append('\n');
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all) {
                String s = v instanceof TextView ? label(v) : null;
                if (v instanceof EditText && s.isEmpty() && ((EditText) v).getHint() != null) s = "[" + ((EditText) v).getHint() + "]";
                if (v instanceof Checkable && s != null) s = (((Checkable) v).isChecked() ? "[x] " : "[ ] ") + s;
                if (s == null && v instanceof ImageView && v.isClickable() && v.getId() != View.NO_ID) s = "(image)";
                if (s != null && !s.isEmpty() && onTop(root, v)) sb.append(s.replace('\n', ' ')).append(idName(v)).append('\n');
            }
        }
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        if (p != null && shadowOf(p).isShowing()) {
            sb.append("[popup menu]\n");
            for (int k = 0; k < p.getMenu().size(); k++) if (p.getMenu().getItem(k).isVisible()) sb.append(p.getMenu().getItem(k).getTitle()).append('\n');
        }
        if (chooser != null) {
            sb.append("[chooser]\n");
            for (File f : chosen()) sb.append(f.getName()).append('\n');
        }
        if (toast != null && SystemClock.uptimeMillis() <= toastUntil) sb.append("[toast] ").append(toast).append('\n');
        return sb.toString();
    }

    /** The system's file chooser: the files in storage of the type asked for. */
    private List<File> chosen() {
        List<File> out = new ArrayList<>();
        try (Stream<Path> s = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            s.map(Path::toFile).filter(f -> {
                String t = java.net.URLConnection.guessContentTypeFromName(f.getName());
                return f.isFile() && t != null && t.startsWith((String) chooser[2]);
            }).sorted().forEach(out::add);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    private void chose(int code, Intent data) {
        shadowOf((Activity) chooser[0]).internalCallDispatchActivityResult(null, (Integer) chooser[1], code, data);
        chooser = null;
    }

    private boolean isDialog(View root) {
        for (Dialog d : dialogs()) if (d.getWindow().getDecorView() == root) return true;
        return false;
    }

    private String idName(View v) {
        try {
            return v.getId() > 0 ? "  #" + app.getResources().getResourceEntryName(v.getId()) : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A PNG of the screen: the activity, dimmed under its dialogs, and any popup. */
    public void shot(File f) throws IOException {
        if (top() == null) throw new AssertionError("no app on screen");
        View d = top().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, d.getWidth()), Math.max(1, d.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.draw(c);
        List<View> w = windows();
        for (int k = w.size() - 2; k >= 0; k--) {
            View v = w.get(k);
            int x = (d.getWidth() - v.getWidth()) / 2, y = (d.getHeight() - v.getHeight()) / 2;
            if (isDialog(v)) {
                c.drawColor(0x99000000);
                if ((v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)
                        && (((android.view.WindowManager.LayoutParams) v.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                    y = d.getHeight() - v.getHeight();
                }
            } else {
                int[] at = new int[2];
                v.getLocationOnScreen(at);
                x = at[0];
                y = at[1];
            }
            c.save();
            c.translate(x, y);
            v.draw(c);
            c.restore();
        }
        File dir = f.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** The user leaves the app and its process dies: its private storage is kept for the next start. */
    public void save() throws Exception {
        if (top() != null) stack.get(stack.size() - 1).pause().stop();
        ShadowLooper.shadowMainLooper().idle();
        Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        File to = new File(root(app), "data");
        delete(to);
        copy(app.getDataDir(), to);
    }

    static void copy(File from, File to) {
        if (!from.exists()) return;
        try (Stream<Path> s = Files.walk(from.toPath())) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path t = to.toPath().resolve(from.toPath().relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void delete(File f) throws IOException {
        if (!f.exists()) return;
        try (Stream<Path> s = Files.walk(f.toPath())) {
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
