package io.znz.hospital;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.eunut.FinalHttp;
import com.eunut.FinalKit;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.http.event.LoginEvent;
import com.eunut.util.GsonUtil;
import com.eunut.xutils.util.LogUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.znz.hospital.act.LoginActivity;
import io.znz.hospital.bean.Patient;
import io.znz.hospital.bean.Prescription;
import io.znz.hospital.bean.User;
import io.znz.hospital.event.ExitEvent;
import io.znz.hospital.event.IMEvent;
import io.znz.hospital.event.UserDetailEvent;
import io.znz.hospital.event.UserInfoEvent;
import io.znz.hospital.ext.message.DrugItemProvider;
import io.znz.hospital.ext.message.DrugMessage;
import io.znz.hospital.ext.plugin.PharmacyPlugin;
import io.znz.hospital.ext.plugin.QuickReplyPlugin;
import io.znz.hospital.ext.plugin.RecordPlugin;
import io.znz.hospital.ext.plugin.WorkTimePlugin;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The application. Sets up the helper SDK, the HTTP client and the IM kit on Const.SERVER, keeps
 * the signed-in doctor, the current activity and the prescription template being edited, gives
 * the IM kit user info, and logs out on LoginEvent.
 */
public class App extends Application {

    /** FinalKit key of the signed-in user as JSON, so that a cold start with a stored token has it. */
    private static final String KEY_USER_JSON = "key_user_json";

    private static App sApp;

    private User mUser;
    private Prescription mPrescription;

    /** IM user info of the doctor's patients by IM id, from one load of the patient list. */
    private final Map<String, UserInfo> mPatients = new ConcurrentHashMap<>();
    /** Ids asked for before the patient list arrived; each gets a UserInfoEvent. */
    private final Set<String> mWanted = Collections.synchronizedSet(new HashSet<String>());
    private boolean mPatientsRequested;

    public static App get() {
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (sApp != null && EventBus.getDefault().isRegistered(sApp)) {
            // an earlier instance in the same process (tests) must not react to events any more
            EventBus.getDefault().unregister(sApp);
        }
        sApp = this;
        FinalKit.init(this);
        FinalHttp.init(this, Const.SERVER);
        setHttpHead();

        RongIM.init(this, Const.SERVER);
        RongIM.registerMessageType(DrugMessage.class);
        RongIM.registerMessageTemplate(new DrugItemProvider());
        RongIM.registerPlugin(new PharmacyPlugin());
        RongIM.registerPlugin(new RecordPlugin());
        RongIM.registerPlugin(new QuickReplyPlugin());
        RongIM.registerPlugin(new WorkTimePlugin());
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                return provideUserInfo(userId);
            }
        }, true);
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                // one refresh per batch of new messages
                if (left == 0) {
                    EventBus.getDefault().post(new IMEvent());
                }
                return false;
            }
        });
        EventBus.getDefault().register(this);

        // Cold start: WelcomActivity goes straight to MainActivity when a token is stored, without
        // logging in again, so the user and the IM connection are restored here.
        String imToken = FinalKit.fetchString("key_im_token");
        if (StringUtils.isNotBlank(FinalKit.fetchString("key_token"))) {
            String json = FinalKit.fetchString(KEY_USER_JSON);
            if (StringUtils.isNotBlank(json)) {
                try {
                    mUser = GsonUtil.get().fromJson(json, User.class);
                } catch (RuntimeException e) {
                    mUser = null;
                }
            }
            connect(imToken);
        }
    }

    /**
     * Sends the stored tokens with every request: "x-access-token" = key_token and "access-token"
     * = key_access_tokey (a missing one is not sent).
     */
    public static void setHttpHead() {
        FinalHttp.setHeader("x-access-token", StringUtils.trimToNull(FinalKit.fetchString("key_token")));
        FinalHttp.setHeader("access-token", StringUtils.trimToNull(FinalKit.fetchString("key_access_tokey")));
    }

    /**
     * Full address of a server path; addresses that are already absolute (and null) are kept.
     */
    public static String getPath(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path;
        }
        return Const.SERVER + path;
    }

    /**
     * Logs in to the IM kit with the login's IM token.
     */
    public void connect(String imToken) {
        if (StringUtils.isBlank(imToken)) {
            return;
        }
        RongIM.connect(imToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                if (mUser != null) {
                    RongIM.getInstance().refreshUserInfoCache(getUserInfo(userId));
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtil.e("IM connect failed: " + errorCode.getMessage());
            }

            @Override
            public void onTokenIncorrect() {
                LogUtil.e("IM connect failed: token incorrect");
            }
        });
    }

    /**
     * The signed-in user (null before login). Not getUser(): that would clash with
     * ContextWrapper.getUser() (UserHandle).
     */
    public User getCurrentUser() {
        return mUser;
    }

    /**
     * Keeps the user (also stored for a cold start) and tells the screens showing it.
     */
    public void setUser(User user) {
        mUser = user;
        FinalKit.putString(KEY_USER_JSON, user == null ? "" : GsonUtil.get().toJson(user));
        String me = RongIM.getInstance().getCurrentUserId();
        if (user != null && me != null) {
            RongIM.getInstance().refreshUserInfoCache(getUserInfo(me));
        }
        EventBus.getDefault().post(new UserDetailEvent());
    }

    /**
     * The doctor's IM user info under the given id: name and avatar of the user.
     */
    public UserInfo getUserInfo(String userId) {
        User user = mUser;
        String avatar = user == null ? null : user.getAvatar();
        return new UserInfo(userId, user == null ? null : user.getName(),
                StringUtils.isBlank(avatar) ? null : Uri.parse(getPath(avatar)));
    }

    public Prescription getPrescription() {
        return mPrescription;
    }

    public void setPrescription(Prescription prescription) {
        mPrescription = prescription;
    }

    /** The screen on top, tracked by the helper SDK (the newest one alive once it is gone). */
    public Activity getCurrentActivity() {
        return FinalHttp.currentActivity();
    }

    /**
     * User info for the IM kit: the doctor from the user, a patient from the patient list. A
     * patient not known yet gives null now and a UserInfoEvent once the list has arrived.
     */
    private UserInfo provideUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        if (userId.equals(RongIM.getInstance().getCurrentUserId())) {
            return mUser == null ? null : getUserInfo(userId);
        }
        UserInfo info = mPatients.get(userId);
        if (info == null) {
            mWanted.add(userId);
            loadPatients();
        }
        return info;
    }

    private synchronized void loadPatients() {
        if (mPatientsRequested) {
            return;
        }
        mPatientsRequested = true;
        FinalHttp.with(ApiService.class).patientList()
                .subscribe(new FinalHttp.Callback<ResultObject<List<Patient>>>() {
                    @Override
                    public void onSuccess(ResultObject<List<Patient>> result) {
                        if (result.getCode() != ResultCode.SUCCESS || result.getData() == null) {
                            patientsFailed();
                            return;
                        }
                        for (Patient p : result.getData()) {
                            String id = String.valueOf(p.getUserId());
                            UserInfo info = new UserInfo(id, p.getName(),
                                    StringUtils.isBlank(p.getAvatar()) ? null : Uri.parse(getPath(p.getAvatar())));
                            mPatients.put(id, info);
                            RongIM.getInstance().refreshUserInfoCache(info);
                            if (mWanted.remove(id)) {
                                EventBus.getDefault().post(new UserInfoEvent(info));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        patientsFailed();
                        super.onError(e);
                    }
                });
    }

    /** Lets the next unknown id try the patient list again. */
    private synchronized void patientsFailed() {
        mPatientsRequested = false;
    }

    /**
     * Logout (posted by the settings screen): forgets the tokens and the user, leaves the IM kit,
     * closes the main screen and opens the login screen in a new task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        for (String key : new String[]{"key_token", "key_im_token", "key_access_tokey", "key_user", "key_password",
                "my_qrcode", KEY_USER_JSON}) {
            FinalKit.putString(key, "");
        }
        mUser = null;
        mPrescription = null;
        mPatients.clear();
        mWanted.clear();
        patientsFailed();
        setHttpHead();
        RongIM.getInstance().logout();
        EventBus.getDefault().post(new ExitEvent());
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
