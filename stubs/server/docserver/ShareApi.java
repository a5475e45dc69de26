// Stand-in for the document server: external links (and opening one at /link/<id>), internal sharing
// (perm1/perm2 permissions, owners, permission checks, templates), the organization (departments and
// users from the users file) and share messages.
package docserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static docserver.DocServer.obj;

/**
 * The constructor registers every handler with s.on under its API method name; each handler reads
 * arguments through the request accessors, finds documents through store and edits the shared
 * store.st maps and lists in place. Owner-only actions first pass owned or an isOwner check, and
 * setPerms and setOwners compare the new entries with the old ones so that msg queues a message
 * only for accessors added, changed or removed. openLink takes the link id from the path after its
 * six-character prefix, checks expiry, password and remaining access count while holding the store
 * lock, and sends the file or JSON only after releasing it.
 */
class ShareApi {
    private final DocServer s;
    private final Store store;

    ShareApi(DocServer s) {
        this.s = s;
        this.store = s.store;
        s.on("link.getdetail", true, r -> linkJson(link(store.need(r.user, r.s("docid"), 0).id)));
        s.on("link.open", true, r -> setLink(r, true));
        s.on("link.set", true, r -> setLink(r, false));
        s.on("link.close", true, r -> {
            Store.Link l = link(owned(r).id);
            if (l == null) throw new ApiError(404008, "the link does not exist");
            store.st.links.remove(l.id);
            return obj();
        });
        s.on("perm1.getexternallinktemplate", true, r -> store.config.getAsJsonObject("external_link_template"));
        s.on("perm1.getinternallinktemplate", true, r -> store.config.getAsJsonObject("internal_link_template"));
        s.on("perm1.getsharedocconfig", true, r -> obj("enable_group_doc_inner_link_share", true, "enable_user_doc_inner_link_share", true,
                "enable_group_doc_out_link_share", true, "enable_user_doc_out_link_share", true));
        s.on("perm1.get", true, r -> obj("perminfos", perms(store.need(r.user, r.s("docid"), 0), false)));
        s.on("perm2.get", true, r -> {
            Store.Doc d = store.need(r.user, r.s("docid"), 0);
            return obj("inherit", !d.noInherit, "perminfos", perms(d, true));
        });
        s.on("perm1.set", true, r -> setPerms(r, r.a("permconfigs"), false));
        s.on("perm2.set", true, r -> setPerms(r, r.a("perminfos"), true));
        s.on("perm1.check", true, r -> {
            Store.Doc d = store.live(r.s("docid"));
            Store.User u = store.st.users.getOrDefault(r.s("userid", r.user.id), r.user);
            int want = r.i("perm", 1);
            return obj("result", store.visible(u, d) && (store.perm(u, d) & want) == want ? 0 : 1);
        });
        s.on("owner.check", true, r -> obj("isowner", store.isOwner(r.user, store.need(r.user, r.s("docid"), 0))));
        s.on("owner.get", true, r -> obj("ownerinfos", owners(store.need(r.user, r.s("docid"), 0))));
        s.on("owner.set", true, this::setOwners);
        s.on("department.getroots", true, r -> obj("depinfos", deps(true, null)));
        s.on("department.getsubdeps", true, r -> obj("depinfos", store.rootDepId().equals(r.s("depid")) ? deps(false, null) : new JsonArray()));
        s.on("department.getsubusers", true, r -> obj("userinfos", users(r.s("depid", ""), null)));
        s.on("department.search", true, r -> {
            String key = r.s("key", "").trim().toLowerCase();
            return obj("depinfos", deps(false, key), "userinfos", users(null, key));
        });
        s.on("message.get", true, r -> {
            JsonArray a = new JsonArray();
            for (Store.Msg m : store.st.msgs) if (m.uid.equals(r.user.id)) a.add(msgJson(m));
            return obj("msgs", a, "stamp", Store.now());
        });
        s.on("message.read2", true, r -> {
            Set<String> ids = new LinkedHashSet<>();
            for (String k : new String[]{"msgids", "ids"}) for (JsonElement e : r.a(k)) ids.add(e.getAsString());
            for (Store.Msg m : store.st.msgs) if (m.uid.equals(r.user.id) && ids.contains(String.valueOf(m.id))) m.read = true;
            return obj();
        });
        s.on("message.sendmail", true, r -> {
            JsonArray to = r.a("mailto");
            if (to.size() == 0) throw new ApiError(404020, "no recipient");
            for (JsonElement e : to) {
                if (!e.getAsString().matches("[^@\\s]+@[^@\\s]+")) throw new ApiError(404020, "illegal mail address " + e.getAsString());
            }
            for (JsonElement e : to) s.outbox("mail:" + e.getAsString(), (r.s("subject", "") + " " + r.s("content", "")).trim().replace('\n', ' '));
            return obj();
        });
    }

    private String name(String uid) {
        Store.User u = uid == null ? null : store.st.users.get(uid);
        return u == null ? "" : u.name;
    }

    private String depName(String depid) {
        if (store.rootDepId().equals(depid)) return store.config.get("organization").getAsString();
        for (Store.User u : store.st.users.values()) if (store.depId(u.dep).equals(depid)) return u.dep;
        return "";
    }

    private Store.Doc owned(DocServer.Req r) {
        Store.Doc d = store.need(r.user, r.s("docid"), 0);
        if (!store.isOwner(r.user, d)) throw new ApiError(403002, "only the owner can share this object");
        return d;
    }

    // ---- external links -------------------------------------------------------------------------

    private Store.Link link(String docid) {
        for (Store.Link l : store.st.links.values()) if (l.docid.equals(docid)) return l;
        return null;
    }

    private JsonObject linkJson(Store.Link l) {
        JsonObject wm = l != null && l.wm != null ? l.wm
                : Store.json("{\"user\":{\"enabled\":false},\"date\":{\"enabled\":false},\"text\":{\"enabled\":false,\"content\":\"\"}}");
        return obj("link", l == null ? "" : l.id, "docid", l == null ? "" : l.docid, "endtime", l == null ? -1 : l.end,
                "perm", l == null ? 0 : l.perm, "password", l == null ? "" : l.password, "limittimes", l == null ? -1 : l.limit,
                "result", 0, "watermarkconfig", wm);
    }

    private JsonObject setLink(DocServer.Req r, boolean open) {
        Store.Doc d = owned(r);
        Store.Link l = link(d.id);
        if (open && l != null) throw new ApiError(403013, "the link exists");
        if (!open && l == null) throw new ApiError(404008, "the link does not exist");
        JsonObject t = store.config.getAsJsonObject("external_link_template");
        int days = t.get("allowexpiredays").getAsInt(); // a link opened without an end time gets the template's days
        long end = r.l("endtime", open && days > 0 ? Store.now() + days * 86400000000L : -1);
        if (end > 0 && end < Store.now()) throw new ApiError(400011, "the end time must be in the future");
        int perm = r.i("perm", 0) <= 0 ? t.get("defaultperm").getAsInt() : r.i("perm", 0);
        if ((perm & ~t.get("allowperm").getAsInt()) != 0) throw new ApiError(403148, "the permission exceeds what links may grant");
        if (l == null) {
            l = new Store.Link();
            l.id = Store.newId().substring(0, 20);
            l.docid = d.id;
            l.by = r.user.id;
            store.st.links.put(l.id, l);
        }
        boolean pw = r.b("open", false) || t.get("accesspassword").getAsBoolean();
        if (!pw) l.password = "";
        else if (l.password == null || l.password.isEmpty()) l.password = Store.newId().substring(0, 4).toLowerCase();
        l.end = end <= 0 ? -1 : end;
        l.perm = perm;
        l.limit = r.i("limittimes", -1);
        if (r.p.has("watermarkconfig")) l.wm = r.o("watermarkconfig");
        return linkJson(l);
    }

    /** GET /link/<id>[?password=..][&download=1][&docid=<item inside a shared folder>] */
    void openLink(Exchange ex) throws IOException {
        Map<String, String> q = DocServer.query(ex.getRequestURI().getRawQuery(), false);
        DocServer.Raw raw = null;
        JsonObject out;
        synchronized (store) {
            Store.Link l = store.st.links.get(ex.getRequestURI().getPath().substring(6));
            if (l == null || l.end > 0 && l.end < Store.now()) throw new ApiError(404008, "the link does not exist or has expired");
            if (!l.password.isEmpty() && !l.password.equals(q.get("password"))) throw new ApiError(401003, "wrong link password");
            if (l.limit == 0) throw new ApiError(403153, "the link reached its access limit");
            Store.Doc root = store.live(l.docid), d = root;
            if (q.containsKey("docid")) {
                d = store.live(q.get("docid"));
                if (!d.id.startsWith(root.id + "/")) throw new ApiError(404006, "object is not inside this link");
            }
            out = obj("docid", d.id, "name", d.name, "size", d.size(), "modified", d.modified, "perm", l.perm, "endtime", l.end,
                    "limittimes", l.limit);
            if (d.dir) {
                JsonArray items = new JsonArray();
                for (Store.Doc c : store.children(d, false)) items.add(obj("docid", c.id, "name", c.name, "size", c.size(), "modified", c.modified));
                out.add("items", items);
            } else if ("1".equals(q.get("download"))) {
                if ((l.perm & 4) == 0) throw new ApiError(403002, "the link does not allow downloads");
                if (l.limit > 0) l.limit--;
                raw = new DocServer.Raw("application/octet-stream", new java.io.File(store.objects, d.cur().obj));
                raw.headers.put("Content-Disposition", "attachment; filename*=UTF-8''" + java.net.URLEncoder.encode(d.name, "UTF-8").replace("+", "%20"));
            }
            store.save();
        }
        if (raw != null) DocServer.sendRaw(ex, raw);
        else DocServer.send(ex, 200, out);
    }

    // ---- permissions and owners ---------------------------------------------------------------

    private String accessorName(Store.Perm p) {
        return "department".equals(p.type) ? depName(p.id) : name(p.id);
    }

    private JsonArray perms(Store.Doc d, boolean v2) {
        JsonArray a = new JsonArray();
        for (Store.Doc x = d; x != null; x = store.parent(x)) {
            String inherit = x == d ? "" : x.id;
            for (int i = 0; i < x.perms.size(); i++) {
                Store.Perm p = x.perms.get(i);
                JsonObject base = obj("accessorid", p.id, "accessorname", accessorName(p), "accessortype", p.type, "inheritpath", inherit,
                        "inheritdocid", inherit, "endtime", p.end, "accessorcsflevel", 5);
                if (v2) {
                    base.addProperty("allowvalue", p.allow);
                    base.addProperty("denyvalue", p.deny);
                    a.add(base);
                    continue;
                }
                for (int allowed = 1; allowed >= 0; allowed--) {
                    int v = allowed == 1 ? p.allow : p.deny;
                    if (v == 0) continue;
                    JsonObject o = base.deepCopy();
                    o.addProperty("id", (x.id.hashCode() & 0xfffff) * 1000 + i * 2 + allowed);
                    o.addProperty("isallowed", allowed == 1);
                    o.addProperty("permvalue", v);
                    a.add(o);
                }
            }
            if (x.noInherit) break;
        }
        return a;
    }

    private JsonObject setPerms(DocServer.Req r, JsonArray configs, boolean v2) {
        Store.Doc d = store.need(r.user, r.s("docid"), 0);
        if (!store.isOwner(r.user, d)) throw new ApiError(403003, "only the owner may set permissions");
        int allowed = store.config.getAsJsonObject("internal_link_template").get("allowperm").getAsInt();
        Map<String, Store.Perm> next = new HashMap<>();
        for (JsonElement e : configs) {
            JsonObject c = e.getAsJsonObject();
            String inherit = c.has("inheritpath") && !c.get("inheritpath").isJsonNull() ? c.get("inheritpath").getAsString() : "";
            if (!inherit.isEmpty() && !inherit.equals(d.id)) continue;
            String id = c.get("accessorid").getAsString(), type = c.has("accessortype") ? c.get("accessortype").getAsString() : "user";
            if ("user".equals(type) ? !store.st.users.containsKey(id) : depName(id).isEmpty()) throw new ApiError(404006, "no such user or department: " + id);
            Store.Perm p = next.computeIfAbsent(type + ":" + id, k -> new Store.Perm());
            p.id = id;
            p.type = type;
            p.end = c.has("endtime") ? c.get("endtime").getAsLong() : -1;
            if (v2) {
                p.allow |= c.has("allowvalue") ? c.get("allowvalue").getAsInt() : 0;
                p.deny |= c.has("denyvalue") ? c.get("denyvalue").getAsInt() : 0;
            } else if (!c.has("isallowed") || c.get("isallowed").getAsBoolean()) {
                p.allow |= c.get("permvalue").getAsInt();
            } else {
                p.deny |= c.get("permvalue").getAsInt();
            }
            if ((p.allow & ~allowed) != 0) throw new ApiError(403146, "the permission exceeds what may be granted");
            if (p.end > 0 && p.end < Store.now()) throw new ApiError(400011, "the end time must be in the future");
        }
        Map<String, Store.Perm> before = new HashMap<>();
        for (Store.Perm p : d.perms) before.put(p.type + ":" + p.id, p);
        for (Map.Entry<String, Store.Perm> e : next.entrySet()) {
            Store.Perm old = before.remove(e.getKey()), p = e.getValue();
            if (old == null || old.allow != p.allow || old.deny != p.deny || old.end != p.end) notify(r.user, d, p, 1);
        }
        for (Store.Perm gone : before.values()) notify(r.user, d, gone, 2);
        d.perms = new ArrayList<>(next.values());
        if (v2 && r.p.has("inherit")) d.noInherit = !r.b("inherit", true);
        return obj("result", 0);
    }

    private JsonArray owners(Store.Doc d) {
        JsonArray a = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (Store.Doc x = d; x != null; x = store.parent(x)) {
            List<String> ids = new ArrayList<>(x.owners);
            if ("userdoc".equals(x.doctype)) ids.add(0, x.creator);
            for (String id : ids) {
                Store.User u = store.st.users.get(id);
                if (u == null || !seen.add(id)) continue;
                a.add(obj("userid", u.id, "account", u.account, "name", u.name, "inheritpath",
                        x == d && !"userdoc".equals(x.doctype) ? "" : x.id, "csflevel", 5));
            }
        }
        return a;
    }

    private JsonObject setOwners(DocServer.Req r) {
        Store.Doc d = store.need(r.user, r.s("docid"), 0);
        if (!store.isOwner(r.user, d)) throw new ApiError(403003, "only the owner may set owners");
        List<String> next = new ArrayList<>();
        for (JsonElement e : r.a("userconfigs")) {
            JsonObject c = e.getAsJsonObject();
            String inherit = c.has("inheritpath") && !c.get("inheritpath").isJsonNull() ? c.get("inheritpath").getAsString() : "";
            String id = c.get("userid").getAsString();
            if (!inherit.isEmpty() && !inherit.equals(d.id) || "userdoc".equals(d.doctype) && id.equals(d.creator)) continue;
            if (!store.st.users.containsKey(id)) throw new ApiError(404006, "no such user: " + id);
            if (!next.contains(id)) next.add(id);
        }
        for (String id : next) if (!d.owners.contains(id)) notifyOwner(r.user, d, id, 3);
        for (String id : d.owners) if (!next.contains(id)) notifyOwner(r.user, d, id, 4);
        d.owners = next;
        return obj("result", 0);
    }

    // ---- messages -----------------------------------------------------------------------------

    private void notify(Store.User by, Store.Doc d, Store.Perm p, int type) {
        List<String> to = new ArrayList<>();
        for (Store.User u : store.st.users.values()) if (!u.id.equals(by.id) && store.matches(u, p)) to.add(u.id);
        if ("user".equals(p.type) && !to.contains(p.id) && !p.id.equals(by.id)) to.add(p.id);
        for (String uid : to) {
            Store.Msg m = msg(by, d, uid, type);
            m.accessorname = accessorName(p);
            m.accessortype = p.type;
            m.allow = p.allow;
            m.deny = p.deny;
            m.end = p.end;
        }
    }

    private void notifyOwner(Store.User by, Store.Doc d, String uid, int type) {
        if (uid.equals(by.id)) return;
        Store.Msg m = msg(by, d, uid, type);
        m.accessorname = name(uid);
        m.accessortype = "user";
    }

    private Store.Msg msg(Store.User by, Store.Doc d, String uid, int type) {
        Store.Msg m = new Store.Msg();
        m.id = store.seq();
        m.uid = uid;
        m.type = type;
        m.sender = by.id;
        m.docid = d.id;
        m.url = store.namePath(d);
        m.isdir = d.dir;
        m.time = Store.now();
        store.st.msgs.add(m);
        return m;
    }

    private JsonObject msgJson(Store.Msg m) {
        return obj("id", String.valueOf(m.id), "gns", m.docid, "sender", m.sender, "senderName", name(m.sender), "isread", m.read,
                "url", m.url, "time", m.time, "duedate", -1, "isdir", m.isdir, "type", m.type, "accessorname", m.accessorname,
                "accessortype", m.accessortype, "allowvalue", m.allow, "denyvalue", m.deny, "csf", 5, "end", m.end, "remindcontent", "");
    }

    // ---- organization -------------------------------------------------------------------------

    private JsonArray deps(boolean roots, String key) {
        JsonArray a = new JsonArray();
        if (roots) {
            a.add(obj("depid", store.rootDepId(), "name", depName(store.rootDepId()), "isconfigable", true));
            return a;
        }
        TreeSet<String> names = new TreeSet<>();
        for (Store.User u : store.st.users.values()) if (!u.dep.isEmpty()) names.add(u.dep);
        for (String n : names) {
            if (key == null || n.toLowerCase().contains(key)) a.add(obj("depid", store.depId(n), "name", n, "isconfigable", true));
        }
        return a;
    }

    private JsonArray users(String depid, String key) {
        JsonArray a = new JsonArray();
        for (Store.User u : store.st.users.values()) {
            boolean hit = depid != null ? store.depId(u.dep).equals(depid)
                    : !key.isEmpty() && (u.name.toLowerCase().contains(key) || u.account.toLowerCase().contains(key));
            if (hit) a.add(obj("userid", u.id, "name", u.name, "account", u.account, "depid", store.depId(u.dep),
                    "depname", depName(store.depId(u.dep)), "csflevel", 5, "mail", u.mail));
        }
        return a;
    }
}
