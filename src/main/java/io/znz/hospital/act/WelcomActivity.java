/*
 * Splash screen that shows the app version and, two seconds later on the main thread, opens the
 * main screen when a non-empty "key_token" is stored and the login screen otherwise, closing
 * itself either way. The timer's Subscription is kept so onDestroy can cancel it. doLogin signs in
 * again from the stored phone and password, saves the returned user and tokens, and routes to the
 * main or login screen by the outcome.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eunut.FinalHttp;
import com.eunut.FinalKit;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.T;
import com.eunut.xutils.util.LogUtil;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.bean.User;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class WelcomActivity extends BaseActivity {
    @BindView(R.id.version)
    TextView mVersion;
    private Subscription timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcom);
        ButterKnife.bind(this);
        FinalKit.fill(mVersion, FinalKit.getVersion());

        // map is used only for its side effects; the value it returns is discarded by the empty
        // subscribe.
        timer = Observable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .map(new Func1<Long, Object>() {
                    @Override
                    public Object call(Long aLong) {

                        // For example a stored token "abc" leads to MainActivity, while a missing
                        // or empty one leads to LoginActivity; the HTTP header setup runs only on
                        // the token path.
                        if (FinalKit.fetchString("key_token") != null && !FinalKit.fetchString("key_token").equals("")) {
                            startActivity(new Intent(getBaseContext(), MainActivity.class));
                            App.setHttpHead();
                            finish();
                            return null;
                        }

                        startActivity(new Intent(WelcomActivity.this, LoginActivity.class));
                        finish();
                        return null;
                    }
                }).subscribe();
    }

    /** Leaving the splash screen before the timer fires opens nothing. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.unsubscribe();
    }

    /**
     * 执行登录
     */
    private boolean doLogin() {
        final String phone = FinalKit.fetchString("key_user");
        // Stored as its MD5, the form the login call takes.
        final String password = FinalKit.fetchString("key_password");
        // Both stored values must be non-blank or no request is made and false is returned; true
        // means a request was sent, not that login succeeded.
        if (StringUtils.isNotBlank(phone) && StringUtils.isNotBlank(password)) {

            FinalHttp.with(ApiService.class)
                    .login(phone, password)
                    .compose(FinalHttp.progress(false))
                    .subscribe(new FinalHttp.Callback<ResultObject<User>>() {
                        @Override
                        public void onSuccess(ResultObject<User> result) {
                            // Only ResultCode.SUCCESS saves the session; any other code shows the
                            // server message and falls back to the login screen, as a network
                            // error does.
                            if (result.getCode() == ResultCode.SUCCESS) {
                                User user = result.getData();
                                App.get().setUser(user);
                                FinalKit.putString("key_user", phone);
                                FinalKit.putString("key_password", password);
                                // key_token is the value onCreate checks on the next start, so a
                                // successful login here lets later launches skip the login screen.
                                FinalKit.putString("key_token", user.getxAccessToken());
                                FinalKit.putString("key_im_token", user.getRongCloudToken());
                                FinalKit.putString("key_access_tokey",user.getAccessToken());
                                App.setHttpHead();
                                startActivity(new Intent(getBaseContext(), MainActivity.class));
                                finish();
                            } else {
                                T.showLong(getBaseContext(), result.getMsg());
                                startActivity(new Intent(WelcomActivity.this, LoginActivity.class));
                                finish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            startActivity(new Intent(WelcomActivity.this, LoginActivity.class));
                            finish();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // onFinish only logs; all routing happens in onSuccess and onError.
                            LogUtil.d("onFailure");
                        }
                    });
            return true;
        }
        return false;
    }
}
