// Stand-in for the app's backend (not the real service, which cannot be had): a small HTTPS
// server on port 443 of the address the hosts file gives api.clinicapp.example (127.0.0.1), for
// the tests and the start command. It answers the hosts the app's
// code fixes (api.clinicapp.example, search.clinicapp.example, cdn.clinicapp.example; a hosts
// file points them here) with in-memory state seeded from seed.json.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.util.concurrent.Executors;

/**
 * Entry point of the stand-in backend.
 * <ul>
 *   <li>{@link #start()}: starts the server once per JVM (later calls do nothing). The TLS key
 *   (alias "backend") comes from the JKS named by {@code javax.net.ssl.trustStore} (password
 *   {@code javax.net.ssl.trustStorePassword}, default "changeit").</li>
 *   <li>{@link #smsCode(String)}: the last SMS code "sent" to a phone (codes are also logged).</li>
 *   <li>{@link #recognize(int)} / {@link #recognizeAll()}: run the medical-record recognition step.</li>
 *   <li>{@link #passOrderVisit(int)}: moves an order's visit to yesterday, so it can be commented.</li>
 *   <li>{@link #addBaike(JSONObject)}: adds an encyclopedia entry.</li>
 *   <li>{@link #feedback()}: the feedback texts received.</li>
 * </ul>
 * Set {@code -Dbackend.log=true} to log every request.
 */
public final class BackendServer {
    private static HttpsServer server;
    private static Store store;
    private static Api api;
    /** Requests being answered now (tests wait for zero). */
    private static final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();

    private BackendServer() {
    }

    public static synchronized void start() {
        if (server != null) return;
        try {
            Store st = new Store();
            String path = System.getProperty("javax.net.ssl.trustStore");
            if (path == null) throw new IllegalStateException("javax.net.ssl.trustStore is not set (JKS with key alias 'backend')");
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(path)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.clinicapp.example"), 443), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(ctx));
            s.createContext("/", BackendServer::serve);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-worker");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so the server's dispatcher thread is a daemon too and
            // never keeps a finished test JVM alive.
            Thread starter = new Thread(s::start, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            store = st;
            api = new Api(st);
            server = s;
            System.out.println("[backend] stand-in server on https://" + InetAddress.getByName("api.clinicapp.example").getHostAddress() + ":443 "
                    + "(api/search/cdn.clinicapp.example), slots from " + LocalDate.now().plusDays(1));
        } catch (Exception e) {
            throw new IllegalStateException("backend: cannot start the stand-in server on port 443", e);
        }
    }

    /** The last SMS code sent to this phone for any purpose, or null when none was sent. */
    public static String smsCode(String phone) {
        Store st = store;
        if (st == null) return null;
        synchronized (st) {
            return st.lastCodeByPhone.get(phone == null ? null : phone.trim());
        }
    }

    /** Runs the recognition step for one medical record; false when there is no such record. */
    public static boolean recognize(int recordId) {
        Store st = store;
        if (st == null) return false;
        synchronized (st) {
            Store.Rec r = st.records.get(recordId);
            if (r == null) return false;
            st.recognize(r);
            return true;
        }
    }

    /** Recognises every record still waiting; answers how many. */
    public static int recognizeAll() {
        Store st = store;
        if (st == null) return 0;
        synchronized (st) {
            int n = 0;
            for (Store.Rec r : st.records.values())
                if (r.category == null && r.deletedAt == null) {
                    st.recognize(r);
                    n++;
                }
            return n;
        }
    }

    /** Moves an order's visit day to yesterday (as if the visit took place); false when unknown. */
    public static boolean passOrderVisit(int orderId) {
        Store st = store;
        if (st == null) return false;
        synchronized (st) {
            Store.Order o = st.orders.get(orderId);
            if (o == null) return false;
            o.date = LocalDate.now().minusDays(1);
            o.sourceSnapshot.put("sourceDate", Store.isoDay(o.date));
            return true;
        }
    }

    /**
     * Adds an encyclopedia entry (in the form of seed.json's "baike" items) for the rest of this JVM,
     * in place of an entry with the same id.
     */
    public static void addBaike(JSONObject entry) {
        synchronized (store) {
            com.alibaba.fastjson.JSONArray baike = store.seed.getJSONArray("baike");
            baike.removeIf(o -> ((JSONObject) o).getString("id").equals(entry.getString("id")));
            baike.add(entry);
        }
    }

    /** The feedback texts received so far, oldest first. */
    public static java.util.List<String> feedback() {
        java.util.List<String> out = new java.util.ArrayList<>();
        synchronized (store) {
            for (JSONObject f : store.feedback) out.add(f.getString("content"));
        }
        return out;
    }

    /** True while a request is being answered. */
    public static boolean isBusy() {
        return busy.get() > 0;
    }

    private static void serve(HttpExchange ex) {
        busy.incrementAndGet();
        int status = 500;
        String where = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            Req r = new Req(ex, in);
            where = r.method + " " + r.host + ex.getRequestURI();
            Object out;
            String type = "application/json; charset=utf-8";
            try {
                synchronized (store) {
                    if (r.host.startsWith("search.")) out = Baike.handle(store, r);
                    else if (r.host.startsWith("cdn.")) out = Cdn.handle(store, r);
                    else if (r.method.equals("GET") && r.path.startsWith("/promo/")) out = promo(r.path);
                    else out = api.handle(r);
                }
                status = out == null ? 204 : 200;
            } catch (Fail f) {
                status = f.status;
                out = f.body();
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = new Fail(500, "FAIL", "服务器错误").body();
            }
            byte[] body;
            if (out instanceof byte[]) {
                body = (byte[]) out;
                type = Cdn.contentType(body);
            } else if (out instanceof String) {
                body = ((String) out).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = out == null ? new byte[0] : JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8);
            }
            if (status == 204) {
                ex.sendResponseHeaders(204, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(status, body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
            busy.decrementAndGet();
            if (Boolean.getBoolean("backend.log")) System.out.println("[backend] " + Instant.now() + " " + where + " -> " + status);
        }
    }

    /** The banner's promotion page (opened in a WebView, not by the JSON client). */
    private static String promo(String path) {
        for (Object o : store.seed.getJSONArray("banners")) {
            JSONObject b = (JSONObject) o;
            if (b.getString("url").endsWith(path))
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + b.getString("title") + "</title></head><body><h1>"
                        + b.getString("title") + "</h1><p>" + b.getString("text") + "</p></body></html>";
        }
        throw Fail.notFound("NOT_FOUND", "页面不存在");
    }
}
