// Stand-in for the document server: the state it keeps (users, libraries, folders, files, tokens,
// links, messages ...) in its data folder, and the rules (paths, owners, permissions) computed from it.
package docserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {

    static class User {
        String id, account, filePassword, pwd, name, dep, phone, mail, flags = "";
        boolean agreed, mustChange;
        int fails;
    }

    static class Ver {
        String rev, obj, editor;
        long size, modified, mtime;
    }

    static class Perm {
        String id, type;
        int allow, deny;
        long end = -1;
    }

    static class Comment {
        long id, time;
        String uid, text, answerTo;
    }

    static class Doc {
        String id, name, doctype, creator, editor, locker;
        boolean dir, noInherit, deleted;
        long created, modified, mtime, lockTime, delSeq, delTime;
        List<Ver> vers = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Perm> perms = new ArrayList<>();
        List<String> owners = new ArrayList<>();

        Ver cur() {
            return vers.isEmpty() ? null : vers.get(vers.size() - 1);
        }

        long size() {
            return dir ? -1 : (cur() == null ? 0 : cur().size);
        }

        String rev() {
            return dir ? id.substring(id.lastIndexOf('/') + 1) : (cur() == null ? "" : cur().rev);
        }
    }

    static class Token {
        String id, uid, udid;
        long expires;
    }

    static class Msg {
        long id, end = -1, time;
        int type, allow, deny;
        String uid, sender, docid, url, accessorname, accessortype;
        boolean isdir, read;
    }

    static class Link {
        String id, docid, password, by;
        long end = -1;
        int perm, limit = -1;
        JsonObject wm;
    }

    static class Upload {
        String id, docid, name, uid, rev, obj;
        long length, mtime;
        Map<String, String[]> parts = new HashMap<>();
    }

    static class Code {
        String code, uid;
        long expires;
    }

    static class State {
        String secret;
        long seq = 1;
        Map<String, User> users = new LinkedHashMap<>();
        Map<String, Doc> docs = new LinkedHashMap<>();
        Map<String, Token> tokens = new HashMap<>();
        List<Msg> msgs = new ArrayList<>();
        Map<String, List<String>> favs = new HashMap<>();
        Map<String, Link> links = new HashMap<>();
        Map<String, Upload> uploads = new HashMap<>();
        Map<String, Code> codes = new HashMap<>();
        Map<String, Boolean> erase = new HashMap<>();
    }

    static final int ALL = 127;
    static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7JL0DcaMUHumSdhxXTxqiABBC"
            + "DERhRJIsAPB++zx1INgSEKPGbexDt1ojcNAc0fI+G/yTuQcgH1EW8posgUni0mcT"
            + "E6CnjkVbv8ILgCuhy+4eu+2lApDwQPD9Tr6J8k21Ruu2sWV5Z1VRuQFqGm/c5vaT"
            + "OQE5VFOIXPVTaa25mQIDAQAB";
    static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    static final SecureRandom RND = new SecureRandom();

    final File dir, objects, tmp, stateFile;
    JsonObject config;
    State st;
    private RSAPublicKey clientKey;

    Store(File dataDir, File usersFile) throws IOException {
        dir = dataDir;
        objects = new File(dir, "objects");
        tmp = new File(dir, "tmp");
        objects.mkdirs();
        tmp.mkdirs();
        stateFile = new File(dir, "state.json");
        st = stateFile.exists() ? GSON.fromJson(read(stateFile), State.class) : new State();
        if (st.secret == null) st.secret = newId();
        config = loadConfig();
        try {
            clientKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        loadUsers(usersFile);
        save();
    }

    // ---- files, config, users ------------------------------------------------------------------

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private JsonObject loadConfig() throws IOException {
        File f = new File(dir, "config.json");
        JsonObject def = new JsonParser().parse("{"
                + "\"organization\":\"Organization\",\"custom_libraries\":[\"Public Library\"],"
                + "\"quota\":10737418240,\"token_expires\":3600,\"recycle_days\":30,\"tag_max_num\":30,"
                + "\"enable_doc_comment\":true,\"vcode_login\":true,\"vcode_after_failures\":3,"
                + "\"auth_by_sms\":false,\"auth_by_OTP\":false,\"sms_login\":true,\"thirdauth\":true,"
                + "\"server_version\":\"7.0.0-1\",\"internal_link_prefix\":\"AnyShare://\","
                + "\"agreementText\":\"Terms of use of this document server.\",\"autoPopUserAgreement\":false,"
                + "\"apps\":{\"demo\":\"demo-app-key\"},"
                + "\"external_link_template\":{\"limitexpiredays\":false,\"allowexpiredays\":30,\"allowperm\":15,"
                + "\"defaultperm\":7,\"limitaccesstimes\":false,\"allowaccesstimes\":-1,\"accesspassword\":false},"
                + "\"internal_link_template\":{\"doctype\":\"userdoc\",\"allowperm\":127,\"allowexpiredays\":-1,"
                + "\"allowowner\":true,\"defaultperm\":7,\"defaultowner\":false,\"limitexpiredays\":false},"
                + "\"watermark\":{\"watermarktype\":0,\"text\":{\"enabled\":false,\"content\":\"\",\"transparency\":30,"
                + "\"color\":\"#999999\",\"fontSize\":14},\"user\":{\"enabled\":false,\"transparency\":30,"
                + "\"color\":\"#999999\",\"fontSize\":14},\"date\":{\"enabled\":false,\"transparency\":30,"
                + "\"color\":\"#999999\",\"fontSize\":14},\"layout\":0}}").getAsJsonObject();
        if (f.exists()) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(read(f)).getAsJsonObject().entrySet()) {
                def.add(e.getKey(), e.getValue());
            }
        } else {
            Files.write(f.toPath(), GSON.toJson(def).getBytes(StandardCharsets.UTF_8));
        }
        return def;
    }

    /** Lines "account:password:name:department:phone:mail:flags"; only account and password are required. */
    private void loadUsers(File usersFile) throws IOException {
        List<User> order = new ArrayList<>();
        for (String line : Files.readAllLines(usersFile.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(":", -1);
            if (f.length < 2) continue;
            String id = UUID.nameUUIDFromBytes(("user:" + f[0]).getBytes(StandardCharsets.UTF_8)).toString();
            User u = st.users.get(id);
            if (u == null) {
                u = new User();
                u.id = id;
                st.users.put(id, u);
            }
            u.account = f[0];
            if (!f[1].equals(u.filePassword)) {
                u.filePassword = f[1];
                u.pwd = f[1];
                u.mustChange = f.length > 6 && f[6].contains("changepwd");
            }
            u.name = field(f, 2, f[0]);
            u.dep = field(f, 3, "");
            u.phone = field(f, 4, "");
            u.mail = field(f, 5, "");
            u.flags = field(f, 6, "");
            order.add(u);
            String root = "gns://" + md5("userdoc:" + u.account).toUpperCase();
            Doc d = st.docs.get(root);
            if (d == null) d = newDoc(root, u.name, true, u.id);
            d.doctype = "userdoc";
            d.name = u.name;
        }
        st.users.values().retainAll(order);
        for (JsonElement lib : config.getAsJsonArray("custom_libraries")) {
            String root = "gns://" + md5("customdoc:" + lib.getAsString()).toUpperCase();
            Doc d = st.docs.get(root);
            if (d == null) d = newDoc(root, lib.getAsString(), true, order.isEmpty() ? "" : order.get(0).id);
            d.doctype = "customdoc";
            for (User u : order) if (!d.owners.contains(u.id)) d.owners.add(u.id);
        }
    }

    private static String field(String[] f, int i, String def) {
        return f.length > i && !f[i].isEmpty() ? f[i] : def;
    }

    synchronized void save() throws IOException {
        File t = new File(dir, "state.json.tmp");
        Files.write(t.toPath(), GSON.toJson(st).getBytes(StandardCharsets.UTF_8));
        Files.move(t.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // ---- helpers --------------------------------------------------------------------------------

    static String newId() {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        return String.format("%032X", new BigInteger(1, b));
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis() * 1000;
    }

    long seq() {
        return st.seq++;
    }

    User userByAccount(String account) {
        for (User u : st.users.values()) if (u.account.equalsIgnoreCase(account == null ? "" : account)) return u;
        return null;
    }

    String depId(String dep) {
        return dep == null || dep.isEmpty() ? rootDepId() : "dep-" + md5("dep:" + dep).substring(0, 16);
    }

    String rootDepId() {
        return "dep-" + md5("org").substring(0, 16);
    }

    /** Accepts the password as sent in plain text or RSA-encrypted (no padding) with the client's public key. */
    boolean passwordOk(User u, String sent) {
        if (sent == null || u == null) return false;
        if (u.pwd.startsWith("rsa:")) return u.pwd.substring(4).equals(cipherValue(sent));
        return sent.equals(u.pwd) || encrypt(u.pwd).equals(cipherValue(sent));
    }

    /** The number an encrypted password stands for, or "" when sent is no RSA block of the client's key size. */
    String cipherValue(String sent) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(sent.trim());
            BigInteger c = new BigInteger(1, b);
            return b.length == (clientKey.getModulus().bitLength() + 7) / 8 && c.compareTo(clientKey.getModulus()) < 0 ? c.toString(16) : "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    String encrypt(String plain) {
        return new BigInteger(1, plain.getBytes(StandardCharsets.UTF_8)).modPow(clientKey.getPublicExponent(), clientKey.getModulus()).toString(16);
    }

    // ---- tree -----------------------------------------------------------------------------------

    Doc newDoc(String id, String name, boolean dir, String uid) {
        Doc d = new Doc();
        d.id = id;
        d.name = name;
        d.dir = dir;
        d.creator = d.editor = uid;
        d.created = d.modified = d.mtime = now();
        st.docs.put(id, d);
        return d;
    }

    static boolean isRoot(String id) {
        return id.lastIndexOf('/') == 5;
    }

    static String parentId(String id) {
        return isRoot(id) ? null : id.substring(0, id.lastIndexOf('/'));
    }

    Doc parent(Doc d) {
        String p = parentId(d.id);
        return p == null ? null : st.docs.get(p);
    }

    Doc root(Doc d) {
        return st.docs.get(d.id.substring(0, d.id.indexOf('/', 6) < 0 ? d.id.length() : d.id.indexOf('/', 6)));
    }

    Doc doc(String id) {
        if (id == null) throw new ApiError(400002, "docid missing");
        Doc d = st.docs.get(id.replace('?', ':'));
        if (d == null) throw new ApiError(404006, "object does not exist");
        return d;
    }

    Doc live(String id) {
        Doc d = doc(id);
        if (d.deleted) throw new ApiError(404006, "object does not exist");
        return d;
    }

    List<Doc> children(Doc p, boolean deleted) {
        List<Doc> out = new ArrayList<>();
        String pre = p.id + "/";
        for (Doc d : st.docs.values()) {
            if (d.id.startsWith(pre) && d.id.indexOf('/', pre.length()) < 0 && d.deleted == deleted) out.add(d);
        }
        return out;
    }

    List<Doc> subtree(Doc p) {
        List<Doc> out = new ArrayList<>();
        for (Doc d : st.docs.values()) if (d.id.startsWith(p.id + "/")) out.add(d);
        return out;
    }

    Doc child(Doc p, String name) {
        for (Doc c : children(p, false)) if (c.name.equalsIgnoreCase(name)) return c;
        return null;
    }

    String namePath(Doc d) {
        Doc p = parent(d);
        return p == null ? d.name : namePath(p) + "/" + d.name;
    }

    static void checkName(String name) {
        if (name == null || name.trim().isEmpty() || name.matches(".*[\\\\/:*?\"<>|].*") || name.length() > 244) {
            throw new ApiError(400012, "name cannot contain any of \\ / : * ? \" < > |");
        }
    }

    /** Name for a new child of p: ondup 1 fails on a clash, 2 picks "name(n).ext", 3 keeps it (caller merges/overwrites). */
    String freeName(Doc p, String name, boolean dir, int ondup) {
        Doc c = child(p, name);
        if (c == null || ondup == 3 && c.dir == dir) return name;
        if (ondup != 2) {
            JsonObject detail = new JsonObject();
            detail.addProperty("docid", c.id);
            detail.addProperty("name", c.name);
            throw new ApiError(c.dir == dir ? 403039 : 403041, "an object with the same name exists", detail);
        }
        int dot = dir ? -1 : name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String n = base + "(" + i + ")" + ext;
            if (child(p, n) == null) return n;
        }
    }

    /** Gives a subtree a new place: every id under old becomes one under id. */
    void rekey(String old, String id) {
        Map<String, Doc> docs = new LinkedHashMap<>();
        for (Doc d : st.docs.values()) {
            if (d.id.equals(old) || d.id.startsWith(old + "/")) d.id = id + d.id.substring(old.length());
            docs.put(d.id, d);
        }
        st.docs = docs;
        for (List<String> l : st.favs.values()) l.replaceAll(s -> s.equals(old) || s.startsWith(old + "/") ? id + s.substring(old.length()) : s);
        for (Link l : st.links.values()) if (l.docid.equals(old) || l.docid.startsWith(old + "/")) l.docid = id + l.docid.substring(old.length());
        for (Msg m : st.msgs) if (m.docid != null && (m.docid.equals(old) || m.docid.startsWith(old + "/"))) m.docid = id + m.docid.substring(old.length());
    }

    // ---- owners and permissions -------------------------------------------------------------

    boolean isOwner(User u, Doc d) {
        for (Doc x = d; x != null; x = parent(x)) {
            if (x.owners.contains(u.id) || "userdoc".equals(x.doctype) && u.id.equals(x.creator)) return true;
        }
        return false;
    }

    boolean matches(User u, Perm p) {
        return (p.end <= 0 || p.end > now()) && (p.id.equals(u.id)
                || "department".equals(p.type) && (p.id.equals(depId(u.dep)) || p.id.equals(rootDepId())));
    }

    /** Permission bits (1 display, 2 preview, 4 download, 8 create, 16 modify, 32 delete, 64 copy) of u on d. */
    int perm(User u, Doc d) {
        if (isOwner(u, d)) return ALL;
        int allow = 0, deny = 0;
        for (Doc x = d; x != null; x = parent(x)) {
            for (Perm p : x.perms) {
                if (matches(u, p)) {
                    allow |= p.allow;
                    deny |= p.deny;
                }
            }
            if (x.noInherit) break;
        }
        int r = allow & ~deny;
        return r == 0 ? 0 : r | 1;
    }

    /** True when u may see d: a permission on it, or on something below it that u reaches through it. */
    boolean visible(User u, Doc d) {
        if ((perm(u, d) & 1) != 0) return true;
        for (Doc x : subtree(d)) {
            if (x.deleted) continue;
            if (x.owners.contains(u.id)) return true;
            for (Perm p : x.perms) if (matches(u, p) && (perm(u, x) & 1) != 0) return true;
        }
        return false;
    }

    Doc need(User u, String id, int bits) {
        Doc d = live(id);
        if (!visible(u, d)) throw new ApiError(404006, "object does not exist");
        if ((perm(u, d) & bits) != bits) throw new ApiError(403002, "no permission on this object");
        return d;
    }

    void notLockedByOther(User u, Doc d) {
        if (d.locker != null && !d.locker.equals(u.id)) throw new ApiError(403031, "the file is locked");
    }

    long used(User u) {
        long n = 0;
        for (Doc d : st.docs.values()) {
            if (!d.dir && "userdoc".equals(root(d).doctype) && u.id.equals(root(d).creator)) n += d.size();
        }
        return n;
    }

    void checkQuota(User u, Doc target, long more) {
        Doc r = root(target);
        User owner = st.users.get(r.creator);
        if ("userdoc".equals(r.doctype) && owner != null && used(owner) + more > config.get("quota").getAsLong()) {
            throw new ApiError(403001, "quota is not enough");
        }
    }

    /** Object file names no version of any document refers to any more are removed. */
    void collect(List<String> objs) {
        for (Doc d : st.docs.values()) for (Ver v : d.vers) objs.remove(v.obj);
        for (Upload up : st.uploads.values()) objs.remove(up.obj);
        for (String o : objs) new File(objects, o).delete();
    }

    static JsonObject json(String s) {
        return new JsonParser().parse(s).getAsJsonObject();
    }

    static String readText(File f, int max) {
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            char[] buf = new char[max];
            int n = r.read(buf);
            return n <= 0 ? "" : new String(buf, 0, n);
        } catch (IOException e) {
            return "";
        }
    }
}
