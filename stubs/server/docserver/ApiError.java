// Stand-in for the document server: an error reply {errcode, errmsg, causemsg, detail}; the HTTP
// status is the first three digits of the code (401003 -> 401).
package docserver;

import com.google.gson.JsonObject;

class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int code;
    final JsonObject detail;

    ApiError(int code, String msg) {
        this(code, msg, null);
    }

    ApiError(int code, String msg, JsonObject detail) {
        super(msg);
        this.code = code;
        this.detail = detail;
    }

    JsonObject body() {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", getMessage());
        o.addProperty("causemsg", getMessage());
        if (detail != null) o.add("detail", detail);
        return o;
    }
}
