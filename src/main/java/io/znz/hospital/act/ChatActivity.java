/*
 * Hosts a RongIM conversation fragment for the target named in the launching URI and keeps the top
 * bar title in step with that user's name. The title starts as the URI's "title" parameter. It is
 * then replaced by the name from the fragment's user lookup, or from later UserInfoEvents for the
 * same target. The activity registers with EventBus in onCreate and unregisters in onDestroy. A
 * ChatEvent closes this screen and opens a private chat with the same target.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eunut.widget.TopBar;
import com.jiuruys.app.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.location.IUserInfoProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.znz.hospital.event.ChatEvent;
import io.znz.hospital.event.UserInfoEvent;
import io.znz.hospital.frag.ChatFrag;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatActivity extends BaseActivity  {
    private String mTargetId;
    private String title;
    ChatFrag cf;

    @BindView(R.id.top_bar)
    TopBar mTopBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();

        // Requires the intent to carry a data URI with targetId and title query parameters;
        // without a data URI this line throws.
        mTargetId = intent.getData().getQueryParameter("targetId");
        title = intent.getData().getQueryParameter("title");

        mTopBar.setTitle(title);
        cf = (ChatFrag) getSupportFragmentManager()
                .findFragmentById(R.id.conversation);

        // A null user from the lookup leaves the title taken from the URI.
        cf.getUserInfo(mTargetId, new IUserInfoProvider.UserInfoCallback() {
            @Override
            public void onGotUserInfo(UserInfo userInfo) {
                if (userInfo != null) {
                    mTopBar.setTitle(userInfo.getName());
                }
            }
        });

        // System conversations hide the input area, so the user cannot reply.
        if (cf.getConversationType() == Conversation.ConversationType.SYSTEM) {
            cf.hideInput();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(UserInfoEvent event) {
        UserInfo ui = event.getUserInfo();
        // Updates for any user other than the current target are ignored.
        if (ui != null && ui.getUserId().equals(mTargetId))
            mTopBar.setTitle(ui.getName());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(ChatEvent event) {
        finish();
        // This screen finishes first, so the new private chat replaces it rather than stacking on
        // top of it.
        RongIM.getInstance().startPrivateChat(ChatActivity.this, String.valueOf(mTargetId), "私聊");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the global conversation behaviour listener when this screen is destroyed.
        RongIM.setConversationBehaviorListener(null);
        EventBus.getDefault().unregister(this);
    }
}
