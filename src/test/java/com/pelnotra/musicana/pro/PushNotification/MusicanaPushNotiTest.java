/*
 * Feeds messages to MusicanaPushNoti under Robolectric and counts the notifications it posts. Each
 * message carrying title and body keys must produce exactly one notification on the
 * MusicanaPushNoti channel. A message with only a data key must produce none.
 */
package com.pelnotra.musicana.pro.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicanaPushNotiTest {

    /** Hands a message to the service as the system's receiver does, then waits for it. */
    private List<Notification> deliver(String... extras) throws InterruptedException {
        // Built as a message intent so the service's handler treats it like a received push.
        final Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The uptime suffix makes each delivery's message id differ from the previous one.
        intent.putExtra("google.message_id", "m" + SystemClock.uptimeMillis());
        // Extras are read as key and value pairs, so callers must pass an even number of strings.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Creates the service with the intent so the handler runs on a created, attached instance.
        final MusicanaPushNoti service = Robolectric.buildService(MusicanaPushNoti.class, intent).create().get();
        // The library's message handler (obfuscated name zzc) runs on the service's worker thread
        // and waits on work posted to the main thread.
        Thread worker = new Thread(() -> service.zzc(intent));
        // The handler runs off the test thread, leaving this thread free to pump the main looper
        // it waits on.
        worker.start();
        // Each pass runs whatever the worker posted to the main thread. The loop stops when the
        // worker finishes, or after 1000 passes of 10 ms, about ten seconds.
        for (int i = 0; i < 1000 && worker.isAlive(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification posted so far, including any from earlier deliveries in the
        // same test.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void notificationMessageIsShownWithTitleAndBody() throws Exception {
        List<Notification> shown = deliver("gcm.n.e", "1", "gcm.notification.title", "New songs", "gcm.notification.body", "Check them out");
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("New songs", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Check them out", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification must be posted on the service's own channel id.
        assertEquals("MusicanaPushNoti", notification.getChannelId());
    }

    @Test
    public void dataOnlyMessageShowsNothing() throws Exception {
        // The "song" extra is plain data with no title or body keys, so nothing should be posted.
        assertTrue(deliver("song", "42").isEmpty());
    }
}
