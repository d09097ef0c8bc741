/*
 * Stands in for the two web sites the app reads, which can't be reached here:
 *  - the poem site http://tools.2345.com/tangshi/ (poet pages, form lists, poem pages, search.php),
 *  - the recitation site: the list pages under http://www.cxt8.com/static/chapter_2632/ and the
 *    audio at http://listen1.cxt8.com/go_download.aspx.
 * It is a small HTTP server on 127.0.0.1 that answers by the requested host and path; the app's
 * URLs stay as they are and the JVM's standard proxy settings (http.proxyHost / http.proxyPort,
 * set by whoever starts it, never by this class) send the app's requests here. Every page is
 * generated from the data file poems.txt beside this file (its format is described at its top),
 * in the shapes the app's parsers read; the recitations are small WAV files made from each poem
 * (one short tone per character). Anything else gets 404.
 *
 * Plain Java 17, JDK only. Run on its own from the project root:
 *   java stubs/site/tangshisite/ReplacementSites.java 8080
 * In-process: ReplacementSites.start(0) returns the free port it took; ReplacementSites.stop().
 * The data file is the system property tangshisite.data if set, else
 * stubs/site/tangshisite/poems.txt relative to the working directory.
 */
package tangshisite;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReplacementSites {
    static final String POEM_HOST = "tools.2345.com", LIST_HOST = "www.cxt8.com", AUDIO_HOST = "listen1.cxt8.com";
    static final String POEM_DIR = "/tangshi/", CHAPTER = "/static/chapter_2632/";
    static final int PAGES = 6, CDID_BASE = 1000; // the n-th poem of the file (from 1) has cdid 1000+n
    static final int RATE = 8000, SAMPLES_PER_CHAR = 800; // 8 kHz 8-bit mono, 0.1 s a character

    record Poet(String slug, String name, String intro) {}
    record Form(String slug, String name) {}
    record Poem(String id, String title, String author, String form, List<String> lines,
                String zhujie, String yunyi, String pingxi) {
        String text() { return String.join("", lines); }
    }
    record Data(Map<String, Poet> poets, Map<String, Form> forms, List<Poem> poems) {
        Poem poem(String id) {
            for (Poem p : poems) if (p.id().equals(id)) return p;
            return null;
        }
    }

    private static HttpServer server;
    private static ExecutorService pool;
    private static Data data;

    private ReplacementSites() {}

    /** Starts the sites on 127.0.0.1 (port 0: a free port) and returns the port; a running one is stopped first. */
    public static synchronized int start(int port) {
        stop();
        try {
            data = load(Path.of(System.getProperty("tangshisite.data", "stubs/site/tangshisite/poems.txt")));
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "tangshisite");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.createContext("/", ReplacementSites::handle);
            s.start();
            server = s;
            return s.getAddress().getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops the sites if they are running. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("tangshisite: the poem and recitation sites on 127.0.0.1:" + port
                + " (use it as the HTTP proxy)");
        Thread.currentThread().join();
    }

    // ---- the data file ----

    static Data load(Path file) throws IOException {
        Map<String, Poet> poets = new LinkedHashMap<>();
        Map<String, Form> forms = new LinkedHashMap<>();
        List<Poem> poems = new ArrayList<>();
        List<List<String>> blocks = new ArrayList<>();
        List<String> block = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.replace("\uFEFF", "").strip();
            if (line.isEmpty()) {
                if (!block.isEmpty()) blocks.add(block);
                block = new ArrayList<>();
            } else if (!line.startsWith("#")) {
                block.add(line);
            }
        }
        if (!block.isEmpty()) blocks.add(block);
        for (List<String> b : blocks) {
            Map<String, String> f = new HashMap<>();
            List<String> lines = new ArrayList<>();
            boolean text = false;
            for (int i = 0; i < b.size(); i++) {
                String l = b.get(i);
                int c = l.indexOf(':');
                if (text) {
                    if (!l.endsWith("。")) throw new IllegalStateException(file + ": a poem line must end in 。: " + l);
                    lines.add(l);
                } else if (l.equals("text:")) {
                    text = true;
                } else if (c > 0) {
                    f.put(l.substring(0, c).strip(), l.substring(c + 1).strip());
                    if (i == 0) f.put("kind", l.substring(0, c).strip());
                } else {
                    throw new IllegalStateException(file + ": not a 'key: value' line: " + l);
                }
            }
            String kind = f.get("kind");
            String slug = f.get(kind);
            switch (kind) {
                case "poet" -> poets.put(slug, new Poet(slug, need(f, "name"), need(f, "intro")));
                case "form" -> forms.put(slug, new Form(slug, need(f, "name")));
                case "poem" -> {
                    if (lines.isEmpty()) throw new IllegalStateException(file + ": poem " + slug + " has no text");
                    poems.add(new Poem(slug, need(f, "title"), need(f, "author"), need(f, "form"), List.copyOf(lines),
                            need(f, "zhujie"), need(f, "yunyi"), need(f, "pingxi")));
                }
                default -> throw new IllegalStateException(file + ": unknown block kind " + kind);
            }
        }
        return new Data(poets, forms, poems);
    }

    private static String need(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.isEmpty()) throw new IllegalStateException("data block " + f + " lacks " + key);
        return v;
    }

    // ---- dispatch ----

    static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            boolean head = method.equals("HEAD");
            if (!head && !method.equals("GET")) {
                send(ex, false, 405, "text/plain; charset=utf-8", "405 Method Not Allowed\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            URI uri = ex.getRequestURI();
            String host = uri.getHost(); // a proxied request carries an absolute URI
            if (host == null) {
                String h = ex.getRequestHeaders().getFirst("Host");
                host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            }
            host = host.toLowerCase(Locale.ROOT);
            String path = uri.getPath() == null ? "" : uri.getPath();
            Map<String, String> query = query(uri.getRawQuery());
            Data d = data;
            boolean done = switch (host) {
                case POEM_HOST -> poemSite(ex, head, d, path, query);
                case LIST_HOST -> listSite(ex, head, d, path);
                case AUDIO_HOST -> audioSite(ex, head, d, path, query);
                default -> false;
            };
            if (!done) send(ex, head, 404, "text/html; charset=utf-8",
                    page("404 Not Found", "<h1>404 Not Found</h1>").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The raw (still percent-encoded) values of a query string. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int e = part.indexOf('=');
            if (e < 0) q.putIfAbsent(part, "");
            else q.putIfAbsent(part.substring(0, e), part.substring(e + 1));
        }
        return q;
    }

    // ---- the poem site ----

    static boolean poemSite(HttpExchange ex, boolean head, Data d, String path, Map<String, String> q) throws IOException {
        if (path.equals(POEM_DIR + "search.php")) {
            html(ex, head, "搜索", search(d, q));
            return true;
        }
        if (!path.startsWith(POEM_DIR) || !path.endsWith(".htm")) return false;
        String name = path.substring(POEM_DIR.length(), path.length() - 4);
        if (name.endsWith("_list")) {
            Form form = d.forms().get(name.substring(0, name.length() - 5));
            if (form == null) return false;
            StringBuilder b = new StringBuilder("<div class=\"poem_comm\"><ul>\n");
            for (Poem p : d.poems())
                if (p.form().equals(form.slug()))
                    b.append("<li><a href=\"").append(p.id()).append(".htm\">").append(esc(p.title())).append("</a> ")
                            .append(esc(p.author())).append("</li>\n");
            html(ex, head, form.name(), b.append("</ul></div>").toString());
            return true;
        }
        Poet poet = d.poets().get(name);
        if (poet != null) {
            StringBuilder b = new StringBuilder("<div class=\"mod_at_cont\">\n")
                    .append("<div class=\"poem_brief\">").append(esc(poet.intro())).append("</div>\n")
                    .append("<div class=\"poem_relevant\"><ul class=\"clearfix\">\n");
            for (Poem p : d.poems())
                if (p.author().equals(poet.name()))
                    b.append("<li><a href=\"").append(p.id()).append(".htm\">").append(esc(p.title())).append("</a></li>\n");
            html(ex, head, poet.name(), b.append("</ul></div>\n</div>").toString());
            return true;
        }
        Poem p = d.poem(name);
        if (p == null) return false;
        String body = "<div class=\"bg_tg\">\n<div class=\"poem_name\"><h2>" + esc(p.title()) + "</h2><p>" + esc(p.author())
                + "</p></div>\n<div class=\"poem_detail\"><p>" + String.join("<br />", p.lines().stream().map(ReplacementSites::esc).toList())
                + "</p></div>\n<div class=\"poem_explain\">\n" + explain("注解", p.zhujie()) + explain("韵译", p.yunyi())
                + explain("评析", p.pingxi()) + "</div>\n</div>";
        html(ex, head, p.title(), body);
        return true;
    }

    static String explain(String label, String text) {
        return "<dl><dt><strong>" + label + "</strong></dt><dd>" + esc(text) + "</dd></dl>\n";
    }

    /** search.php?word={GBK}&hide=N&type=N: type 1 author, 2 title, 3 poem text contains the word. */
    static String search(Data d, Map<String, String> q) {
        String word;
        try {
            word = URLDecoder.decode(q.getOrDefault("word", ""), "GBK").strip();
        } catch (IllegalArgumentException | IOException e) {
            word = ""; // a malformed word finds nothing
        }
        String w = word;
        Predicate<Poem> match = switch (q.getOrDefault("type", "")) {
            case "1" -> p -> p.author().contains(w);
            case "2" -> p -> p.title().contains(w);
            case "3" -> p -> p.text().contains(w);
            default -> p -> false;
        };
        StringBuilder b = new StringBuilder("<div class=\"mod_at_cont\"><div class=\"ancient_result\"><ul>\n");
        if (!w.isEmpty())
            for (Poem p : d.poems())
                if (match.test(p))
                    b.append("<li><h5><a href=\"").append(p.id()).append(".htm\">").append(esc(p.title()))
                            .append("</a></h5><p>").append(esc(p.author())).append("</p></li>\n");
        return b.append("</ul></div></div>").toString();
    }

    // ---- the recitation site ----

    static boolean listSite(HttpExchange ex, boolean head, Data d, String path) throws IOException {
        int page;
        if (path.equals(CHAPTER) || path.equals(CHAPTER + "index.shtml")) page = 1;
        else {
            Matcher m = Pattern.compile(Pattern.quote(CHAPTER) + "index_([2-9])\\.shtml").matcher(path);
            if (!m.matches() || (page = Integer.parseInt(m.group(1))) > PAGES) return false;
        }
        int n = d.poems().size(), from = (page - 1) * n / PAGES, to = page * n / PAGES;
        StringBuilder b = new StringBuilder("<div id=\"div_capters\">\n");
        for (int i = from; i < to; i++) {
            Poem p = d.poems().get(i);
            b.append("<div class=\"row").append((i - from) % 2 + 1).append("\"><span class=\"col1\">").append(i + 1).append('.')
                    .append(esc(p.title())).append("</span><span class=\"col5\"><a href=\"").append(CHAPTER).append("download_")
                    .append(CDID_BASE + i + 1).append(".shtml\">下载</a></span></div>\n");
        }
        html(ex, head, "唐诗三百首朗诵 第" + page + "页", b.append("</div>").toString());
        return true;
    }

    static boolean audioSite(HttpExchange ex, boolean head, Data d, String path, Map<String, String> q) throws IOException {
        if (!path.equals("/go_download.aspx") || !"2632".equals(q.get("ciid"))) return false;
        int cdid;
        try {
            cdid = Integer.parseInt(q.getOrDefault("cdid", ""));
        } catch (NumberFormatException e) {
            return false;
        }
        int index = cdid - CDID_BASE - 1;
        if (index < 0 || index >= d.poems().size()) return false;
        byte[] wav = wav(d.poems().get(index));
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        h.set("Content-Disposition", "attachment; filename=\"" + cdid + ".wav\"");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.strip());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            send(ex, head, 200, "audio/wav", wav);
            return true;
        }
        long len = wav.length, start, end;
        if (m.group(1).isEmpty()) { // bytes=-n: the last n bytes
            start = Math.max(0, len - Long.parseLong(m.group(2)));
            end = len - 1;
        } else {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? len - 1 : Math.min(Long.parseLong(m.group(2)), len - 1);
        }
        if (start >= len || end < start) {
            h.set("Content-Range", "bytes */" + len);
            send(ex, head, 416, "audio/wav", new byte[0]);
            return true;
        }
        h.set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        byte[] slice = new byte[(int) (end - start + 1)];
        System.arraycopy(wav, (int) start, slice, 0, slice.length);
        send(ex, head, 206, "audio/wav", slice);
        return true;
    }

    /** The poem's "recitation": 8 kHz 8-bit mono PCM, 0.1 s a character, a tone whose pitch depends on it (silence for punctuation). */
    static byte[] wav(Poem p) {
        int[] chars = p.text().codePoints().toArray();
        int dataLen = chars.length * SAMPLES_PER_CHAR;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        for (int c : chars) {
            boolean tone = Character.isLetter(c);
            double freq = 220 + (c % 37) * 20;
            for (int s = 0; s < SAMPLES_PER_CHAR; s++) {
                double env = Math.min(1.0, Math.min(s, SAMPLES_PER_CHAR - 1 - s) / 80.0); // soft edges
                int v = tone ? 128 + (int) Math.round(90 * env * Math.sin(2 * Math.PI * freq * s / RATE)) : 128;
                b.put((byte) v);
            }
        }
        return b.array();
    }

    // ---- HTML and responses ----

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n"
                + body + "\n</body></html>\n";
    }

    static void html(HttpExchange ex, boolean head, String title, String body) throws IOException {
        send(ex, head, 200, "text/html; charset=utf-8", page(title, body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, boolean head, int code, String type, byte[] body) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        if (head || body.length == 0) {
            h.set("Content-Length", String.valueOf(head ? body.length : 0));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        }
    }
}
