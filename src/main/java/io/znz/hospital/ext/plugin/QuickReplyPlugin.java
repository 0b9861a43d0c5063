/*
 * Works as a chat extension plugin in two steps. onClick records the current conversation's type
 * and target and opens QuickReplyActivity for a result. onActivityResult then takes the chosen
 * QuickReply from "key_result" and sends its content as a text message to that recorded
 * conversation. onClick must run before onActivityResult, because results arriving while no target
 * has been recorded are dropped.
 */
package io.znz.hospital.ext.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import io.znz.hospital.act.QuickReplyActivity;
import io.znz.hospital.bean.QuickReply;

/**
 * "快捷回复": lets the doctor pick a saved reply and sends its text into the conversation.
 */
public class QuickReplyPlugin implements IPluginModule {

    /**
     * Tells this plugin's result apart from others; WorkTimePlugin uses 0x52, so the two codes
     * must stay different.
     */
    private static final int REQUEST = 0x51;

    /** The conversation the plugin was opened from; the result is sent there. */
    private Conversation.ConversationType mType;
    private String mTargetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(android.R.drawable.ic_menu_edit);
    }

    @Override
    public String obtainTitle(Context context) {
        return "快捷回复";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        mType = extension.getConversationType();
        mTargetId = extension.getTargetId();
        currentFragment.startActivityForResult(new Intent(currentFragment.getActivity(), QuickReplyActivity.class), REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results for other requests, cancelled picks, results with no Intent, and any
        // result that arrives before onClick recorded a target.
        if (requestCode != REQUEST || resultCode != Activity.RESULT_OK || data == null || mTargetId == null) {
            return;
        }
        QuickReply reply = data.getParcelableExtra("key_result");
        if (reply != null && reply.getContent() != null && !reply.getContent().isEmpty()) {
            // Falls back to a private conversation when no type was recorded. The callback is
            // null, so whether the send succeeds goes unreported here.
            RongIMClient.getInstance().sendMessage(mType != null ? mType : Conversation.ConversationType.PRIVATE,
                    mTargetId, TextMessage.obtain(reply.getContent()), null, null, (RongIMClient.SendMessageCallback) null);
        }
    }
}
