/*
 * Shows the settings screen: restores two notification switches from stored booleans, sends each
 * user toggle to a remote service, and saves the switch states again when the screen is destroyed.
 * The new-message switch sets or removes quiet hours in the Rong IM client, while the praise
 * switch sends 1 or 0 through ApiService; the callbacks then set the switch to the outcome, so a
 * failed request turns it back. Other rows open password, agreement, about and Bluetooth printer
 * screens, and a confirmed logout posts a LoginEvent on the default EventBus.
 */
package io.znz.hospital.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eunut.FinalHttp;
import com.eunut.FinalKit;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.http.event.LoginEvent;
import com.eunut.widget.SwitchButton;
import com.eunut.widget.TopBar;
import com.jiuruys.app.R;

import io.rong.imlib.RongIMClient;
import io.znz.hospital.ApiService;
import io.znz.hospital.App;

import org.greenrobot.eventbus.EventBus;

/**
 * 系统设置界面
 *
 */
public class SettingActivity extends BaseActivity implements SwitchButton.OnSwitchStateChangeListener {

    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.new_msg)
    SwitchButton mNewMsg;
    @BindView(R.id.headphones)
    SwitchButton mHeadphones;
    @BindView(R.id.receiver_praise_msg)
    SwitchButton mReceiver_praise_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Binding must come before any use of the switch fields below, which are null until
        // ButterKnife fills them.
        ButterKnife.bind(this);

        // Both keys default to true, so on first launch both switches start on; they share keys
        // with the writes in onDestroy.
        mNewMsg.setOn(FinalKit.fetchBoolean("key_msn", true));
        mHeadphones.setOn(true);
        mReceiver_praise_msg.setOn(FinalKit.fetchBoolean("key_zan",true));

        // Listeners are attached only after the stored states are applied, and the headphones
        // switch gets none, so toggling it reaches no code here.
        mNewMsg.setOnSwitchStateChangeListener(this);
        mReceiver_praise_msg.setOnSwitchStateChangeListener(this);
    }

    @Override
    public void onSwitchStateChange(View view, boolean isOn) {
        // The switch is already in its new position when this runs; each callback then sets the
        // final state from the request's outcome.
        switch (view.getId()) {
            case R.id.new_msg:
                // Turning messages off means setting quiet hours; on error the switch is put back
                // on.
                if (!isOn) {
                    RongIMClient.getInstance()
                            .setNotificationQuietHours("23:59:59", 1439, new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    mNewMsg.setOn(false);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    mNewMsg.setOn(true);
                                }
                            });
                } else {
                    // Turning messages on removes the quiet hours; on error the switch returns to
                    // off.
                    RongIMClient.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            mNewMsg.setOn(true);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            mNewMsg.setOn(false);
                        }
                    });

                }
                break;
            case R.id.receiver_praise_msg:
                ReceiverPraiseHttp(mReceiver_praise_msg,isOn);
                break;
        }
    }

    /**
     * 点赞提醒
     */
    private void ReceiverPraiseHttp(final SwitchButton view,final Boolean receiveNoticeTag) {
        // The boolean is sent as 1 for on and 0 for off.
        FinalHttp.with(ApiService.class)
                .ReceiverPraise(receiveNoticeTag ? 1 : 0)
                .compose(FinalHttp.<ResultObject<String>>progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<String>>() {
                    @Override
                    public void onSuccess(ResultObject<String> stringResultObject) {
                        // A reply that arrives but whose code is not SUCCESS is treated like a
                        // failure and reverts the switch; for example switching off with a failing
                        // reply sets it back on.
                        if (stringResultObject.getCode() == ResultCode.SUCCESS) {
                            view.setOn(receiveNoticeTag);
                        } else {
                            view.setOn(!receiveNoticeTag);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base callback handles the error first, then the switch is reverted.
                        super.onError(e);
                        view.setOn(!receiveNoticeTag);
                    }
                });
    }


    @OnClick({R.id.password, R.id.agreement, R.id.about,R.id.printer,R.id.submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.password://修改密码
                startActivity(new Intent(getBaseContext(), PasswordActivity.class));
                break;
            case R.id.agreement://用户协议
                startActivity(new Intent(getBaseContext(), AgreementActivity.class));
                break;
            case R.id.about://关于
                startActivity(new Intent(getBaseContext(), AboutActivity.class));
                break;
            case R.id.printer://打印机
                startActivity(new Intent(getBaseContext(), SearchBluetoothActivity.class));
                break;
            case R.id.submit://确认退出登录
                // The dialog uses the application's current activity as its context; the cancel
                // button has no listener and only closes the dialog.
                new AlertDialog.Builder(App.get().getCurrentActivity())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {//点击确定
                                // Logout itself happens in whatever subscribes to LoginEvent; this
                                // screen only posts it.
                                EventBus.getDefault().post(new LoginEvent());
                            }
                        }).setMessage("确认退出登录?")
                        .setNegativeButton("取消", null).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the switches' last state, which after a request is the confirmed or reverted
        // value, for the next onCreate to read.
        FinalKit.putBoolean("key_msn", mNewMsg.isOn());
        FinalKit.putBoolean("key_zan", mReceiver_praise_msg.isOn());
    }

}
