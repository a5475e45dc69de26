// Stand-in for the document server: uploads (one PUT, or parts then a completion POST), downloads
// (whole or by range, or in numbered chunks), thumbnails, playback lists and preview addresses. File
// data moves through signed addresses under /oss/ that the JSON calls hand out.
package docserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import static docserver.DocServer.obj;

class TransferApi {
    private static final String MEDIA = ".*\\.(mp4|m4v|mov|mkv|avi|webm|3gp|flv|wmv|ts|mp3|wav|m4a|aac|flac|ogg|wma|amr)$";
    private static final int CHUNK = 4 << 20;
    private final Store store;

    TransferApi(DocServer s) {
        this.store = s.store;
        s.on("file.osoption", true, r -> obj("partminsize", CHUNK, "partmaxsize", 5L << 30, "partmaxnum", 10000));
        s.on("file.osbeginupload", true, r -> begin(r, false));
        s.on("file.osinitmultiupload", true, r -> begin(r, true));
        s.on("file.osuploadpart", true, this::parts);
        s.on("file.oscompleteupload", true, this::complete);
        s.on("file.osendupload", true, this::end);
        s.on("file.osdownload", true, r -> {
            Store.Doc d = store.need(r.user, r.s("docid"), 4);
            Store.Ver v = version(d, r.s("rev"));
            return obj("docid", d.id, "name", d.name, "size", v.size, "rev", v.rev, "editor", name(v.editor), "client_mtime", v.mtime,
                    "modified", v.modified, "need_watermark", false, "authrequest", auth("GET", r.base(), "d/" + v.obj, "/" + enc(d.name)));
        });
        s.on("file.getfile", true, r -> {
            String id = r.s("docid", "");
            Store.Doc d = store.need(r.user, id.startsWith("gns") ? id : "gns://" + id, 4);
            return obj("url", auth("GET", r.base(), "d/" + version(d, null).obj, "/" + enc(d.name)).get(1).getAsString());
        });
        s.on("file.get", true, this::chunk);
        s.on("file.thumbnail", true, this::thumbnail);
        s.on("file.playthumbnail", true, r -> {
            store.need(r.user, r.s("docid"), 2);
            throw new ApiError(404006, "no thumbnail for this media");
        });
        s.on("file.playinfo", true, r -> {
            Store.Doc d = media(r);
            return obj("docid", d.id, "rev", version(d, r.s("rev")).rev, "status", 2, "sdstat", 0, "transpercent", 100, "queuepos", 0,
                    "definition", r.s("definition", "od"));
        });
        s.on("file.play", true, r -> {
            Store.Doc d = media(r);
            Store.Ver v = version(d, r.s("rev"));
            String url = auth("GET", r.base(), "d/" + v.obj, "/" + enc(d.name)).get(1).getAsString() + "&inline=1";
            double seconds = seconds(new File(store.objects, v.obj));
            String m3u8 = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (long) Math.ceil(seconds)
                    + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:" + seconds + ",\n" + url + "\n#EXT-X-ENDLIST\n";
            return new DocServer.Raw("application/vnd.apple.mpegurl", m3u8.getBytes(StandardCharsets.UTF_8));
        });
        s.on("file.previewoss", true, r -> {
            Store.Doc d = store.need(r.user, r.s("docid"), 2);
            Store.Ver v = version(d, r.s("rev"));
            return obj("url", auth("GET", r.base(), "d/" + v.obj, "/" + enc(d.name)).get(1).getAsString() + "&inline=1",
                    "name", d.name, "size", v.size);
        });
    }

    /** Play length of an MP4/QuickTime file in seconds, from its movie header (mvhd); 86400 when it has none. */
    private static double seconds(File f) {
        try {
            byte[] b = Files.readAllBytes(f.toPath());
            for (int i = 4; i + 8 <= b.length; i++) {
                if (b[i] != 'm' || b[i + 1] != 'v' || b[i + 2] != 'h' || b[i + 3] != 'd') continue;
                java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(b, i + 4, b.length - i - 4);
                boolean v1 = h.get() == 1;
                h.position(h.position() + 3 + (v1 ? 16 : 8));
                long scale = h.getInt() & 0xffffffffL, length = v1 ? h.getLong() : h.getInt() & 0xffffffffL;
                if (scale > 0 && length > 0) return (double) length / scale;
            }
        } catch (Exception e) {
            // not readable as MP4: length unknown
        }
        return 86400;
    }

    private String name(String uid) {
        Store.User u = uid == null ? null : store.st.users.get(uid);
        return u == null ? "" : u.name;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Store.Ver version(Store.Doc d, String rev) {
        if (d.dir) throw new ApiError(403015, "not a file");
        for (Store.Ver v : d.vers) if (rev == null || rev.isEmpty() ? v == d.cur() : v.rev.equals(rev)) return v;
        throw new ApiError(404006, "version does not exist");
    }

    private Store.Doc media(DocServer.Req r) {
        Store.Doc d = store.need(r.user, r.s("docid"), 2);
        if (d.dir || !d.name.toLowerCase().matches(MEDIA)) throw new ApiError(403047, "this file cannot be played online");
        return d;
    }

    // ---- signed data addresses ----------------------------------------------------------------

    private String sign(String what, long expires) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(store.st.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return String.format("%064x", new BigInteger(1, mac.doFinal((what + "\n" + expires).getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** [method, url, "Header: value" ...]: the request the client makes to move data. */
    private JsonArray auth(String method, String base, String what, String tail) {
        long exp = System.currentTimeMillis() + 6 * 3600000L;
        String sig = sign(what, exp);
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        JsonArray a = new JsonArray();
        a.add(method);
        a.add(base + "/oss/" + what + tail + "?e=" + exp + "&sig=" + sig);
        a.add("Authorization: AS " + exp + ":" + sig);
        a.add("x-as-date: " + f.format(new Date()));
        return a;
    }

    /** Serves /oss/u/<upload>[/<part>] (PUT), /oss/c/<upload> (POST), /oss/d/<object>/<name> (GET). */
    void data(Exchange ex) throws Exception {
        String[] seg = ex.getRequestURI().getRawPath().split("/");
        if (seg.length < 4) throw new ApiError(404006, "no such object");
        Map<String, String> q = DocServer.query(ex.getRequestURI().getRawQuery(), false);
        String e = q.get("e"), sig = q.get("sig"), head = ex.header("Authorization");
        if (sig == null && head != null && head.startsWith("AS ") && head.indexOf(':') > 0) {
            e = head.substring(3, head.indexOf(':'));
            sig = head.substring(head.indexOf(':') + 1).trim();
        }
        String kind = seg[2], what = kind + "/" + seg[3] + ("u".equals(kind) && seg.length > 4 ? "/" + seg[4] : "");
        if (e == null || sig == null || !e.matches("\\d+") || Long.parseLong(e) < System.currentTimeMillis() || !sign(what, Long.parseLong(e)).equals(sig)) {
            throw new ApiError(403002, "invalid or expired signature");
        }
        String m = ex.getRequestMethod();
        if ("u".equals(kind) && ("PUT".equals(m) || "POST".equals(m))) put(ex, seg[3], seg.length > 4 ? seg[4] : null);
        else if ("c".equals(kind) && "POST".equals(m)) assemble(ex, seg[3]);
        else if ("d".equals(kind) && ("GET".equals(m) || "HEAD".equals(m))) get(ex, seg[3], seg.length > 4 ? URLDecoder.decode(seg[4], "UTF-8") : "file", q.containsKey("inline"));
        else throw new ApiError(400001, "method not allowed here");
    }

    private void put(Exchange ex, String id, String part) throws Exception {
        synchronized (store) {
            if (!store.st.uploads.containsKey(id)) throw new ApiError(404006, "upload does not exist");
        }
        File tmp = new File(store.tmp, id + "-" + Store.newId());
        MessageDigest md = MessageDigest.getInstance("MD5");
        long n;
        try (InputStream in = new DigestInputStream(ex.getRequestBody(), md); OutputStream out = new FileOutputStream(tmp)) {
            n = DocServer.copy(in, out);
        }
        String etag = String.format("%032x", new BigInteger(1, md.digest()));
        synchronized (store) {
            Store.Upload up = store.st.uploads.get(id);
            if (up == null || part == null && n != up.length) {
                tmp.delete();
                throw new ApiError(400002, up == null ? "upload does not exist" : "received " + n + " bytes, expected " + up.length);
            }
            if (part == null) {
                String obj = Store.newId();
                Files.move(tmp.toPath(), new File(store.objects, obj).toPath());
                up.obj = obj;
            } else {
                String[] old = up.parts.put(part, new String[]{etag, String.valueOf(n), tmp.getName()});
                if (old != null) new File(store.tmp, old[2]).delete();
            }
            store.save();
        }
        ex.setHeader("ETag", "\"" + etag + "\"");
        ex.sendResponseHeaders(200, -1);
    }

    private void assemble(Exchange ex, String id) throws Exception {
        String xml = new String(DocServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>\\s*<ETag>\\s*\"?([^<\"]*)\"?\\s*</ETag>").matcher(xml);
        MessageDigest md = MessageDigest.getInstance("MD5");
        synchronized (store) {
            Store.Upload up = store.st.uploads.get(id);
            if (up == null) throw new ApiError(404006, "upload does not exist");
            TreeMap<Integer, String[]> parts = new TreeMap<>();
            while (m.find()) {
                String[] rec = up.parts.get(String.valueOf(Integer.parseInt(m.group(1))));
                if (rec == null || !rec[0].equals(m.group(2).trim())) throw new ApiError(400002, "part " + m.group(1) + " is missing or differs");
                parts.put(Integer.parseInt(m.group(1)), rec);
            }
            if (parts.isEmpty()) throw new ApiError(400002, "no parts listed");
            String obj = Store.newId();
            try (OutputStream out = new FileOutputStream(new File(store.objects, obj))) {
                for (String[] rec : parts.values()) {
                    try (InputStream in = new DigestInputStream(new FileInputStream(new File(store.tmp, rec[2])), md)) {
                        DocServer.copy(in, out);
                    }
                }
            }
            for (String[] rec : up.parts.values()) new File(store.tmp, rec[2]).delete();
            up.parts.clear();
            up.obj = obj;
            store.save();
        }
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CompleteMultipartUploadResult><ETag>\""
                + String.format("%032x", new BigInteger(1, md.digest())) + "\"</ETag></CompleteMultipartUploadResult>").getBytes(StandardCharsets.UTF_8);
        ex.setHeader("Content-Type", "application/xml");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    private void get(Exchange ex, String obj, String name, boolean inline) throws Exception {
        File f = new File(store.objects, obj);
        if (!obj.matches("[0-9A-F]{32}") || !f.isFile()) throw new ApiError(404006, "object does not exist");
        DocServer.Raw raw = new DocServer.Raw(inline ? type(name) : "application/octet-stream", f);
        raw.headers.put("Content-Disposition", (inline ? "inline" : "attachment") + "; filename*=UTF-8''" + enc(name));
        DocServer.sendRaw(ex, raw);
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        String[][] map = {{".txt", "text/plain; charset=utf-8"}, {".html", "text/html; charset=utf-8"}, {".htm", "text/html; charset=utf-8"},
                {".pdf", "application/pdf"}, {".png", "image/png"}, {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"}, {".gif", "image/gif"},
                {".mp4", "video/mp4"}, {".mp3", "audio/mpeg"}, {".json", "application/json"}, {".xml", "text/xml"}};
        for (String[] e : map) if (n.endsWith(e[0])) return e[1];
        return "application/octet-stream";
    }

    // ---- upload calls ---------------------------------------------------------------------------

    private JsonObject begin(DocServer.Req r, boolean multi) {
        Store.Doc target = store.need(r.user, r.s("docid"), 0), file = null, parent;
        String name = r.s("name", "");
        long length = r.l("length", 0);
        int ondup = r.i("ondup", 1);
        if (!target.dir) {
            file = store.need(r.user, target.id, 16);
            parent = store.parent(file);
            name = file.name;
        } else {
            parent = store.need(r.user, target.id, 8);
            Store.checkName(name);
            Store.Doc c = store.child(parent, name);
            if (c != null && !c.dir && ondup == 3) file = store.need(r.user, c.id, 16);
            else name = store.freeName(parent, name, false, ondup);
        }
        if (file != null) store.notLockedByOther(r.user, file);
        store.checkQuota(r.user, parent, length - (file == null ? 0 : file.size()));
        Store.Upload up = new Store.Upload();
        up.id = Store.newId();
        up.docid = file != null ? file.id : parent.id + "/" + Store.newId();
        up.name = name;
        up.uid = r.user.id;
        up.rev = Store.newId();
        up.length = length;
        up.mtime = r.l("client_mtime", Store.now());
        store.st.uploads.put(up.id, up);
        JsonObject o = obj("docid", up.docid, "rev", up.rev, "name", name, "uploadid", up.id);
        if (!multi) o.add("authrequest", auth("PUT", r.base(), "u/" + up.id, ""));
        return o;
    }

    private Store.Upload upload(DocServer.Req r) {
        Store.Upload up = store.st.uploads.get(r.s("uploadid", ""));
        if (up == null) {
            for (Store.Upload x : store.st.uploads.values()) if (x.rev.equals(r.s("rev")) && x.docid.equals(r.s("docid"))) up = x;
        }
        if (up == null) {
            Store.Doc d = store.st.docs.get(r.s("docid", ""));
            if (d != null) for (Store.Ver v : d.vers) if (v.rev.equals(r.s("rev"))) throw new ApiError(403014, "this file version is already complete");
            throw new ApiError(404006, "upload does not exist");
        }
        if (!up.uid.equals(r.user.id)) throw new ApiError(403002, "this upload belongs to another user");
        return up;
    }

    private JsonObject parts(DocServer.Req r) {
        Store.Upload up = upload(r);
        JsonObject reqs = new JsonObject();
        for (String p : r.s("parts", "1").split(",")) {
            String[] ab = p.trim().split("-");
            int a = Integer.parseInt(ab[0].trim()), b = ab.length > 1 ? Integer.parseInt(ab[1].trim()) : a;
            if (a < 1 || b > 10000 || b < a) throw new ApiError(400002, "bad part numbers: " + p);
            for (int i = a; i <= b; i++) reqs.add(String.valueOf(i), auth("PUT", r.base(), "u/" + up.id + "/" + i, ""));
        }
        return obj("authrequests", reqs);
    }

    private DocServer.Raw complete(DocServer.Req r) {
        Store.Upload up = upload(r);
        JsonObject info = r.o("partinfo");
        if (info.size() == 0) throw new ApiError(400002, "partinfo is empty");
        StringBuilder xml = new StringBuilder("<CompleteMultipartUpload>");
        TreeMap<Integer, String> parts = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : info.entrySet()) {
            String[] rec = up.parts.get(String.valueOf(Integer.parseInt(e.getKey())));
            JsonArray a = e.getValue().getAsJsonArray();
            String etag = a.get(0).getAsString().replace("\"", "").trim();
            if (rec == null || !etag.isEmpty() && !etag.equals(rec[0]) || a.size() > 1 && a.get(1).getAsLong() != Long.parseLong(rec[1])) {
                throw new ApiError(400002, "part " + e.getKey() + " was not uploaded as described");
            }
            parts.put(Integer.parseInt(e.getKey()), rec[0]);
        }
        for (Map.Entry<Integer, String> p : parts.entrySet()) {
            xml.append("<Part><PartNumber>").append(p.getKey()).append("</PartNumber><ETag>\"").append(p.getValue()).append("\"</ETag></Part>");
        }
        xml.append("</CompleteMultipartUpload>");
        String boundary = Store.newId();
        String body = "--" + boundary + "\r\n" + xml + "\r\n--" + boundary + "\r\n"
                + obj("authrequest", auth("POST", r.base(), "c/" + up.id, "")) + "\r\n--" + boundary + "--\r\n";
        return new DocServer.Raw("multipart/mixed;boundary=" + boundary, body.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject end(DocServer.Req r) {
        Store.Upload up;
        try {
            up = upload(r);
        } catch (ApiError e) {
            Store.Doc d = store.st.docs.get(r.s("docid", ""));
            if (e.code != 403014 || d == null) throw e;
            Store.Ver v = version(d, r.s("rev"));
            return obj("docid", d.id, "rev", v.rev, "name", d.name, "modified", v.modified, "size", v.size);
        }
        if (up.obj == null) throw new ApiError(400002, "the file data has not been uploaded");
        Store.Doc d = store.st.docs.get(up.docid);
        if (d == null) {
            Store.Doc p = store.st.docs.get(Store.parentId(up.docid));
            if (p == null || p.deleted) throw new ApiError(404013, "the target folder does not exist");
            d = store.newDoc(up.docid, store.child(p, up.name) == null ? up.name : store.freeName(p, up.name, false, 2), false, up.uid);
        } else if (d.deleted) {
            throw new ApiError(404006, "the file has been deleted");
        } else {
            store.notLockedByOther(r.user, d);
        }
        Store.Ver v = new Store.Ver();
        v.rev = up.rev;
        v.obj = up.obj;
        v.size = new File(store.objects, up.obj).length();
        v.modified = Store.now();
        v.mtime = up.mtime;
        v.editor = up.uid;
        d.vers.add(v);
        d.modified = v.modified;
        d.mtime = v.mtime;
        d.editor = up.uid;
        store.st.uploads.remove(up.id);
        return obj("docid", d.id, "rev", v.rev, "name", d.name, "modified", v.modified, "size", v.size, "editor", name(v.editor));
    }

    // ---- chunked download and thumbnails ------------------------------------------------------

    private DocServer.Raw chunk(DocServer.Req r) throws Exception {
        Store.Doc d = store.need(r.user, r.s("docid"), 4);
        Store.Ver v = version(d, r.s("rev"));
        long from = r.l("sn", 0) * CHUNK;
        byte[] data = new byte[(int) Math.max(0, Math.min(CHUNK, v.size - from))];
        try (RandomAccessFile f = new RandomAccessFile(new File(store.objects, v.obj), "r")) {
            f.seek(Math.min(from, v.size));
            f.readFully(data);
        }
        String boundary = Store.newId();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(("\r\n--" + boundary + "\r\n" + obj("length", data.length, "size", v.size, "rev", v.rev, "modified", v.modified,
                "sn", r.l("sn", 0))).getBytes(StandardCharsets.UTF_8));
        return new DocServer.Raw("multipart/form-data; boundary=" + boundary, out.toByteArray());
    }

    private DocServer.Raw thumbnail(DocServer.Req r) throws Exception {
        Store.Doc d = store.need(r.user, r.s("docid"), 2);
        BufferedImage img = d.dir ? null : ImageIO.read(new File(store.objects, version(d, r.s("rev")).obj));
        if (img == null) throw new ApiError(403027, "no thumbnail for this file type");
        int w = Math.max(1, r.i("width", 128)), h = Math.max(1, r.i("height", 128));
        double k = Math.min(1.0, Math.min((double) w / img.getWidth(), (double) h / img.getHeight()));
        int tw = Math.max(1, (int) Math.round(img.getWidth() * k)), th = Math.max(1, (int) Math.round(img.getHeight() * k));
        BufferedImage t = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = t.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, tw, th, java.awt.Color.WHITE, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageWriter wr = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam p = wr.getDefaultWriteParam();
        p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        p.setCompressionQuality(Math.max(1, Math.min(100, r.i("quality", 75))) / 100f);
        try (MemoryCacheImageOutputStream io = new MemoryCacheImageOutputStream(out)) {
            wr.setOutput(io);
            wr.write(null, new IIOImage(t, null, null), p);
        }
        wr.dispose();
        return new DocServer.Raw("image/jpeg", out.toByteArray());
    }
}
