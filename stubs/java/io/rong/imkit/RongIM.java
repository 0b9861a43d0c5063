package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the IM kit's entry point, not the real library. It keeps what the kit's screens need (message
 * item providers, extension plugins, user info) and hands the relay work to {@link RongIMClient}. A conversation
 * opens as the VIEW intent "rong://&lt;package&gt;/conversation/&lt;type name&gt;?targetId=..&amp;title=..".
 */
public class RongIM {
    private static final RongIM INSTANCE = new RongIM();
    /** Content class -> item provider (from the provider's ProviderTag). */
    private static final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider<?>> PROVIDERS =
            new LinkedHashMap<>();
    /** Plugin class -> plugin, in registration order. */
    private static final Map<Class<?>, IPluginModule> PLUGINS = new LinkedHashMap<>();
    private static final Map<String, UserInfo> USERS = new ConcurrentHashMap<>();
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheProvided;
    private static ConversationBehaviorListener behaviorListener;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String serverUrl) {
        RongIMClient.init(context, serverUrl);
        USERS.clear();
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        PROVIDERS.put(provider.getClass().getAnnotation(io.rong.imkit.model.ProviderTag.class).messageContent(),
                provider);
    }

    /** Adds a plugin to the extension of every private conversation (one plugin per class). */
    public static void registerPlugin(IPluginModule plugin) {
        PLUGINS.put(plugin.getClass(), plugin);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheProvided = isCacheUserInfo;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    /** The listener set by setConversationBehaviorListener, or null. */
    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return behaviorListener;
    }

    /** The provider registered for this content class, or null. */
    public static IContainerItemProvider.MessageProvider<?> getMessageProvider(Class<? extends MessageContent> type) {
        return PROVIDERS.get(type);
    }

    /** All registered providers, in registration order. */
    public static List<IContainerItemProvider.MessageProvider<?>> getMessageProviders() {
        return new ArrayList<>(PROVIDERS.values());
    }

    /** All registered plugins, in registration order. */
    public static List<IPluginModule> getPlugins() {
        return new ArrayList<>(PLUGINS.values());
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        refreshUserInfoCache(userInfo);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null && userInfo.getUserId() != null) {
            USERS.put(userInfo.getUserId(), userInfo);
        }
    }

    /**
     * User info from the cache; on a miss from the user-info provider, and when that has none, from the relay
     * (GET im/user). The callback runs on the main looper (at once for a cache or provider hit).
     */
    public void getUserInfo(String userId, RongIMClient.ResultCallback<UserInfo> callback) {
        UserInfo info = USERS.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheProvided) {
                refreshUserInfoCache(info);
            }
        }
        if (info != null) {
            callback.onSuccess(info);
            return;
        }
        RongIMClient.getInstance().getUserInfo(userId, new RongIMClient.ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                refreshUserInfoCache(userInfo);
                callback.onSuccess(userInfo);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
        RongIMClient.getInstance().getConversationList(callback);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
            RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    /** The visitor info is not used: the relay knows the doctor by the IM token. */
    public void startCustomerServiceChat(Context context, String customerServiceId, String title,
            CSCustomServiceInfo info) {
        startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE, customerServiceId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri.Builder b = Uri.parse("rong://" + context.getPackageName() + "/conversation/" + type.getName())
                .buildUpon().appendQueryParameter("targetId", targetId);
        Uri uri = (title == null ? b : b.appendQueryParameter("title", title)).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void logout() {
        RongIMClient.getInstance().logout();
        USERS.clear();
    }

    public interface UserInfoProvider {
        /** Returns the user's info, or null when it is not at hand (the kit then asks the relay). */
        UserInfo getUserInfo(String userId);
    }

    public interface ConversationBehaviorListener {
        /** Called on a tap on a message; returning true skips the item provider's own handling. */
        boolean onMessageClick(Context context, android.view.View view, Message message);
    }
}
