// Stand-in for the document server: libraries (entry docs), folders and files (list, create, rename,
// delete, move, copy, size, attributes, metadata, paths), locks, favourites, tags, comments,
// watermark settings, the recycle bin and search.
package docserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import static docserver.DocServer.obj;

class DocApi {
    private final Store store;

    DocApi(DocServer s) {
        store = s.store;
        s.on("entrydoc.get", true, r -> obj("docinfos", entries(r.user, false)));
        s.on("managedoc.get", true, r -> obj("docinfos", entries(r.user, true)));
        s.on("entrydoc.getdoctype", true, r -> {
            Store.Doc root = store.root(store.doc(r.s("docid")));
            String t = doctype(r.user, root);
            return obj("docid", root.id, "doctype", t, "typename", typename(t, root));
        });
        s.on("dir.list", true, this::list);
        s.on("dir.create", true, this::create);
        for (String o : new String[]{"dir", "file"}) {
            s.on(o + ".rename", true, this::rename);
            s.on(o + ".delete", true, this::delete);
            s.on(o + ".move", true, this::move);
            s.on(o + ".copy", true, this::copy);
            s.on(o + ".attribute", true, r -> {
                Store.Doc d = store.need(r.user, r.s("docid"), 0);
                JsonObject a = item(r.user, d);
                a.addProperty("doctype", doctype(r.user, store.root(d)));
                return a;
            });
            s.on(o + ".addtag", true, r -> addTags(r, false));
            s.on(o + ".addtags", true, r -> addTags(r, true));
            s.on(o + ".deletetag", true, r -> {
                Store.Doc d = store.need(r.user, r.s("docid"), 16);
                d.tags.removeIf(t -> t.equalsIgnoreCase(r.s("tag", "").trim()));
                return obj();
            });
        }
        s.on("dir.size", true, this::size);
        s.on("dir.checkwatermark", true, r -> {
            store.need(r.user, r.s("docid"), 0);
            JsonObject wm = store.config.getAsJsonObject("watermark");
            return obj("watermarktype", wm.get("watermarktype"), "watertype", wm.get("watermarktype"), "watermarkconfig", wm.toString());
        });
        s.on("file.metadata", true, r -> {
            Store.Doc d = store.need(r.user, r.s("docid"), 0);
            Store.Ver v = version(d, r.s("rev"));
            return obj("docid", d.id, "rev", v.rev, "name", d.name, "editor", name(v.editor), "modified", v.modified, "size", v.size,
                    "client_mtime", v.mtime, "needdownloadwatermark", false, "site", "", "csflevel", 5, "tags", tags(d));
        });
        s.on("file.convertpath", true, r -> obj("namepath", store.namePath(store.need(r.user, r.s("docid"), 0))));
        s.on("file.getinfobypath", true, r -> {
            Store.Doc d = byPath(r.user, r.s("namepath", ""));
            return obj("docid", d.id, "name", d.name, "rev", d.rev(), "size", d.size(), "modified", d.modified,
                    "client_mtime", d.mtime, "doctype", doctype(r.user, store.root(d)));
        });
        s.on("autolock.trylock", true, r -> {
            Store.Doc d = store.need(r.user, r.s("docid"), 16);
            if (d.dir) throw new ApiError(403015, "only files can be locked");
            boolean ok = d.locker == null || d.locker.equals(r.user.id);
            if (ok) {
                d.locker = r.user.id;
                d.lockTime = Store.now();
            }
            return obj("issucceed", ok, "lockerid", d.locker, "lockername", name(d.locker), "lockeraccount", account(d.locker));
        });
        s.on("autolock.unlock", true, r -> {
            Store.Doc d = store.need(r.user, r.s("docid"), 0);
            if (d.locker == null) throw new ApiError(403032, "the file is not locked");
            if (!d.locker.equals(r.user.id) && !store.isOwner(r.user, d)) throw new ApiError(403033, "the file is locked by another user");
            d.locker = null;
            return obj();
        });
        s.on("autolock.getlockinfo", true, r -> {
            Store.Doc d = store.need(r.user, r.s("docid"), 0);
            return obj("islocked", d.locker != null, "lockerid", d.locker == null ? "" : d.locker, "lockername", name(d.locker),
                    "lockeraccount", account(d.locker), "locktime", d.lockTime);
        });
        s.on("autolock.getdirlockinfo", true, r -> {
            Store.Doc d = store.need(r.user, r.s("docid"), 0);
            boolean locked = false;
            for (Store.Doc x : store.subtree(d)) locked |= !x.deleted && x.locker != null && !x.locker.equals(r.user.id);
            return obj("islocked", locked);
        });
        s.on("favorites.add", true, r -> {
            Store.Doc d = store.need(r.user, r.s("docid"), 0);
            List<String> f = favs(r.user);
            if (!f.contains(d.id)) f.add(d.id);
            return obj();
        });
        s.on("favorites.delete", true, r -> {
            favs(r.user).remove(r.s("docid", ""));
            return obj();
        });
        s.on("favorites.check", true, r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : r.a("docids")) out.add(obj("docid", e.getAsString(), "favorited", favs(r.user).contains(e.getAsString())));
            return out;
        });
        s.on("favorites.list", true, r -> {
            JsonArray out = new JsonArray();
            for (String id : favs(r.user)) {
                Store.Doc d = store.st.docs.get(id);
                if (d == null || d.deleted || !store.visible(r.user, d)) continue;
                out.add(obj("docid", d.id, "name", d.name, "path", "gns://" + store.namePath(d), "modified", d.modified,
                        "size", d.size(), "doctype", doctype(r.user, store.root(d))));
            }
            return out;
        });
        s.on("file.getcomment", true, r -> {
            Store.Doc d = store.need(r.user, r.s("docid"), 0);
            JsonArray a = new JsonArray();
            for (int i = d.comments.size() - 1; i >= 0; i--) {
                Store.Comment c = d.comments.get(i);
                a.add(obj("id", c.id, "commentatorid", c.uid, "commentator", name(c.uid), "comment", c.text,
                        "answertoid", c.answerTo == null ? "" : c.answerTo, "answerto", name(c.answerTo), "time", c.time));
            }
            return obj("mode", commentsOn() ? 1 : 0, "comments", a, "count", a.size());
        });
        s.on("file.submitcomment", true, r -> {
            if (!commentsOn()) throw new ApiError(403142, "comments are turned off");
            Store.Doc d = store.need(r.user, r.s("docid"), 1);
            String text = r.s("comment", "").trim();
            if (text.isEmpty()) throw new ApiError(400002, "empty comment");
            Store.Comment c = new Store.Comment();
            c.id = store.seq();
            c.uid = r.user.id;
            c.text = text;
            c.answerTo = r.s("answertoid");
            c.time = Store.now();
            d.comments.add(c);
            return obj("id", c.id, "time", c.time);
        });
        s.on("file.deletecomment", true, r -> {
            if (!commentsOn()) throw new ApiError(403143, "comments are turned off");
            Store.Doc d = store.need(r.user, r.s("docid"), 0);
            long id = r.l("commentid", -1);
            Store.Comment c = null;
            for (Store.Comment x : d.comments) if (x.id == id) c = x;
            if (c == null) throw new ApiError(404006, "comment does not exist");
            if (!c.uid.equals(r.user.id) && !store.isOwner(r.user, d)) throw new ApiError(403002, "no permission on this comment");
            d.comments.remove(c);
            return obj();
        });
        s.on("recycle.list", true, this::recycleList);
        s.on("recycle.restore", true, this::restore);
        s.on("recycle.delete", true, r -> {
            Store.Doc d = recycled(r);
            List<String> objs = new ArrayList<>();
            for (Store.Doc x : store.subtree(d)) remove(x, objs);
            remove(d, objs);
            store.collect(objs);
            return obj();
        });
        s.on("recycle.getretentiondays", true, r -> obj("days", store.config.get("recycle_days").getAsInt()));
        s.on("recycle.getsuggestname", true, r -> {
            Store.Doc d = recycled(r);
            Store.Doc p = store.parent(d);
            return obj("name", p == null || p.deleted ? d.name : store.freeName(p, d.name, d.dir, 2));
        });
        s.on("search.search", true, this::search);
        s.on("search.tagsuggest", true, r -> {
            String pre = r.s("prefix", "").toLowerCase();
            TreeSet<String> out = new TreeSet<>();
            for (Store.Doc d : store.st.docs.values()) {
                if (d.deleted || d.tags.isEmpty() || !store.visible(r.user, d)) continue;
                for (String t : d.tags) if (t.toLowerCase().startsWith(pre)) out.add(t);
            }
            JsonArray a = new JsonArray();
            for (String t : out) if (a.size() < 10) a.add(t);
            return obj("suggestions", a);
        });
    }

    // ---- views ------------------------------------------------------------------------------------

    String name(String uid) {
        Store.User u = uid == null ? null : store.st.users.get(uid);
        return u == null ? "" : u.name;
    }

    private String account(String uid) {
        Store.User u = uid == null ? null : store.st.users.get(uid);
        return u == null ? "" : u.account;
    }

    private static JsonArray tags(Store.Doc d) {
        JsonArray a = new JsonArray();
        for (String t : d.tags) a.add(t);
        return a;
    }

    JsonObject item(Store.User u, Store.Doc d) {
        int perm = store.perm(u, d);
        return obj("docid", d.id, "name", d.name, "rev", d.rev(), "size", d.size(), "modified", d.modified, "client_mtime", d.mtime,
                "create_time", d.created, "creator", name(d.creator), "editor", name(d.editor), "attr", perm == 0 ? 1 : perm,
                "csflevel", 5, "duedate", -1, "tags", tags(d), "islocked", d.locker != null, "lockerid", d.locker == null ? "" : d.locker);
    }

    private String doctype(Store.User u, Store.Doc root) {
        return "userdoc".equals(root.doctype) && !u.id.equals(root.creator) ? "sharedoc" : root.doctype;
    }

    private String typename(String doctype, Store.Doc root) {
        return "userdoc".equals(doctype) ? "Personal documents" : "sharedoc".equals(doctype) ? name(root.creator) : "Libraries";
    }

    private JsonArray entries(Store.User u, boolean managed) {
        List<Store.Doc> roots = new ArrayList<>();
        for (Store.Doc d : store.st.docs.values()) {
            if (Store.isRoot(d.id) && (store.isOwner(u, d) || !managed && store.visible(u, d))) roots.add(d);
        }
        roots.sort(Comparator.comparingInt((Store.Doc d) -> "userdoc".equals(doctype(u, d)) ? 0 : "customdoc".equals(d.doctype) ? 1 : 2)
                .thenComparing(d -> d.name));
        JsonArray a = new JsonArray();
        for (Store.Doc d : roots) {
            String t = doctype(u, d);
            int view = "userdoc".equals(t) ? 10 : "sharedoc".equals(t) ? 29 : "groupdoc".equals(t) ? 20 : "archivedoc".equals(t) ? 40 : 30;
            JsonObject e = item(u, d);
            e.addProperty("docname", d.name);
            e.addProperty("display", d.name);
            e.addProperty("otag", d.rev());
            e.addProperty("doctype", t);
            e.addProperty("typename", typename(t, d));
            e.addProperty("displayorder", 0);
            e.addProperty("view_doctype", view);
            e.addProperty("view_doctypename", typename(t, d));
            e.addProperty("view_name", d.name);
            e.addProperty("view_type", view / 10);
            a.add(e);
        }
        return a;
    }

    private static Store.Ver version(Store.Doc d, String rev) {
        if (d.dir) throw new ApiError(403015, "not a file");
        for (Store.Ver v : d.vers) if (rev == null || rev.isEmpty() ? v == d.cur() : v.rev.equals(rev)) return v;
        throw new ApiError(404006, "version does not exist");
    }

    private List<String> favs(Store.User u) {
        return store.st.favs.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    private boolean commentsOn() {
        return store.config.get("enable_doc_comment").getAsBoolean();
    }

    Store.Doc byPath(Store.User u, String namepath) {
        String p = namepath.replace('\\', '/');
        if (p.startsWith("gns://")) p = p.substring(6);
        String[] seg = p.replaceAll("^/+|/+$", "").split("/");
        List<Store.Doc> roots = new ArrayList<>();
        for (Store.Doc d : store.st.docs.values()) {
            if (Store.isRoot(d.id) && d.name.equalsIgnoreCase(seg[0]) && store.visible(u, d)) {
                if (u.id.equals(d.creator)) roots.add(0, d);
                else roots.add(d);
            }
        }
        for (Store.Doc d : roots) {
            for (int i = 1; d != null && i < seg.length; i++) d = store.child(d, seg[i]);
            if (d != null && store.visible(u, d)) return d;
        }
        throw new ApiError(404006, "object does not exist: " + namepath);
    }

    // ---- folders and files ------------------------------------------------------------------------

    private JsonObject list(DocServer.Req r) {
        Store.Doc d = store.need(r.user, r.s("docid"), 0);
        if (!d.dir) throw new ApiError(403015, "not a folder");
        List<Store.Doc> kids = new ArrayList<>();
        for (Store.Doc k : store.children(d, false)) if (store.visible(r.user, k)) kids.add(k);
        String by = r.s("by", "name");
        Comparator<Store.Doc> c = "size".equals(by) ? Comparator.comparingLong(Store.Doc::size)
                : "time".equals(by) ? Comparator.comparingLong((Store.Doc x) -> x.modified) : Comparator.comparing((Store.Doc x) -> x.name.toLowerCase());
        kids.sort("desc".equals(r.s("sort", "asc")) ? c.reversed() : c);
        JsonArray dirs = new JsonArray(), files = new JsonArray();
        for (Store.Doc k : kids) (k.dir ? dirs : files).add(item(r.user, k));
        return obj("dirs", dirs, "files", files);
    }

    private JsonObject create(DocServer.Req r) {
        Store.Doc p = store.need(r.user, r.s("docid"), 8);
        String name = r.s("name", "").trim();
        Store.checkName(name);
        int ondup = r.i("ondup", 1);
        name = store.freeName(p, name, true, ondup);
        Store.Doc d = store.child(p, name);
        if (d == null) d = store.newDoc(p.id + "/" + Store.newId(), name, true, r.user.id);
        JsonObject o = item(r.user, d);
        o.addProperty("isdirexist", false);
        return o;
    }

    private JsonObject rename(DocServer.Req r) {
        Store.Doc d = store.need(r.user, r.s("docid"), 16);
        if (Store.isRoot(d.id)) throw new ApiError(403002, "a library cannot be renamed");
        store.notLockedByOther(r.user, d);
        String name = r.s("name", "").trim();
        Store.checkName(name);
        Store.Doc same = store.child(store.parent(d), name);
        if (same != d) name = store.freeName(store.parent(d), name, d.dir, r.i("ondup", 1) == 2 ? 2 : 1);
        d.name = name;
        d.modified = Store.now();
        d.editor = r.user.id;
        return obj("docid", d.id, "name", name, "rev", d.rev(), "modified", d.modified);
    }

    /** Moves d and its contents to the recycle bin; a file locked by another user stays (with its folders). */
    private boolean recycle(Store.User u, Store.Doc d, long seq) {
        boolean all = true;
        if (d.dir) {
            for (Store.Doc c : store.children(d, false)) all &= recycle(u, c, seq);
        } else {
            all = d.locker == null || d.locker.equals(u.id);
        }
        if (all) {
            d.deleted = true;
            d.delSeq = seq;
            d.delTime = Store.now();
            d.editor = u.id;
            d.locker = null;
        }
        return all;
    }

    private JsonObject delete(DocServer.Req r) {
        Store.Doc d = store.need(r.user, r.s("docid"), 32);
        if (Store.isRoot(d.id)) throw new ApiError(403002, "a library cannot be deleted");
        if (!d.dir) store.notLockedByOther(r.user, d);
        boolean all = recycle(r.user, d, store.seq());
        return obj("isdirexist", !all);
    }

    private void checkTarget(Store.Doc d, Store.Doc dest) {
        if (Store.isRoot(d.id)) throw new ApiError(403002, "a library cannot be moved or copied");
        if (!dest.dir) throw new ApiError(403015, "the target is not a folder");
        if (dest.id.equals(d.id) || dest.id.startsWith(d.id + "/")) throw new ApiError(400002, "cannot put a folder into itself");
    }

    private long bytes(Store.Doc d) {
        long n = d.dir ? 0 : d.size();
        for (Store.Doc x : store.subtree(d)) if (!x.deleted && !x.dir) n += x.size();
        return n;
    }

    private JsonObject move(DocServer.Req r) {
        Store.Doc d = store.need(r.user, r.s("docid"), 32), dest = store.need(r.user, r.s("destparent"), 8);
        checkTarget(d, dest);
        for (Store.Doc x : store.subtree(d)) if (!x.deleted) store.notLockedByOther(r.user, x);
        store.notLockedByOther(r.user, d);
        if (store.root(d) != store.root(dest)) store.checkQuota(r.user, dest, bytes(d));
        Store.Doc n = store.parent(d) == dest ? d : moveInto(r.user, d, dest, r.i("ondup", 1));
        return obj("docid", n.id, "name", n.name, "isdirexist", store.st.docs.containsKey(d.id) && !d.deleted && n != d);
    }

    private Store.Doc moveInto(Store.User u, Store.Doc d, Store.Doc dest, int ondup) {
        Store.Doc c = store.child(dest, d.name);
        if (c != null && ondup == 3 && c.dir && d.dir) {
            for (Store.Doc k : store.children(d, false)) moveInto(u, k, c, 3);
            if (store.children(d, false).isEmpty()) {
                for (Store.Doc x : store.subtree(d)) store.st.docs.remove(x.id);
                store.st.docs.remove(d.id);
            }
            return c;
        }
        if (c != null && ondup == 3 && !c.dir && !d.dir) {
            store.notLockedByOther(u, c);
            recycle(u, c, store.seq());
        }
        d.name = store.freeName(dest, d.name, d.dir, ondup);
        String id = dest.id + d.id.substring(d.id.lastIndexOf('/'));
        store.rekey(d.id, id);
        return store.st.docs.get(id);
    }

    private JsonObject copy(DocServer.Req r) {
        Store.Doc d = store.need(r.user, r.s("docid"), 64), dest = store.need(r.user, r.s("destparent"), 8);
        checkTarget(d, dest);
        store.checkQuota(r.user, dest, bytes(d));
        Store.Doc n = copyInto(r.user, d, dest, r.i("ondup", 1));
        return obj("docid", n.id, "name", n.name);
    }

    private Store.Doc copyInto(Store.User u, Store.Doc d, Store.Doc dest, int ondup) {
        Store.Doc c = store.child(dest, d.name);
        if (c != null && ondup == 3 && c.dir && d.dir) {
            for (Store.Doc k : store.children(d, false)) copyInto(u, k, c, 3);
            return c;
        }
        if (c != null && ondup == 3 && !c.dir && !d.dir) {
            store.notLockedByOther(u, c);
            c.vers.add(copyVer(d.cur(), u));
            c.modified = Store.now();
            c.editor = u.id;
            return c;
        }
        Store.Doc n = store.newDoc(dest.id + "/" + Store.newId(), store.freeName(dest, d.name, d.dir, ondup), d.dir, u.id);
        n.mtime = d.mtime;
        n.tags.addAll(d.tags);
        if (!d.dir) n.vers.add(copyVer(d.cur(), u));
        for (Store.Doc k : store.children(d, false)) copyInto(u, k, n, 1);
        return n;
    }

    private static Store.Ver copyVer(Store.Ver v, Store.User u) {
        Store.Ver n = new Store.Ver();
        n.rev = Store.newId();
        n.obj = v.obj;
        n.size = v.size;
        n.mtime = v.mtime;
        n.modified = Store.now();
        n.editor = u.id;
        return n;
    }

    private JsonObject size(DocServer.Req r) {
        Store.Doc d = store.doc(r.s("docid"));
        if (d.deleted) {
            if (!store.isOwner(r.user, store.root(d))) throw new ApiError(403002, "no permission on this object");
        } else {
            d = store.need(r.user, d.id, 0);
        }
        long dirs = 0, files = 0, total = 0;
        for (Store.Doc x : store.subtree(d)) {
            if (x.deleted != d.deleted || x.deleted && x.delSeq != d.delSeq || !x.deleted && !store.visible(r.user, x)) continue;
            if (x.dir) dirs++;
            else {
                files++;
                total += x.size();
            }
        }
        return obj("dirnum", dirs, "filenum", files, "totalsize", d.dir ? total : d.size());
    }

    private JsonObject addTags(DocServer.Req r, boolean many) {
        Store.Doc d = store.need(r.user, r.s("docid"), 16);
        int max = store.config.get("tag_max_num").getAsInt();
        List<String> in = new ArrayList<>();
        if (many) for (JsonElement e : r.a("tags")) in.add(e.getAsString().trim());
        else in.add(r.s("tag", "").trim());
        JsonArray unset = new JsonArray();
        for (String t : in) {
            if (t.isEmpty()) throw new ApiError(400002, "empty tag");
            boolean has = false;
            for (String x : d.tags) has |= x.equalsIgnoreCase(t);
            if (has && !many) throw new ApiError(403093, "the tag exists");
            if (has) continue;
            if (d.tags.size() >= max) {
                if (!many) throw new ApiError(403092, "too many tags", obj("tag_max_num", max));
                unset.add(t);
            } else {
                d.tags.add(t);
            }
        }
        return obj("unsettagnum", unset.size(), "unsettags", unset, "tag_max_num", max, "tags", tags(d));
    }

    // ---- recycle bin ------------------------------------------------------------------------------

    private void purge() {
        long limit = Store.now() - store.config.get("recycle_days").getAsLong() * 86400000000L;
        List<String> objs = new ArrayList<>();
        for (Store.Doc d : new ArrayList<>(store.st.docs.values())) if (d.deleted && d.delTime < limit) remove(d, objs);
        store.collect(objs);
    }

    private void remove(Store.Doc d, List<String> objs) {
        store.st.docs.remove(d.id);
        for (Store.Ver v : d.vers) objs.add(v.obj);
        for (List<String> f : store.st.favs.values()) f.remove(d.id);
    }

    private Store.Doc recycled(DocServer.Req r) {
        Store.Doc d = store.doc(r.s("docid"));
        if (!d.deleted) throw new ApiError(404006, "object is not in the recycle bin");
        if (!store.isOwner(r.user, store.root(d))) throw new ApiError(403002, "no permission on this object");
        return d;
    }

    private JsonObject recycleList(DocServer.Req r) {
        purge();
        Store.Doc d = store.doc(r.s("docid"));
        if (!store.isOwner(r.user, store.root(d))) throw new ApiError(403002, "no permission on this recycle bin");
        List<String> keys = new ArrayList<>();
        for (String k : new String[]{"filters", "filter", "keys", "keyword"}) {
            for (JsonElement e : r.a(k)) keys.add(e.getAsString().toLowerCase());
            if (r.p.has(k) && r.p.get(k).isJsonPrimitive() && r.a(k).size() == 0) keys.add(r.s(k).toLowerCase());
        }
        List<Store.Doc> out = new ArrayList<>();
        for (Store.Doc x : store.subtree(d)) {
            Store.Doc p = store.parent(x);
            boolean top = d.deleted ? x.deleted && p == d : x.deleted && (!p.deleted || p.delSeq != x.delSeq);
            boolean hit = keys.isEmpty();
            for (String k : keys) hit |= k.isEmpty() || x.name.toLowerCase().contains(k);
            if (top && hit) out.add(x);
        }
        String by = r.s("by", "time");
        Comparator<Store.Doc> c = "name".equals(by) ? Comparator.comparing((Store.Doc x) -> x.name.toLowerCase())
                : "size".equals(by) ? Comparator.comparingLong(Store.Doc::size) : Comparator.comparingLong((Store.Doc x) -> x.delTime);
        out.sort("asc".equals(r.s("sort", "desc")) ? c : c.reversed());
        int start = Math.max(0, r.i("start", 0)), limit = r.i("limit", -1);
        JsonArray dirs = new JsonArray(), files = new JsonArray();
        for (int i = start; i < out.size() && (limit <= 0 || i < start + limit); i++) {
            Store.Doc x = out.get(i);
            String t = doctype(r.user, store.root(x));
            (x.dir ? dirs : files).add(obj("docid", x.id, "name", x.name, "docname", x.name, "path", "gns://" + store.namePath(store.parent(x)),
                    "size", x.size(), "editor", name(x.editor), "modified", x.delTime, "doctype", t, "typename", typename(t, store.root(x))));
        }
        return obj("servertime", Store.now(), "dirs", dirs, "files", files);
    }

    private JsonObject restore(DocServer.Req r) {
        Store.Doc d = recycled(r);
        Store.Doc p = store.parent(d);
        if (p == null || p.deleted) throw new ApiError(404013, "the original folder does not exist");
        int ondup = r.i("ondup", 1);
        Store.Doc c = store.child(p, d.name);
        if (c != null && ondup == 3 && c.dir == d.dir) recycle(r.user, c, store.seq());
        d.name = store.freeName(p, d.name, d.dir, ondup == 3 ? 1 : ondup);
        long seq = d.delSeq;
        for (Store.Doc x : store.subtree(d)) if (x.deleted && x.delSeq == seq) x.deleted = false;
        d.deleted = false;
        return obj("docid", d.id, "name", d.name);
    }

    // ---- search -----------------------------------------------------------------------------------

    private JsonObject search(DocServer.Req r) throws Exception {
        String keys = URLDecoder.decode(r.s("keys", "").replace("%20", " ").replace("+", "%2B"), "UTF-8").trim().toLowerCase();
        List<String> tags = new ArrayList<>(), ranges = new ArrayList<>();
        for (JsonElement e : r.a("tags")) if (!e.isJsonNull() && !e.getAsString().trim().isEmpty()) tags.add(e.getAsString().trim().toLowerCase());
        JsonArray ra = r.a("range");
        if (ra.size() == 0 && r.p.has("range") && r.p.get("range").isJsonPrimitive()) ra.add(r.s("range"));
        for (JsonElement e : ra) ranges.add(e.getAsString().replace('?', ':').replaceAll("/?\\*$", "").replaceAll("/+$", ""));
        String fields = r.a("keysfields").size() == 0 ? "basename content" : r.a("keysfields").toString();
        List<Store.Doc> hits = new ArrayList<>();
        for (Store.Doc d : store.st.docs.values()) {
            if (d.deleted || Store.isRoot(d.id) || keys.isEmpty() && tags.isEmpty()) continue;
            boolean in = ranges.isEmpty();
            for (String g : ranges) in |= g.equals("gns:/") || g.equals("gns:") || d.id.equals(g) || d.id.startsWith(g + "/");
            if (!in || (store.perm(r.user, d) & 1) == 0) continue;
            boolean hit = keys.isEmpty() || fields.contains("basename") && d.name.toLowerCase().contains(keys)
                    || fields.contains("content") && content(d).toLowerCase().contains(keys);
            boolean tagged = tags.isEmpty();
            for (String t : d.tags) tagged |= tags.contains(t.toLowerCase());
            if (hit && tagged) hits.add(d);
        }
        hits.sort(Comparator.comparingLong((Store.Doc d) -> d.modified).reversed());
        int start = Math.max(0, r.i("start", 0)), rows = r.i("rows", 20);
        String pre = r.s("hlpre", "<em>"), post = r.s("hlpost", "</em>");
        JsonArray docs = new JsonArray();
        JsonObject hl = new JsonObject();
        for (int i = start; i < hits.size() && i < start + rows; i++) {
            Store.Doc d = hits.get(i);
            int dot = d.dir ? -1 : d.name.lastIndexOf('.');
            String base = dot > 0 ? d.name.substring(0, dot) : d.name;
            docs.add(obj("docid", d.id, "basename", base, "ext", dot > 0 ? d.name.substring(dot) : "", "modified", d.modified,
                    "size", d.size(), "parentpath", "gns://" + store.namePath(store.parent(d)), "editor", name(d.editor),
                    "access", store.perm(r.user, d), "sharer", name(store.root(d).creator), "tags", tags(d), "csflevel", 5,
                    "doctype", doctype(r.user, store.root(d))));
            JsonArray bn = new JsonArray(), ct = new JsonArray();
            bn.add(mark(base, keys, pre, post));
            String text = content(d);
            int at = keys.isEmpty() ? -1 : text.toLowerCase().indexOf(keys);
            if (at >= 0) ct.add(mark(text.substring(Math.max(0, at - 40), Math.min(text.length(), at + keys.length() + 40)), keys, pre, post));
            hl.add(d.id, obj("basename", bn, "content", ct));
        }
        return obj("response", obj("next", String.valueOf(start + docs.size()), "numFound", hits.size(), "docs", docs), "highlighting", hl);
    }

    private static String mark(String s, String key, String pre, String post) {
        int at = key.isEmpty() ? -1 : s.toLowerCase().indexOf(key);
        return at < 0 ? s : s.substring(0, at) + pre + s.substring(at, at + key.length()) + post + s.substring(at + key.length());
    }

    private String content(Store.Doc d) {
        if (d.dir || d.cur() == null || !d.name.toLowerCase().matches(".*\\.(txt|md|csv|json|xml|html?|log|ini|java|kt|c|h|py|js|css|sql|properties)$")) {
            return "";
        }
        return Store.readText(new File(store.objects, d.cur().obj), 1 << 20);
    }
}
