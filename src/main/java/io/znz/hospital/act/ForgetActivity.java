/*
 * Resets a forgotten password by phone number, then logs the user straight in. Tapping the
 * get-code view opens a dialog that shows an image code drawn by the server. Once the user types
 * that code, pwdCode asks the server to text an SMS code to the phone, and on success a 60-second
 * countdown locks the get-code view. Tapping submit checks the four inputs, then calls forget with
 * the SMS code and the MD5 of the new password; on success it chains into login with the same
 * credentials. A successful login stores the user and tokens, starts MainActivity and closes this
 * screen.
 */
package io.znz.hospital.act;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.eunut.widget.TopBar;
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

public class ForgetActivity extends BaseActivity {
    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.phone)
    EditText mPhone;
    @BindView(R.id.code)
    EditText mCode;

    @BindView(R.id.get_code)
    TextView mGetCode;
    @BindView(R.id.password)
    EditText mPassword;
    @BindView(R.id.repassword)
    EditText mRepassword;
    @BindView(R.id.submit)
    TextView mSubmit;
    /**
     * Holds the running countdown so stopCountDown can cancel it; stays null until the first SMS
     * code is sent.
     */
    Subscription subscription;
    /**
     * Countdown length in seconds; the countdown emits countTime + 1 values, from 60 down to 0.
     */
    int countTime = 60;

    /**
     * Called both when the countdown completes and from onDestroy. When called on completion, the
     * subscription is already unsubscribed, so only the label and clickability of the get-code
     * view are restored.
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
        // Stops the per-second timer so it no longer updates mGetCode after the activity is gone.
        stopCountDown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        ButterKnife.bind(this);
    }
    /**
     * The image code the user typed in the dialog; it is set just before pwdCode reads it back
     * through getVerifyCode.
     */
    private   String verifyCode;

    @OnClick({R.id.submit, R.id.get_code})
    public void onViewClicked(View view) {
        // All three inputs are read and trimmed before the switch, so both buttons see the same
        // values; the repeated password is read only in the submit branch.
        final String phone = mPhone.getText().toString().trim();
        final String code = mCode.getText().toString().trim();
        final String password = mPassword.getText().toString().trim();

        switch (view.getId()) {
            case R.id.get_code:
                if (StringUtils.isBlank(phone)) {
                    T.showLong(getBaseContext(), "手机号不能为空!");
                    break;
                }
               //弹出图形验证
                ShowNoteView(Const.SERVER + "rest/ds/app/verifyCode?phone="+phone,phone);
                break;
            case R.id.submit:
                if (StringUtils.isBlank(phone)) {
                    T.showLong(getBaseContext(), "手机号不能为空!");
                    break;
                }
                // Checks run in the order phone, code, password, then match; only the first
                // failing check produces a message, and nothing is sent.
                if (StringUtils.isBlank(code)) {
                    T.showLong(getBaseContext(), "验证码不能为空!");
                    break;
                }
                if (StringUtils.isBlank(password)) {
                    T.showLong(getBaseContext(), "密码不能为空!");
                    break;
                }
                // Both entries are compared after trimming, so leading or trailing spaces never
                // count as a difference; the trimmed value is the one that gets hashed.
                if (!password.equals(mRepassword.getText().toString().trim())) {
                    T.showLong(getBaseContext(), "两次密码不一致!");
                    break;
                }
                // Only the MD5 hash of the password is sent, and forget and login receive the same
                // hash, so the new password is used for the login at once.
                FinalHttp.with(ApiService.class).forget(phone, code, MD5Util.getMD5(password)).flatMap(
                        new Func1<ResultObject<String>, Observable<ResultObject<User>>>() {
                            @Override
                            public Observable<ResultObject<User>> call(ResultObject<String> response) {
                                Observable<ResultObject<User>> observable = null;
                                // When the reset fails, a FAIL result carrying the server's
                                // message takes the place of the login call, so the single
                                // callback below handles both steps alike. For example, a wrong
                                // SMS code fails the reset, login never runs, and the reset's
                                // message is shown.
                                if (response.getCode() == ResultCode.SUCCESS) {
                                    observable = FinalHttp.with(ApiService.class).login(phone, MD5Util.getMD5(password));
                                } else {
                                    ResultObject<User> ro = new ResultObject<>();
                                    ro.setCode(ResultCode.FAIL);
                                    ro.setMsg(response.getMsg());
                                    observable = Observable.just(ro);
                                }
                                return observable;
                            }
                        }
                ).compose(FinalHttp.<ResultObject<User>>progress(true)).subscribe(new FinalHttp.Callback<ResultObject<User>>() {
                    @Override
                    public void onSuccess(ResultObject<User> result) {
                        if (result.getCode() == ResultCode.SUCCESS) {
                            User user = result.getData();
                            // Saves the logged-in user and, under fixed keys, the phone, the
                            // password hash and three tokens from the login result. It then calls
                            // App.setHttpHead, starts MainActivity, connects with the RongCloud
                            // token and finishes this screen.
                            App.get().setUser(user);
                            FinalKit.putString("key_user", phone);
                            FinalKit.putString("key_password", MD5Util.getMD5(password));
                            FinalKit.putString("key_token", user.getxAccessToken());
                            FinalKit.putString("key_im_token", user.getRongCloudToken());
                            FinalKit.putString("key_access_tokey", user.getAccessToken());

                            App.setHttpHead();
                            ForgetActivity.this.startActivity(new Intent(getBaseContext(), MainActivity.class));
                            App.get().connect(user.getRongCloudToken());
                            ForgetActivity.this.finish();
                        } else {
                            T.showLong(ForgetActivity.this.getBaseContext(), result.getMsg());
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    public   String getVerifyCode() {
        return verifyCode;
    }

    public   void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /**
     * Returns the local time to the second. Glide uses it as the image signature, so each load of
     * the image code gets a new cache key and is fetched again; two loads within the same second
     * share a key.
     */
    public static   String getNowTime(){
        //获取日期和时间
        SimpleDateFormat    sdf   =   new   SimpleDateFormat( "yyyy年MM月dd日 HH:mm:ss" );
        Date date   =   new   Date(System.currentTimeMillis());
        return sdf.format(date);
    }
    /**
     * Builds the dialog on App's current activity rather than on this one. setCancelable(false)
     * means back presses and outside taps do not close it, only its two buttons.
     */
    private void ShowNoteView(final String imageUrl,final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(App.get().getCurrentActivity());
        LinearLayout view_sms= (LinearLayout)App.get().getCurrentActivity().getLayoutInflater().inflate(R.layout.view_sms_dolg, null);
        final ImageView img_sms= (ImageView) view_sms.findViewById(R.id.view_sms_dolg_image);
        final EditText edt_code= (EditText) view_sms.findViewById(R.id.view_sms_dolg_et);

        // Loads the image code; if loading fails, the artboard drawable is shown instead.
        Glide.with(this).load(imageUrl)
                .signature(new StringSignature(getNowTime()))
                .error(R.drawable.artboard)
                .into(img_sms);
        builder.setView(view_sms);
        builder.setMessage("请输入图形验证码获取短信");
        // Tapping the image fetches a fresh one with a new time signature and clears the typed
        // entry, which belonged to the old image.
        img_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glide.with(ForgetActivity.this).load(imageUrl)
                        .signature(new StringSignature(getNowTime()))
                        .error(R.drawable.artboard)
                        .into(img_sms);
                edt_code.setText("");
            }
        });


        builder.setPositiveButton("发送短信验证码", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // An empty entry only shows a prompt, and the dialog still closes, because an
                // AlertDialog button dismisses it by default; the user must tap get-code again.
                if(edt_code==null||"".equals(edt_code.getText().toString().trim())){
                    //这里彭出提示图片验证码为空
                    T.showShort(getBaseContext(),"图片验证码为空");

                }else{
                    //请求后台发送短信
                    setVerifyCode(edt_code.getText().toString().trim());
                    FinalHttp.with(ApiService.class).pwdCode(phone, getVerifyCode()).compose(FinalHttp.<ResultObject>progress(true)).subscribe(new FinalHttp.Callback<ResultObject>() {
                        @Override
                        public void onSuccess(ResultObject result) {
                            if (result.getCode() == ResultCode.SUCCESS) {
                                T.showLong(ForgetActivity.this.getBaseContext(), "验证码已发送到你的手机注意查收!");
                                // The get-code view is disabled only after the server confirms the
                                // SMS was sent, so a failed request leaves it usable.
                                mGetCode.setEnabled(false);
                                // interval(0, 1s) fires at once and then every second. map turns
                                // tick n into countTime - n, and take(countTime + 1) keeps ticks 0
                                // to 60, so the label reads 60S, 59S, down to 0S over about 60
                                // seconds before onCompleted resets it.
                                subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                                        .subscribeOn(AndroidSchedulers.mainThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map(new Func1<Long, Integer>() {
                                            @Override
                                            public Integer call(Long time) {
                                                return countTime - time.intValue();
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
                                T.showLong(ForgetActivity.this.getBaseContext(), result.getMsg());
                            }
                        }
                    });

                }

            }
        });
        builder.setNegativeButton("取消", null);
        builder.setCancelable(false);
        builder.show();

    }
}
