// Stand-in for the document server: ping, configuration, sign-in (password, captcha, SMS code,
// third-party ticket, app key), tokens, password change and reset, user info, quota, host info,
// device erase, and the single sign-on pages at /sso/.
package docserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import static docserver.DocServer.obj;

/**
 * Registers sign-in and account handlers on the DocServer by method name; those flagged true read
 * r.user and r.token. Shared state is store.st.tokens, keyed by token id, and store.st.codes,
 * keyed with the prefixes sms:, vcode: or ticket:, each code lasting 300 s. login asks for a
 * one-use captcha once vcode_login is on and the user's fails reach vcode_after_failures, counts
 * wrong passwords, checks the stored SMS code when second-factor sign-in applies, then zeroes
 * fails; issue drops expired tokens and adds one lasting token_expires seconds. byTicket removes a
 * ticket on first use.
 */
class AuthApi {
    private final DocServer s;
    private final Store store;

    AuthApi(DocServer s) {
        this.s = s;
        this.store = s.store;
        s.on("ping", false, r -> obj("server_version", cfg("server_version"), "time", Store.now()));
        s.on("auth1.getconfig", false, this::config);
        s.on("auth1.getoauthinfo", false, this::oauthInfo);
        s.on("auth.getoauthinfo", false, this::oauthInfo);
        s.on("auth1.getvcode", false, this::captcha);
        s.on("auth1.sendauthvcode", false, this::sendSmsCode);
        s.on("auth1.getnew", false, this::login);
        s.on("auth1.getbythirdparty", false, r -> issue(byTicket(r.o("params").has("ticket") ? r.o("params").get("ticket").getAsString() : null), r.o("deviceinfo")));
        s.on("auth1.getbyticket", false, r -> issue(byTicket(r.s("ticket")), r.o("deviceinfo")));
        s.on("auth1.extloginclient", false, this::appLogin);
        s.on("auth1.validatesecuritydevice", false, r -> {
            JsonObject p = r.o("params");
            Store.User u = store.userByAccount(p.has("account") ? p.get("account").getAsString() : null);
            Store.Code c = u == null ? null : store.st.codes.get("sms:" + u.id);
            return obj("result", c != null && c.expires > System.currentTimeMillis() && p.has("key") && c.code.equals(p.get("key").getAsString()));
        });
        s.on("auth1.refreshtoken", false, r -> {
            Store.Token t = store.st.tokens.get(r.s("tokenid", ""));
            if (t == null || t.expires < System.currentTimeMillis() || !t.uid.equals(r.s("userid", t.uid))) {
                throw new ApiError(401001, "invalid or expired token");
            }
            t.expires = System.currentTimeMillis() + expires() * 1000L;
            return obj("expires", expires());
        });
        s.on("auth1.revoketoken", false, r -> {
            store.st.tokens.remove(r.s("tokenid", ""));
            return obj();
        });
        s.on("auth1.logout", true, r -> {
            store.st.tokens.remove(r.token.id);
            return obj();
        });
        s.on("auth1.modifypassword", false, this::changePassword);
        s.on("auth1.getextappinfo", true, r -> obj("value", obj("url", base(r) + "/sso/done?ticket=" + ticket(r.user.id))));
        s.on("auth.servertime", true, r -> obj("time", Store.now()));
        s.on("config.getoemconfigbysection", false, r -> obj("section", r.s("section", "anyshare"),
                "agreementText", cfg("agreementText"), "autoPopUserAgreement", store.config.get("autoPopUserAgreement").getAsBoolean()));
        s.on("user.get", true, r -> userInfo(r.user));
        s.on("user.agreedtotermsofuse", true, r -> {
            r.user.agreed = true;
            return obj();
        });
        s.on("quota.getuserquota", true, r -> {
            com.google.gson.JsonArray a = new com.google.gson.JsonArray();
            a.add(obj("doctype", "userdoc", "docid", "gns://" + Store.md5("userdoc:" + r.user.account).toUpperCase(),
                    "name", r.user.name, "used", store.used(r.user), "quota", store.config.get("quota").getAsLong()));
            return obj("quotainfos", a);
        });
        s.on("redirect.gethostinfo", false, r -> obj("host", r.host(), "port", r.ex.localPort, "https_port", r.ex.localPort));
        s.on("device.onerasesuc", true, r -> {
            String udid = r.s("udid", r.token.udid);
            store.st.erase.remove(udid);
            store.st.tokens.values().removeIf(t -> udid != null && udid.equals(t.udid));
            return obj();
        });
    }

    private String cfg(String k) {
        return store.config.get(k).getAsString();
    }

    private boolean on(String k) {
        return store.config.has(k) && store.config.get(k).getAsBoolean();
    }

    private int expires() {
        return store.config.get("token_expires").getAsInt();
    }

    private String base(DocServer.Req r) {
        return (s.https ? "https" : "http") + "://" + r.ex.header("Host");
    }

    private JsonObject config(DocServer.Req r) {
        JsonObject o = obj("server_version", cfg("server_version"), "https", s.https, "enable_secret_mode", false,
                "enable_doc_comment", on("enable_doc_comment"), "extapp", obj("enable_chaojibiaoge", on("enable_chaojibiaoge")),
                "vcode_login_config", obj("isenable", on("vcode_login"), "passwderrcnt", store.config.get("vcode_after_failures").getAsInt()),
                "id_card_login_status", false, "strong_pwd_length", 6, "tag_max_num", store.config.get("tag_max_num").getAsInt(),
                "csf_level_enum", Store.json("{\"非密\":5,\"内部\":6,\"秘密\":7,\"机密\":8,\"绝密\":9}"),
                "internal_link_prefix", cfg("internal_link_prefix"), "enable_outlink_watermark", on("enable_outlink_watermark"),
                "dualfactor_auth_server_status", obj("auth_by_sms", on("auth_by_sms"), "auth_by_OTP", on("auth_by_OTP")),
                "vcode_server_status", obj("send_vcode_by_sms", on("sms_login")));
        if (on("thirdauth")) {
            o.add("thirdauth", obj("id", "sso", "config", obj("authServer", base(r) + "/sso/login", "hideThirdLogin", false,
                    "hideLogin", false, "loginButtonText", "Single sign-on", "autoCasRedirect", false, "matchUrl", base(r) + "/sso/done")));
        }
        return o;
    }

    private JsonObject oauthInfo(DocServer.Req r) {
        return obj("authurl", base(r) + "/sso/login", "isenabled", on("thirdauth"), "authserver", "sso",
                "redirectserver", "", "matchUrl", base(r) + "/sso/done");
    }

    JsonObject userInfo(Store.User u) {
        com.google.gson.JsonArray deps = new com.google.gson.JsonArray();
        deps.add(obj("depid", store.depId(u.dep), "name", u.dep.isEmpty() ? cfg("organization") : u.dep));
        return obj("userid", u.id, "account", u.account, "name", u.name, "mail", u.mail, "telnumber", u.phone, "usertype", 1,
                "directdepinfos", deps, "pwdcontrol", 0, "freezestatus", false, "csflevel", 5, "needsecondauth", false,
                "leakproofvalue", 0, "agreedtotermsofuse", u.agreed);
    }

    // ---- sign-in ----------------------------------------------------------------------------------

    private JsonObject login(DocServer.Req r) {
        Store.User u = store.userByAccount(r.s("account"));
        int limit = store.config.get("vcode_after_failures").getAsInt();
        boolean captcha = on("vcode_login") && u != null && u.fails >= limit;
        if (captcha) {
            JsonObject vi = r.o("vcodeinfo");
            String uuid = vi.has("uuid") ? vi.get("uuid").getAsString() : "";
            if (uuid.isEmpty() || !vi.has("vcode") || vi.get("vcode").getAsString().isEmpty()) {
                throw new ApiError(401037, "please enter the verification code", obj("isShowStatus", true));
            }
            Store.Code c = store.st.codes.remove("vcode:" + uuid);
            if (c == null || c.expires < System.currentTimeMillis()) throw new ApiError(401038, "verification code expired", obj("isShowStatus", true));
            if (!c.code.equalsIgnoreCase(vi.get("vcode").getAsString())) throw new ApiError(401039, "verification code is wrong", obj("isShowStatus", true));
        }
        if (u == null || !store.passwordOk(u, r.s("password"))) {
            if (u != null) u.fails++;
            throw new ApiError(401003, "wrong account or password", obj("isShowStatus", on("vcode_login") && u != null && u.fails >= limit));
        }
        JsonObject dfa = r.o("dualfactorauthinfo");
        if (on("auth_by_sms") || on("auth_by_OTP") || dfa.size() > 0) {
            JsonObject vc = dfa.has("validcode") ? dfa.getAsJsonObject("validcode") : dfa.has("OTP") ? dfa.getAsJsonObject("OTP") : new JsonObject();
            JsonElement code = vc.has("vcode") ? vc.get("vcode") : vc.get("OTP");
            if (code == null || code.getAsString().isEmpty()) throw new ApiError(401037, "please enter the verification code");
            Store.Code c = store.st.codes.get("sms:" + u.id);
            if (c == null || c.expires < System.currentTimeMillis()) throw new ApiError(401038, "verification code expired");
            if (!c.code.equals(code.getAsString())) throw new ApiError(dfa.has("OTP") ? 401061 : 401039, "verification code is wrong");
            store.st.codes.remove("sms:" + u.id);
        }
        u.fails = 0;
        if (u.mustChange) throw new ApiError(401017, "the initial password must be changed before signing in");
        return issue(u, r.o("deviceinfo"));
    }

    private JsonObject issue(Store.User u, JsonObject device) {
        long nowMs = System.currentTimeMillis();
        store.st.tokens.values().removeIf(t -> t.expires < nowMs);
        Store.Token t = new Store.Token();
        t.id = Store.newId().toLowerCase();
        t.uid = u.id;
        t.udid = device.has("udid") && !device.get("udid").isJsonNull() ? device.get("udid").getAsString() : null;
        t.expires = nowMs + expires() * 1000L;
        store.st.tokens.put(t.id, t);
        return obj("userid", u.id, "tokenid", t.id, "expires", expires(), "needmodifypassword", u.mustChange);
    }

    private Store.User byTicket(String ticket) {
        Store.Code c = ticket == null ? null : store.st.codes.remove("ticket:" + ticket.trim());
        if (c == null || c.expires < System.currentTimeMillis() || !store.st.users.containsKey(c.uid)) {
            throw new ApiError(401003, "invalid or expired ticket");
        }
        return store.st.users.get(c.uid);
    }

    private String ticket(String uid) {
        Store.Code c = new Store.Code();
        c.code = Store.newId();
        c.uid = uid;
        c.expires = System.currentTimeMillis() + 300000;
        store.st.codes.put("ticket:" + c.code, c);
        return c.code;
    }

    private JsonObject appLogin(DocServer.Req r) {
        JsonObject apps = store.config.getAsJsonObject("apps");
        String appid = r.s("appid", ""), account = r.s("account", "");
        Store.User u = store.userByAccount(account);
        if (u == null || !apps.has(appid) || !Store.md5(appid + apps.get(appid).getAsString() + account).equalsIgnoreCase(r.s("key", ""))) {
            throw new ApiError(401003, "wrong application key or account");
        }
        return issue(u, r.o("deviceinfo"));
    }

    private JsonObject sendSmsCode(DocServer.Req r) throws IOException {
        // Without a password the code is for a forgotten password (modifypassword with vcodeinfo.ismodify).
        boolean reset = r.s("password") == null;
        Store.User u = store.userByAccount(r.s("account"));
        if (u == null || !reset && !store.passwordOk(u, r.s("password"))) throw new ApiError(401003, "wrong account or password");
        if (u.phone.isEmpty()) throw new ApiError(reset ? 401055 : 401058, "no phone number is bound to this account");
        Store.Code c = store.st.codes.get("sms:" + u.id);
        boolean again = c != null && c.expires - 240000 > System.currentTimeMillis();
        if (!again) {
            c = new Store.Code();
            c.code = String.format("%06d", Store.RND.nextInt(1000000));
            c.uid = u.id;
            c.expires = System.currentTimeMillis() + 300000;
            store.st.codes.put("sms:" + u.id, c);
            s.outbox("sms:" + u.phone, "verification code " + c.code);
        }
        String p = u.phone;
        String masked = p.length() > 7 ? p.substring(0, 3) + "****" + p.substring(p.length() - 4) : p;
        return obj("authway", masked, "sendinterval", 60, "isduplicatesended", again);
    }

    private JsonObject changePassword(DocServer.Req r) {
        Store.User u = store.userByAccount(r.s("account"));
        JsonObject vi = r.o("vcodeinfo");
        boolean reset = u != null && vi.has("ismodify") && vi.get("ismodify").getAsBoolean();
        if (reset) {
            Store.Code c = store.st.codes.get("sms:" + u.id);
            if (c == null || c.expires < System.currentTimeMillis()) throw new ApiError(401038, "verification code expired");
            if (!vi.has("vcode") || !c.code.equals(vi.get("vcode").getAsString())) throw new ApiError(401039, "verification code is wrong");
        } else if (u == null || !store.passwordOk(u, r.s("oldpwd"))) throw new ApiError(401003, "wrong account or password");
        String np = r.s("newpwd", ""), cipher = store.cipherValue(np);
        if (store.passwordOk(u, np)) throw new ApiError(401016, "the new password must differ from the old one");
        if (cipher.isEmpty() && (np.length() < 6 || !np.matches(".*[A-Za-z].*") || !np.matches(".*[0-9].*") || np.contains(u.account))) {
            throw new ApiError(401013, "password is not safe: 6 or more characters with letters and digits, not containing the account");
        }
        u.pwd = cipher.isEmpty() ? np : "rsa:" + cipher;
        u.mustChange = false;
        u.fails = 0;
        if (reset) store.st.codes.remove("sms:" + u.id);
        return obj();
    }

    private JsonObject captcha(DocServer.Req r) throws IOException {
        store.st.codes.remove("vcode:" + r.s("uuid", ""));
        Store.Code c = new Store.Code();
        c.code = String.format("%04d", Store.RND.nextInt(10000));
        c.expires = System.currentTimeMillis() + 300000;
        String uuid = Store.newId().toLowerCase();
        store.st.codes.put("vcode:" + uuid, c);
        s.outbox("captcha:" + uuid, c.code);
        String[] font = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        BufferedImage img = new BufferedImage(112, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 112; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, Store.RND.nextInt(8) == 0 ? 0xB0B0B0 : 0xFFFFFF);
        for (int i = 0; i < 4; i++) {
            String g = font[c.code.charAt(i) - '0'];
            for (int cell = 0; cell < 15; cell++) {
                if (g.charAt(cell) != '1') continue;
                for (int dx = 0; dx < 6; dx++) for (int dy = 0; dy < 7; dy++) img.setRGB(10 + i * 26 + cell % 3 * 6 + dx, 6 + cell / 3 * 7 + dy, 0x203080);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return obj("uuid", uuid, "vcode", Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    // ---- single sign-on pages ---------------------------------------------------------------------

    void sso(Exchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String html;
        int status = 200;
        if (path.equals("/sso/login") && "POST".equals(ex.getRequestMethod())) {
            Map<String, String> f = DocServer.query(new String(DocServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8), true);
            Store.User u;
            String t = null;
            synchronized (store) {
                u = store.userByAccount(f.get("account"));
                if (u != null && store.passwordOk(u, f.get("password"))) {
                    t = ticket(u.id);
                    store.save();
                }
            }
            if (t != null) {
                String scheme = s.https ? "https" : "http";
                ex.setHeader("Location", scheme + "://" + ex.header("Host") + "/sso/done?ticket=" + t);
                ex.sendResponseHeaders(302, -1);
                return;
            }
            status = 401;
            html = "<p>Wrong account or password.</p>" + form();
        } else if (path.equals("/sso/login")) {
            html = form();
        } else if (path.equals("/sso/done")) {
            html = "<p>Signed in.</p>";
        } else {
            throw new ApiError(501002, "URI error or interface not supported");
        }
        byte[] b = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body>" + html
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.setHeader("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }

    private static String form() {
        return "<form method=\"post\" action=\"/sso/login\"><input name=\"account\" placeholder=\"Account\">"
                + "<input name=\"password\" type=\"password\" placeholder=\"Password\"><button type=\"submit\">Sign in</button></form>";
    }
}
