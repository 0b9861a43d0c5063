/*
 * Registers a new account by phone number in two stages. First an image captcha dialog sends the
 * SMS code; then the form submit sends the phone, SMS code, hashed password and the captcha text.
 * The captcha text confirmed in the dialog is kept in verifyCode and reused by the register call,
 * which sends whatever was last stored, or null if the dialog was never confirmed. A successful
 * SMS request starts a per-second countdown on the get-code button, held in subscription, which
 * stopCountDown ends and resets. A successful registration stores the user and tokens, then opens
 * MainActivity.
 */
package io.znz.hospital.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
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
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.Const;
import io.znz.hospital.bean.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class RegisterActivity extends BaseActivity {

    @BindView(R.id.phone)
    EditText mPhone;
    @BindView(R.id.code)
    EditText mCode;
    @BindView(R.id.get_code)
    TextView mGetCode;
    @BindView(R.id.msg)
    TextView mMsg;
    @BindView(R.id.password)
    EditText mPassword;
    @BindView(R.id.repassword)
    EditText mRepassword;

    /**
     * Countdown timer from the last successful SMS request; null until then.
     */
    Subscription subscription;
    /**
     * Image captcha text confirmed in the dialog; sent with both getCode and register.
     */
    private String verifyCode;

    /**
     * Countdown length in seconds; the button shows 60 down to 0, which is 61 ticks.
     */
    int countTime = 60;
    @BindView(R.id.activity_ele_psw_image)
    ImageView activity_ele_psw_image;

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /**
     * Works whether or not a timer is running: it unsubscribes only a live subscription, then
     * always restores the button text and re-enables it.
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
        // Stops the timer so its ticks no longer update this screen's button after it is
        // destroyed.
        stopCountDown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.get_code, R.id.submit, R.id.detail, R.id.activity_ele_psw_image})
    public void onViewClicked(View view) {

        // All four fields are read on every click, whichever view was tapped.
        final String phone = mPhone.getText().toString().trim();
        final String code = mCode.getText().toString().trim();
        final String password = mPassword.getText().toString().trim();
        String repassword = mRepassword.getText().toString().trim();
        switch (view.getId()) {
            case R.id.get_code:
                if (StringUtils.isBlank(phone)) {
                    T.showLong(getBaseContext(), "手机号不能为空!");
                    break;
                }
                // The captcha image address carries the phone number as a query parameter.
                ShowNoteView(Const.SERVER + "rest/ds/app/verifyCode?phone=" + phone, phone);
                break;
            case R.id.submit:

                // Checks run in order and stop at the first failure: phone, SMS code, password,
                // then matching confirmation.
                if (StringUtils.isBlank(phone)) {
                    T.showLong(getBaseContext(), "手机号不能为空!");
                    break;
                }
                if (StringUtils.isBlank(code)) {
                    T.showLong(getBaseContext(), "验证码不能为空!");
                    break;
                }
                if (StringUtils.isBlank(password)) {
                    T.showLong(getBaseContext(), "密码不能为空!");
                    break;
                }
                // Both values are trimmed, so " abc" and "abc " count as matching.
                if (!repassword.equals(password)) {
                    T.showLong(getBaseContext(), "确认密码不正确！");
                    break;
                }

                // The password is sent only as its MD5 hash; the last argument is the captcha text
                // stored by the dialog.
                FinalHttp.with(ApiService.class).register(phone, code, MD5Util.getMD5(password), getVerifyCode()).compose(FinalHttp.<ResultObject<User>>progress(true)).subscribe(new FinalHttp.Callback<ResultObject<User>>() {
                    @Override
                    public void onSuccess(ResultObject<User> resultObject) {
                        if (resultObject.getCode() == ResultCode.SUCCESS) {
                            User user = resultObject.getData();
                            // The user, phone, hashed password and three tokens are all saved
                            // before App.setHttpHead() is called, and the im token connection is
                            // started before MainActivity opens.
                            App.get().setUser(user);
                            FinalKit.putString("key_user", phone);
                            FinalKit.putString("key_password", MD5Util.getMD5(password));
                            FinalKit.putString("key_token", user.getxAccessToken());
                            FinalKit.putString("key_im_token", user.getRongCloudToken());
                            FinalKit.putString("key_access_tokey", user.getAccessToken());
                            App.setHttpHead();

                            Intent intent = new Intent(getBaseContext(), MainActivity.class);
                            intent.putExtra("profile", true);
                            App.get().connect(user.getRongCloudToken());
                            startActivity(intent);
                            finish();
                        } else {
                            T.showLong(getBaseContext(), resultObject.getMsg());
                        }
                    }
                });
                break;
            case R.id.detail:
                startActivity(new Intent(getBaseContext(), AgreementActivity.class));
                break;
            case R.id.activity_ele_psw_image:
                // The selected state records whether passwords are shown; each tap flips it and
                // switches both fields together.
                if (!activity_ele_psw_image.isSelected()) {
                    activity_ele_psw_image.setSelected(true);
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mRepassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    activity_ele_psw_image.setSelected(false);
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mRepassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
        }
    }

    /**
     * Second precision means two loads within the same second get the same signature and may reuse
     * the cached image.
     */
    public static String getNowTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return format.format(curDate);
    }


    /**
     * 弹出图形验证码对话框，输入后发送短信验证码
     *
     * @param imageUrl 图形验证码地址
     * @param phone    手机号
     */
    private void ShowNoteView(String imageUrl, final String phone) {
        // The dialog is built on the activity returned by App.get().getCurrentActivity(), which
        // need not be this one.
        AlertDialog.Builder builder = new AlertDialog.Builder(App.get().getCurrentActivity());
        LinearLayout linearLayout = (LinearLayout) App.get().getCurrentActivity().getLayoutInflater().inflate(R.layout.view_sms_dolg, null);

        final ImageView img_sms = (ImageView) linearLayout.findViewById(R.id.view_sms_dolg_image);
        final EditText edt_code = (EditText) linearLayout.findViewById(R.id.view_sms_dolg_et);
        // 用当前时间作签名，避免 Glide 使用缓存的验证码图片
        Glide.with(this)
                .load(imageUrl)
                .signature(new StringSignature(getNowTime()))
                .error(R.drawable.artboard)
                .into(img_sms);
        builder.setView(linearLayout);

        builder.setMessage("请输入图形验证码获取短信");
        // Tapping the image loads a new captcha and clears the old answer, which would no longer
        // match it.
        img_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glide.with(RegisterActivity.this)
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
                // Empty or all-space input is rejected before any request; only the trimmed text
                // is stored.
                if (edt_code != null && !"".equals(edt_code.getText().toString().trim())) {
                    setVerifyCode(edt_code.getText().toString().trim());
                    FinalHttp.with(ApiService.class).getCode(phone, getVerifyCode()).compose(FinalHttp.<ResultObject>progress(true)).subscribe(new FinalHttp.Callback<ResultObject>() {
                        @Override
                        public void onSuccess(ResultObject resultObject) {
                            if (resultObject.getCode() == ResultCode.SUCCESS) {
                                T.showLong(getBaseContext(), "验证码已发送到你的手机注意查收!");
                                // Masks the middle digits, e.g. "13812345678" becomes
                                // "138****5678"; this needs a phone at least 7 characters long.
                                mMsg.setText("已发送" + phone.substring(0, 3) + "****" + phone.substring(7));
                                // The button stays disabled until stopCountDown runs when the
                                // countdown completes.
                                mGetCode.setEnabled(false);
                                // interval(0, 1s) emits 0, 1, 2, ... at once; map turns these into
                                // 60, 59, ... and take(61) stops after 0. The text therefore runs
                                // from (60S) to (0S) before onCompleted resets the button. Both
                                // scheduling calls use the main thread, so onNext can touch the
                                // view.
                                subscription = Observable.interval(0, 1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Long, Integer>() {
                                    @Override
                                    public Integer call(Long aLong) {
                                        return countTime - aLong.intValue();
                                    }
                                }).take(countTime + 1).subscribe(new Subscriber<Integer>() {
                                    @Override
                                    public void onCompleted() {
                                        stopCountDown();
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(Integer integer) {
                                        mGetCode.setText("(" + integer + "S)重新获取");
                                    }
                                });
                            } else {
                                // A failed request resets the button through stopCountDown and
                                // shows the server's message.
                                stopCountDown();
                                T.showLong(getBaseContext(), resultObject.getMsg());
                            }
                        }
                    });
                } else {
                    T.showShort(getBaseContext(), "图片验证码为空");
                }
            }
        });

        // A null listener makes Cancel just close the dialog; setCancelable(false) blocks back
        // presses and outside taps, so one of the two buttons must be used.
        builder.setNegativeButton("取消", null);

        builder.setCancelable(false);
        builder.show();
    }
}
