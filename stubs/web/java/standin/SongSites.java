// Stand-in for the song sites, the SoundCloud API and the config server that the app calls: one small HTTP
// server on 127.0.0.1 that the JVM reaches as its proxy. It answers by Host, each site in the form that the
// app's parsers read, from the made-up catalogue in stubs/web/songs.txt.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SongSites implements HttpHandler {
    private static final Pattern SONG = Pattern.compile("/song/(\\d+)\\.mp3");
    private static final Pattern MP3XD = Pattern.compile("/descargar/(.*)-([^-]*)\\.html");

    private final List<String> titles = new ArrayList<>();
    private final List<Integer> seconds = new ArrayList<>();
    private final HttpServer server;
    /** The file that hosts other than the song sites answer with. */
    public Path config = Paths.get("stubs/web/config.json");

    private SongSites() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/web/songs.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && line.contains("|")) {
                titles.add(line.substring(0, line.indexOf('|')));
                seconds.add(Integer.parseInt(line.substring(line.indexOf('|') + 1).trim()));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
    }

    /** Starts the stand-in and points the JVM's HTTP proxy at it. */
    public static SongSites start() throws IOException {
        SongSites sites = new SongSites();
        sites.server.start();
        // Only plain-HTTP requests come here. The JVM reads https.proxyHost for HTTPS, and that
        // stays unset, so those requests bypass this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sites.server.getAddress().getPort()));
        return sites;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** The bytes every known song link serves: a few silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz). */
    public static byte[] audio() {
        byte[] frames = new byte[4 * 417];
        for (int i = 0; i < frames.length; i += 417) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = (byte) 0x90;
        }
        return frames;
    }

    /** mp3xd's page id for a query, as the site checks it. */
    static String mp3xdId(String query) {
        String id = Base64.getEncoder().encodeToString(("xdtv" + query.replaceAll("\\s", ""))
                .getBytes(StandardCharsets.UTF_8)).replace("=", "");
        return id.substring(id.length() - 8);
    }

    /** Answers one request at a time: whoever holds this object's lock holds back every answer. */
    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String site = "http://" + host;
        Matcher song = SONG.matcher(path);
        Matcher page = MP3XD.matcher(path);
        if (song.matches()) {
            int n = Integer.parseInt(song.group(1));
            // A song link gets the same answer on any host: the same silent frames for every
            // catalogue number in range, and an empty 404 beyond it.
            reply(exchange, n < titles.size() ? 200 : 404, "audio/mpeg", n < titles.size() ? audio() : new byte[0]);
        } else if (host.equals("api.soundcloud.com") && path.equals("/search")) {
            StringBuilder json = new StringBuilder("{\"collection\":[");
            String separator = "";
            for (int n : find(param(query, "q", "ISO-8859-1"))) {
                json.append(separator).append("{\"title\":\"").append(titles.get(n)).append("\",\"duration\":")
                        .append(seconds.get(n) * 1000).append(",\"stream_url\":\"").append(site)
                        .append("/song/").append(n).append(".mp3\"}");
                separator = ",";
            }
            reply(exchange, 200, "application/json", json.append("]}").toString());
        } else if (host.equals("mp3skull.is") && path.startsWith("/mp3/") && path.endsWith(".html")) {
            StringBuilder html = new StringBuilder("<html><body><div id=\"songs\">");
            for (int n : find(decode(path.substring(5, path.length() - 5), "UTF-8"))) {
                html.append("<div id=\"song_html\" class=\"show\"><div class=\"left\">128 kbps<br>")
                        .append(duration(n)).append("<br></div><div id=\"right_song\"><div class=\"mp3_title\"><b>")
                        .append(titles.get(n)).append(" mp3</b></div><div id=\"player").append(n)
                        .append("\" class=\"player\"></div><div class=\"download_button\"><a href=\"").append(site)
                        .append("/song/").append(n).append(".mp3\" rel=\"nofollow\" target=\"_blank\">Download</a>")
                        .append("</div></div></div>");
            }
            reply(exchange, 200, "text/html", html.append("</div></body></html>").toString());
        } else if (host.equals("indirmp3.info") && path.equals("/")) {
            StringBuilder html = new StringBuilder("<html><body><div id=\"colLeft\">");
            for (int n : find(param(query, "muzik", "UTF-8"))) {
                html.append("<p><b>").append(titles.get(n)).append("</b><span>").append(duration(n))
                        .append("</span> <a href=\"/song/").append(n).append(".mp3\" class=\"sm2_button\">Dinle</a></p>");
            }
            reply(exchange, 200, "text/html", html.append("</div><div id=\"fb-root\"></div></body></html>").toString());
        } else if (host.equals("mp3xd.tv") && page.matches()) {
            String words = decode(page.group(1).replace('-', ' '), "UTF-8");
            if (!page.group(2).equals(mp3xdId(words))) {
                reply(exchange, 404, "text/html", "<html><body>No encontrado</body></html>");
                return;
            }
            StringBuilder html = new StringBuilder("<html><body><ul class=\"mp3-list\">");
            for (int n : find(words)) {
                html.append("<div class=\"mp3-card\"><span class=\"mp3-title\">").append(titles.get(n))
                        .append("</span> <span class=\"mp3-url\">Duracion: ").append(duration(n))
                        .append(" | 128 kbps</span><button flow=\"guardar/").append(n)
                        .append("\"><i class=\"gente download\"></i></button></div>");
            }
            reply(exchange, 200, "text/html", html.append("</ul><p class=\"mp3-tags\">mp3</p></body></html>").toString());
        } else if (host.equals("mp3xd.tv") && path.startsWith("/guardar/")) {
            String n = path.substring(9);
            reply(exchange, 200, "text/html", "<html><body><a class=\"dlink\" download=\"song.mp3\" href=\"" + site
                    + "/song/" + n + ".mp3\"><span class=\"red\">Descargar</span></a></body></html>");
        } else if (exchange.getRequestMethod().equals("GET") && !host.matches(".*(soundcloud|mp3skull|mp3xd|indirmp3).*")) {
            // Any GET to any other host, whatever its path, gets this one config file, where real
            // servers would each answer in their own way.
            reply(exchange, 200, "text/plain", Files.readAllBytes(config));
        } else {
            reply(exchange, 404, "text/plain", "not found");
        }
    }

    /** The catalogue numbers of the titles that hold every word of the query. */
    private List<Integer> find(String query) {
        List<Integer> found = new ArrayList<>();
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (int n = 0; n < titles.size(); n++) {
            List<String> title = Arrays.asList(titles.get(n).toLowerCase(Locale.ROOT).split(" "));
            boolean all = true;
            for (String word : words) {
                all &= title.contains(word);
            }
            if (all) {
                found.add(n);
            }
        }
        return found;
    }

    private String duration(int n) {
        return String.format("%d:%02d", seconds.get(n) / 60, seconds.get(n) % 60);
    }

    private static String param(String query, String name, String charset) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return decode(pair.substring(name.length() + 1), charset);
            }
        }
        return "";
    }

    private static String decode(String text, String charset) {
        try {
            return URLDecoder.decode(text, charset);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
