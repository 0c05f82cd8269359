// Stands in for the song-recognition service that SongIdentificationActivity posts its recording to
// (StorageUtil's identify service address): an HTTP server on this machine that finds the posted
// samples inside the WAV songs below a folder and answers with that song's tags. It also stands in for
// the phone's microphone under Robolectric, which hears a clip cut from one of those songs.
package phone;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.shadows.ShadowAudioRecord;

public class IdentifyServer {
    /** The rate SongIdentificationActivity records at. */
    public static final int MIC_RATE = 8000;
    /** How far, out of 32768, a recorded sample may be from the song's. */
    static final int TOLERANCE = 64;

    private final HttpServer server;
    private final File folder;
    private final Map<String, short[]> decoded = new HashMap<>();

    private IdentifyServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves POSTed 16-bit little-endian mono PCM (rate in the query, ?rate=8000) on any path. */
    public static IdentifyServer start(File folder) throws IOException {
        return start(folder, 0);
    }

    public static IdentifyServer start(File folder, int port) throws IOException {
        return new IdentifyServer(folder, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to give StorageUtil.setIdentifyServiceUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/identify";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        int rate = query != null && query.matches("rate=\\d+") ? Integer.parseInt(query.substring(5)) : MIC_RATE;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        short[] clip = new short[body.size() / 2];
        ByteBuffer.wrap(body.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(clip);

        Map<String, String> answer = new HashMap<>();
        File song = identify(clip, rate);
        if (song != null) {
            String name = song.getName();
            answer.put("title", name.substring(0, name.lastIndexOf('.')));
            answer.put("artist", "");
            try {
                Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
                Tag tag = AudioFileIO.read(song).getTag();
                if (tag != null && !tag.getFirst(FieldKey.TITLE).isEmpty()) answer.put("title", tag.getFirst(FieldKey.TITLE));
                if (tag != null) answer.put("artist", tag.getFirst(FieldKey.ARTIST));
            } catch (Exception e) {
                System.err.println("identify: cannot read tags of " + song + ": " + e);
            }
        }
        byte[] json = new Gson().toJson(answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    /** The WAV song of the folder that holds the clip; null when none does or the clip is near silence. */
    synchronized File identify(short[] clip, int rate) {
        // The songs anywhere below the folder, as music folders keep them in artist or album folders.
        File[] songs;
        try (Stream<Path> s = Files.walk(folder.toPath())) {
            songs = s.map(Path::toFile).sorted().toArray(File[]::new);
        } catch (IOException e) {
            return null;
        }
        for (File song : songs) {
            if (!song.getName().toLowerCase().endsWith(".wav")) continue;
            String key = song.getPath() + "@" + rate;
            try {
                if (!decoded.containsKey(key)) decoded.put(key, decode(song, rate));
            } catch (Exception e) {
                System.err.println("identify: cannot decode " + song + ": " + e);
                decoded.put(key, new short[0]);
            }
            if (find(clip, decoded.get(key)) >= 0) return song;
        }
        return null;
    }

    /**
     * Where the clip lies in the song, every sample within TOLERANCE, or -1. Each offset is tried
     * from the clip's loudest sample on, so most offsets fail at the first comparison.
     */
    static int find(short[] clip, short[] song) {
        int n = clip.length, peak = 0;
        for (int i = 0; i < n; i++) if (Math.abs(clip[i]) > Math.abs(clip[peak])) peak = i;
        if (n == 0 || Math.abs(clip[peak]) < 16 * TOLERANCE) return -1;
        for (int o = 0; o + n <= song.length; o++) {
            int k = 0;
            while (k < n && Math.abs(song[o + (peak + k) % n] - clip[(peak + k) % n]) <= TOLERANCE) k++;
            if (k == n) return o;
        }
        return -1;
    }

    /** The WAV's audio as 16-bit mono samples at the rate, as the microphone would record it. */
    public static short[] decode(File wav, int rate) throws Exception {
        AudioInputStream source = AudioSystem.getAudioInputStream(wav);
        AudioFormat format = source.getFormat();
        AudioFormat pcm = new AudioFormat(format.getSampleRate(), 16, format.getChannels(), true, false);
        AudioInputStream mono = AudioSystem.getAudioInputStream(new AudioFormat(rate, 16, 1, true, false),
                AudioSystem.getAudioInputStream(pcm, source));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = mono.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        mono.close();
        short[] samples = new short[bytes.size() / 2];
        ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    /**
     * Makes the phone's microphone (Robolectric's AudioRecord) hear lengthMs of the WAV song from
     * startMs on, then nothing. Call it inside the Robolectric sandbox, with RECORD_AUDIO granted.
     */
    public static void feedMicrophone(File wav, int startMs, int lengthMs) throws Exception {
        short[] song = decode(wav, MIC_RATE);
        int from = Math.min(song.length, (int) ((long) startMs * MIC_RATE / 1000));
        final short[] clip = Arrays.copyOfRange(song, from, Math.min(song.length, from + (int) ((long) lengthMs * MIC_RATE / 1000)));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int position;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, clip.length - position);
                System.arraycopy(clip, position, data, offset, n);
                position += n;
                return n;
            }
        });
    }
}
