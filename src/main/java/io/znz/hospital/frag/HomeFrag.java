/*
 * Drives the home screen: a banner, the user's name, patient count and avatar, a list of IM
 * conversations, and shortcut buttons. updateUI fetches banner and user detail from the API,
 * replaces the global user, saves its access token, and then reloads the conversation list from
 * RongIM. It runs on resume, when the fragment becomes visible, on each IMEvent, and after a
 * conversation's unread status is cleared. EventBus registration follows the visibility hint. The
 * lifecycle and click methods report to the analytics aspects in finally blocks, after their
 * bodies run.
 */
package io.znz.hospital.frag;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.eunut.FinalHttp;
import com.eunut.FinalKit;
import com.eunut.base.BaseFragment;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.PermissionUtil;
import com.eunut.util.T;
import com.eunut.widget.image.RoundedImageView;
import com.eunut.widget.viewpage.BannerView;
import com.google.common.collect.Lists;
import com.jiuruys.app.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.ysh.rn.printet.util.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.Const;
import io.znz.hospital.SensorsApi;
import io.znz.hospital.SensorsSend;
import io.znz.hospital.act.AuthActivity;
import io.znz.hospital.act.EyWebActivity;
import io.znz.hospital.act.PharmacyActivity;
import io.znz.hospital.act.PharmacyXActivity;
import io.znz.hospital.act.QrcodeActivity;
import io.znz.hospital.adapter.BannerAdapter;
import io.znz.hospital.adapter.ConversationAdapter;
import io.znz.hospital.bean.Banner;
import io.znz.hospital.bean.Info;
import io.znz.hospital.bean.User;
import io.znz.hospital.event.IMEvent;
import io.znz.hospital.event.TabEvent;
import io.znz.hospital.zbar.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

public class HomeFrag extends BaseFragment {
    /**
     * These hold the static join point descriptions for onCreateView, setUserVisibleHint, onResume
     * and onViewClicked. The static initializer fills them, so each call only builds the dynamic
     * JoinPoint.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;
    private static JoinPoint.StaticPart ajc$tjp_2 = null;
    private static JoinPoint.StaticPart ajc$tjp_3 = null;

    @BindView(R.id.banner)
    BannerView mBanner;

    /**
     * Header views injected by ButterKnife are null before binding and after unbind, which is why
     * updateUI checks all three before use.
     */
    @BindView(R.id.name)
    TextView mName;

    @BindView(R.id.amount)
    TextView mAmount;

    @BindView(R.id.avatar)
    RoundedImageView mAvatar;

    @BindView(R.id.conversation_list_view)
    ListView mConversationListView;

    /**
     * updateUI clears and refills this same instance and then notifies mBannerAdapter, so the list
     * object itself must not be replaced.
     */
    List<Banner> mListBanner = Lists.newArrayList();

    /**
     * Created in onViewCreated around mListBanner.
     */
    BannerAdapter mBannerAdapter;

    ConversationAdapter mConversationAdapter;

    /**
     * Shared by reference with mConversationAdapter and indexed by position in onItemClick, so it
     * is refilled in place.
     */
    List<Conversation> mConversationList = new ArrayList<>();

    /**
     * Kept from onCreateView so onDestroyView can release the bindings.
     */
    Unbinder unbinder;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("HomeFrag.java", HomeFrag.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.znz.hospital.frag.HomeFrag",
                        "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                        "inflater:container:savedInstanceState", "", "android.view.View"), 94);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setUserVisibleHint", "io.znz.hospital.frag.HomeFrag", "boolean",
                        "isVisibleToUser", "", "void"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "io.znz.hospital.frag.HomeFrag", "", "", "", "void"), 158);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onViewClicked", "io.znz.hospital.frag.HomeFrag", "android.view.View",
                        "view", "", "void"), 194);
    }

    static final View onCreateView_aroundBody0(HomeFrag ajc$this, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint point) {
        View view = inflater.inflate(R.layout.fg_home, null);
        // The returned Unbinder is the one onDestroyView later releases.
        ajc$this.unbinder = ButterKnife.bind(ajc$this, view);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            // The slot order here must match HomeFrag$AjcClosure1.run. The advice decides when to
            // proceed into onCreateView_aroundBody0 and returns its view.
            Object[] os = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new HomeFrag$AjcClosure1(os).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            // Passes checked and unchecked throwables out unchanged through the unchecked-cast
            // helper.
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            // Boxes the flag so it can be stored as the join point's argument.
            JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, Conversions.booleanObject(isVisibleToUser));
            try {
                super.setUserVisibleHint(isVisibleToUser);
                // Becoming visible registers for IMEvent and refreshes at once. Becoming hidden
                // unregisters, so events stop updating a hidden page.
                if (isVisibleToUser) {
                    EventBus.getDefault().register(this);
                    updateUI();
                } else {
                    EventBus.getDefault().unregister(this);
                }
            } finally {
                // Runs in finally so the analytics hook sees every visibility change, even when
                // the body throws.
                FragmentAspectj.aspectOf().setUserVisibleHintMethod(point);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where updateUI's view and adapter
     * calls run. Any IMEvent triggers a full refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMEvent event) {
        updateUI();
    }

    private void updateUI() {
        // Requests the banner and userDetail entries in one dict call. Both arrive in a single
        // Info object.
        FinalHttp.with(ApiService.class)
                .dict(Lists.newArrayList("banner", "userDetail"))
                .compose(FinalHttp.progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<Info>>() {
                    @Override
                    public void onSuccess(ResultObject<Info> result) {
                        // With no data, the banner and user keep their old values, but the
                        // conversation list below is still reloaded.
                        if (result.getData() != null) {
                            mListBanner.clear();
                            mListBanner.addAll(result.getData().getBanner());
                            mBannerAdapter.notifyDataSetChanged();
                            // 设置全局
                            App.get().setUser(result.getData().getUserDetail());
                            User user = App.get().getCurrentUser();
                            if (user != null) {
                                // If a view is missing, the text and avatar update is skipped, but
                                // the access token is still saved.
                                if (mAvatar != null && mName != null && mAmount != null) {
                                    mName.setText(user.getName());
                                    // Example: a patient count of 12 shows as "患者 12".
                                    mAmount.setText("患者 " + String.valueOf(user.getPatientCount()));
                                    // Loads the avatar as a bitmap from the path App.getPath
                                    // builds. doctor_avatar shows while loading and on failure.
                                    Glide.with(getActivity())
                                            .load(App.getPath(user.getAvatar()))
                                            .asBitmap()
                                            .placeholder(R.drawable.doctor_avatar)
                                            .error(R.drawable.doctor_avatar)
                                            .into(mAvatar);
                                }
                                // Overwrites the stored token on each successful fetch that
                                // carries a user.
                                FinalKit.putString("key_access_tokey", user.getAccessToken());
                            }
                        }
                        // Nested in onSuccess, so conversations reload only after the API call
                        // succeeds, whether or not it returned data.
                        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                            @Override
                            public void onSuccess(List<Conversation> conversations) {
                                // A null result leaves the previously shown conversations in
                                // place.
                                if (conversations != null) {
                                    mConversationList.clear();
                                    mConversationList.addAll(conversations);
                                    mConversationAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                // IM errors show as a long toast carrying the library's message.
                                T.showLong(getActivity(), errorCode.getMessage());
                            }
                        });
                    }
                });
    }

    @Override
    public void onResume() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
            try {
                super.onResume();
                // Each resume fetches again, in addition to the refreshes triggered by visibility
                // and events.
                updateUI();
            } finally {
                // In finally, so the resume is reported even when super.onResume or the refresh
                // throws.
                FragmentAspectj.aspectOf().onResumeMethod(point);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The adapters are created only once the bound views exist, and stored in the fields that
        // updateUI notifies.
        mBanner.setAdapter(mBannerAdapter = new BannerAdapter(mListBanner));
        mConversationListView.setAdapter(mConversationAdapter = new ConversationAdapter(mConversationList));
    }

    @OnItemClick(R.id.conversation_list_view)
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Looks up the tapped row by position in the same list the adapter displays.
        final Conversation c = mConversationList.get(position);
        // Marks the conversation read and, on success, refreshes so unread counts update; a
        // failure is silently ignored.
        RongIM.getInstance().clearMessagesUnreadStatus(c.getConversationType(), c.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                updateUI();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
        // The chat opens at once, without waiting for the unread clear. System conversations open
        // with the SYSTEM type, and the others as a private chat; both use the title "私聊".
        if (c.getConversationType() == Conversation.ConversationType.SYSTEM) {
            RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.SYSTEM, c.getTargetId(), "私聊");
        } else {
            RongIM.getInstance().startPrivateChat(getActivity(), c.getTargetId(), "私聊");
        }
    }

    @OnClick({R.id.avatar, R.id.amount, R.id.scan, R.id.main_zjky_tv, R.id.invite, R.id.main_xstd_tv, R.id.pharmacy})
    public void onViewClicked(View view) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, view);
            try {
                // Each case matches one of the seven ids in @OnClick; any other id does nothing
                // but is still reported.
                switch (view.getId()) {
                    case R.id.avatar:
                        // Posts TabEvent(3) for EventBus subscribers, then reports an app_personal
                        // click with its type and first value.
                        EventBus.getDefault().post(new TabEvent(3));
                        // 神策统计
                        Map<String, String> avatar = new HashMap<>();
                        avatar.put(SensorsApi.app_personal.getType(), SensorsApi.app_personal.getVlu1());
                        SensorsSend.getInstance().trackClick(getActivity(), SensorsApi.app_personal.getName(), avatar);
                        break;
                    case R.id.amount:
                        // Posts TabEvent(1) for EventBus subscribers, then reports an
                        // app_petients_list click.
                        EventBus.getDefault().post(new TabEvent(1));
                        // 神策统计
                        Map<String, String> amount = new HashMap<>();
                        amount.put(SensorsApi.app_petients_list.getType(), SensorsApi.app_petients_list.getVlu1());
                        SensorsSend.getInstance().trackClick(getActivity(), SensorsApi.app_petients_list.getName(), amount);
                        break;
                    case R.id.scan:
                        // The permission request is asynchronous, so the scan click below is
                        // reported at once, before the user answers.
                        RxPermissions.getInstance(getActivity())
                                .request(Manifest.permission.CAMERA)
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean granted) {
                                        // A denial does nothing. A grant is checked again with
                                        // PermissionUtil, and if that check fails, a toast asks
                                        // the user to enable the camera in settings.
                                        if (granted) {
                                            if (!PermissionUtil.with(getActivity()).check(Manifest.permission.CAMERA)) {
                                                ToastUtil.showToast(getActivity(), "您已关闭相机权限，请在设置中开启");
                                            } else {
                                                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                                                // 认证信息
                                                User user = App.get().getCurrentUser();
                                                // States 0 and 2 open the scanner with
                                                // CatTureQustTag set, 3 opens it without, and 1 goes
                                                // to AuthActivity. Any other value, or no stored user,
                                                // does nothing.
                                                // Every scanner launch uses request code 376.
                                                if (user != null) switch (user.getQuaState()) {
                                                    case 0:
                                                        intent.putExtra(CaptureActivity.CatTureQustTag, true);
                                                        startActivityForResult(intent, 376);
                                                        break;
                                                    case 1:
                                                        startActivity(new Intent(getActivity(), AuthActivity.class));
                                                        break;
                                                    case 2:
                                                        intent.putExtra(CaptureActivity.CatTureQustTag, true);
                                                        startActivityForResult(intent, 376);
                                                        break;
                                                    case 3:
                                                        startActivityForResult(intent, 376);
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                });
                        // 神策统计
                        Map<String, String> scan = new HashMap<>();
                        // This branch reports getVlu2 as its value, while the other mapped clicks
                        // use getVlu1.
                        scan.put(SensorsApi.app_scan_qr.getType(), SensorsApi.app_scan_qr.getVlu2());
                        SensorsSend.getInstance().trackClick(getActivity(), SensorsApi.app_scan_qr.getName(), scan);
                        break;
                    case R.id.main_zjky_tv:
                        // 认证信息
                        User prescribeUser = App.get().getCurrentUser();
                        // The prescribe, invite and pharmacy branches share one rule. No stored
                        // user does nothing, an unqualified user is sent to AuthActivity, and a
                        // qualified user opens the feature and reports the click.
                        if (prescribeUser != null) {
                            if (prescribeUser.isQualified()) {
                                startActivity(new Intent(getActivity(), PharmacyXActivity.class));
                                // 神策统计
                                SensorsSend.getInstance().trackClick(getActivity(), SensorsApi.app_prescribe.getName());
                            } else {
                                startActivity(new Intent(getActivity(), AuthActivity.class));
                            }
                        }
                        break;
                    case R.id.invite:
                        // 认证信息
                        User user = App.get().getCurrentUser();
                        if (user != null) {
                            if (user.isQualified()) {
                                startActivity(new Intent(getActivity(), QrcodeActivity.class));
                                // 神策统计
                                Map<String, String> invite = new HashMap<>();
                                // Invite is the only gated branch that reports its click with a
                                // type and value map.
                                invite.put(SensorsApi.app_add_patient.getType(), SensorsApi.app_add_patient.getVlu1());
                                SensorsSend.getInstance().trackClick(getActivity(), SensorsApi.app_add_patient.getName(), invite);
                            } else {
                                startActivity(new Intent(getActivity(), AuthActivity.class));
                            }
                        }
                        break;
                    case R.id.main_xstd_tv:
                        // Opens the web page at Const.YSH_PAHS through a static helper, with no
                        // user or qualification check.
                        EyWebActivity.openActivity(Const.YSH_PAHS);
                        // 神策统计
                        SensorsSend.getInstance().trackClick(getActivity(), SensorsApi.app_yxvzb.getName());
                        break;
                    case R.id.pharmacy:
                        // 认证信息
                        User pharmacyUser = App.get().getCurrentUser();
                        if (pharmacyUser != null) {
                            if (pharmacyUser.isQualified()) {
                                startActivity(new Intent(getActivity(), PharmacyActivity.class));
                                // 神策统计
                                SensorsSend.getInstance().trackClick(getActivity(), SensorsApi.app_my_medicine.getName());
                            } else {
                                startActivity(new Intent(getActivity(), AuthActivity.class));
                            }
                        }
                        break;
                }
            } finally {
                // Reports the click in finally, so it is recorded for every id, even when a branch
                // throws.
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the EventBus registration left by setUserVisibleHint, then releases the bindings
        // made in onCreateView.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Rethrows any Throwable unchanged, so checked exceptions pass through methods without a
        // throws clause.
        throw (T) thrown;
    }
}
