/*
 * Stand-in backend for the app's server (MConstans.SERVER_IP), used by the tests and the start command:
 * a small HTTP server on 127.0.0.1 that keeps the app's data in memory, seeded from /seed.json, and
 * answers each call the app makes from that data (see Api).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * Starts the server once per JVM and hands tests the data it keeps. The store is a map of tables
 * (name to a list of rows, each a map of JDK values) kept in the system properties, so that every class
 * loader (Robolectric loads test classes in its own) reaches the same server and the same data.
 */
public final class Backend {
    static final String URL = "mihoutao.server", STORE = "mihoutao.store";

    private Backend() {
    }

    /**
     * Starts the server on a free port of 127.0.0.1 unless this JVM already runs it, sets the system
     * property "mihoutao.server" to its base URL ("http://127.0.0.1:PORT/") and returns that URL.
     */
    public static synchronized String start() {
        Properties p = System.getProperties();
        synchronized (p) {
            if (p.get(STORE) instanceof Map && p.getProperty(URL) != null) {
                return p.getProperty(URL);
            }
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
                Map<String, Object> store = seed(base);
                server.createContext("/", new Api(store, base));
                server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                p.put(STORE, store);
                p.setProperty(URL, base);
                return base;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The data the running server keeps (started if need be). */
    @SuppressWarnings("unchecked")
    public static Data data() {
        start();
        return new Data((Map<String, Object>) System.getProperties().get(STORE));
    }

    /** Reads /seed.json into JDK maps and lists; "{server}" in its texts becomes the base URL. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> seed(String base) throws IOException {
        InputStream in = Backend.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IOException("seed.json is not on the class path");
        }
        String text = new String(read(in), StandardCharsets.UTF_8).replace("{server}", base);
        return (Map<String, Object>) plain(JsonParser.parseString(text));
    }

    /** A JSON tree as JDK values: LinkedHashMap, ArrayList, String, Boolean, Long (whole numbers) or Double. */
    static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                m.put(x.getKey(), plain(x.getValue()));
            }
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) {
                l.add(plain(x));
            }
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            double d = p.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        return p.getAsString();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The server's tables for tests; rows are returned as copies, changes go through the methods. */
    public static final class Data {
        private final Map<String, Object> store;

        Data(Map<String, Object> store) {
            this.store = store;
        }

        /** Every row of a table (news, types, experts, questions, chats, courses, trainings, leads, ...). */
        public List<Map<String, Object>> rows(String table) {
            return find(table, null, null);
        }

        /** The rows whose value under key reads as value (numbers and numeric strings compare alike). */
        public List<Map<String, Object>> find(String table, String key, Object value) {
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (store) {
                for (Map<String, Object> r : Api.table(store, table)) {
                    if (key == null || Api.s(r.get(key)).equals(Api.s(value))) {
                        out.add(new LinkedHashMap<>(r));
                    }
                }
            }
            return out;
        }

        /** Adds a row (given the next id when it has none) and returns a copy of it. */
        public Map<String, Object> add(String table, Map<String, Object> row) {
            synchronized (store) {
                return new LinkedHashMap<>(Api.insert(store, table, new LinkedHashMap<>(row)));
            }
        }

        /** Removes the rows whose value under key reads as value (tests undo their shared changes). */
        public void remove(String table, final String key, final Object value) {
            synchronized (store) {
                Api.table(store, table).removeIf(r -> Api.s(r.get(key)).equals(Api.s(value)));
            }
        }

        /** The next call to path (as "/api/information/getpagging") for a page past the first answers 500, once. */
        public void failNext(String path) {
            synchronized (store) {
                store.put(Api.FAIL, path);
            }
        }

        /** Records that the user bought the course; until then the course lists answer isPay false. */
        public void setPaid(int userId, int courseId) {
            synchronized (store) {
                for (Map<String, Object> r : Api.table(store, "trainings")) {
                    if (Api.s(r.get("userId")).equals("" + userId) && Api.s(r.get("tcid")).equals("" + courseId)) {
                        return;
                    }
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("userId", (long) userId);
                row.put("tcid", (long) courseId);
                row.put("createTime", Api.now());
                Api.insert(store, "trainings", row);
            }
        }
    }
}
