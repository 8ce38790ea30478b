// Stand-in of the app's servers: the state they share (users, organisation, groups, public
// accounts, light apps, meetings, files, the 7-day message history), seeded from data/seed.json.
package stub.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class State {

    /** What the broker publishes; every method is a no-op unless a broker sets its own. */
    public interface Listener {
        /** One notify frame of this type and content to each uid (41,42,44,52,53,55,56,57,58). */
        default void groupNotice(String gid, int type, String content, Collection<String> toUids) {}
        /** Membership of gid changed: re-give the members' group topics. */
        default void groupChanged(String gid) {}
        /** A notify frame for one user (/u/notice/<uid>), e.g. 96 my info, 46 token changed. */
        default void userNotice(String uid, int type, String content) {}
        /** Signature text for /sig/<uid>. */
        default void signature(String uid, String text) {}
        /** Meeting event JSON for /conf/<confName>/status. */
        default void meetingEvent(String confName, String json) {}
        /** A public account's IM frame for one follower (/im/p/<paUid>). */
        default void paMessage(String paUid, String uid, byte[] frame) {}
        /** A light app's notice {"id","title","url"} for one user (/u/lapp/<uid>). */
        default void lappNotice(String uid, String json) {}
    }

    public static final class User {
        public String uid, num, login, password, name, mobile, signature, sip, sipPassword, dept,
                mail, workaddress, telephone, title, employeenum;
        public String token;
        public long tokenExpires;
        public int wxflag, sortlevel;
        public long nodeversion = 1;
        public byte[] photo;
    }

    public static final class Dept {
        public String id, name, pid;
        public int sortlevel;
        public long nodeversion = 1;
        public final List<String> children = new ArrayList<>(), members = new ArrayList<>();
    }

    public static final class Group {
        public String gid, name, description, owner, avatarUrl = "";
        public int type, version = 1;
        public final Set<String> members = new LinkedHashSet<>(), invited = new LinkedHashSet<>();
        public byte[] avatar;
    }

    public static final class PublicAccount {
        public String uid, name, description, avatarUrl = "";
        public final Set<String> followers = new LinkedHashSet<>();
    }

    public static final class Member {
        public String number, memo = "", state = "0", channel;
        public boolean moderator, mute, slient;
        public int index;
    }

    public static final class Meeting {
        public String id, confName, type, theme, creator, eid, pid, memo, maxNum, maxSpeaker,
                moderatorPassword, userPassword, startTime, endTime, createTime;
        public long created, ended;
        public final Map<String, Member> members = new LinkedHashMap<>();
        public int nextIndex = 1;
    }

    static final class Kept {
        final String seid;
        final long tss;
        final JSONObject msg;
        Kept(String seid, long tss, JSONObject msg) { this.seid = seid; this.tss = tss; this.msg = msg; }
    }

    record Token(User user, long expires) {}

    static final long WEEK = 7L * 24 * 3600 * 1000;

    public final String eid, eguid, guid;
    /** The broker's hook; until a broker sets it, notices and events are only logged. */
    public volatile Listener listener = new Listener() {
        public void groupNotice(String gid, int type, String content, Collection<String> toUids) {
            System.out.println("notice " + type + " group " + gid + " " + content + " to " + toUids);
        }
        public void userNotice(String uid, int type, String content) { System.out.println("notice " + type + " to " + uid + " " + content); }
        public void signature(String uid, String text) { System.out.println("signature of " + uid + ": " + text); }
        public void meetingEvent(String confName, String json) { System.out.println("/conf/" + confName + "/status " + json); }
    };
    final long ttlMillis;
    final JSONObject seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Dept> depts = new LinkedHashMap<>();
    final String rootDept;
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, PublicAccount> pas = new LinkedHashMap<>();
    final Map<String, Meeting> meetings = new LinkedHashMap<>();
    final Map<String, Integer> online = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final List<Kept> kept = new ArrayList<>();
    final Set<String> wxBound = new java.util.HashSet<>();
    final List<JSONObject> sms = new ArrayList<>(), dials = new ArrayList<>();
    int lappVersion, groupListVersion, roleVersion, nextGroup = 3000, nextMeeting = 1;
    long bookVersion;
    private long lastTss;
    private final SecureRandom random = new SecureRandom();

    State(Path seedFile, long ttlMillis) throws IOException {
        this.ttlMillis = ttlMillis;
        seed = new JSONObject(Files.readString(seedFile, StandardCharsets.UTF_8));
        eid = seed.getString("eid");
        eguid = seed.getString("eguid");
        guid = seed.getString("guid");
        lappVersion = seed.getJSONObject("lightApps").getInt("version");
        roleVersion = seed.optInt("roleVersion", 1);
        bookVersion = seed.optLong("bookVersion", 1);
        groupListVersion = 1;
        JSONArray ua = seed.getJSONArray("users");
        for (int i = 0; i < ua.length(); i++) {
            JSONObject o = ua.getJSONObject(i);
            User u = new User();
            u.num = o.getString("num");
            u.uid = u.num + "@" + eid;
            u.login = o.getString("login");
            u.password = o.getString("password");
            u.name = o.getString("name");
            u.mobile = o.optString("mobile");
            u.signature = o.optString("signature");
            u.sip = o.getString("sip");
            u.sipPassword = o.getString("sipPassword");
            u.mail = o.optString("mail");
            u.workaddress = o.optString("workaddress");
            u.telephone = o.optString("telephone");
            u.title = o.optString("title");
            u.employeenum = o.optString("employeenum");
            u.sortlevel = i + 1;
            if (o.optBoolean("wxbound")) wxBound.add(u.uid);
            users.put(u.uid, u);
        }
        rootDept = readDept(seed.getJSONObject("org"), "", 1);
        JSONArray ga = seed.getJSONArray("groups");
        for (int i = 0; i < ga.length(); i++) {
            JSONObject o = ga.getJSONObject(i);
            Group g = new Group();
            g.gid = o.getString("gid");
            g.name = o.getString("name");
            g.description = o.optString("description");
            g.type = o.getInt("type");
            g.owner = uid(o.getString("owner"));
            g.members.add(g.owner);
            for (Object m : o.getJSONArray("members")) g.members.add(uid((String) m));
            groups.put(g.gid, g);
        }
        JSONArray pa = seed.getJSONArray("publicAccounts");
        for (int i = 0; i < pa.length(); i++) {
            JSONObject o = pa.getJSONObject(i);
            PublicAccount p = new PublicAccount();
            p.uid = uid(o.getString("num"));
            p.name = o.getString("name");
            p.description = o.optString("description");
            for (Object m : o.getJSONArray("followers")) p.followers.add(uid((String) m));
            pas.put(p.uid, p);
        }
    }

    private String readDept(JSONObject o, String pid, int sort) {
        Dept d = new Dept();
        d.id = o.getString("id");
        d.name = o.getString("name");
        d.pid = pid;
        d.sortlevel = sort;
        depts.put(d.id, d);
        for (Object m : o.optJSONArray("members", new JSONArray())) {
            String uid = uid((String) m);
            d.members.add(uid);
            users.get(uid).dept = d.id;
        }
        JSONArray ch = o.optJSONArray("children", new JSONArray());
        for (int i = 0; i < ch.length(); i++) d.children.add(readDept(ch.getJSONObject(i), d.id, i + 1));
        return d.id;
    }

    /** "1001" or "1001@eid" to "1001@eid". */
    String uid(String s) {
        return s.contains("@") ? s : s + "@" + eid;
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- users and tokens ----

    public synchronized User user(String uid) { return uid == null ? null : users.get(uid); }

    public synchronized Collection<User> users() { return new ArrayList<>(users.values()); }

    synchronized User byLogin(String login) {
        for (User u : users.values()) if (u.login.equals(login) || u.uid.equals(login) || u.num.equals(login)) return u;
        return null;
    }

    /** A new token at each login; earlier ones (other devices) stay valid until they expire. */
    synchronized User login(User u) {
        long now = System.currentTimeMillis();
        tokens.values().removeIf(t -> t.expires <= now);
        u.token = newToken();
        u.tokenExpires = now + ttlMillis;
        tokens.put(u.token, new Token(u, u.tokenExpires));
        return u;
    }

    /** The user whose token this is, or null when unknown or expired. */
    synchronized User byToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        return t != null && t.expires > System.currentTimeMillis() ? t.user : null;
    }

    public synchronized boolean checkToken(String uid, String token) {
        User u = byToken(token);
        return u != null && u.uid.equals(uid);
    }

    synchronized void changed(User u) {
        u.nodeversion++;
        Dept d = depts.get(u.dept);
        if (d != null) d.nodeversion++;
        bookVersion++;
    }

    // ---- presence ----

    public synchronized void setOnline(String uid, int status) {
        if (status >= 3) online.remove(uid); else online.put(uid, status);
    }

    public synchronized Map<String, Integer> online() { return new HashMap<>(online); }

    // ---- groups ----

    public synchronized Group group(String gid) { return gid == null ? null : groups.get(gid); }

    public synchronized Collection<String> groupsOf(String uid) {
        List<String> r = new ArrayList<>();
        for (Group g : groups.values()) if (g.members.contains(uid)) r.add(g.gid);
        return r;
    }

    public synchronized Collection<String> members(String gid) {
        Group g = groups.get(gid);
        return g == null ? new ArrayList<>() : new ArrayList<>(g.members);
    }

    private List<String> others(Group g, String uid) {
        List<String> r = new ArrayList<>(g.members);
        r.remove(uid);
        return r;
    }

    synchronized Group createGroup(User owner, String name, String description, int type) {
        Group g = new Group();
        g.gid = String.valueOf(nextGroup++);
        g.name = name;
        g.description = description == null ? "" : description;
        g.type = type;
        g.owner = owner.uid;
        g.members.add(owner.uid);
        groups.put(g.gid, g);
        groupListVersion++;
        listener.groupChanged(g.gid);
        return g;
    }

    /** Discussion groups (type 3) take the invitees at once; other groups invite them. */
    synchronized void invite(Group g, User inviter, List<String> uids) {
        List<String> added = new ArrayList<>();
        for (String uid : uids) {
            if (users.get(uid) == null || g.members.contains(uid)) continue;
            if (g.type == 3) g.members.add(uid); else g.invited.add(uid);
            added.add(uid);
        }
        if (added.isEmpty()) return;
        if (g.type == 3) {
            g.version++;
            groupListVersion++;
            listener.groupChanged(g.gid);
            for (String uid : added) listener.groupNotice(g.gid, 56, joinedNotice(g, users.get(uid)), new ArrayList<>(g.members));
        } else {
            listener.groupNotice(g.gid, 41, new JSONObject().put("gd", g.gid).put("gn", g.name)
                    .put("ud", inviter.uid).put("na", inviter.name).toString(), added);
        }
    }

    private String joinedNotice(Group g, User u) {
        return new JSONObject().put("ud", u.uid).put("na", u.name).put("si", u.sip).put("ve", g.version).toString();
    }

    synchronized boolean join(Group g, User u) {
        if (!g.invited.remove(u.uid) && !g.members.contains(u.uid)) return false;
        if (g.members.add(u.uid)) {
            g.version++;
            groupListVersion++;
            listener.groupChanged(g.gid);
            listener.groupNotice(g.gid, 56, joinedNotice(g, u), new ArrayList<>(g.members));
        }
        return true;
    }

    synchronized boolean refuse(Group g, User u) {
        if (!g.invited.remove(u.uid)) return false;
        List<String> to = new ArrayList<>();
        to.add(g.owner);
        listener.groupNotice(g.gid, 58, u.uid, to);
        return true;
    }

    synchronized boolean leave(Group g, User u) {
        if (!g.members.contains(u.uid) || u.uid.equals(g.owner)) return false;
        g.members.remove(u.uid);
        g.version++;
        groupListVersion++;
        listener.groupChanged(g.gid);
        listener.groupNotice(g.gid, 57, new JSONObject().put("ud", u.uid).put("ve", g.version).toString(), new ArrayList<>(g.members));
        return true;
    }

    synchronized boolean dissolve(Group g, User u) {
        if (!u.uid.equals(g.owner)) return false;
        List<String> to = others(g, u.uid);
        groups.remove(g.gid);
        groupListVersion++;
        listener.groupNotice(g.gid, 53, new JSONObject().put("gd", g.gid).put("ud", u.uid).toString(), to);
        listener.groupChanged(g.gid);
        return true;
    }

    synchronized boolean removeMember(Group g, User owner, String uid) {
        if (!owner.uid.equals(g.owner) || uid.equals(g.owner) || !g.members.remove(uid)) return false;
        g.version++;
        groupListVersion++;
        List<String> to = new ArrayList<>();
        to.add(uid);
        listener.groupNotice(g.gid, 42, new JSONObject().put("gd", g.gid).put("ud", uid).toString(), to);
        listener.groupNotice(g.gid, 57, new JSONObject().put("ud", uid).put("ve", g.version).toString(), new ArrayList<>(g.members));
        listener.groupChanged(g.gid);
        return true;
    }

    synchronized boolean transfer(Group g, User owner, String uid) {
        if (!owner.uid.equals(g.owner) || !g.members.contains(uid) || uid.equals(owner.uid)) return false;
        g.owner = uid;
        g.version++;
        groupListVersion++;
        List<String> to = new ArrayList<>();
        to.add(uid);
        listener.groupNotice(g.gid, 44, g.gid, to);
        listener.groupNotice(g.gid, 55, new JSONObject().put("gd", g.gid).put("ud", owner.uid).put("rd", uid)
                .put("ve", g.version).toString(), others(g, uid));
        return true;
    }

    synchronized boolean modify(Group g, User u, String name, String description, byte[] avatar, String avatarUrl) {
        if (!g.members.contains(u.uid)) return false;
        if (name != null && !name.isEmpty()) g.name = name;
        if (description != null) g.description = description;
        if (avatar != null) { g.avatar = avatar; g.avatarUrl = avatarUrl; }
        g.version++;
        groupListVersion++;
        listener.groupNotice(g.gid, 52, new JSONObject().put("ve", g.version).toString(), new ArrayList<>(g.members));
        return true;
    }

    // ---- public accounts ----

    public synchronized Collection<String> followersOf(String paUid) {
        PublicAccount p = pas.get(paUid);
        return p == null ? new ArrayList<>() : new ArrayList<>(p.followers);
    }

    /** The account's text to each follower: a new-format IM (ty 14), kept in the history. */
    synchronized void paSend(PublicAccount p, String text) {
        for (String uid : p.followers) {
            long a = Long.parseLong(p.uid.split("@")[0]), b = Long.parseLong(uid.split("@")[0]);
            long tss = stampTss(), tsc = System.currentTimeMillis() * 1000;
            JSONObject im = new JSONObject().put("seid", Math.min(a, b) + "-" + Math.max(a, b) + "@" + eid).put("suid", p.uid)
                    .put("reuid", uid).put("ty", 14).put("con", new JSONArray().put(new JSONObject().put("ty", 0).put("co", text)));
            keepMessage(im, tsc, tss);
            byte[] j = im.toString().getBytes(StandardCharsets.UTF_8);
            listener.paMessage(p.uid, uid, java.nio.ByteBuffer.allocate(23 + j.length).put((byte) 0xC0).put((byte) 17)
                    .putLong(tss).putLong(tsc).put((byte) 0).putInt(j.length).put(j).array());
        }
    }

    // ---- user info ----

    synchronized void setSignature(User u, String text) {
        u.signature = text;
        changed(u);
        listener.signature(u.uid, text);
        listener.userNotice(u.uid, 96, new JSONObject().put("ty", 1).put("co", text).put("ve", String.valueOf(u.nodeversion)).toString());
    }

    synchronized void setPhoto(User u, byte[] jpeg) {
        u.photo = jpeg;
        changed(u);
        listener.userNotice(u.uid, 96, new JSONObject().put("ty", 2).put("co", "/photo/" + u.uid).put("ve", String.valueOf(u.nodeversion)).toString());
    }

    // ---- messages (7-day history) ----

    /** The server's time stamp, in microseconds as the app's tsc. */
    public synchronized long stampTss() {
        long now = System.currentTimeMillis() * 1000;
        lastTss = Math.max(now, lastTss + 1);
        return lastTss;
    }

    /** Keeps a relayed new-format IM (JSON with seid, suid, reuid, ty, ppid?, con) for 7 days. */
    public synchronized void keepMessage(JSONObject im, long tsc, long tss) {
        String seid = im.optString("seid", "");
        if (seid.isEmpty()) return;
        JSONObject m = new JSONObject(im.toString()).put("tsc", tsc).put("tss", tss);
        kept.add(new Kept(seid, tss, m));
        long cut = (System.currentTimeMillis() - WEEK) * 1000;
        for (Iterator<Kept> it = kept.iterator(); it.hasNext(); ) if (it.next().tss < cut) it.remove();
    }

    synchronized List<JSONObject> history(String seid, long since) {
        List<JSONObject> r = new ArrayList<>();
        for (Kept k : kept) if (k.seid.equals(seid) && k.tss >= since) r.add(k.msg);
        return r;
    }

    // ---- meetings ----

    synchronized Meeting meetingByName(String confName) { return confName == null ? null : meetings.get(confName); }

    synchronized Meeting meetingById(String id) {
        for (Meeting m : meetings.values()) if (m.id.equals(id)) return m;
        return null;
    }

    /** The SIP number a meeting member is dialled by: "81002:8001" gives "1002" with prefix "8". */
    String memberNumber(String userNum) {
        String n = userNum.contains(":") ? userNum.substring(0, userNum.indexOf(':')) : userNum;
        String prefix = seed.optJSONObject("sipServer", new JSONObject()).optString("prefix", "");
        if (!prefix.isEmpty() && n.startsWith(prefix) && userNum.contains(":")) n = n.substring(prefix.length());
        return n;
    }

    synchronized Meeting createMeeting(JSONObject c, List<String> userNums) {
        Meeting m = new Meeting();
        m.id = String.valueOf(nextMeeting++);
        m.confName = c.optString("confName", "");
        if (m.confName.isEmpty() || meetings.containsKey(m.confName)) m.confName = String.valueOf(6000 + Integer.parseInt(m.id));
        m.type = c.optString("type", "immediate");
        m.theme = c.optString("theme");
        m.creator = c.optString("creator");
        m.eid = c.optString("eid", eid);
        m.pid = c.optString("pid");
        m.memo = c.optString("memo");
        m.maxNum = c.optString("maxNum");
        m.maxSpeaker = c.optString("maxSpeaker");
        m.moderatorPassword = c.optString("moderatorPassword");
        m.userPassword = c.optString("userPassword");
        m.startTime = c.optString("startTime");
        m.endTime = c.optString("endTime");
        m.created = System.currentTimeMillis();
        m.createTime = fmt(m.created);
        meetings.put(m.confName, m);
        Member mod = addMember(m, m.creator);
        mod.moderator = true;
        for (String n : userNums) addMember(m, n);
        return m;
    }

    synchronized Member addMember(Meeting m, String userNum) {
        String number = memberNumber(userNum);
        Member x = m.members.get(number);
        if (x != null) return x;
        x = new Member();
        x.number = number;
        // the bridge calls a bare SIP number over SIP; "number:caller" goes out on the line
        x.channel = (isSipNumber(number) && !userNum.contains(":") ? "SIP/127.0.0.1-" : "DAHDI/1-") + number;
        m.members.put(number, x);
        return x;
    }

    boolean isSipNumber(String number) {
        for (User u : users.values()) if (u.sip.equals(number)) return true;
        return false;
    }

    /** The bridge has called a member and the member is in: state 1 and a Join event. */
    synchronized void joined(Meeting m, Member x) {
        if (m.ended != 0 || "1".equals(x.state)) return;
        x.state = "1";
        x.index = m.nextIndex++;
        event(m, new JSONObject().put("Event", "ConferenceJoin").put("is_moderator", flag(x.moderator))
                .put("is_mute", flag(x.mute)).put("number", x.number).put("is_slient", flag(x.slient))
                .put("time_entered", String.valueOf(System.currentTimeMillis() / 1000))
                .put("Count", String.valueOf(count(m))).put("Member", String.valueOf(x.index)));
    }

    synchronized void left(Meeting m, Member x, boolean kicked) {
        boolean was = "1".equals(x.state);
        x.state = "2";
        if (was) event(m, new JSONObject().put("Event", "ConferenceLeave").put("Count", String.valueOf(count(m)))
                .put("Iskicked", flag(kicked)).put("Member", String.valueOf(x.index))
                .put("time_ended", String.valueOf(System.currentTimeMillis() / 1000)).put("number", x.number));
    }

    synchronized void setMute(Meeting m, Member x, boolean slient, boolean on) {
        if (slient) x.slient = on; else x.mute = on;
        String ev = slient ? (on ? "ConferenceMemberSlient" : "ConferenceMemberUnslient")
                : (on ? "ConferenceMemberMute" : "ConferenceMemberUnmute");
        event(m, new JSONObject().put("Event", ev).put("member", String.valueOf(x.index)).put("number", x.number));
    }

    synchronized void endMeeting(Meeting m) {
        if (m.ended != 0) return;
        for (Member x : m.members.values()) if ("1".equals(x.state)) x.state = "2";
        m.ended = System.currentTimeMillis();
        event(m, new JSONObject().put("Event", "ConferenceEnd"));
    }

    void event(Meeting m, JSONObject e) {
        listener.meetingEvent(m.confName, e.put("ConferenceName", m.confName).toString());
    }

    static String flag(boolean b) { return b ? "1" : "0"; }

    static String fmt(long millis) { return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis)); }

    int count(Meeting m) {
        int n = 0;
        for (Member x : m.members.values()) if ("1".equals(x.state)) n++;
        return n;
    }
}
