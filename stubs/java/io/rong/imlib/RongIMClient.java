package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the IM library's client, not the real library. It talks to the stand-in server's IM relay
 * (server + "im/...", header "im-token") with OkHttp on one background thread and delivers every callback on
 * the main looper. While connected it asks the relay for the conversations every second; these and the messages it
 * fetches are compared with what it has seen, and each newly seen incoming message goes to the
 * {@link OnReceiveMessageListener} and then to the kit's own listeners (an open conversation screen).
 */
public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "im-relay");
        t.setDaemon(true);
        return t;
    });
    /** Object name -> content class. */
    private static final Map<String, Class<? extends MessageContent>> TYPES = new ConcurrentHashMap<>();
    private static volatile OnReceiveMessageListener receiveListener;
    private static final Set<OnReceiveMessageListener> KIT_LISTENERS = new CopyOnWriteArraySet<>();

    static {
        registerMessageType(TextMessage.class);
        EXECUTOR.scheduleWithFixedDelay(INSTANCE::poll, 1, 1, TimeUnit.SECONDS);
    }

    private final OkHttpClient http = new OkHttpClient();
    /** Highest message id seen per conversation ("TYPE/targetId"); used on the background thread only. */
    private final Map<String, Long> seen = new HashMap<>();
    private Context context;
    private volatile String serverUrl;
    private volatile String token;
    private volatile String currentUserId;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Sets the server whose "im/" relay is used and forgets any previous connection. */
    public static void init(Context context, String serverUrl) {
        INSTANCE.context = context.getApplicationContext();
        INSTANCE.serverUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        INSTANCE.logout();
    }

    /**
     * Connects with the IM token of the login: GET im/connect, then fetches the conversations once. An unknown
     * token ends in {@link ConnectCallback#onTokenIncorrect()}.
     */
    public static void connect(String token, ConnectCallback callback) {
        INSTANCE.run(callback, () -> {
            JsonObject user;
            try {
                user = INSTANCE.call(token, INSTANCE.url("im/connect"), null).getAsJsonObject();
            } catch (RelayException e) {
                throw new RelayException(e.code == ErrorCode.SERVER_ERROR ? ErrorCode.TOKEN_INCORRECT : e.code);
            }
            INSTANCE.token = token;
            INSTANCE.currentUserId = string(user, "userId");
            INSTANCE.poll(); // when it fails the connection stands; the next poll asks again
            return INSTANCE.currentUserId;
        });
    }

    /** Registers a content class by its {@link MessageTag}; messages of unregistered object names have no content. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        TYPES.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /** For the kit's screens: told of each new incoming message after the app's listener. */
    public static void addKitListener(OnReceiveMessageListener listener) {
        KIT_LISTENERS.add(listener);
    }

    public static void removeKitListener(OnReceiveMessageListener listener) {
        KIT_LISTENERS.remove(listener);
    }

    /**
     * Test hook: waits until the background thread has run every relay call queued so far (their callbacks are
     * then posted to the main looper, which the test idles). Returns false on timeout.
     */
    public static boolean awaitIdle(long timeoutMillis) {
        try {
            EXECUTOR.submit(() -> { }).get(timeoutMillis, TimeUnit.MILLISECONDS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void logout() {
        token = null;
        currentUserId = null;
        EXECUTOR.execute(seen::clear);
    }

    /** GET im/conversations. */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        run(callback, this::fetchConversations);
    }

    /** GET im/messages, oldest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId,
            ResultCallback<List<Message>> callback) {
        run(callback, () -> {
            HttpUrl url = url("im/messages").newBuilder().addQueryParameter("type", type.name())
                    .addQueryParameter("targetId", targetId).build();
            List<Message> list = new ArrayList<>();
            List<Message> fresh = new ArrayList<>();
            for (JsonElement e : call(token, url, null).getAsJsonArray()) {
                Message m = toMessage(e.getAsJsonObject());
                note(m, true, fresh);
                list.add(m);
            }
            report(fresh);
            return list;
        });
    }

    /** POST im/read. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
            ResultCallback<Boolean> callback) {
        run(callback, () -> {
            call(token, url("im/read"), new FormBody.Builder().add("type", type.name()).add("targetId", targetId).build());
            return true;
        });
    }

    /** POST im/send; pushContent and pushData are not used by the relay. The callback may be null. */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
            String pushContent, String pushData, ResultCallback<Message> callback) {
        String objectName = content.getClass().getAnnotation(MessageTag.class).value();
        String json = new String(content.encode(), StandardCharsets.UTF_8);
        run(callback, () -> toMessage(call(token, url("im/send"), new FormBody.Builder().add("type", type.name())
                .add("targetId", targetId).add("objectName", objectName).add("content", json).build())
                .getAsJsonObject()));
    }

    /** GET im/user. */
    public void getUserInfo(String userId, ResultCallback<UserInfo> callback) {
        run(callback, () -> {
            JsonObject o = call(token, url("im/user").newBuilder().addQueryParameter("id", userId).build(), null)
                    .getAsJsonObject();
            String portrait = string(o, "portrait");
            return new UserInfo(string(o, "userId"), string(o, "name"), portrait == null ? null : Uri.parse(portrait));
        });
    }

    /**
     * Quiet hours are kept in the SharedPreferences "rong_im" ("quiet_start", "quiet_span"); the stand-in shows
     * no notifications of its own.
     */
    public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
        context.getSharedPreferences("rong_im", Context.MODE_PRIVATE).edit()
                .putString("quiet_start", startTime).putInt("quiet_span", spanMinutes).apply();
        post(callback::onSuccess);
    }

    public void removeNotificationQuietHours(OperationCallback callback) {
        context.getSharedPreferences("rong_im", Context.MODE_PRIVATE).edit()
                .remove("quiet_start").remove("quiet_span").apply();
        post(callback::onSuccess);
    }

    /** While connected (a token is set): fetches the conversations, which reports new messages; errors are dropped. */
    private void poll() {
        if (token != null) {
            try {
                fetchConversations();
            } catch (Exception ignored) {
                // asked again at the next poll
            }
        }
    }

    private List<Conversation> fetchConversations() throws IOException, RelayException {
        List<Conversation> list = new ArrayList<>();
        List<Message> fresh = new ArrayList<>();
        for (JsonElement e : call(token, url("im/conversations"), null).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            JsonElement l = o.get("latest");
            Message latest = l == null || l.isJsonNull() ? null : toMessage(l.getAsJsonObject());
            int unread = (int) number(o, "unread");
            if (latest != null) {
                note(latest, unread > 0, fresh);
            }
            list.add(new Conversation(Conversation.ConversationType.fromName(string(o, "type")), string(o, "targetId"),
                    string(o, "title"), string(o, "portrait"), unread, number(o, "sentTime"),
                    latest == null ? null : latest.getContent()));
        }
        report(fresh);
        return list;
    }

    /** Marks a message seen; an incoming one not seen before is added to fresh when it counts as new. */
    private void note(Message m, boolean isNew, List<Message> fresh) {
        String key = m.getConversationType().name() + "/" + m.getTargetId();
        Long mark = seen.get(key);
        if (mark == null || m.getMessageId() > mark) {
            seen.put(key, m.getMessageId());
            if (isNew && m.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                fresh.add(m);
            }
        }
    }

    private void report(List<Message> fresh) {
        OnReceiveMessageListener listener = receiveListener;
        if (!fresh.isEmpty()) {
            post(() -> {
                for (int i = 0; i < fresh.size(); i++) {
                    if (listener != null) {
                        listener.onReceived(fresh.get(i), fresh.size() - 1 - i);
                    }
                    for (OnReceiveMessageListener kit : KIT_LISTENERS) {
                        kit.onReceived(fresh.get(i), fresh.size() - 1 - i);
                    }
                }
            });
        }
    }

    private Message toMessage(JsonObject o) {
        String objectName = string(o, "objectName");
        JsonElement c = o.get("content");
        String json = c == null || c.isJsonNull() ? null : c.isJsonPrimitive() ? c.getAsString() : c.toString();
        MessageContent content = null;
        Class<? extends MessageContent> type = objectName == null ? null : TYPES.get(objectName);
        if (type != null && json != null) {
            try {
                content = type.getConstructor(byte[].class).newInstance((Object) json.getBytes(StandardCharsets.UTF_8));
            } catch (ReflectiveOperationException | RuntimeException e) {
                content = null;
            }
        }
        String sender = string(o, "senderId");
        return new Message(number(o, "id"), Conversation.ConversationType.fromName(string(o, "type")),
                string(o, "targetId"), sender, objectName, content, number(o, "sentTime"),
                sender != null && sender.equals(currentUserId)
                        ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
    }

    private HttpUrl url(String path) {
        return HttpUrl.get(serverUrl + path);
    }

    /** One relay call: GET when form is null, else POST; returns "data" of a SUCCESS answer. */
    private JsonElement call(String imToken, HttpUrl url, FormBody form) throws IOException, RelayException {
        if (imToken == null) {
            throw new RelayException(ErrorCode.NOT_CONNECTED);
        }
        Request.Builder b = new Request.Builder().url(url).header("im-token", imToken);
        if (form != null) {
            b.post(form);
        }
        try (Response response = http.newCall(b.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new RelayException(ErrorCode.SERVER_ERROR);
            }
            JsonObject answer = new JsonParser().parse(response.body().string()).getAsJsonObject();
            if (number(answer, "code") != 200) {
                throw new RelayException(ErrorCode.SERVER_ERROR);
            }
            JsonElement data = answer.get("data");
            return data == null ? new JsonArray() : data;
        }
    }

    private interface Work<T> {
        T call() throws IOException, RelayException;
    }

    /** Runs work on the background thread and hands its result or error to the callback on the main looper. */
    private <T> void run(ResultCallback<T> callback, Work<T> work) {
        EXECUTOR.execute(() -> {
            T result = null;
            ErrorCode error = null;
            try {
                result = work.call();
            } catch (RelayException e) {
                error = e.code;
            } catch (IOException | RuntimeException e) {
                error = ErrorCode.NETWORK_ERROR;
            }
            if (callback == null) {
                return;
            }
            T r = result;
            ErrorCode err = error;
            post(() -> {
                if (err == null) {
                    callback.onSuccess(r);
                } else if (err == ErrorCode.TOKEN_INCORRECT && callback instanceof ConnectCallback) {
                    ((ConnectCallback) callback).onTokenIncorrect();
                } else {
                    callback.onError(err);
                }
            });
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long number(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static class RelayException extends Exception {
        final ErrorCode code;

        RelayException(ErrorCode code) {
            super(code.getMessage());
            this.code = code;
        }
    }

    public enum ErrorCode {
        NOT_CONNECTED("未连接聊天服务"),
        TOKEN_INCORRECT("聊天令牌无效"),
        NETWORK_ERROR("网络错误"),
        SERVER_ERROR("聊天服务出错");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    /** Result of a connect: onSuccess gets the user id; an unknown token calls onTokenIncorrect instead of onError. */
    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    /** Result of a send: the message as stored by the relay. */
    public abstract static class SendMessageCallback extends ResultCallback<Message> {
    }

    public interface OnReceiveMessageListener {
        /** Called once per newly seen incoming message; left counts the messages still to come in this batch. */
        boolean onReceived(Message message, int left);
    }
}
