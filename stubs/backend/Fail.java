// Stand-in for the app's backend (not the real service): the JSON error answer of the test
// server that BackendServer runs for the tests and the start command.
package backend;

import com.alibaba.fastjson.JSONObject;

/** A JSON error answer {"type", "display"} with its HTTP status. */
final class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int status;
    final String type;
    final String display;

    Fail(int status, String type, String display) {
        super(type + ": " + display);
        this.status = status;
        this.type = type;
        this.display = display;
    }

    static Fail bad(String type, String display) {
        return new Fail(400, type, display);
    }

    static Fail notFound(String type, String display) {
        return new Fail(404, type, display);
    }

    JSONObject body() {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        if (display != null) o.put("display", display);
        return o;
    }
}
