// Stand-in of the app's MQTT broker (with its presence service and the app server's notice
// publisher): MQTT 3.1.1 over TLS on io.vertx:vertx-mqtt. user = uid, password = REST token; each
// client gets its /e/<eid>/... topics from the server (the app subscribes only to /conf/<name>/status);
// persistent sessions (cleanSession false) keep QoS 1 messages while the client is away.
// Started by Main by reflection; every handler runs on the one Vert.x context of the server.
package stub.server;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import io.netty.handler.codec.mqtt.MqttConnectReturnCode;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.Context;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.net.PfxOptions;
import io.vertx.mqtt.MqttEndpoint;
import io.vertx.mqtt.MqttServer;
import io.vertx.mqtt.MqttServerOptions;
import io.vertx.mqtt.MqttTopicSubscription;
import io.vertx.mqtt.messages.MqttPublishMessage;

public final class Broker implements State.Listener {

    /** One message waiting for or in delivery to a session. */
    record Out(String topic, byte[] payload, int qos) {}

    /** A client id's session: its topics, its queue of QoS 1 messages and its presence state. */
    static final class Session {
        final String clientId, uid;
        final boolean clean;
        MqttEndpoint ep;
        Set<String> serverTopics = new LinkedHashSet<>();
        final Map<String, Integer> subs = new LinkedHashMap<>();
        final Deque<Out> queue = new ArrayDeque<>();
        final Map<Integer, Out> inflight = new TreeMap<>();
        int nextId, presStatus = 1;
        long presSeq;

        Session(String clientId, String uid, boolean clean) { this.clientId = clientId; this.uid = uid; this.clean = clean; }

        boolean phone() { return clientId.startsWith("MT_"); }

        boolean live() { return ep != null && ep.isConnected() && presStatus != 3; }
    }

    final State state;
    final int port;
    final String keyStorePath, keyStorePassword;
    final String head;
    final Map<String, Session> sessions = new HashMap<>();
    /** QoS 1 messages for users who have no session yet, handed to their first session. */
    final Map<String, List<Out>> pending = new HashMap<>();
    /** Presence key last announced per uid: 0 offline, 1 PC, 2 phone, 3 both. */
    final Map<String, Integer> announced = new HashMap<>();
    Context ctx;

    public Broker(State state, int port, String keyStorePath, String keyStorePassword) {
        this.state = state;
        this.port = port;
        this.keyStorePath = keyStorePath;
        this.keyStorePassword = keyStorePassword;
        this.head = "/e/" + state.eid;
    }

    public void start() throws Exception {
        Vertx vertx = Vertx.vertx();
        ctx = vertx.getOrCreateContext();
        MqttServerOptions o = new MqttServerOptions().setSsl(true)
                .setKeyCertOptions(new PfxOptions().setPath(keyStorePath).setPassword(keyStorePassword))
                .setMaxMessageSize(1 << 20).setMaxClientIdLength(128);
        o.setHost(Main.host).setPort(port);
        java.util.concurrent.CompletableFuture<MqttServer> up = new java.util.concurrent.CompletableFuture<>();
        ctx.runOnContext(v -> MqttServer.create(vertx, o).endpointHandler(this::connect).listen()
                .onSuccess(up::complete).onFailure(up::completeExceptionally));
        up.get();
        state.listener = this;
        System.out.println("mqtt broker on ssl://" + Main.host + ":" + port);
    }

    // ---- connection ----

    void connect(MqttEndpoint ep) {
        String uid = ep.auth() == null ? null : ep.auth().getUsername();
        if (uid == null || !state.checkToken(uid, ep.auth().getPassword())) {
            ep.reject(MqttConnectReturnCode.CONNECTION_REFUSED_BAD_USER_NAME_OR_PASSWORD);
            return;
        }
        String cid = ep.clientIdentifier();
        Session s = sessions.get(cid);
        if (s != null && s.ep != null) s.ep.close(); // takeover: the newer connection wins
        boolean present = s != null && !ep.isCleanSession() && s.uid.equals(uid);
        if (!present) {
            s = new Session(cid, uid, ep.isCleanSession());
            sessions.put(cid, s);
            List<Out> p = pending.remove(uid);
            if (p != null) s.queue.addAll(p);
        }
        Session ses = s;
        ses.ep = ep;
        ses.presStatus = 1;
        ses.serverTopics = topics(ses);
        ep.publishAutoAck(true);
        ep.publishHandler(m -> publish(ses, m));
        ep.publishAcknowledgeHandler(ses.inflight::remove);
        ep.subscribeHandler(m -> {
            List<MqttQoS> granted = new ArrayList<>();
            for (MqttTopicSubscription t : m.topicSubscriptions()) {
                if (t.topicName().startsWith("/conf/")) {
                    int q = Math.min(t.qualityOfService().value(), 1);
                    ses.subs.put(t.topicName(), q);
                    granted.add(MqttQoS.valueOf(q));
                } else granted.add(MqttQoS.FAILURE);
            }
            ep.subscribeAcknowledge(m.messageId(), granted);
        });
        ep.unsubscribeHandler(m -> {
            m.topics().forEach(ses.subs::remove);
            ep.unsubscribeAcknowledge(m.messageId());
        });
        ep.closeHandler(v -> closed(ses, ep));
        ep.accept(present);
        // unacknowledged messages first (again, as duplicates), then the queue
        for (Map.Entry<Integer, Out> e : ses.inflight.entrySet()) send(ses, e.getKey(), e.getValue(), true);
        while (!ses.queue.isEmpty()) send(ses, ses.queue.poll());
        presenceChanged(uid);
    }

    void closed(Session s, MqttEndpoint ep) {
        if (s.ep != ep) return; // taken over by a newer connection
        s.ep = null;
        if (s.clean) sessions.remove(s.clientId, s);
        presenceChanged(s.uid);
    }

    /** The topics the server gives a session: the user's own, the enterprise's and its groups'. */
    Set<String> topics(Session s) {
        String u = s.uid;
        Set<String> t = new LinkedHashSet<>(List.of(head + "/im/u/" + u, head + "/atim/" + u, head + "/u/notice/" + u,
                head + "/sig/+", head + "/pres/" + u, head + "/lapp/#", head + "/u/lapp/" + u, head + "/notice",
                head + "/book/notice"));
        if (!s.phone()) t.add(head + "/pcim/" + u); // "my computer": only PC clients read /pcim/
        for (String g : state.groupsOf(u)) {
            t.add(head + "/im/g/" + g);
            t.add(head + "/g/notice/" + g);
            t.add(head + "/g/manage/" + g);
        }
        return t;
    }

    // ---- publishes from clients ----

    void publish(Session from, MqttPublishMessage m) {
        String topic = m.topicName();
        byte[] p = m.payload().getBytes();
        int qos = Math.min(m.qosLevel().value(), 1);
        if (topic.equals("/pres_get") || topic.equals("/pres_state")) {
            if (p.length < 1) return;
            if (topic.equals("/pres_state")) {
                from.presStatus = p[0];
                presenceChanged(from.uid);
            } else sendPresence(from, full(), p[0]);
            return;
        }
        if (topic.equals(head + "/atim/" + from.uid) && p.length == 1) { // keepalive: echo
            send(from, new Out(topic, p, qos));
            return;
        }
        if (topic.startsWith(head + "/u/notice/") && p.length > 4) {
            int type = p[4] & 0xff;
            boolean self = topic.equals(head + "/u/notice/" + from.uid);
            if (!(type == 47 || type == 128 && self)) return; // read sync to oneself, SIP call notices
        }
        boolean own = topic.equals(head + "/pcim/" + from.uid) || topic.equals(head + "/atim/" + from.uid);
        if (!own && !topic.startsWith(head + "/im/") && !topic.startsWith(head + "/u/notice/")) return;
        if (topic.startsWith(head + "/im/g/") && !state.members(topic.substring((head + "/im/g/").length())).contains(from.uid)) return;
        if (topic.startsWith(head + "/im/") || topic.startsWith(head + "/pcim/")) stamp(p);
        route(topic, p, qos, from, null);
    }

    /** New-format IM [0xC0][17][tss 8][tsc 8][flag][len 4][JSON]: sets tss and keeps the message. */
    void stamp(byte[] p) {
        if (p.length < 2 || (p[0] & 0xC0) != 0xC0) return;
        int hl = p[1] & 0xff;
        if (hl < 17 || p.length < 2 + hl + 4) return;
        ByteBuffer b = ByteBuffer.wrap(p);
        long tss = state.stampTss();
        b.putLong(2, tss);
        int len = b.getInt(2 + hl);
        if (p[2 + 16] != 0 || len <= 0 || len > p.length - 6 - hl) return;
        try {
            state.keepMessage(new JSONObject(new String(p, 6 + hl, len, StandardCharsets.UTF_8)), b.getLong(10), tss);
        } catch (org.json.JSONException e) {
            System.out.println("mqtt: IM with bad JSON: " + e.getMessage());
        }
    }

    // ---- delivery ----

    /** To every session whose topics match, but `from` and the sessions of `notUid`. */
    void route(String topic, byte[] p, int qos, Session from, String notUid) {
        Set<String> reached = new LinkedHashSet<>();
        for (Session s : new ArrayList<>(sessions.values())) {
            reached.add(s.uid);
            int q = grant(s, topic);
            if (s == from || s.uid.equals(notUid) || q < 0) continue;
            deliver(s, new Out(topic, p, Math.min(qos, q)));
        }
        if (qos == 0) return;
        for (State.User u : state.users()) {
            if (reached.contains(u.uid) || u.uid.equals(notUid)) continue;
            for (String f : topics(new Session("MT_", u.uid, false))) {
                if (matches(f, topic)) { pending.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(new Out(topic, p, 1)); break; }
            }
        }
    }

    /** Straight to one user's sessions (or kept for the user's first session). */
    void toUser(String uid, String topic, byte[] p) {
        boolean any = false;
        for (Session s : new ArrayList<>(sessions.values())) if (s.uid.equals(uid)) { deliver(s, new Out(topic, p, 1)); any = true; }
        if (!any) pending.computeIfAbsent(uid, k -> new ArrayList<>()).add(new Out(topic, p, 1));
    }

    void deliver(Session s, Out o) {
        if (s.ep != null && s.ep.isConnected()) send(s, o);
        else if (o.qos() == 1 && !s.clean) s.queue.add(o);
    }

    void send(Session s, Out o) {
        if (o.qos() == 0) { s.ep.publish(o.topic(), Buffer.buffer(o.payload()), MqttQoS.AT_MOST_ONCE, false, false); return; }
        do s.nextId = s.nextId % 65535 + 1; while (s.inflight.containsKey(s.nextId));
        s.inflight.put(s.nextId, o);
        send(s, s.nextId, o, false);
    }

    void send(Session s, int id, Out o, boolean dup) {
        s.ep.publish(o.topic(), Buffer.buffer(o.payload()), MqttQoS.AT_LEAST_ONCE, dup, false, id);
    }

    /** The QoS granted for topic by a session's topics, or -1 when none matches. */
    static int grant(Session s, String topic) {
        int q = -1;
        for (String f : s.serverTopics) if (matches(f, topic)) q = 1;
        for (Map.Entry<String, Integer> e : s.subs.entrySet()) if (matches(e.getKey(), topic)) q = Math.max(q, e.getValue());
        return q;
    }

    static boolean matches(String filter, String topic) {
        String[] f = filter.split("/", -1), t = topic.split("/", -1);
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("#")) return true;
            if (i >= t.length || !f[i].equals("+") && !f[i].equals(t[i])) return false;
        }
        return f.length == t.length;
    }

    // ---- presence ----

    /** 0 offline, 1 PC, 2 phone, 3 PC and phone (the package keys). */
    int presence(String uid) {
        int k = 0;
        for (Session s : sessions.values()) if (s.uid.equals(uid) && s.live()) k |= s.phone() ? 2 : 1;
        return k;
    }

    Map<String, Integer> full() {
        Map<String, Integer> m = new LinkedHashMap<>();
        for (State.User u : state.users()) m.put(u.uid, presence(u.uid));
        return m;
    }

    void presenceChanged(String uid) {
        int k = presence(uid);
        int best = 3;
        for (Session s : sessions.values()) if (s.uid.equals(uid) && s.live()) best = Math.min(best, s.presStatus < 1 ? 1 : s.presStatus);
        state.setOnline(uid, best); // the app's states: 1 active, 2 in the background, 3 closed
        Integer was = announced.put(uid, k);
        if (was != null && was == k || was == null && k == 0) return;
        for (Session s : new ArrayList<>(sessions.values())) if (!s.uid.equals(uid)) sendPresence(s, Map.of(uid, k), 2);
    }

    /** A package {"id","tp","0":[offline],"1":[PC],"2":[phone],"3":[both]} of base uids. */
    void sendPresence(Session s, Map<String, Integer> who, int tp) {
        if (s.ep == null || !s.ep.isConnected()) return;
        JSONObject o = new JSONObject().put("id", ++s.presSeq).put("tp", tp);
        for (int i = 0; i < 4; i++) o.put(String.valueOf(i), new JSONArray());
        who.forEach((u, k) -> o.getJSONArray(String.valueOf(k)).put(u.substring(0, u.indexOf('@') < 0 ? u.length() : u.indexOf('@'))));
        send(s, new Out(head + "/pres/" + s.uid, o.toString().getBytes(StandardCharsets.UTF_8), 0));
    }

    // ---- notices from the server side (State.Listener; called under State's lock: hand over) ----

    static byte[] frame(int type, String content) {
        byte[] c = content.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(5 + c.length).putInt((int) (System.currentTimeMillis() / 1000)).put((byte) type).put(c).array();
    }

    @Override
    public void groupNotice(String gid, int type, String content, Collection<String> toUids) {
        List<String> to = new ArrayList<>(toUids);
        // the app reads the gid of 52/55/56/57/58 from the topic tail; 41/42/44/53 carry it inside
        String topicOf = type == 41 || type == 42 || type == 44 || type == 53 ? null : head + "/g/notice/" + gid;
        ctx.runOnContext(v -> {
            for (String uid : to) toUser(uid, topicOf != null ? topicOf : head + "/u/notice/" + uid, frame(type, content));
        });
    }

    @Override
    public void groupChanged(String gid) {
        ctx.runOnContext(v -> { for (Session s : sessions.values()) s.serverTopics = topics(s); });
    }

    @Override
    public void userNotice(String uid, int type, String content) {
        ctx.runOnContext(v -> toUser(uid, head + "/u/notice/" + uid, frame(type, content)));
    }

    @Override
    public void signature(String uid, String text) {
        ctx.runOnContext(v -> route(head + "/sig/" + uid, text.getBytes(StandardCharsets.UTF_8), 1, null, uid));
    }

    @Override
    public void paMessage(String paUid, String uid, byte[] frame) {
        ctx.runOnContext(v -> toUser(uid, head + "/im/p/" + paUid, frame));
    }

    @Override
    public void lappNotice(String uid, String json) {
        ctx.runOnContext(v -> toUser(uid, head + "/u/lapp/" + uid, frame(1, json)));
    }

    @Override
    public void meetingEvent(String confName, String json) {
        ctx.runOnContext(v -> route("/conf/" + confName + "/status", json.getBytes(StandardCharsets.UTF_8), 1, null, null));
    }
}
