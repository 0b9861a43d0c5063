/*
 * Runs the login screen. onViewClicked dispatches clicks on five views to logging in, opening the
 * register, forgot-password or agreement screens, or clearing the password field, and reports each
 * click to Sensors Analytics after the switch. doLogin sends the trimmed phone and an MD5 hash of
 * the password through ApiService.login. On a SUCCESS code it stores the user and tokens, starts
 * MainActivity, connects with the RongCloud token and finishes. The activity is registered on the
 * default EventBus between onCreate and onDestroy, and any EnterMainEvent finishes it.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eunut.FinalHttp;
import com.eunut.FinalKit;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.MD5Util;
import com.eunut.util.T;
import com.eunut.widget.TopBar;
import com.jiuruys.app.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.SensorsApi;
import io.znz.hospital.SensorsSend;
import io.znz.hospital.bean.User;
import io.znz.hospital.event.EnterMainEvent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {
  /**
   * Static join point for onViewClicked, built once by the static initializer so every click
   * reuses it.
   */
  private static JoinPoint.StaticPart ajc$tjp_0 = null;

  @BindView(R.id.top_bar)
  TopBar mTopBar;
  @BindView(R.id.user_name)
  EditText mUserName;
  @BindView(R.id.password)
  EditText mPassword;
  @BindView(R.id.agreement)
  CheckBox mAgreement;
  @BindView(R.id.login_psw_del_iv)
  ImageView login_psw_del_iv;

  static {
    ajc$preClinit();
  }

  private static void ajc$preClinit() {
    Factory factory = new Factory("LoginActivity.java", LoginActivity.class);
    ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onViewClicked", "io.znz.hospital.act.LoginActivity", "android.view.View", "view", "", "void"), 74);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    ButterKnife.bind(this);
    mTopBar.setVisibility(View.GONE);
    // Must stay paired with the unregister in onDestroy; while registered, an EnterMainEvent
    // posted anywhere closes this screen.
    EventBus.getDefault().register(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMainEvent(EnterMainEvent event) {
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @OnClick({ R.id.submit, R.id.register, R.id.forget, R.id.detail,R.id.login_psw_del_iv })
  public void onViewClicked(View view) {
    try {
      // Reports the click to Sensors Analytics once the handler has run.
      JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, view);
      try {
        switch (view.getId()) {
          case R.id.submit:
            // The sign-in click is tracked after doLogin returns, whatever the login result turns
            // out to be.
            doLogin();
            SensorsSend.getInstance().trackClick(this, SensorsApi.app_sign_in.getName());
            break;
          case R.id.register:
            startActivity(new Intent(getBaseContext(), RegisterActivity.class));
            SensorsSend.getInstance().trackClick(this, SensorsApi.app_sign_up.getName());
            break;
          case R.id.forget:
            startActivity(new Intent(getBaseContext(), ForgetActivity.class));
            break;
            case R.id.detail:
            startActivity(new Intent(getBaseContext(), AgreementActivity.class));
            break;
            case R.id.login_psw_del_iv:
              // Clears only the password field; the user name stays as typed.
              mPassword.setText("");
              break;
        }
      } finally {
        // Because this sits in finally, the click report runs even when a case throws.
        ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
      }
    } catch (Throwable undeclared$) {
      // rethrow$ throws the original Throwable unchanged; its RuntimeException return type exists
      // only so the call can follow throw.
      throw rethrow$(undeclared$);
    }
  }

  private void doLogin() {
    // Both inputs are trimmed, so leading or trailing spaces never reach the hash or the server.
    final String phone = mUserName.getText().toString().trim();
    final String password = mPassword.getText().toString().trim();
    // The password is sent as the MD5Util.getMD5 hash, and the same hash is what gets saved under
    // key_password on success.
    FinalHttp.with(ApiService.class)
        .login(phone, MD5Util.getMD5(password))
        .compose(FinalHttp.progress(true))
        .subscribe(new FinalHttp.Callback<ResultObject<User>>() {

          @Override public void onSuccess(ResultObject<User> result) {
            // Any other code shows the server's message with T.showLong and leaves the user on
            // this screen.
            if (result.getCode() == ResultCode.SUCCESS) {
              User user = result.getData();
              App.get().setUser(user);
              FinalKit.putString("key_user", phone);
              FinalKit.putString("key_password", MD5Util.getMD5(password));
              // All tokens are written before App.setHttpHead() runs, and the RongCloud token is
              // passed to connect() after MainActivity has been started.
              FinalKit.putString("key_token", user.getxAccessToken());
              FinalKit.putString("key_im_token", user.getRongCloudToken());
              FinalKit.putString("key_access_tokey", user.getAccessToken());
              App.setHttpHead();
              startActivity(new Intent(getBaseContext(), MainActivity.class));
              App.get().connect(user.getRongCloudToken());
              // finish() removes the login screen after MainActivity has been started, so going
              // back does not return to it.
              finish();
            } else {
              T.showLong(getBaseContext(), result.getMsg());
            }
          }
        });
  }

  /**
   * The unchecked generic cast lets a checked Throwable leave onViewClicked without a throws
   * clause.
   */
  private static <E extends Throwable> RuntimeException rethrow$(Throwable thrown) throws E {
    throw (E) thrown;
  }
}
