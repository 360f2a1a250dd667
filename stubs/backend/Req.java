// Stand-in for the app's backend (not the real service): one parsed HTTPS request of the test
// server that BackendServer runs for the tests and the start command.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Method, host, path segments, query (k, k[] and k[N] all read as k), headers and body. */
final class Req {
    final String method;
    final String host;
    final String path;
    final byte[] body;
    final HttpExchange ex;
    private final String[] segs;
    private final Map<String, List<String>> query = new LinkedHashMap<>();
    private final List<String> captured = new ArrayList<>();
    private JSONObject json;

    Req(HttpExchange ex, byte[] body) {
        this.ex = ex;
        this.body = body;
        this.method = ex.getRequestMethod().toUpperCase();
        String h = ex.getRequestHeaders().getFirst("Host");
        h = h == null ? "" : h.toLowerCase();
        if (h.indexOf(':') >= 0) h = h.substring(0, h.indexOf(':'));
        this.host = h;
        String p = ex.getRequestURI().getPath();
        if (p == null || p.isEmpty()) p = "/";
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        this.path = p;
        this.segs = p.equals("/") ? new String[0] : p.substring(1).split("/");
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                int br = k.indexOf('[');
                if (br > 0 && k.endsWith("]")) k = k.substring(0, br);
                query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** True when the method matches and the path matches the pattern; '*' captures one segment. */
    boolean is(String m, String pattern) {
        if (!method.equals(m)) return false;
        String[] ps = pattern.substring(1).split("/");
        if (ps.length != segs.length) return false;
        List<String> cap = new ArrayList<>();
        for (int i = 0; i < ps.length; i++) {
            if (ps[i].equals("*")) cap.add(segs[i]);
            else if (!ps[i].equals(segs[i])) return false;
        }
        captured.clear();
        captured.addAll(cap);
        return true;
    }

    String p(int i) {
        return captured.get(i);
    }

    /** The i-th captured segment as an id; anything else is an unknown id (404). */
    int id(int i) {
        try {
            return Integer.parseInt(captured.get(i));
        } catch (NumberFormatException e) {
            throw Fail.notFound("NOT_FOUND", "不存在");
        }
    }

    String header(String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null || v.isEmpty() ? null : v;
    }

    /** First value of a query parameter, trimmed; null when absent or empty. */
    String q(String k) {
        List<String> l = query.get(k);
        if (l == null || l.isEmpty()) return null;
        String v = l.get(0).trim();
        return v.isEmpty() ? null : v;
    }

    /** All non-empty values of an array parameter, or null when the parameter is absent. */
    List<String> qs(String k) {
        List<String> l = query.get(k);
        if (l == null) return null;
        List<String> out = new ArrayList<>();
        for (String v : l) if (!v.trim().isEmpty()) out.add(v.trim());
        return out;
    }

    int qi(String k, int def) {
        Double d = qd(k);
        return d == null ? def : d.intValue();
    }

    Double qd(String k) {
        String v = q(k);
        if (v == null) return null;
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Boolean flags arrive as 1 or true. */
    boolean flag(String k) {
        String v = q(k);
        return v != null && (v.equals("1") || v.equalsIgnoreCase("true"));
    }

    /** The JSON body; an empty body (sent with Content-Type: application/json) reads as {}. */
    JSONObject json() {
        if (json == null) {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.isEmpty()) {
                json = new JSONObject();
            } else {
                try {
                    Object o = JSON.parse(s);
                    if (!(o instanceof JSONObject)) throw new IllegalArgumentException();
                    json = (JSONObject) o;
                } catch (RuntimeException e) {
                    throw Fail.bad("INVALID_REQUEST", "请求格式不正确");
                }
            }
        }
        return json;
    }

    /** A trimmed string field of the JSON body, or null when absent or blank. */
    String b(String k) {
        Object v = json().get(k);
        if (v == null) return null;
        String s = String.valueOf(v).trim();
        return s.isEmpty() ? null : s;
    }
}
