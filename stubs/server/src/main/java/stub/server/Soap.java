// Stand-in of the app's SOAP 1.1 meeting server (confer.php, ns .../soap/TelpoS10Confer/) and
// PBX service (server.php, ns .../soap/TelpoS10/): meetings, their members and the bridge's events.
package stub.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Soap {
    final State st;
    /** The bridge calls members; they are "in" this long after being added. */
    final long dialDelayMs;
    final ScheduledExecutorService bridge = Executors.newSingleThreadScheduledExecutor();

    Soap(State st, long dialDelayMs) {
        this.st = st;
        this.dialDelayMs = dialDelayMs;
    }

    void handle(Req r) throws IOException {
        if (!"POST".equals(r.ex.getRequestMethod())) { r.text(405, "text/plain", "POST SOAP 1.1 requests here"); return; }
        String method, ns, json;
        Map<String, String> p = new HashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(r.body)).getDocumentElement();
            Element call = first(first(env, "Body"), null);
            method = call.getLocalName();
            ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
        } catch (Exception e) {
            r.text(500, "text/xml; charset=utf-8", fault("Client", "bad SOAP request: " + e.getMessage()));
            return;
        }
        synchronized (st) {
            json = call(method, p);
        }
        System.out.println("SOAP " + method + " " + p + " -> " + json);
        if (json == null) { r.text(500, "text/xml; charset=utf-8", fault("Client", "unknown method " + method)); return; }
        r.text(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"" + esc(ns)
                + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<SOAP-ENV:Body><ns1:" + method + "Response><return xsi:type=\"xsd:string\">" + esc(json)
                + "</return></ns1:" + method + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>");
    }

    static Element first(Element e, String local) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (local == null || local.equals(n.getLocalName()))) return (Element) n;
        throw new IllegalArgumentException("no " + (local == null ? "child" : local) + " element");
    }

    static String fault(String code, String msg) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body><SOAP-ENV:Fault><faultcode>SOAP-ENV:" + code + "</faultcode><faultstring>" + esc(msg)
                + "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static String err(String code) { return new JSONObject().put("errCode", code).toString(); }

    String call(String m, Map<String, String> p) {
        switch (m) {
            case "conferAndMembersAddJson": {
                JSONObject c;
                JSONObject ml;
                try {
                    c = new JSONObject(p.getOrDefault("conferList", ""));
                    ml = new JSONObject(p.getOrDefault("membersList", "{}"));
                } catch (RuntimeException e) { return err("7"); }
                if (c.optString("creator").isEmpty() || !st.isSipNumber(c.optString("creator"))) return err("7");
                List<String> nums = nums(ml);
                if (nums == null) return err("6");
                if (nums.contains(c.optString("creator"))) return err("9");
                int max = c.optInt("maxNum", 0);
                if (max > 0 && nums.size() + 1 > max) return err("8");
                for (State.Meeting o : st.meetings.values())
                    if (o.ended == 0 && o.creator.equals(c.optString("creator"))) return err("11");
                State.Meeting mt = st.createMeeting(c, nums);
                dial(mt, new ArrayList<>(mt.members.values()), true);
                return new JSONObject().put("errCode", "0").put("confName", mt.confName).put("conferID", mt.id).toString();
            }
            case "conferenceMemberInfoAdd2": {
                JSONObject ml;
                try { ml = new JSONObject(p.getOrDefault("membersList", "")); } catch (RuntimeException e) { return err("6"); }
                State.Meeting mt = st.meetingByName(ml.optString("confName"));
                List<String> nums = nums(ml);
                if (mt == null || mt.ended != 0) return err("7");
                if (nums == null) return err("6");
                List<State.Member> added = new ArrayList<>();
                for (String n : nums) added.add(st.addMember(mt, n));
                dial(mt, added, false);
                return err("0");
            }
            case "conferParticipantsAdd": {
                State.Meeting mt = st.meetingByName(p.get("confName"));
                if (mt == null || mt.ended != 0) return err("-1");
                if (!moderator(mt, p.get("moderatorNum"))) return err("2");
                String num;
                try { num = new JSONObject(p.getOrDefault("userNum", "")).getString("userNum"); } catch (RuntimeException e) { return err("3"); }
                State.Member x = st.addMember(mt, num);
                List<State.Member> l = new ArrayList<>();
                l.add(x);
                dial(mt, l, false);
                return err("0");
            }
            case "conferenceParticipantsDel":
            case "conferMemberSetMute":
            case "conferMemberSetSlient": {
                State.Meeting mt = st.meetingByName(p.get("confName"));
                if (mt == null || mt.ended != 0) return err("01");
                if (!moderator(mt, p.get("moderatorNum"))) return err("02");
                State.Member x = mt.members.get(st.memberNumber(p.getOrDefault("userNum", "")));
                if (x == null) return err("03");
                if (m.equals("conferenceParticipantsDel")) {
                    st.left(mt, x, true);
                    mt.members.remove(x.number);
                } else {
                    st.setMute(mt, x, m.equals("conferMemberSetSlient"), "true".equals(p.get("muteOrNot")));
                }
                return err("00");
            }
            case "conferDelorFinish": {
                State.Meeting mt = st.meetingById(p.getOrDefault("chknum", ""));
                if (mt == null) return err("01");
                if (mt.ended == 0) {
                    for (State.Member x : new ArrayList<>(mt.members.values())) if (!x.moderator) st.left(mt, x, false);
                    st.endMeeting(mt);
                }
                return err("00");
            }
            case "conferAndMembersHisSearch": return history(p);
            case "dialAMI": {
                String from = p.getOrDefault("callingNum", ""), to = p.getOrDefault("calledNum", "");
                String own = from.contains(":") ? from.substring(from.indexOf(':') + 1) : "";
                if (!st.isSipNumber(own)) return err("01");
                st.dials.add(new JSONObject().put("calling", st.memberNumber(from)).put("called", st.memberNumber(to))
                        .put("by", own).put("ts", System.currentTimeMillis()));
                return err("00");
            }
            default: return null;
        }
    }

    /** The userNum list of a membersList JSON, or null when it is malformed. */
    static List<String> nums(JSONObject ml) {
        JSONArray a = ml.optJSONArray("members");
        if (a == null) return new ArrayList<>();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o == null || o.optString("userNum").isEmpty()) return null;
            l.add(o.getString("userNum"));
        }
        return l;
    }

    boolean moderator(State.Meeting mt, String num) {
        State.Member x = num == null ? null : mt.members.get(st.memberNumber(num));
        return x != null && x.moderator;
    }

    /** The bridge rings the members; each one is in after dialDelayMs (the moderator first). */
    void dial(State.Meeting mt, List<State.Member> who, boolean created) {
        bridge.schedule(() -> {
            synchronized (st) {
                if (created) st.event(mt, new JSONObject().put("Event", "ConferenceCreate").put("Time_entered", String.valueOf(mt.created / 1000)));
                for (State.Member x : who) if (mt.members.containsValue(x)) st.joined(mt, x);
            }
        }, dialDelayMs, TimeUnit.MILLISECONDS);
    }

    String history(Map<String, String> p) {
        String creator = "";
        try { creator = new JSONObject(p.getOrDefault("queryString", "{}")).optString("creator"); } catch (RuntimeException e) { /* all */ }
        int from = p.getOrDefault("sid", "").isEmpty() ? 0 : Integer.parseInt(p.get("sid"));
        int limit = p.getOrDefault("limitnum", "").isEmpty() ? 10 : Integer.parseInt(p.get("limitnum"));
        List<State.Meeting> l = new ArrayList<>();
        for (State.Meeting mt : st.meetings.values())
            if (creator.isEmpty() || mt.creator.equals(creator) || mt.members.containsKey(creator)) l.add(mt);
        if (!"asc".equalsIgnoreCase(p.get("order"))) java.util.Collections.reverse(l);
        JSONArray a = new JSONArray();
        for (int i = from; i < l.size() && i < from + limit; i++) {
            State.Meeting mt = l.get(i);
            JSONArray ms = new JSONArray();
            for (State.Member x : mt.members.values())
                ms.put(new JSONObject().put("number", x.number).put("is_moderatorFlag", State.flag(x.moderator))
                        .put("is_slientFlag", State.flag(x.slient)).put("is_muteFlag", State.flag(x.mute))
                        .put("state", x.state).put("channel", x.channel));
            a.put(new JSONObject().put("id", mt.id).put("conf_name", mt.confName).put("creator", mt.creator)
                    .put("theme", mt.theme).put("start_time", State.fmt(mt.created))
                    .put("end_time", mt.ended == 0 ? "" : State.fmt(mt.ended)).put("member_num", String.valueOf(st.count(mt)))
                    .put("stateFlag", mt.ended == 0 ? "1" : "2").put("member_num_total", String.valueOf(mt.members.size()))
                    .put("create_time", mt.createTime).put("moderator_password", mt.moderatorPassword)
                    .put("user_password", mt.userPassword).put("max_num", mt.maxNum).put("max_speaker", mt.maxSpeaker)
                    .put("memo", mt.memo).put("type", mt.type).put("conferMembres", ms));
        }
        return new JSONObject().put("confersHis", a).toString();
    }
}
