/*
 * Shows the signed-in user's profile page (name, certification state, avatar and points) and acts
 * on its buttons. The view is built through an AspectJ around-closure so the analytics aspect
 * wraps its creation. onResume, setUserVisibleHint and onViewClicked also report to their aspects,
 * from finally blocks. updateUI reads App's current user and runs on resume, when the page becomes
 * visible, and on each UserDetailEvent received while registered with EventBus. Tapping the avatar
 * opens a picker; the chosen image is uploaded, saved as the new avatar, and written to the cached
 * user and the chat profile.
 */
package io.znz.hospital.frag;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.eunut.FinalHttp;
import com.eunut.base.BaseFragment;
import com.eunut.ext.imagepicker.ImagePicker;
import com.eunut.ext.imagepicker.activity.AlbumActivity;
import com.eunut.ext.imagepicker.bean.ImageItem;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.T;
import com.eunut.widget.TopBar;
import com.eunut.widget.image.RoundedImageView;
import com.eunut.xutils.util.LogUtil;
import com.jiuruys.app.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.UserInfo;
import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.AppConfig;
import io.znz.hospital.Const;
import io.znz.hospital.SensorsApi;
import io.znz.hospital.SensorsSend;
import io.znz.hospital.act.AuthActivity;
import io.znz.hospital.act.EyWebActivity;
import io.znz.hospital.act.ProfileActivity;
import io.znz.hospital.act.QrcodeActivity;
import io.znz.hospital.act.SettingActivity;
import io.znz.hospital.bean.User;
import io.znz.hospital.event.UserDetailEvent;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

// 我的界面
public class MeFrag extends BaseFragment implements AppConfig {
	/**
	 * Static join point descriptions, filled in once by the static block below before any instance
	 * method reads them.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0 = null;
	private static JoinPoint.StaticPart ajc$tjp_1 = null;
	private static JoinPoint.StaticPart ajc$tjp_2 = null;
	private static JoinPoint.StaticPart ajc$tjp_3 = null;
	@BindView(R.id.avatar)
	RoundedImageView mAvatar;
	@BindView(R.id.name)
	TextView mName;
	@BindView(R.id.state)
	TextView mState;
    @BindView(R.id.top_bar)
    TopBar mTopBar;

    @BindView(R.id.integral_text)
    TextView integral_text;
	Unbinder unbinder;

	static {
		ajc$preClinit();
	}

	// 切面埋点所用的连接点描述
	private static void ajc$preClinit() {
		Factory factory = new Factory("MeFrag.java", MeFrag.class);
		ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onCreateView", "io.znz.hospital.frag.MeFrag",
				"android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
				"inflater:container:savedInstanceState", "", "android.view.View"), 90);
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setUserVisibleHint", "io.znz.hospital.frag.MeFrag", "boolean",
				"isVisibleToUser", "", "void"), 109);
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onResume", "io.znz.hospital.frag.MeFrag", "", "", "", "void"), 147);
		ajc$tjp_3 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onViewClicked", "io.znz.hospital.frag.MeFrag", "android.view.View", "view",
				"", "void"), 153);
	}

	// onCreateView 的实际逻辑，由切面闭包调用
	static final View onCreateViewBody(MeFrag ajc$this, LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, JoinPoint ajc$thisJoinPoint) {
		// The Unbinder from this bind is the one that onDestroyView releases.
		View view = inflater.inflate(R.layout.fg_me, null);
		ajc$this.unbinder = ButterKnife.bind(ajc$this, view);
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// The join point records the three arguments. They are then packed with the fragment
			// and the join point into the closure state, in the order that run reads them back.
			JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this,
					new Object[]{inflater, container, savedInstanceState});
			FragmentAspectj aspectj = FragmentAspectj.aspectOf();
			Object[] os = {this, inflater, container, savedInstanceState, point};
			// The aspect decides when the closure runs. The closure's run calls onCreateViewBody,
			// and the View it returns is returned here.
			return (View) aspectj.fragmentOnCreateViewMethod(new MeFrag$AjcClosure1(os).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Event delivery stops before unbind nulls the bound fields that updateUI reads.
		EventBus.getDefault().unregister(this);
		unbinder.unbind();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		try {
			// The boxed visibility flag goes into the join point; the aspect receives it in the
			// finally block even when the body throws.
			JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, Conversions.booleanObject(isVisibleToUser));
			try {
				super.setUserVisibleHint(isVisibleToUser);
				// Registration follows visibility, so UserDetailEvent refreshes only arrive while
				// the page is shown. updateUI also fills the page at once when it becomes visible.
				if (isVisibleToUser) {
					EventBus.getDefault().register(this);
					updateUI();
				} else {
					EventBus.getDefault().unregister(this);
				}
			} finally {
				FragmentAspectj.aspectOf().setUserVisibleHintMethod(point);
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	private void updateUI() {
		User user = App.get().getCurrentUser();
        // All three views are checked because this can run before onCreateView or after unbind has
        // nulled them. With no current user, nothing on the page changes.
        if (user != null && null != mAvatar && null != mState && null != mName){
	        // Qualification states 0 to 3 each pick a label; any other value leaves the previous
	        // label unchanged.
	        switch (user.getQuaState()) {
		        case 0:
			        mState.setText("未认证");
			        break;
		        case 1:
			        mState.setText("审核中");
			        break;
		        case 2:
			        mState.setText("未通过");
			        break;
		        case 3:
			        mState.setText("已认证");
			        break;
	        }
	        mName.setText(user.getName());
	        // The default doctor picture shows while loading and if loading fails. The stored
	        // avatar value passes through App.getPath before Glide loads it.
	        Glide.with(getActivity()).load(App.getPath(user.getAvatar())).asBitmap()
		        .placeholder(R.drawable.doctor_avatar)
		        .error(R.drawable.doctor_avatar)
		        .into(mAvatar);
        }
        // Points are checked apart from the block above, so they still show when one of the other
        // three views is null.
        if (integral_text != null && user!=null&&user.getIntegral()!=null){
        	integral_text.setText(user.getIntegral().toString());
        }
    }

	@Override
	public void onResume() {
		try {
			JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
			try {
				super.onResume();
				
				// Refreshes on each resume, so the page reflects the current user after the user
				// returns from any screen opened below.
				updateUI();
			} finally {
				FragmentAspectj.aspectOf().onResumeMethod(point);
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@OnClick({
		R.id.avatar
		,R.id.invite
		,R.id.auth
		,R.id.integral_title
		,R.id.aide
		,R.id.setting
	})
	public void onViewClicked(View view) {
		try {
			JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, view);
			try {
				// Every id in @OnClick has a case here. The finally block reports the click to the
				// analytics aspect whichever branch ran.
				switch (view.getId()) {
					case R.id.auth:
						startActivity(new Intent(getActivity(), ProfileActivity.class));
						break;
					case R.id.avatar:
						Intent intent = new Intent();
						intent.setClass(getActivity(), AlbumActivity.class);
						// Settings go on the shared picker instance before the album opens: one
						// image, cropped. The request code below must match the case in
						// onActivityResult.
						ImagePicker imagePicker = ImagePicker.getInstance();
						imagePicker.setMultiMode(false);
						imagePicker.setCrop(true);
						startActivityForResult(intent, 0x015C);
						break;
					case R.id.integral_title:
						EyWebActivity.openActivity(Const.getXueShiUrl(null));
						break;
					case R.id.invite:  //邀请
						User user = App.get().getCurrentUser();
						// With no current user the tap does nothing. Otherwise, qualified users
						// get the QR code screen and all others get the certification screen.
						if (user!=null){
							if (user.isQualified()){
								startActivity(new Intent(getActivity(), QrcodeActivity.class));
							}else {
								//未认证弹进去 咨询认证
								startActivity(new Intent(getActivity(), AuthActivity.class));
							}
						}
						break;
					case R.id.aide:  //点击 联系小助手
						CSCustomServiceInfo.Builder csBuilder = new CSCustomServiceInfo.Builder();
						CSCustomServiceInfo csInfo;
		                User csUser = App.get().getCurrentUser();
		                // The chat shows the user's name and avatar when someone is signed in, and
		                // an anonymous nickname otherwise.
		                if (csUser!=null){
		                    csInfo = csBuilder.nickName(csUser.getName()).portraitUrl(App.getPath(csUser.getAvatar())).build();
		                }else {
		                    csInfo = csBuilder.nickName("匿名").build();
		                }
		                String customerServiceId;
		                // IS_DEBUG comes from the AppConfig interface this class implements, and
		                // it picks which customer service id the chat opens.
		                if (IS_DEBUG){
		                    customerServiceId = "YOUR_DEBUG_KEFU_ID";
		                }else{
		                    customerServiceId = "YOUR_RELEASE_KEFU_ID";
		                }
		                RongIM.getInstance().startCustomerServiceChat(getActivity(),  customerServiceId, "医生助手", csInfo);
						//小助手点击埋点
		                SensorsSend.getInstance().trackClick(getActivity(),SensorsApi.app_help.getName());
						break;
					case R.id.setting:
						startActivity(new Intent(getActivity(), SettingActivity.class));
						break;
				}
			} finally {
				ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent or any other result code is ignored; both RESULT_OK and 1004 count as a
		// finished pick.
		if (data != null && (resultCode == Activity.RESULT_OK || resultCode == 1004)) {
			switch (requestCode) {
				case 0x015C:
					final ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    // Only the first selected image is used, matching the single mode set in
                    // onViewClicked.
                    final String imagePath = images.get(0).path;
                    File imageFile = new File(imagePath);
                    LogUtil.d("Head-Image:"+imageFile.toString());

                    RequestBody uploadRequestBody = RequestBody.create(MediaType.parse("image/png"), imageFile);
                    // The upload is subscribed on the io scheduler. The later
                    // subscribeOn(mainThread) makes the doOnSubscribe dialog appear on the main
                    // thread. The avatar request then runs on io, and the result is handled on the
                    // main thread.
                    FinalHttp.with(ApiService.class).upload(uploadRequestBody)
                            .subscribeOn(Schedulers.io())
							.doOnSubscribe(new Action0() {
								@Override
								public void call() {
									FinalHttp.get().showDialog(true, "上传中...");
								}
							})
							.subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(Schedulers.io())
                            .flatMap( new Func1<ResultObject<String>, Observable<ResultObject<String>>>() {
                                @Override
                                public Observable<ResultObject<String >> call(ResultObject<String> stringResultObject) {
                                    // A failed upload is passed on as it is, so its message shows.
                                    return stringResultObject.getCode() == ResultCode.SUCCESS
                                            ? FinalHttp.with(ApiService.class).avatar(stringResultObject.getData())
                                            : Observable.just(stringResultObject);
                                }
                            })
							.observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new FinalHttp.Callback<ResultObject<String>>() {
                                @Override
                                public void onSuccess(ResultObject<String> stringResultObject) {
                                    if (stringResultObject.getCode() == ResultCode.SUCCESS) {
                                        // The cached user and the chat portrait are both updated,
                                        // so other screens show the new avatar without refetching.
                                        // When the screen has been left meanwhile, only the
                                        // picture on it is skipped.
                                        App.get().getCurrentUser().setAvatar(stringResultObject.getData());
                                        if (isAdded()) {
                                            Glide.with(getActivity()).load(App.getPath(stringResultObject.getData())).asBitmap().into(mAvatar);
                                        }
                                        T.showLong(App.get(), "修改成功!");
                                        UserInfo userInfo = App.get().getUserInfo(RongIM.getInstance().getCurrentUserId());
                                        userInfo.setPortraitUri(Uri.parse(App.getPath(stringResultObject.getData())));
                                        RongIM.getInstance().setCurrentUserInfo(userInfo);
                                    } else {
                                        // A failure in either call ends here, showing the message
                                        // from whichever response failed.
                                        T.showLong(App.get(), stringResultObject.getMsg());
                                    }
                                }
                            });
					break;
			}
		}
	}
	
	/**
	 * Delivered on the main thread, so updateUI can touch views. Events only arrive between the
	 * register and unregister calls in setUserVisibleHint and onDestroyView.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(UserDetailEvent event) {
		updateUI();
	}

	// 不声明地重新抛出任意异常
	private static <E extends Throwable> RuntimeException rethrow$(Throwable thrown) throws E {
		// Checked throwables from the woven bodies leave unwrapped, just as in the binding class's
		// item-click listener.
		throw (E) thrown;
	}
}
