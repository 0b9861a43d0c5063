/*
 * Shows one IM conversation as a list of message rows, with a text input and a plugin bar, and
 * replaces the whole list with the relay's history each time it fetches. Unlike the IM kit's own
 * conversation screen, which shows each sender's avatar and name and loads older history in pages
 * as the user pulls down, this stub draws rows with no avatar or name and never loads history in
 * pages.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.location.IUserInfoProvider;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IM kit's conversation screen, not the real library. The conversation comes from the host
 * activity's "rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=.." Uri. It lists the relay's messages
 * (registered item providers draw their content, text messages show their text, sent ones on the right), sends
 * typed text, and shows the extension R.id.rc_extension with a button per registered plugin (private
 * conversations only; system conversations get no extension). Messages are fetched on resume, after a send and,
 * while resumed, when the client receives a new message of this conversation.
 */
public class ConversationFragment extends Fragment implements IUserInfoProvider {
    private final List<Message> messages = new ArrayList<>();
    private List<IContainerItemProvider.MessageProvider<?>> providers = new ArrayList<>();
    private ListView list;
    private BaseAdapter adapter;
    private final RongIMClient.OnReceiveMessageListener receiver = (message, left) -> {
        if (message.getConversationType() == getConversationType() && message.getTargetId().equals(targetId())) {
            refresh();
        }
        return false;
    };

    public Conversation.ConversationType getConversationType() {
        return Conversation.ConversationType.fromName(uri().getLastPathSegment());
    }

    private String targetId() {
        return uri().getQueryParameter("targetId");
    }

    private Uri uri() {
        return getActivity().getIntent().getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversation, container, false);
        providers = RongIM.getMessageProviders();
        list = view.findViewById(R.id.rc_list);
        list.setAdapter(adapter = new MessageAdapter());
        list.setOnItemClickListener((parent, row, position, id) -> click(row, position, false));
        list.setOnItemLongClickListener((parent, row, position, id) -> click(row, position, true));

        RongExtension extension = view.findViewById(R.id.rc_extension);
        extension.setConversation(getConversationType(), targetId());
        EditText input = view.findViewById(R.id.rc_edit_text);
        view.findViewById(R.id.rc_send).setOnClickListener(v -> send(input));
        if (getConversationType() == Conversation.ConversationType.SYSTEM) {
            extension.setVisibility(View.GONE);
        } else if (getConversationType() == Conversation.ConversationType.PRIVATE) {
            ViewGroup bar = view.findViewById(R.id.rc_plugins);
            int size = dp(40);
            for (IPluginModule plugin : RongIM.getPlugins()) {
                TextView button = new TextView(getActivity());
                Drawable icon = plugin.obtainDrawable(getActivity());
                if (icon != null) {
                    icon.setBounds(0, 0, size, size);
                    button.setCompoundDrawables(null, icon, null, null);
                }
                button.setText(plugin.obtainTitle(getActivity()));
                button.setGravity(Gravity.CENTER);
                button.setPadding(dp(12), dp(8), dp(12), dp(8));
                button.setOnClickListener(v -> plugin.onClick(this, extension));
                bar.addView(button);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.addKitListener(receiver);
        refresh();
    }

    @Override
    public void onPause() {
        RongIMClient.removeKitListener(receiver);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IPluginModule plugin : RongIM.getPlugins()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
        if (adapter != null) {
            refresh(); // shows what a plugin sent (queued before this fetch on the one relay thread)
        }
    }

    /** User info from the kit's cache, the app's provider or the relay; null when none of them has it. */
    @Override
    public void getUserInfo(String userId, IUserInfoProvider.UserInfoCallback callback) {
        RongIM.getInstance().getUserInfo(userId, new RongIMClient.ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                callback.onGotUserInfo(userInfo);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onGotUserInfo(null);
            }
        });
    }

    private void refresh() {
        RongIMClient.getInstance().getHistoryMessages(getConversationType(), targetId(),
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> result) {
                        messages.clear();
                        messages.addAll(result);
                        adapter.notifyDataSetChanged();
                        if (!messages.isEmpty()) {
                            list.setSelection(messages.size() - 1);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        toast(errorCode);
                    }
                });
    }

    private void send(EditText input) {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        input.setText("");
        RongIMClient.getInstance().sendMessage(getConversationType(), targetId(), TextMessage.obtain(text), null, null,
                new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        messages.add(message);
                        adapter.notifyDataSetChanged();
                        refresh();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        input.setText(text);
                        toast(errorCode);
                    }
                });
    }

    private void toast(RongIMClient.ErrorCode errorCode) {
        if (isAdded()) {
            Toast.makeText(getActivity(), errorCode.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /** A tap or long press on a row: the behaviour listener may take a tap, else the row's provider gets it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean click(View row, int position, boolean longPress) {
        Message message = messages.get(position);
        RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
        if (!longPress && listener != null && listener.onMessageClick(getActivity(), row, message)) {
            return true;
        }
        IContainerItemProvider.MessageProvider provider = provider(message);
        if (provider == null) {
            return false;
        }
        View item = ((ViewGroup) row).getChildAt(0);
        if (longPress) {
            provider.onItemLongClick(item, position, message.getContent(), new UIMessage(message));
        } else {
            provider.onItemClick(item, position, message.getContent(), new UIMessage(message));
        }
        return true;
    }

    private IContainerItemProvider.MessageProvider<?> provider(Message message) {
        return message.getContent() == null ? null : RongIM.getMessageProvider(message.getContent().getClass());
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Rows: type 0 is a text bubble, type i + 1 the view of provider i. */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public int getViewTypeCount() {
            return providers.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return providers.indexOf(provider(messages.get(position))) + 1;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = messages.get(position);
            int type = getItemViewType(position);
            Context context = parent.getContext();
            FrameLayout row = (FrameLayout) convertView;
            if (row == null) {
                row = new FrameLayout(context);
                row.setPadding(dp(10), dp(6), dp(10), dp(6));
                View item;
                if (type == 0) {
                    TextView text = new TextView(context);
                    text.setPadding(dp(10), dp(8), dp(10), dp(8));
                    text.setTextColor(Color.BLACK);
                    item = text;
                } else {
                    item = providers.get(type - 1).newView(context, row);
                }
                row.addView(item, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            View item = row.getChildAt(0);
            boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) item.getLayoutParams();
            lp.gravity = sent ? Gravity.END : Gravity.START;
            item.setLayoutParams(lp);
            if (type == 0) {
                TextView text = (TextView) item;
                text.setBackgroundColor(sent ? 0xFFCFE6FB : Color.WHITE);
                text.setText(message.getContent() instanceof TextMessage
                        ? ((TextMessage) message.getContent()).getContent() : "[" + message.getObjectName() + "]");
            } else {
                ((IContainerItemProvider.MessageProvider) providers.get(type - 1))
                        .bindView(item, position, message.getContent(), new UIMessage(message));
            }
            return row;
        }
    }
}
