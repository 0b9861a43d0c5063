/*
 * Stand-in for the IM cloud's message relay (endpoints under im/), not the real IM service.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;

/**
 * Keeps each doctor's conversations (by type and target id) with their messages and unread counts.
 * The caller is identified by the "im-token" header (the rongCloudToken of login).
 */
public final class Im {

    static final String SYSTEM_ID = "system";

    public static final class Msg {
        public long id, sentTime;
        public String type, targetId, senderId, objectName, content;
    }

    static final class Conv {
        String type, targetId;
        final List<Msg> msgs = new ArrayList<>();
        int unread;
    }

    private final StandInServer srv;
    private final Map<String, Conv> convs = new LinkedHashMap<>();
    private long nextId;

    Im(StandInServer srv) {
        this.srv = srv;
    }

    void load(Store s) {
        convs.clear();
        nextId = 0;
        long now = System.currentTimeMillis();
        for (Store.SeedMessage m : s.messages) {
            String content = m.content.isJsonPrimitive() ? m.content.getAsString() : m.content.toString();
            add(m.doctorId, m.type, m.targetId, m.senderId, m.objectName, content, now - m.minutesAgo * 60000L);
            if (!m.unread) {
                conv(m.doctorId, m.type, m.targetId).unread = 0;
            }
        }
    }

    private Conv conv(int doctorId, String type, String targetId) {
        return convs.computeIfAbsent(doctorId + "|" + type + "|" + targetId, k -> {
            Conv c = new Conv();
            c.type = type;
            c.targetId = targetId;
            return c;
        });
    }

    /** Stores a message in the doctor's conversation; one not sent by the doctor counts as unread. */
    Msg add(int doctorId, String type, String targetId, String senderId, String objectName, String content, long time) {
        Msg m = new Msg();
        m.id = ++nextId;
        m.type = type;
        m.targetId = targetId;
        m.senderId = senderId;
        m.objectName = objectName;
        m.content = content;
        m.sentTime = time;
        Conv c = conv(doctorId, type, targetId);
        c.msgs.add(m);
        if (!senderId.equals(String.valueOf(doctorId))) {
            c.unread++;
        }
        return m;
    }

    void system(int doctorId, String text) {
        add(doctorId, "SYSTEM", SYSTEM_ID, SYSTEM_ID, "RC:TxtMsg", text(text), System.currentTimeMillis());
    }

    private static String text(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("content", text);
        return o.toString();
    }

    private Map<String, Object> user(String id) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("userId", id);
        Store s = srv.store;
        if (SYSTEM_ID.equals(id)) {
            u.put("name", "系统消息");
            u.put("portrait", srv.abs("img/system.png"));
        } else if (id.matches("\\d{1,9}") && s.doctor(Integer.parseInt(id)) != null) {
            u.put("name", s.doctor(Integer.parseInt(id)).name);
            u.put("portrait", srv.abs(s.doctor(Integer.parseInt(id)).avatar));
        } else if (id.matches("\\d{1,9}") && s.patient(Integer.parseInt(id)) != null) {
            u.put("name", s.patient(Integer.parseInt(id)).name);
            u.put("portrait", srv.abs(s.patient(Integer.parseInt(id)).avatar));
        } else if (id.matches("\\d+")) {
            throw new Fail("用户不存在");
        } else {
            u.put("name", s.assistant.name);
            u.put("portrait", srv.abs("img/assistant.png"));
        }
        return u;
    }

    Object call(String name, Req r) {
        Integer me = srv.store.imTokens.get(r.header("im-token"));
        if (me == null) {
            throw new Fail("IM令牌无效");
        }
        String type = r.p("type"), target = r.p("targetId");
        switch (name) {
            case "connect":
                return Api.ok(user(String.valueOf(me)), "连接成功");
            case "user":
                return Api.ok(user(String.valueOf(r.p("id"))), "成功");
            case "conversations": {
                List<Conv> list = new ArrayList<>();
                for (Map.Entry<String, Conv> e : convs.entrySet()) {
                    if (e.getKey().startsWith(me + "|") && !e.getValue().msgs.isEmpty()
                            && !"CUSTOMER_SERVICE".equals(e.getValue().type)) {
                        list.add(e.getValue());
                    }
                }
                list.sort((a, b) -> Long.compare(last(b).sentTime, last(a).sentTime));
                List<Map<String, Object>> out = new ArrayList<>();
                for (Conv c : list) {
                    Map<String, Object> u = user(c.targetId), v = new LinkedHashMap<>();
                    v.put("type", c.type);
                    v.put("targetId", c.targetId);
                    v.put("title", u.get("name"));
                    v.put("portrait", u.get("portrait"));
                    v.put("unread", c.unread);
                    v.put("sentTime", last(c).sentTime);
                    v.put("latest", last(c));
                    out.add(v);
                }
                return Api.ok(out, "成功");
            }
            case "messages": {
                Conv c = conv(me, checkType(type), checkTarget(me, type, target));
                if (c.msgs.isEmpty() && "CUSTOMER_SERVICE".equals(type)) {
                    add(me, type, target, target, "RC:TxtMsg", text(srv.store.assistant.welcome), System.currentTimeMillis());
                }
                return Api.ok(c.msgs, "成功");
            }
            case "send": {
                if ("SYSTEM".equals(checkType(type))) {
                    throw new Fail("系统消息不能回复");
                }
                checkTarget(me, type, target);
                if (Api.blank(r.p("objectName")) || r.p("content") == null) {
                    throw new Fail("消息内容不能为空");
                }
                Msg m = add(me, type, target, String.valueOf(me), r.p("objectName"), r.p("content"), System.currentTimeMillis());
                if ("CUSTOMER_SERVICE".equals(type)) {
                    add(me, type, target, target, "RC:TxtMsg", text(srv.store.assistant.reply), System.currentTimeMillis() + 1);
                }
                return Api.ok(m, "发送成功");
            }
            case "read":
                conv(me, checkType(type), checkTarget(me, type, target)).unread = 0;
                return Api.ok(null, "成功");
            default:
                throw new Fail("未知接口: im/" + name);
        }
    }

    private static Msg last(Conv c) {
        return c.msgs.get(c.msgs.size() - 1);
    }

    private static String checkType(String type) {
        if (!Arrays.asList("PRIVATE", "SYSTEM", "CUSTOMER_SERVICE").contains(type)) {
            throw new Fail("不支持的会话类型: " + type);
        }
        return type;
    }

    private String checkTarget(int me, String type, String target) {
        if (Api.blank(target)) {
            throw new Fail("会话对象为空");
        }
        if ("PRIVATE".equals(type)) {
            Store.Patient p = target.matches("\\d{1,9}") ? srv.store.patient(Integer.parseInt(target)) : null;
            if (p == null || p.doctorId != me) {
                throw new Fail("患者不存在");
            }
        }
        return target;
    }
}
