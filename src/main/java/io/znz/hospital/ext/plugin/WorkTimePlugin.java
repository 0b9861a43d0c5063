/*
 * Works as a chat extension plugin. onClick records the conversation and opens WorkTimeActivity
 * for a result; onActivityResult reads the saved summary string from "key_result" and sends it as
 * a text message to that conversation. A target must have been recorded by onClick, otherwise the
 * result is dropped.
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
import io.znz.hospital.act.WorkTimeActivity;

/**
 * "出诊时间": lets the doctor edit the weekly visiting times and sends the saved summary into the
 * conversation.
 */
public class WorkTimePlugin implements IPluginModule {

    /**
     * Must differ from the 0x51 used by QuickReplyPlugin, so each plugin recognises only its own
     * result.
     */
    private static final int REQUEST = 0x52;

    /** The conversation the plugin was opened from; the result is sent there. */
    private Conversation.ConversationType mType;
    private String mTargetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(android.R.drawable.ic_menu_my_calendar);
    }

    @Override
    public String obtainTitle(Context context) {
        return "出诊时间";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        mType = extension.getConversationType();
        mTargetId = extension.getTargetId();
        currentFragment.startActivityForResult(new Intent(currentFragment.getActivity(), WorkTimeActivity.class), REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Skips other request codes, cancelled edits, a missing Intent, and the case where onClick
        // never recorded a target.
        if (requestCode != REQUEST || resultCode != Activity.RESULT_OK || data == null || mTargetId == null) {
            return;
        }
        String summary = data.getStringExtra("key_result");
        // A null or empty summary sends nothing, so leaving the schedule unchanged posts no blank
        // message.
        if (summary != null && !summary.isEmpty()) {
            // Uses a private conversation when no type was recorded. The callback is null, so a
            // failed send is not reported here.
            RongIMClient.getInstance().sendMessage(mType != null ? mType : Conversation.ConversationType.PRIVATE,
                    mTargetId, TextMessage.obtain(summary), null, null, (RongIMClient.SendMessageCallback) null);
        }
    }
}
