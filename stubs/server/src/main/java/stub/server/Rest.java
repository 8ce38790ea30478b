// Stand-in of the app's REST server (Elgg JSON at /elgg/services/api/rest/json/?method=...),
// with its LDAP-style organisation JSON, the light-app list (get.apps) and orginfo.php.
package stub.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

final class Rest {
    /** A reply that is an error envelope. */
    static final class Fail extends Exception {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static final String SIP_KEY = "RC4_KEY_PLACEHOLDER";
    final State st;

    Rest(State st) { this.st = st; }

    static JSONObject ok(Object result) { return new JSONObject().put("status", "0").put("result", result); }

    static JSONObject error(int code, String msg) { return new JSONObject().put("error_code", code).put("error", msg); }

    static JSONObject success() { return new JSONObject().put("success", 1); }

    void handle(Req r) throws IOException {
        String method = r.query.getOrDefault("method", "");
        Object reply;
        try {
            synchronized (st) {
                reply = call(method, r);
            }
        } catch (Fail f) {
            reply = error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(20001, "bad request: " + e.getMessage());
        }
        System.out.println("REST " + method + " -> " + abbrev(reply.toString()));
        r.json(reply);
    }

    static String abbrev(String s) { return s.length() > 300 ? s.substring(0, 300) + "..." : s; }

    State.User auth(Req r) throws Fail {
        State.User u = st.byToken(r.p("auth_token"));
        if (u == null) throw new Fail(10106, "auth_token expired or unknown");
        return u;
    }

    State.Group group(Req r) throws Fail {
        State.Group g = st.group(r.p("gid"));
        if (g == null) throw new Fail(20004, "no such group");
        return g;
    }

    static List<String> list(String csv) {
        List<String> l = new ArrayList<>();
        if (csv != null) for (String s : csv.split(",")) if (!s.trim().isEmpty()) l.add(s.trim());
        return l;
    }

    static JSONObject check(boolean done) throws Fail {
        if (!done) throw new Fail(20003, "not permitted");
        return ok(success());
    }

    Object call(String m, Req r) throws Fail {
        if (m.equals("auth.gettoken")) return login(r);
        State.User me = auth(r);
        switch (m) {
            case "user.get.sip":
                if (r.p("uid") != null && !r.p("uid").equals(me.uid)) throw new Fail(20003, "not your account");
                return sip(me);
            case "group.get.list": {
                int type = r.p("type") == null ? 0 : Integer.parseInt(r.p("type"));
                JSONArray a = new JSONArray();
                // type 2 asks for the groups (system ones, type 1, with them); the app keeps the answer as both
                for (State.Group g : st.groups.values())
                    if (g.members.contains(me.uid) && (type == 0 || g.type == type || type == 2 && g.type == 1))
                        a.put(new JSONObject().put("guid", g.gid).put("name", g.name).put("avatar_url", g.avatarUrl)
                                .put("description", g.description).put("members", g.members.size()).put("type", g.type)
                                .put("owner_name", st.user(g.owner).login).put("version", g.version)
                                .put("group_version", st.groupListVersion));
                return ok(a);
            }
            case "group.get.info": return ok(groupInfo(group(r)));
            case "group.get.version": {
                JSONArray a = new JSONArray();
                for (String gid : list(r.p("gid"))) {
                    State.Group g = st.group(gid);
                    if (g != null) a.put(new JSONObject().put("guid", gid).put("version", g.version));
                }
                return ok(a);
            }
            case "group.create": {
                String name = r.p("name");
                if (name == null || name.isEmpty()) throw new Fail(20001, "name missing");
                // A group's name is the enterprise's own; discussions are named after their members.
                synchronized (st) {
                    for (State.Group o : st.groups.values())
                        if (!"3".equals(r.p("type")) && o.type != 3 && o.name.equals(name)) throw new Fail(20403, "group name exists");
                }
                State.Group g = st.createGroup(me, name, r.p("description"), Integer.parseInt(r.p("type")));
                return ok(success().put("guid", g.gid));
            }
            case "group.invite": {
                State.Group g = group(r);
                if (!g.members.contains(me.uid)) throw new Fail(20003, "not a member");
                List<String> uids = new ArrayList<>();
                for (String s : list(r.p("members"))) uids.add(st.uid(s));
                st.invite(g, me, uids);
                return ok(success());
            }
            case "group.join": return check(st.join(group(r), me));
            case "group.refuse": return check(st.refuse(group(r), me));
            case "group.leave": return check(st.leave(group(r), me));
            case "group.delete": return check(st.dissolve(group(r), me));
            case "group.remove.member": return check(st.removeMember(group(r), me, st.uid(r.p("member_uid"))));
            case "group.transfer.owner": return check(st.transfer(group(r), me, st.uid(r.p("new_owner"))));
            case "group.modify": return check(st.modify(group(r), me, r.p("name"), r.p("description"), null, null));
            case "group.upload.avatar": {
                State.Group g = group(r);
                byte[] f = r.files.get("file");
                if (f == null) throw new Fail(20001, "file missing");
                return check(st.modify(g, me, null, null, f, "https://" + Main.host + ":" + Main.httpsPort + "/avatar/group/" + g.gid + "?v=" + (g.version + 1)));
            }
            case "pa.get.list": {
                JSONArray a = new JSONArray();
                for (State.PublicAccount p : st.pas.values()) if (p.followers.contains(me.uid)) a.put(pa(p));
                return ok(a);
            }
            case "pa.search": {
                String k = r.p("keyword") == null ? "" : r.p("keyword").toLowerCase();
                JSONArray a = new JSONArray();
                for (State.PublicAccount p : st.pas.values())
                    if (p.name.toLowerCase().contains(k) || p.description.toLowerCase().contains(k) || p.uid.startsWith(k)) a.put(pa(p));
                return ok(a);
            }
            case "pa.check": {
                State.PublicAccount p = pa(r);
                String uid = r.p("uid") == null ? me.uid : st.uid(r.p("uid"));
                return ok(new JSONObject().put("flag", p.followers.contains(uid) ? 1 : 0));
            }
            case "pa.follow": pa(r).followers.add(me.uid); return ok(success());
            case "pa.unfollow": pa(r).followers.remove(me.uid); return ok(new JSONObject().put("success", true));
            case "pa.send": { // the public-account platform's path: the account's text to its followers
                String text = r.p("content");
                if (text == null || text.isEmpty()) throw new Fail(20001, "content missing");
                st.paSend(pa(r), text);
                return ok(success());
            }
            case "app.publish": { // the update server's admin: a new version of the app in android.json
                st.seed.getJSONObject("update").put("version", Integer.parseInt(r.p("version"))).put("description", r.p("description") == null ? "" : r.p("description"));
                return ok(success());
            }
            case "lapp.send": { // the light-app platform's path: a notice of light app `id` to user `uid`
                if (st.user(r.p("uid")) == null || r.p("title") == null) throw new Fail(20001, "uid or title missing");
                st.listener.lappNotice(st.user(r.p("uid")).uid, new JSONObject().put("id", Integer.parseInt(r.p("id")))
                        .put("title", r.p("title")).put("url", r.p("url") == null ? "" : r.p("url")).toString());
                return ok(success());
            }
            case "lapp.publish": { // the light-app platform's admin: a new version of git light app `id`, `file` now holding `content`
                for (Object o : st.seed.getJSONObject("lightApps").getJSONArray("apps")) {
                    JSONObject a = (JSONObject) o;
                    if (a.getInt("id") != Integer.parseInt(r.p("id")) || !a.has("git")) continue;
                    try {
                        Main.web.publish(a.getString("git"), r.p("file"), r.p("content"));
                    } catch (IOException | InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    a.put("version", "" + (Integer.parseInt(a.getString("version")) + 1));
                    st.lappVersion++;
                    return ok(success());
                }
                throw new Fail(20001, "no git light app " + r.p("id"));
            }
            case "user.get.online": {
                JSONArray a = new JSONArray();
                for (String uid : st.online.keySet()) a.put(new JSONObject().put("uid", uid));
                return ok(a);
            }
            case "user.set.wxflag": {
                int flag = Integer.parseInt(r.p("flag"));
                if (flag == 1 && !st.wxBound.contains(me.uid)) throw new Fail(20506, "WeChat not bound");
                me.wxflag = flag;
                st.changed(me);
                return ok(success());
            }
            case "user.reset.password": {
                String np = r.p("new_password");
                if (!me.password.equals(r.p("old_password"))) throw new Fail(20206, "wrong password");
                if (np == null || np.length() < 6) throw new Fail(20201, "password too short");
                me.password = np;
                return ok(success());
            }
            case "user.update.info": {
                String uid = r.p("uid") == null ? me.uid : r.p("uid");
                if (!uid.equals(me.uid)) throw new Fail(20003, "not your account");
                if (r.p("signature") != null && !r.p("signature").equals(me.signature)) st.setSignature(me, r.p("signature"));
                if (r.files.get("file") != null) st.setPhoto(me, r.files.get("file"));
                return ok(success());
            }
            case "user.send.sms": {
                String mobile = r.p("mobile");
                if (mobile == null || mobile.isEmpty()) throw new Fail(20001, "mobile missing");
                st.sms.add(new JSONObject().put("from", me.uid).put("mobile", mobile).put("ts", System.currentTimeMillis()));
                System.out.println("SMS to " + mobile + " for " + me.uid);
                return ok(success());
            }
            case "user.upload.destory":
                System.out.println("device wiped for login " + r.p("login_name"));
                return ok(success());
            case "ldap.search":
                return ok(new JSONArray().put(new JSONObject().put("data", deptNode(st.rootDept, attrs(r), true, true))));
            case "ldap.get.node.info": {
                Set<String> attrs = attrs(r);
                boolean withOrg = "true".equals(r.p("is_get_org")) || "1".equals(r.p("is_get_org"));
                JSONArray a = new JSONArray();
                for (String id : ids(r)) {
                    State.User u = st.user(id);
                    if (u != null) a.put(new JSONObject().put("id", id).put("pid", u.dept).put("data", contact(u, attrs)));
                    else if (st.depts.containsKey(id))
                        a.put(new JSONObject().put("id", id).put("pid", st.depts.get(id).pid).put("data", deptNode(id, attrs, withOrg, true)));
                    else a.put(new JSONObject().put("id", id).put("pid", "").put("data", new JSONObject()));
                }
                return ok(a);
            }
            case "ldap.get.node.version": {
                Set<String> attrs = attrs(r);
                JSONArray a = new JSONArray();
                for (String id : ids(r)) {
                    State.User u = st.user(id);
                    JSONObject data = u != null ? contact(u, attrs) : st.depts.containsKey(id) ? deptNode(id, attrs, false, false) : new JSONObject();
                    a.put(new JSONObject().put("uid", id).put("data", data));
                }
                return ok(a);
            }
            case "ldap.get.invisible.user": {
                if (r.p("uids") == null) return ok(invisible(st.user(st.uid(r.p("uid")))));
                JSONArray a = new JSONArray();
                for (String id : list(r.p("uids"))) {
                    State.User u = st.user(st.uid(id));
                    if (u != null) a.put(new JSONObject().put("uid", u.uid).put("data", invisible(u)));
                }
                return ok(a);
            }
            case "ldap.get.newest.version": return ok(new JSONObject().put("userversion", String.valueOf(st.bookVersion)));
            case "msg.sync": return sync(me, r);
            case "ldap.client.get.user.info": {
                State.User u = st.user(r.p("query_id") == null ? me.uid : r.p("query_id"));
                if (u == null) throw new Fail(20004, "no such user");
                return ok(new JSONObject().put("workaddress", new JSONArray().put(u.workaddress))
                        .put("telephonenumber", new JSONArray().put(u.telephone)));
            }
            default: throw new Fail(20000, "unknown method " + m);
        }
    }

    Object login(Req r) throws Fail {
        State.User u = st.byLogin(r.p("username") == null ? "" : r.p("username"));
        if (u == null) throw new Fail(20102, "no such account");
        if (!u.password.equals(r.p("password"))) throw new Fail(20206, "wrong password");
        st.login(u);
        String h = Main.host;
        return ok(new JSONObject().put("auth_token", u.token).put("expires", String.valueOf(u.tokenExpires / 1000))
                .put("uid", u.uid).put("eid", st.eid).put("guid", st.guid).put("eguid", st.eguid)
                .put("ldap_version", String.valueOf(st.bookVersion))
                .put("mqtt_ip", h + ":" + Main.mqttPort).put("meeting_ip", h + ":" + Main.httpsPort)
                .put("sip_ip", h + ":" + Main.sipPort).put("offline_ip", h + ":" + Main.httpsPort)
                .put("update_ip", h + ":" + Main.httpPort).put("lapp_version", st.lappVersion)
                .put("group_version", st.groupListVersion).put("book_version", (int) st.bookVersion)
                .put("role_version", st.roleVersion));
    }

    JSONObject sip(State.User u) throws Fail {
        if (u == null) throw new Fail(21001, "no SIP account");
        JSONObject s = st.seed.optJSONObject("sipServer", new JSONObject());
        return ok(new JSONObject().put("sip", sipUri(u)).put("prefix", s.optString("prefix", ""))
                .put("cornet", "").put("account", u.sip).put("password", rc4(u.sipPassword))
                .put("address", Main.host).put("port", String.valueOf(Main.sipPort))
                .put("skey", s.optString("skey", "")).put("sport", s.optString("sport", "")));
    }

    static String sipUri(State.User u) { return "sip:" + u.sip + "@" + Main.host + ":" + Main.sipPort; }

    /** Base64(RC4(plain)) as the app decodes it (ElggResultHandle.decodeSipPassWord). */
    static String rc4(String plain) {
        try {
            Cipher c = Cipher.getInstance("ARCFOUR");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SIP_KEY.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject groupInfo(State.Group g) {
        JSONArray ms = new JSONArray();
        for (String uid : g.members) {
            State.User u = st.user(uid);
            ms.put(new JSONObject().put("name", u.login).put("uid", u.uid).put("sip", u.sip)
                    .put("mobile", u.mobile).put("member_name", u.name));
        }
        return new JSONObject().put("eid", st.eid).put("name", g.name).put("description", g.description)
                .put("owner_name", st.user(g.owner).login).put("avatar_url", g.avatarUrl)
                .put("members_count", g.members.size()).put("type", g.type).put("version", g.version).put("members", ms);
    }

    State.PublicAccount pa(Req r) throws Fail {
        String id = r.p("pa_uid");
        State.PublicAccount p = id == null ? null : st.pas.get(st.uid(id));
        if (p == null) throw new Fail(20004, "no such public account");
        return p;
    }

    static JSONObject pa(State.PublicAccount p) {
        return new JSONObject().put("uid", p.uid).put("name", p.name).put("avatar_url", p.avatarUrl).put("description", p.description);
    }

    static Set<String> attrs(Req r) {
        List<String> l = list(r.p("attrs"));
        return l.isEmpty() ? null : new HashSet<>(l);
    }

    List<String> ids(Req r) {
        List<String> l = list(r.p("ids"));
        return l.isEmpty() ? list(r.p("uids")) : l;
    }

    static JSONArray v(Object s) { return new JSONArray().put(s == null ? "" : String.valueOf(s)); }

    /** A contact node; only the asked attributes (and uid) when attrs is given. */
    JSONObject contact(State.User u, Set<String> attrs) {
        JSONObject d = new JSONObject().put("uid", v(u.uid)).put("membername", v(u.name))
                .put("description", v("departmentmember")).put("mobile", v(u.mobile)).put("workaddress", v(u.workaddress))
                .put("employeenum", v(u.employeenum)).put("telephonenumber", v(u.telephone)).put("extensionnumber", v(u.sip))
                .put("mail", v(u.mail)).put("departmentnumber", v(u.dept)).put("employeetype", v(u.title))
                .put("business", v(u.title)).put("cornet", v("")).put("sipnumber", v(sipUri(u)))
                .put("signature", v(u.signature)).put("sortlevel", v(u.sortlevel)).put("nodeversion", v(u.nodeversion))
                .put("wxflag", v(u.wxflag)).put("imgurl", v(u.photo == null ? "" : "/photo/" + u.uid + "?v=" + u.nodeversion))
                .put("title", v(u.title));
        if (u.photo != null) d.put("jpegphoto", v(Base64.getEncoder().encodeToString(u.photo)));
        return only(d, attrs);
    }

    static JSONObject only(JSONObject d, Set<String> attrs) {
        if (attrs == null) { d.remove("jpegphoto"); return d; }
        for (String k : new ArrayList<>(d.keySet())) if (!k.equals("uid") && !attrs.contains(k)) d.remove(k);
        return d;
    }

    /** A department with its members (contact attrs as asked) and, when withChildren, its subtree. */
    JSONObject deptNode(String id, Set<String> attrs, boolean withChildren, boolean header) {
        State.Dept dp = st.depts.get(id);
        JSONObject n = new JSONObject().put("uid", v(dp.id)).put("nodename", v(dp.name)).put("description", v("department"))
                .put("sortlevel", v(dp.sortlevel)).put("nodeversion", v(dp.nodeversion));
        if (!header) return only(n, attrs);
        if (id.equals(st.rootDept)) n.put("attrlist", st.seed.getJSONArray("attrlist"));
        JSONArray ms = new JSONArray();
        for (String uid : dp.members) ms.put(contact(st.user(uid), attrs));
        n.put("member", ms);
        JSONArray ch = new JSONArray();
        if (withChildren) for (String c : dp.children) ch.put(deptNode(c, attrs, true, true));
        return n.put("child", ch);
    }

    JSONObject invisible(State.User u) throws Fail {
        if (u == null) throw new Fail(20004, "no such user");
        State.Dept d = st.depts.get(u.dept);
        return new JSONObject().put("membername", v(u.name)).put("mobile", v(u.mobile))
                .put("department", v(d == null ? "" : d.name)).put("imgurl", v(u.photo == null ? "" : "/photo/" + u.uid));
    }

    /** The kept messages of a session of the last `count` days (7 by default); no envelope. */
    JSONObject sync(State.User me, Req r) throws Fail {
        String seid = r.p("seid");
        if (seid == null || seid.isEmpty()) throw new Fail(20001, "seid missing");
        int days = r.p("count") == null || r.p("count").equals("0") ? 7 : Math.min(7, Integer.parseInt(r.p("count")));
        JSONArray msgs = new JSONArray();
        for (JSONObject k : st.history(seid, (System.currentTimeMillis() - days * 24L * 3600 * 1000) * 1000)) {
            String su = k.optString("suid"), re = k.optString("reuid");
            int ty = k.optInt("ty");
            boolean mine = su.equals(me.uid) || re.equals(me.uid) || (ty == 15 && st.members(re).contains(me.uid));
            if (!mine) continue;
            JSONObject m = new JSONObject().put("tsc", k.getLong("tsc")).put("tss", k.getLong("tss")).put("suid", su)
                    .put("reuid", re).put("ty", ty == 15 ? 2 : ty == 14 ? 3 : 1).put("con", k.optJSONArray("con", new JSONArray()));
            if (k.has("ppid")) m.put("ppid", k.get("ppid").toString());
            msgs.put(m);
        }
        return new JSONObject().put("status", 0).put("session",
                new JSONArray().put(new JSONObject().put("seid", seid).put("msg", msgs)));
    }

    /** get.apps: the light-app tabs and apps (POST eguid, uid, ctype, cversion, auth_token). */
    void apps(Req r) throws IOException {
        JSONObject reply;
        synchronized (st) {
            if (st.byToken(r.p("auth_token")) == null) reply = error(10106, "auth_token expired or unknown");
            else {
                JSONObject la = st.seed.getJSONObject("lightApps");
                JSONArray info = new JSONArray();
                for (Object o : la.getJSONArray("apps")) {
                    JSONObject a = new JSONObject(o.toString()).put("eid", st.eid);
                    a.remove("source");
                    info.put(a);
                }
                reply = ok(new JSONObject().put("version", st.lappVersion).put("tinfo", la.getJSONArray("tabs")).put("info", info));
            }
        }
        System.out.println("get.apps -> " + abbrev(reply.toString()));
        r.json(reply);
    }

    /** orginfo.php?uid&officeaddress&timestamp: the name of the office at that address. */
    void orginfo(Req r) throws IOException {
        JSONObject offices = st.seed.optJSONObject("offices", new JSONObject());
        String addr = r.p("officeaddress") == null ? "" : r.p("officeaddress");
        JSONObject reply = new JSONObject().put("status", "0");
        if (offices.has(addr)) reply.put("name", offices.getString(addr));
        r.json(reply);
    }
}
