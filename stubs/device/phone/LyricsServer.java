// Stands in for the lyrics servers SongLyricsActivity calls (StorageUtil's lyrics search and page
// addresses): an HTTP server on this machine that serves the .lrc files of a folder. /search answers
// the files whose title and artist hold every word of the keyword, /download a file's text as Base64,
// /lyrics/<artist>/<song>.html a lyrics page. A file's title and artist are its [ti:] and [ar:] tags,
// else its name ("Artist - Title.lrc" or "Title.lrc"). It also makes the phone's HTTP client send
// spaces and other letters of a URL percent-encoded, as Android's does and the JVM's does not.
package phone;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LyricsServer {
    private final HttpServer server;
    private final File folder;

    private LyricsServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        encodeUrls();
    }

    public static LyricsServer start(File folder) throws IOException {
        return new LyricsServer(folder);
    }

    /** The address to give StorageUtil.setLyricsSearchUrl and setLyricsPageUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String p : query == null ? new String[0] : query.split("&")) {
            q.put(p.substring(0, Math.max(p.indexOf('='), 0)), URLDecoder.decode(p.substring(p.indexOf('=') + 1), "UTF-8"));
        }
        File[] files = folder.listFiles((d, n) -> n.toLowerCase().endsWith(".lrc"));
        if (files == null) files = new File[0];
        Arrays.sort(files);
        String type = "application/json; charset=utf-8", body = null;
        if (path.equals("/search")) {
            List<Map<String, String>> candidates = new ArrayList<>();
            Set<String> keyword = words(q.getOrDefault("keyword", ""));
            for (int i = 0; i < files.length; i++) {
                String[] t = tags(files[i]);
                if (!keyword.isEmpty() && words(t[0] + " " + t[1]).containsAll(keyword)) {
                    candidates.add(map("id", String.valueOf(i), "accesskey", key(files[i])));
                }
            }
            body = new Gson().toJson(Collections.singletonMap("candidates", candidates));
        } else if (path.equals("/download")) {
            int i = q.getOrDefault("id", "").matches("\\d+") ? Integer.parseInt(q.get("id")) : -1;
            if (i >= 0 && i < files.length && key(files[i]).equals(q.get("accesskey"))) {
                body = new Gson().toJson(map("content", Base64.getEncoder().encodeToString(Files.readAllBytes(files[i].toPath()))));
            }
        } else if (path.matches("/lyrics/[^/]+/[^/]+\\.html")) {
            String[] asked = path.split("/");
            for (File f : files) {
                String[] t = tags(f);
                if (squash(asked[2]).equals(squash(t[1])) && squash(asked[3]).equals(squash(t[0]) + "html")) {
                    type = "text/html; charset=utf-8";
                    body = page(t, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                }
            }
        }
        byte[] out = (body == null ? "{\"status\":404}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, out.length);
        try (OutputStream o = exchange.getResponseBody()) {
            o.write(out);
        }
    }

    /** Title and artist of a .lrc file. */
    private static String[] tags(File f) throws IOException {
        String name = f.getName().substring(0, f.getName().length() - 4);
        int dash = name.indexOf(" - ");
        String[] t = dash < 0 ? new String[]{name, ""} : new String[]{name.substring(dash + 3), name.substring(0, dash)};
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("[ti:")) t[0] = line.substring(4, line.indexOf(']')).trim();
            if (line.startsWith("[ar:")) t[1] = line.substring(4, line.indexOf(']')).trim();
        }
        return t;
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put(kv[k], kv[k + 1]);
        return m;
    }

    private static Set<String> words(String s) {
        Set<String> w = new HashSet<>(Arrays.asList(s.toLowerCase().split("[^\\p{L}\\p{N}]+")));
        w.remove("");
        return w;
    }

    private static String key(File f) {
        return Integer.toHexString(f.getName().hashCode());
    }

    /** A name as a lyrics page address holds it: lower case, letters and digits only. */
    private static String squash(String s) {
        return s.toLowerCase().replaceAll("[^\\p{L}\\p{N}]", "");
    }

    /** A lyrics page: the lyrics, time tags gone, in the eighth div of the page's text column. */
    private static String page(String[] t, String lrc) {
        String text = lrc.replaceAll("(?m)^\\[[a-z]+:.*\\]$\\n?", "").replaceAll("\\[[0-9:.]+\\]", "").trim();
        return "<html><body><div class=\"container main-page\"><div class=\"row\"><div class=\"col-xs-12 col-lg-8 text-center\">"
                + "<div class=\"ringtone\"></div><div class=\"lyricsh\"><h2>" + html(t[1]) + " Lyrics</h2></div>"
                + "<div class=\"div-share\"><div class=\"share\"></div></div><div class=\"ringtone\"></div>"
                + "<div class=\"songinfo\">\"" + html(t[0]) + "\"</div><div>" + html(text).replace("\n", "<br>\n") + "</div>"
                + "</div></div></div></body></html>";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Makes the phone's http URLs send spaces, quotes and non-ASCII letters percent-encoded (UTF-8). */
    private static void encodeUrls() throws IOException {
        final URL jvm = new URL("http://127.0.0.1/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : u.toExternalForm().getBytes(StandardCharsets.UTF_8)) {
                        int c = b & 0xff;
                        sb.append(c <= ' ' || c >= 0x7f || "\"<>^`{|}".indexOf(c) >= 0 ? String.format("%%%02X", c) : (char) c);
                    }
                    return new URL(jvm, sb.toString()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // An earlier server in this JVM set it.
        }
    }
}
