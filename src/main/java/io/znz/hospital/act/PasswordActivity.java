/*
 * Lets a signed-in user set a new password by SMS code. On creation it fetches the user detail to
 * learn the phone number. Tapping the get-code button then opens a dialog with an image code
 * loaded from the server for that phone; entering it requests an SMS code and starts a 60-second
 * countdown on the button. Submitting checks the SMS code and both password fields, then sends the
 * code with an MD5 hash of the password; on success it stores the returned token and reruns the
 * HTTP header setup before closing. The countdown subscription is shared state that stopCountDown
 * ends, whether on completion, failure or destroy.
 */
package io.znz.hospital.act;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.eunut.FinalHttp;
import com.eunut.FinalKit;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.MD5Util;
import com.eunut.util.T;
import com.google.common.collect.Lists;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.Const;
import io.znz.hospital.bean.Info;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class PasswordActivity extends BaseActivity {


    @BindView(R.id.code)
    EditText mCode;
    @BindView(R.id.get_code)
    TextView mGetCode;
    @BindView(R.id.password)
    EditText mPassword;
    @BindView(R.id.repassword)
    EditText mRepassword;

    /**
     * Filled only by the user-detail request in onCreate; until it arrives the get-code handler
     * refuses to open the dialog.
     */
    String phone;

    /**
     * Holds the running countdown so it can be cancelled later; null until the first successful
     * SMS request.
     */
    Subscription subscription;

    /**
     * Countdown start in seconds. It also sets how many ticks are taken (countTime + 1), so
     * changing it changes both the first label and the length of the run.
     */
    int countTime = 60;
    /**
     * Last image code typed in the dialog, stored before the SMS request reads it back through
     * getVerifyCode.
     */
    private String verifyCode;

    /**
     * Cancels the countdown if one is still running and puts the button back to its idle label and
     * enabled state. It also works with no countdown at all, because the null check skips the
     * unsubscribe.
     */
    private void stopCountDown() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        mGetCode.setText("获取验证码");
        mGetCode.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the interval here means its ticks no longer update the button after the
        // activity is gone.
        stopCountDown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        ButterKnife.bind(this);
        // Loads the user detail only to read the phone number; the get-code button is enabled once
        // that number is known.
        FinalHttp.with(ApiService.class)
                .dict(Lists.newArrayList("userDetail"))
                .compose(FinalHttp.<ResultObject<Info>>progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<Info>>() {
                    @Override
                    public void onSuccess(ResultObject<Info> result) {
                        phone = result.getData().getUserDetail().getPhone();
                        mGetCode.setEnabled(true);
                    }
                });
    }

    @OnClick({R.id.submit, R.id.get_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // Checks run in the order code, password, match; the first failure shows a message
                // and returns without sending any request.
                String code = mCode.getText().toString().trim();
                if (StringUtils.isBlank(code)) {
                    T.showLong(getBaseContext(), "验证码不能为空!");
                    return;
                }

                String password = mPassword.getText().toString().trim();
                if (StringUtils.isBlank(password)) {
                    T.showLong(getBaseContext(), "密码不能为空!");
                    return;
                }

                // Only equality with the trimmed password is checked, so an empty confirmation
                // fails against any non-blank password.
                String repassword = mRepassword.getText().toString().trim();
                if (!password.equals(repassword)) {
                    T.showLong(getBaseContext(), "两次密码不一致!");
                    return;
                }
                // The password goes out as its MD5 hash rather than as typed, together with the
                // SMS code.
                FinalHttp.with(ApiService.class)
                        .password(code, MD5Util.getMD5(password))
                        .compose(FinalHttp.<ResultObject<String>>progress(true))
                        .subscribe(new FinalHttp.Callback<ResultObject<String>>() {
                            @Override
                            public void onSuccess(ResultObject<String> result) {
                                if (result.getCode() == ResultCode.SUCCESS) {
                                    // The returned data is stored as the token under "key_token",
                                    // and then the HTTP header setup is run again.
                                    FinalKit.putString("key_token", result.getData());
                                    App.setHttpHead();
                                    T.showLong(getBaseContext(), "修改成功!");
                                    finish();
                                } else {
                                    T.showLong(getBaseContext(), result.getMsg());
                                }
                            }
                        });
                break;
            case R.id.get_code:
                // The phone comes only from the onCreate request, so a tap before that request
                // returns, or after it fails, stops here.
                if (StringUtils.isBlank(phone)) {
                    T.showShort(getBaseContext(), "手机号码不能为空！");
                    return;
                }
                // The image-code URL carries the phone as a query parameter, and the same phone is
                // passed on for the SMS request.
                ShowNoteView(Const.SERVER + "rest/ds/app/verifyCode?phone=" + phone, phone);
                break;
        }
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }


    /**
     * Formats the current time to the second and is used here only as a Glide signature, so a load
     * made after the second changes gets a new cache key. Example: two loads within the same
     * second share a key and may reuse the cached image.
     */
    public static String getNowTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(date);
    }

    /**
     * Builds and shows a non-cancelable dialog. It holds the image code, a field to type it into,
     * a button that sends the typed code with the phone to request an SMS, and a cancel button.
     */
    private void ShowNoteView(final String imageUrl, final String phoneNumber) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(App.get().getCurrentActivity());
        LinearLayout linearLayout = (LinearLayout) App.get().getCurrentActivity().getLayoutInflater().inflate(R.layout.view_sms_dolg, null);

        final ImageView img_sms
                = (ImageView) linearLayout.findViewById(R.id.view_sms_dolg_image);
        final EditText edt_code
                = (EditText) linearLayout.findViewById(R.id.view_sms_dolg_et);
        // The time-based signature keeps Glide from serving a cached copy of an earlier image
        // code; if loading fails, a placeholder drawable is shown instead.
        Glide.with(this)
                .load(imageUrl)
                .signature(new StringSignature(getNowTime()))
                .error(R.drawable.artboard)
                .into(img_sms);
        builder.setView(linearLayout);

        //设置提示内容
        builder.setMessage("请输入图形验证码获取短信");
        // Tapping the image reloads it with a fresh signature and clears the typed code, since an
        // old entry belongs to the previous image.
        img_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glide.with(PasswordActivity.this)
                        .load(imageUrl)
                        .signature(new StringSignature(getNowTime()))
                        .error(R.drawable.artboard)
                        .into(img_sms);
                edt_code.setText("");
            }
        });
        builder.setPositiveButton("发送短信验证码", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A blank entry only shows a message, and the SMS request is sent only with a
                // non-blank trimmed code. Either way the dialog closes, because an AlertDialog
                // button dismisses it after its listener runs.
                if (edt_code != null && !"".equals(edt_code.getText().toString().trim())) {
                    setVerifyCode(edt_code.getText().toString().trim());
                    FinalHttp.with(ApiService.class)
                            .pwdCode(phoneNumber, getVerifyCode())
                            .compose(FinalHttp.<ResultObject>progress(true))
                            .subscribe(new FinalHttp.Callback<ResultObject>() {
                                @Override
                                public void onSuccess(ResultObject result) {
                                    if (result.getCode() == ResultCode.SUCCESS) {
                                        T.showLong(getBaseContext(), "验证码已发送到你的手机注意查收!");
                                        // Disabled here so the button cannot be tapped again until
                                        // stopCountDown re-enables it.
                                        mGetCode.setEnabled(false);

                                        //每秒倒数一次，结束后恢复获取按钮
                                        subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                                                .subscribeOn(AndroidSchedulers.mainThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .map(new Func1<Long, Integer>() {
                                                    @Override
                                                    public Integer call(Long aLong) {
                                                        // Interval ticks are 0, 1, 2, …; with countTime 60
                                                        // they map to 60, 59, …, 0. The take(61) that
                                                        // follows stops right after 0, so onCompleted
                                                        // restores the button.
                                                        return countTime - aLong.intValue();
                                                    }
                                                })
                                                .take(countTime + 1)
                                                .subscribe(new Subscriber<Integer>() {
                                                    @Override
                                                    public void onCompleted() {
                                                        stopCountDown();
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {

                                                    }

                                                    @Override
                                                    public void onNext(Integer integer) {
                                                        // Each value shows as the remaining seconds in the
                                                        // label, for example "(59S)" followed by the retry
                                                        // text.
                                                        mGetCode.setText("(" + integer + "S)重新获取");
                                                    }
                                                });
                                    } else {
                                        // When the server rejects the request, the button is reset
                                        // and the server message is shown.
                                        stopCountDown();
                                        T.showLong(getBaseContext(), result.getMsg());
                                    }
                                }
                            });

                } else {
                    T.showShort(getBaseContext(), "图片验证码为空");
                }
            }
        });
        //设置取消按钮的显示内容和监听
        builder.setNegativeButton("取消", null);
        // Back presses and outside taps do not close the dialog; only its two buttons do, and
        // cancel has no listener, so it just dismisses.
        builder.setCancelable(false);
        builder.show();
    }
}
