/*
 * Stand-in for the remote photo service that the app calls (its www. and i. hosts and the media
 * addresses of its data), which can't be reached here. It is built for the tests and the start,
 * not into the app, and answers from stubs/service/data.json: sessions come only from signing in,
 * search filters, cursors page, and counts come from who follows whom.
 *
 * It listens on loopback as an HTTP proxy: a CONNECT tunnel is answered as the host it names, over
 * TLS with a certificate that the JDK's keytool makes at start. start() also points this JVM at it
 * (https.proxyHost/https.proxyPort and a default SSLContext that trusts that certificate), so the
 * app's own addresses stay as they are. Header names go out in lower case, as the app reads them.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each accepted connection gets its own daemon thread running serve, which reads one request line
 * and its headers, switches to TLS over the same socket after a CONNECT, then handles requests one
 * after another until the stream ends or an empty line comes where a request line should be.
 * handle splits the target into path, query and cookies and routes on them: /media/ paths to
 * generated bytes with Range support, the i. host to api once a session is known, the login form
 * to login, and the rest to HTML pages or profile JSON. The shared state that requests change is
 * the sessions map, which login fills and which handle reads through the sessionid cookie on every
 * request, while the user list from data.json is only read.
 */
public final class StubService {
    private static final String STORE_PASSWORD = "changeit";
    private static final String HOSTS = "www.instagram.com,i.instagram.com,instagram.com,scontent.cdninstagram.com";
    private static final String MEDIA_URL = "https://scontent.cdninstagram.com/media/";
    private static int port;

    private final int pageSize;
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final SSLContext tls;

    private StubService(SSLContext tls) throws IOException, JSONException {
        this.tls = tls;
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/service/data.json")),
                StandardCharsets.UTF_8));
        pageSize = data.getInt("page_size");
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            users.add(list.getJSONObject(i));
        }
    }

    /** Starts the service once per JVM, points the JVM at it and returns its port. */
    public static synchronized int start() throws Exception {
        if (port != 0) {
            return port;
        }
        Path store = Files.createTempDirectory("stub-service").resolve("stub.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=www.instagram.com", "-ext", "SAN=dns:" + HOSTS.replace(",", ",dns:"),
                "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, STORE_PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        StubService service = new StubService(context);
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> service.serve(socket));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-service");
        acceptor.setDaemon(true);
        acceptor.start();

        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        port = server.getLocalPort();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        System.setProperty("stub.service.truststore", store.toString());
        return port;
    }

    /** Runs the service on its own; prints the JVM settings that point an app's JVM at it. */
    public static void main(String[] args) throws Exception {
        int port = start();
        System.out.println("stub service on 127.0.0.1:" + port + "; JVM settings: -Dhttps.proxyHost=127.0.0.1"
                + " -Dhttps.proxyPort=" + port + " -Djavax.net.ssl.trustStore=" + System.getProperty("stub.service.truststore")
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD);
        Thread.currentThread().join();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String line = readLine(in);
            Map<String, String> headers = readHeaders(in);
            if (line != null && line.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Socket secure = tls.getSocketFactory().createSocket(s, null, true);
                in = secure.getInputStream();
                out = secure.getOutputStream();
                line = readLine(in);
                headers = readHeaders(in);
            }
            while (line != null && !line.isEmpty()) {
                byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
                for (int read = 0; read < body.length; ) {
                    read += Math.max(0, in.read(body, read, body.length - read));
                }
                handle(line.split(" ")[0], line.split(" ")[1], headers, new String(body, StandardCharsets.UTF_8), out);
                out.flush();
                line = readLine(in);
                headers = readHeaders(in);
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    private void handle(String method, String target, Map<String, String> headers, String body, OutputStream out)
            throws Exception {
        String host = headers.getOrDefault("host", "").split(":")[0];
        if (target.startsWith("http")) {
            target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
        }
        String path = target.split("\\?")[0];
        Map<String, String> query = form(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
        Map<String, String> cookies = new HashMap<>();
        for (String cookie : headers.getOrDefault("cookie", "").split(";")) {
            if (cookie.contains("=")) {
                cookies.put(cookie.trim().substring(0, cookie.trim().indexOf('=')), cookie.substring(cookie.indexOf('=') + 1).trim());
            }
        }
        // As the service does, the body is packed in the best encoding the request allows.
        String accept = headers.getOrDefault("accept-encoding", "");
        String encoding = accept.contains("deflate") ? "deflate" : accept.contains("gzip") ? "gzip" : null;
        String viewer = sessions.get(cookies.getOrDefault("sessionid", ""));
        List<String> answerHeaders = new ArrayList<>();

        if (path.startsWith("/media/")) {
            String name = path.substring("/media/".length());
            if (!data().contains("\"" + name + "\"")) {
                send(out, 404, "text/plain", "no such media".getBytes(StandardCharsets.UTF_8), answerHeaders, null);
            } else {
                // The bytes are made here, not fetched. A JPEG is a 64 by 64 picture of one colour
                // taken from the low 24 bits of the name's hash. An .mp4 is only a file type box
                // followed by the name, with no media track. The real media host returns the file
                // that was uploaded.
                byte[] media = name.endsWith(".mp4") ? video(name) : image(name);
                String[] range = headers.getOrDefault("range", "bytes=0-").substring("bytes=".length()).split("-", -1);
                int from = Integer.parseInt(range[0]);
                int to = range[1].isEmpty() ? media.length - 1 : Math.min(media.length - 1, Integer.parseInt(range[1]));
                answerHeaders.add("accept-ranges: bytes");
                if (headers.containsKey("range")) {
                    answerHeaders.add("content-range: bytes " + from + "-" + to + "/" + media.length);
                }
                send(out, headers.containsKey("range") ? 206 : 200, name.endsWith(".mp4") ? "video/mp4" : "image/jpeg",
                        java.util.Arrays.copyOfRange(media, from, to + 1), answerHeaders, null);
            }
        } else if (host.startsWith("i.")) {
            if (viewer == null) {
                json(out, 403, new JSONObject().put("message", "login_required").put("status", "fail"), encoding);
            } else {
                api(path, query, viewer, out, encoding);
            }
        } else if (method.equals("POST") && path.equals("/accounts/login/ajax/")) {
            login(form(body), cookies, headers, out, encoding);
        } else if (path.equals("/") || path.equals("/accounts/login/")) {
            answerHeaders.add("set-cookie: csrftoken=" + cookies.getOrDefault("csrftoken", token()) + "; Path=/; Secure");
            answerHeaders.add("set-cookie: mid=" + cookies.getOrDefault("mid", token()) + "; Path=/; Secure");
            if (viewer != null) {
                answerHeaders.add("set-cookie: ds_user_id=" + viewer + "; Path=/; Secure");
            }
            send(out, 200, "text/html", "<!DOCTYPE html><html><body><form method=\"post\">Log in</form></body></html>"
                    .getBytes(StandardCharsets.UTF_8), answerHeaders, null);
        } else if (path.startsWith("/p/")) {
            post(path.split("/")[2], out);
        } else {
            JSONObject user = find("username", path.replace("/", ""));
            if (user == null || !query.containsKey("__a")) {
                send(out, 404, "text/html", "<html><body>Page not found</body></html>".getBytes(StandardCharsets.UTF_8),
                        answerHeaders, null);
            } else {
                json(out, 200, new JSONObject().put("graphql", new JSONObject().put("user", new JSONObject()
                        .put("id", user.getString("pk")).put("username", user.getString("username"))
                        .put("full_name", user.getString("full_name")).put("is_private", user.getBoolean("is_private")))), encoding);
            }
        }
    }

    private void login(Map<String, String> form, Map<String, String> cookies, Map<String, String> headers,
                       OutputStream out, String encoding) throws Exception {
        String csrf = cookies.get("csrftoken");
        if (csrf == null || !csrf.equals(headers.get("x-csrftoken"))) {
            json(out, 403, new JSONObject().put("message", "CSRF token missing or incorrect").put("status", "fail"), encoding);
            return;
        }
        if (form.getOrDefault("username", "").isEmpty() || form.getOrDefault("password", "").isEmpty()) {
            json(out, 400, new JSONObject().put("message", "username and password are required").put("status", "fail"), encoding);
            return;
        }
        JSONObject user = find("username", form.get("username"));
        List<String> answerHeaders = new ArrayList<>();
        JSONObject answer = new JSONObject().put("status", "ok");
        if (user == null) {
            answer.put("user", "").put("authenticated", false);
        } else if (!user.getString("password").equals(form.get("password"))) {
            answer.put("user", true).put("authenticated", false);
        } else {
            String session = token();
            sessions.put(session, user.getString("pk"));
            csrf = token();
            answer.put("user", true).put("authenticated", true).put("userId", user.getString("pk"));
            answerHeaders.add("set-cookie: sessionid=" + session + "; Path=/; Secure; HttpOnly");
            answerHeaders.add("set-cookie: ds_user_id=" + user.getString("pk") + "; Path=/; Secure");
        }
        answerHeaders.add("set-cookie: csrftoken=" + csrf + "; Path=/; Secure");
        send(out, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8), answerHeaders, encoding);
    }

    private void api(String path, Map<String, String> query, String viewer, OutputStream out, String encoding)
            throws Exception {
        String[] parts = path.substring("/api/v1/".length()).split("/");
        String route = String.join("/", parts);
        JSONObject me = find("pk", viewer);
        if (route.equals("feed/reels_tray")) {
            JSONArray tray = new JSONArray();
            for (JSONObject user : followed(me)) {
                JSONArray stories = user.getJSONArray("stories");
                if (stories.length() > 0) {
                    tray.put(new JSONObject().put("user", summary(user))
                            .put("latest_reel_media", takenAt(stories.getJSONObject(0))));
                }
            }
            json(out, 200, new JSONObject().put("tray", tray).put("status", "ok"), encoding);
        } else if (route.matches("feed/user/\\d+/reel_media")) {
            JSONObject user = find("pk", parts[2]);
            JSONArray items = new JSONArray();
            if (user != null && visible(me, user)) {
                for (int i = 0; i < user.getJSONArray("stories").length(); i++) {
                    items.put(item(user.getJSONArray("stories").getJSONObject(i), null));
                }
            }
            json(out, 200, new JSONObject().put("items", items).put("status", "ok"), encoding);
        } else if (route.matches("feed/user/\\d+") || route.equals("feed/timeline")) {
            boolean timeline = route.equals("feed/timeline");
            JSONObject user = timeline ? null : find("pk", parts[2]);
            List<JSONObject> owners = new ArrayList<>();
            if (timeline) {
                owners.addAll(followed(me));
            } else if (user != null && visible(me, user)) {
                owners.add(user);
            }
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject owner : owners) {
                for (int i = 0; i < owner.getJSONArray("posts").length(); i++) {
                    items.add(item(owner.getJSONArray("posts").getJSONObject(i), timeline ? owner : null));
                }
            }
            items.sort((a, b) -> Long.compare(b.optLong("taken_at"), a.optLong("taken_at")));
            json(out, 200, page(items, query), encoding);
        } else if (route.matches("users/\\d+/info")) {
            JSONObject user = find("pk", parts[1]);
            if (user == null) {
                json(out, 404, new JSONObject().put("message", "User not found").put("status", "fail"), encoding);
                return;
            }
            int followers = 0;
            for (JSONObject other : users) {
                followers += follows(other, user.getString("pk")) ? 1 : 0;
            }
            json(out, 200, new JSONObject().put("user", summary(user).put("is_private", user.getBoolean("is_private"))
                    .put("follower_count", followers).put("following_count", user.getJSONArray("follows").length()))
                    .put("status", "ok"), encoding);
        } else if (route.matches("friendships/show/\\d+")) {
            json(out, 200, new JSONObject().put("following", follows(me, parts[2])).put("status", "ok"), encoding);
        } else if (route.equals("users/search")) {
            String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            JSONArray found = new JSONArray();
            for (JSONObject user : users) {
                if (!q.isEmpty() && (user.getString("username") + " " + user.getString("full_name")).toLowerCase(Locale.ROOT).contains(q)) {
                    found.put(summary(user).put("is_private", user.getBoolean("is_private"))
                            .put("friendship_status", new JSONObject().put("following", follows(me, user.getString("pk")))));
                }
            }
            json(out, 200, new JSONObject().put("users", found).put("status", "ok"), encoding);
        } else {
            json(out, 404, new JSONObject().put("message", "unknown endpoint").put("status", "fail"), encoding);
        }
    }

    /** The items after the one named by max_id, at most count of them and at most the page size. */
    private JSONObject page(List<JSONObject> items, Map<String, String> query) throws JSONException {
        int from = 0;
        String maxId = query.getOrDefault("max_id", "");
        for (int i = 0; i < items.size() && !maxId.isEmpty(); i++) {
            if (items.get(i).getString("id").equals(maxId)) {
                from = i + 1;
            }
        }
        int size = Math.min(pageSize, Integer.parseInt(query.getOrDefault("count", String.valueOf(pageSize))));
        int to = Math.min(items.size(), from + size);
        JSONObject answer = new JSONObject().put("items", new JSONArray(items.subList(from, to)))
                .put("more_available", to < items.size()).put("status", "ok");
        if (to < items.size()) {
            answer.put("next_max_id", items.get(to - 1).getString("id"));
        }
        return answer;
    }

    private void post(String code, OutputStream out) throws Exception {
        for (JSONObject user : users) {
            for (int i = 0; i < user.getJSONArray("posts").length() && !user.getBoolean("is_private"); i++) {
                JSONObject post = user.getJSONArray("posts").getJSONObject(i);
                if (post.getString("code").equals(code)) {
                    JSONObject media = new JSONObject().put("shortcode", code)
                            .put("display_url", MEDIA_URL + post.getString("image"))
                            .put("is_video", post.has("video"))
                            .put("owner", new JSONObject().put("username", user.getString("username"))
                                    .put("profile_pic_url", MEDIA_URL + user.getString("picture")));
                    if (post.has("video")) {
                        media.put("video_url", MEDIA_URL + post.getString("video"));
                    }
                    JSONObject shared = new JSONObject().put("entry_data", new JSONObject().put("PostPage",
                            new JSONArray().put(new JSONObject().put("graphql", new JSONObject().put("shortcode_media", media)))));
                    send(out, 200, "text/html", ("<!DOCTYPE html><html><head><title>" + user.getString("username")
                            + "</title></head><body><script type=\"text/javascript\">window._sharedData = " + shared
                            + ";</script></body></html>").getBytes(StandardCharsets.UTF_8), new ArrayList<>(), null);
                    return;
                }
            }
        }
        send(out, 404, "text/html", "<html><body>Page not found</body></html>".getBytes(StandardCharsets.UTF_8),
                new ArrayList<>(), null);
    }

    private JSONObject item(JSONObject media, JSONObject owner) throws JSONException {
        JSONObject item = new JSONObject().put("id", media.getString("code")).put("code", media.getString("code"))
                .put("taken_at", takenAt(media))
                .put("image_versions2", new JSONObject().put("candidates", new JSONArray()
                        .put(new JSONObject().put("url", MEDIA_URL + media.getString("image")))));
        if (media.has("video")) {
            item.put("video_versions", new JSONArray().put(new JSONObject().put("url", MEDIA_URL + media.getString("video"))));
        }
        if (owner != null) {
            item.put("user", summary(owner));
        }
        return item;
    }

    private JSONObject summary(JSONObject user) throws JSONException {
        return new JSONObject().put("pk", user.getString("pk")).put("username", user.getString("username"))
                .put("full_name", user.getString("full_name")).put("profile_pic_url", MEDIA_URL + user.getString("picture"));
    }

    private static long takenAt(JSONObject media) throws JSONException {
        // Times are worked out anew on each call from minutes_ago. With minutes_ago 90, an item
        // reads as taken 5400 seconds before the current second, and its taken_at grows between
        // two requests. A real post keeps the time it was posted.
        return System.currentTimeMillis() / 1000 - media.getLong("minutes_ago") * 60;
    }

    private List<JSONObject> followed(JSONObject user) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < user.getJSONArray("follows").length(); i++) {
            list.add(find("pk", user.getJSONArray("follows").getString(i)));
        }
        return list;
    }

    private static boolean follows(JSONObject user, String pk) throws JSONException {
        return user != null && user.getJSONArray("follows").toString().contains("\"" + pk + "\"");
    }

    private static boolean visible(JSONObject viewer, JSONObject user) throws JSONException {
        return !user.getBoolean("is_private") || viewer.getString("pk").equals(user.getString("pk"))
                || follows(viewer, user.getString("pk"));
    }

    private JSONObject find(String key, String value) throws JSONException {
        for (JSONObject user : users) {
            if (user.getString(key).equals(value)) {
                return user;
            }
        }
        return null;
    }

    private String data() {
        return users.toString();
    }

    private String token() {
        return new java.math.BigInteger(128, random).toString(36);
    }

    /** A small real JPEG whose colour comes from the file name. */
    private static byte[] image(String name) throws IOException {
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(64, 64,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                picture.setRGB(x, y, name.hashCode() & 0xffffff);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "jpg", bytes);
        return bytes.toByteArray();
    }

    /** An MP4 file type box followed by the file name, so each video has its own bytes. */
    private static byte[] video(String name) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.writeBytes(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        bytes.writeBytes(name.getBytes(StandardCharsets.UTF_8));
        return bytes.toByteArray();
    }

    private static void json(OutputStream out, int status, JSONObject body, String encoding) throws IOException {
        send(out, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8), new ArrayList<>(), encoding);
    }

    private static void send(OutputStream out, int status, String type, byte[] body, List<String> headers,
                             String encoding) throws IOException {
        if (encoding != null) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (OutputStream zip = encoding.equals("gzip") ? new GZIPOutputStream(packed) : new DeflaterOutputStream(packed)) {
                zip.write(body);
            }
            body = packed.toByteArray();
        }
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\n");
        head.append("content-type: ").append(type).append("\r\n");
        for (String header : headers) {
            head.append(header).append("\r\n");
        }
        if (encoding != null) {
            head.append("content-encoding: ").append(encoding).append("\r\n");
        }
        head.append("content-length: ").append(body.length).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
        out.write(body);
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.contains("=")) {
                values.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                return line.size() == 0 ? null : line.toString("UTF-8");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            headers.put(line.substring(0, line.indexOf(':')).trim().toLowerCase(Locale.ROOT),
                    line.substring(line.indexOf(':') + 1).trim());
        }
        return headers;
    }
}
