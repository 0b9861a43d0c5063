/*
 * Shows a doctor's profile and real-name certification form, then submits it. onCreate picks a
 * short or full layout from the "simple" extra, loads the user detail, and fills the fields,
 * keeping each chosen object as its view's tag. Pickers and child activities later replace those
 * tags and the region, pharmacy and agency fields, the child results arriving in onActivityResult
 * by request code. Submit reads the tags back, checks them in order, and sends them with the
 * region codes to the profile call. The user field is set only by the load request, and the
 * certificate, signature, QR-code and scan-result paths read it.
 */
package io.znz.hospital.act;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.eunut.FinalHttp;
import com.eunut.FinalKit;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.PermissionUtil;
import com.eunut.util.T;
import com.eunut.widget.TopBar;
import com.eunut.widget.picker.WheelPicker;
import com.eunut.xutils.util.LogUtil;
import com.google.common.collect.Lists;
import com.jiuruys.app.R;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.ysh.rn.printet.util.ToastUtil;

import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.SensorsApi;
import io.znz.hospital.SensorsSend;
import io.znz.hospital.bean.Department;
import io.znz.hospital.bean.Dict;
import io.znz.hospital.bean.DrugstoreEntity;
import io.znz.hospital.bean.Info;
import io.znz.hospital.bean.User;
import io.znz.hospital.view.FontIconTextView;
import io.znz.hospital.zbar.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import rx.functions.Action1;

public class ProfileActivity extends BaseActivity {
	@BindView(R.id.top_bar)
	TopBar mTopBar;
	@BindView(R.id.name)
	EditText mName;
	@BindView(R.id.gender)
	TextView mGender;
	@BindView(R.id.hospital)
	TextView mHospital;
	@BindView(R.id.department)
	TextView mDepartment;
	@BindView(R.id.bind_drugstore)
	TextView bind_drugstore;
	@BindView(io.znz.share.R.id.title)
	TextView mTitle;
	@BindView(R.id.submit)
	TextView mSubmit;
	@BindView(io.znz.share.R.id.image)
	ImageView mImage;
	@BindView(R.id.msg)
	FontIconTextView mMsg;
	@BindView(R.id.qrcode)
	LinearLayout mQrcode;
	@BindView(R.id.bind)
	TextView mBind;
	@BindView(R.id.certificate)
	FrameLayout mCertificate;
	@BindView(R.id.state)
	CheckedTextView mState;
	@BindView(R.id.cert)
	ImageView mCert;
	@BindView(R.id.bind_sign)
	TextView bind_sign;
	@BindView(R.id.bind_sign_ll)
	LinearLayout bind_sign_ll;
	@BindView(R.id.bind_drugstore_ll)
	LinearLayout bind_drugstore_ll;

	/**
	 * Holds the loaded user detail; it stays null until the load request succeeds, and also when
	 * that response carries no user.
	 */
	User user;
	/**
	 * Set only when a hospital pick returns (0x114), like districtCode; until then it is sent as
	 * null on submit.
	 */
	private String provinceCode;
	/**
	 * Each of cityCode and pharmacyId is overwritten only by a non-null profile value, a hospital
	 * pick or a submit.
	 */
	private String cityCode;
	private String districtCode;
	/**
	 * Holds the id returned by the QR scanner (0x178) and is sent on submit; it is null if no scan
	 * has returned.
	 */
	private String agencyId;
	private String pharmacyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		ButterKnife.bind(this);
		// The short "simple" form hides the QR, state, certificate, signature and pharmacy rows,
		// so submit later lets their values be empty; the full form requires them.
		if (getIntent().getBooleanExtra("simple", false)) {
			mQrcode.setVisibility(View.GONE);
			mState.setVisibility(View.GONE);
			mCertificate.setVisibility(View.GONE);
			bind_sign_ll.setVisibility(View.GONE);
			mTopBar.setTitle("完善信息");
			mSubmit.setText("提交");
			bind_drugstore_ll.setVisibility(View.GONE);
		} else {
			mTopBar.setTitle("实名认证");
			mSubmit.setText("提交认证");
			mQrcode.setVisibility(View.VISIBLE);
			mState.setVisibility(View.VISIBLE);
			mCertificate.setVisibility(View.VISIBLE);
			bind_sign_ll.setVisibility(View.VISIBLE);
			// Fields start disabled in the full form so nothing can be edited before the load; the
			// load response sets them again from isQualified.
			mGender.setEnabled(false);//（性别置灰）
			mHospital.setEnabled(false);//医院置灰
			mDepartment.setEnabled(false);//科室
			mTitle.setEnabled(false);//职称
			mName.setEnabled(false);//姓名
		}
		FinalHttp.with(ApiService.class).dict(Lists.newArrayList("userDetail")).compose(FinalHttp.progress(false)).subscribe(new FinalHttp.Callback<ResultObject<Info>>() {
			@Override
			public void onSuccess(ResultObject<Info> result) {
				user = result.getData().getUserDetail();
				if (user != null) {
					mName.setText(user.getName());
					if (StringUtils.isNotBlank(user.getNotApproveReason())) {
						mMsg.setText(FinalKit.getString(R.string.app_msg, user.getNotApproveReason()));
					}
					//认证状态
					//0=未认证，1=待审核，2=未通过，3=已认证
					mState.setChecked(user.isQualified());
					// Submit stays visible for states 0 and 2 and is hidden for 1 and 3; any other
					// value leaves both the state text and the button unchanged.
					switch (user.getQuaState()) {
						case 0:
							mState.setText("未认证");
							mSubmit.setVisibility(View.VISIBLE);
							break;
						case 1:
							mState.setText("审核中");
							mSubmit.setVisibility(View.GONE);
							break;
						case 2:
							mState.setText("未通过");
							mSubmit.setVisibility(View.VISIBLE);
							break;
						case 3:
							mState.setText("已认证");
							mSubmit.setVisibility(View.GONE);
							break;
					}

					// This runs in both forms, so a qualified user cannot edit these fields even
					// in the simple form.
					mGender.setEnabled(!user.isQualified());//（性别置灰）
					mHospital.setEnabled(!user.isQualified());//医院置灰
					mDepartment.setEnabled(!user.isQualified());//科室
					mTitle.setEnabled(!user.isQualified());//职称
					mName.setEnabled(!user.isQualified());//姓名

					// Only "male" or "female", in any case, sets a gender tag; any other value
					// leaves the tag null, so submit asks the user to pick a gender.
					Dict g = new Dict();
					if ("male".equalsIgnoreCase(user.getGender())) {
						g.setValue("男");
						g.setCode(user.getGender());
						mGender.setText(g.toString());
						mGender.setTag(g);
					} else if ("female".equalsIgnoreCase(user.getGender())) {
						g.setValue("女");
						g.setCode(user.getGender());
						mGender.setText(g.toString());
						mGender.setTag(g);
					}
					mHospital.setText(user.getHospital());
					mDepartment.setText(user.getHospitalDepart().toString());
					mDepartment.setTag(user.getHospitalDepart());
					mTitle.setText(user.getDoctorTitle().toString());
					mTitle.setTag(user.getDoctorTitle());
					// The picture value is a semicolon-separated list: for "a.jpg;b.jpg" the first
					// path loads into mImage and the second into mCert, and later entries are
					// ignored. The whole string stays as the tag that submit sends.
					if (StringUtils.isNotBlank(user.getQcPicture())) {
						mCertificate.setTag(user.getQcPicture());
						String[] path = user.getQcPicture().split(";");
						if (path.length > 0) {
							Glide.with(getBaseContext()).load(App.getPath(path[0])).into(mImage);
						}
						if (path.length > 1) {
							Glide.with(getBaseContext()).load(App.getPath(path[1])).into(mCert);
						}
					}
					// The tag keeps the original bind text so that a scan that does not bind can
					// restore it in onActivityResult.
					mBind.setText(user.isBind() ? "已绑定" : "未绑定");
					mBind.setTag(user.isBind() ? "已绑定" : "未绑定");
					if (user.getCityCode() != null) {
						cityCode = user.getCityCode();
					}
					if (user.getPharmacyId() != null) {
						pharmacyId = user.getPharmacyId();
					}
					if (user.getPharmacyName() != null) {
						bind_drugstore.setText(user.getPharmacyName());
					}
					// A pharmacy tag is always set here, even when its id and name are null, so
					// after a load the pharmacy check on submit passes and pharmacyId takes
					// whatever id it holds.
					DrugstoreEntity pharmacy = new DrugstoreEntity();
					pharmacy.setPharmacyId(user.getPharmacyId());
					pharmacy.setPharmacyName(user.getPharmacyName());
					bind_drugstore.setTag(pharmacy);
					// A non-empty signature URL shows "filled" in blue, otherwise "not filled" in
					// grey; the URL itself becomes the tag that submit checks.
					setTextViewColor(bind_sign, !user.getAutographUrl().isEmpty(), user.getAutographUrl().isEmpty() ? "未填写" : "已填写");
					bind_sign.setTag(user.getAutographUrl());
				}
			}
		});
	}

	/**
	 * 设置textview文字，并按状态设置颜色
	 */
	private void setTextViewColor(TextView tv, boolean b, String s) {
		// b selects the blue color when true and the grey one when false.
		tv.setText(s);
		tv.setTextColor(b ? getResources().getColor(R.color.app_blue) : getResources().getColor(R.color.app_grad_9797));
	}

	@OnClick({io.znz.share.R.id.title, R.id.hospital, R.id.department, R.id.submit, R.id.gender, R.id.certificate, R.id.bind_drugstore, R.id.bind_sign, R.id.qrcode})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case io.znz.share.R.id.title:
				// A one-level picker whose provider loads the doctorTitle dict when it asks for
				// data; the first selected entry becomes the tag and text, and an empty result
				// keeps the previous choice.
				WheelPicker.with(1, new WheelPicker.Provider() {
					@Override
					public void provide(int level, Object father, final WheelPicker wheelPicker) {
						FinalHttp.with(ApiService.class).dict(Lists.newArrayList("doctorTitle")).compose(FinalHttp.progress(false)).subscribe(new FinalHttp.Callback<ResultObject<Info>>() {
							@Override
							public void onSuccess(ResultObject<Info> result) {
								wheelPicker.setData(result.getData().getDoctorTitle());
							}
						});
					}
				}).setCallback(new WheelPicker.Callback<Dict>() {
					@Override
					public void onResult(List<Dict> result) {
						if (!result.isEmpty()) {
							Dict title = result.get(0);
							mTitle.setTag(title);
							mTitle.setText(title.toString());
						}
					}
				}).setTitle("选择职称").show();
				break;
			case R.id.hospital:
				// The chosen hospital returns to the 0x114 branch, which also resets the pharmacy
				// and the region codes.
				startActivityForResult(new Intent(getBaseContext(), HospitalPickerActivity.class), 0x114);
				break;
			case R.id.department:
				startActivityForResult(new Intent(getBaseContext(), DepartmentPickerActivity.class), 0x115);
				break;
			case R.id.submit:
				// Checks run in a fixed order (name, gender, hospital text, department, title);
				// the first failure shows a toast and breaks out of the switch without sending
				// anything.
				String name = mName.getText().toString().trim();
				if (StringUtils.isBlank(name)) {
					T.showLong(getBaseContext(), "真实姓名不能为空!");
					break;
				}
				Dict gender = (Dict) mGender.getTag();
				if (gender == null) {
					T.showLong(getBaseContext(), "请选择性别!");
					break;
				}
				String hospital = mHospital.getText().toString().trim();
				if (StringUtils.isBlank(hospital)) {
					T.showLong(getBaseContext(), "请选择医院!");
					break;
				}
				Department depart = (Department) mDepartment.getTag();
				if (depart == null) {
					T.showLong(getBaseContext(), "请选择科室!");
					break;
				}
				Dict title = (Dict) mTitle.getTag();
				if (title == null) {
					T.showLong(getBaseContext(), "请选择职称!");
					break;
				}

				// Pharmacy, certificate and signature are required only in the full form; in the
				// simple form a missing value is sent as an empty string.
				DrugstoreEntity pharmacy = (DrugstoreEntity) bind_drugstore.getTag();
				if (pharmacy == null) {
					if (!getIntent().getBooleanExtra("simple", false)) {
						T.showLong(getBaseContext(), "请选择药房");
						break;
					} else {
						pharmacyId = "";
					}
				} else {
					// After a hospital pick the tag is a fresh entity, not null, so this check
					// passes and that entity's id is what gets sent.
					pharmacyId = pharmacy.getPharmacyId();
				}

				String qcPicture = (String) mCertificate.getTag();
				if (qcPicture == null) {
					if (!getIntent().getBooleanExtra("simple", false)) {
						T.showLong(getBaseContext(), "认证照片不能为空!");
						break;
					} else {
						qcPicture = "";
					}

				}
				String signUrl = (String) bind_sign.getTag();
				// An empty signature tag counts as missing, which covers the "" stored when the
				// signature screen returns no URL.
				if (signUrl == null || signUrl.equals("")) {
					if (!getIntent().getBooleanExtra("simple", false)) {
						T.showLong(getBaseContext(), "签名不能为空！");
						break;
					} else {
						signUrl = "";
					}
				}
				// The region codes and agencyId are sent as they stand, so they are null unless a
				// hospital pick or a scan has set them.
				FinalHttp.with(ApiService.class).profile(name, gender.getCode(), hospital, depart.getCode(), title.getCode(), qcPicture, pharmacyId, provinceCode, cityCode, districtCode, agencyId, signUrl)
						.compose(FinalHttp.progress(true)).subscribe(new FinalHttp.Callback<ResultObject<User>>() {
					@Override
					public void onSuccess(ResultObject<User> result) {
						// Only a success code stores the returned user and closes the screen; any
						// other code shows the server message and keeps the form open.
						if (result.getCode() == ResultCode.SUCCESS) {
							T.showLong(getBaseContext(), "提交成功!");
							App.get().setUser(result.getData());
							finish();
						} else {
							T.showLong(getBaseContext(), result.getMsg());
						}
					}
				});
				break;
			case R.id.gender:
				// Works like the title picker but loads the gender dict; the selected Dict's code
				// is what submit sends.
				WheelPicker.with(1, new WheelPicker.Provider() {
					@Override
					public void provide(int level, Object father, final WheelPicker wheelPicker) {
						FinalHttp.with(ApiService.class).dict(Lists.newArrayList("gender")).compose(FinalHttp.progress(false)).subscribe(new FinalHttp.Callback<ResultObject<Info>>() {
							@Override
							public void onSuccess(ResultObject<Info> result) {
								wheelPicker.setData(result.getData().getGender());
							}
						});
					}
				}).setCallback(new WheelPicker.Callback<Dict>() {
					@Override
					public void onResult(List<Dict> result) {
						if (!result.isEmpty()) {
							Dict gender = result.get(0);
							mGender.setTag(gender);
							mGender.setText(gender.toString());
						}
					}
				}).setTitle("选择性别").show();
				break;
			case R.id.certificate:
				// Any existing picture list is passed as key_item; the edited list returns to the
				// 0x172 branch.
				Intent intent = new Intent(getBaseContext(), UploadAuthActivity.class);
				if (user != null && StringUtils.isNotBlank(user.getQcPicture())) {
					intent.putExtra("key_item", user.getQcPicture());
				}
				startActivityForResult(intent, 0x172);
				break;
			case R.id.bind_drugstore:
				// The pharmacy list is fetched for the current cityCode, which comes from the
				// profile or the last hospital pick; a non-success response is only logged and the
				// picker gets no data.
				WheelPicker.with(1,new WheelPicker.Provider() {
					@Override
					public void provide(int level, Object father, final WheelPicker wheelPicker) {
						FinalHttp.with(ApiService.class).getPharmacy(cityCode).compose(FinalHttp.progress(false)).subscribe(new FinalHttp.Callback<ResultObject<List<DrugstoreEntity>>>() {
							@Override
							public void onSuccess(ResultObject<List<DrugstoreEntity>> listResultObject) {
								if (listResultObject.getCode() == ResultCode.SUCCESS) {
									wheelPicker.setData(listResultObject.getData());
								} else {
									LogUtil.i("获取药店列表:" + listResultObject.getMsg());
								}
							}
						});
					}
				}).setCallback(new WheelPicker.Callback<DrugstoreEntity>() {
					@Override
					public void onResult(List<DrugstoreEntity> result) {
						if (!result.isEmpty()) {
							DrugstoreEntity pharmacy = result.get(0);
							bind_drugstore.setTag(pharmacy);
							bind_drugstore.setText(pharmacy.toString());
						}
					}
				}).setTitle("选择药店").show();
				break;
			case R.id.bind_sign:
				// This needs the profile request to have finished, since user is assigned only
				// there; before that the tap does nothing. States 0 and 2 open the signature
				// editor, state 1 opens AuthActivity and state 3 does nothing.
				if (user == null) {
					break;
				}
				switch (user.getQuaState()) {
					case 0://未认证
						startActivityForResult(new Intent(this, SignatureActivity.class), 0x177);
						break;
					case 1://待审核
						startActivity(new Intent(getBaseContext(),AuthActivity.class));
						break;
					case 2://未通过
						startActivityForResult(new Intent(this, SignatureActivity.class), 0x177);
						break;
					case 3://已认证
						break;
				}
				break;
			case R.id.qrcode:
				//判断照相机权限
				RxPermissions.getInstance(this).request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean granted) {
						if (granted) {
							if (!PermissionUtil.with(ProfileActivity.this).check(Manifest.permission.CAMERA)) {
								ToastUtil.showToast(ProfileActivity.this, "您已关闭相机权限，请在设置中开启");
								return;
							}
							Intent intent = new Intent(getBaseContext(), CaptureActivity.class);
							//0=未认证，1=待审核，2=未通过，3=已认证
							switch (user.getQuaState()) {
								case 0://未认证
									intent.putExtra(CaptureActivity.CatTureQustTag, true);
									startActivityForResult(intent, 0x178);
									break;
								case 1://待审核
									startActivity(new Intent(getBaseContext(),AuthActivity.class));
									break;
								case 2://未通过
									intent.putExtra(CaptureActivity.CatTureQustTag, true);
									startActivityForResult(intent, 0x178);
									break;
								case 3://已认证
									startActivityForResult(intent, 0x178);
									break;
							}
							// The tracking event is sent for every granted request whatever the
							// state, with the value chosen by whether the form is the simple one.
							Map<String, String> map = new HashMap<>();
							if (getIntent().getBooleanExtra("simple", false)) {
								map.put(SensorsApi.app_scan_qr.getType(), SensorsApi.app_scan_qr.getVlu1());
							} else {
								map.put(SensorsApi.app_scan_qr.getType(), SensorsApi.app_scan_qr.getVlu3());
							}
							SensorsSend.getInstance().trackClick(getBaseContext(), SensorsApi.app_scan_qr.getName(), map);
						}
					}
				});

				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are handled only when data is present and the result code is RESULT_OK or 1004;
		// anything else leaves the form unchanged.
		if (data != null && (resultCode == RESULT_OK || resultCode == 1004)) {
			switch (requestCode) {
				case 0x114:
					Dict result = data.getParcelableExtra("key_result");
					//重置药房
					mHospital.setText(result.toString());
					mHospital.setTag(result);
					provinceCode = result.getProvinceCode();
					cityCode = result.getCityCode();
					districtCode = result.getDistrictCode();
					bind_drugstore.setTag(new DrugstoreEntity());
					DrugstoreEntity drug = (DrugstoreEntity) bind_drugstore.getTag();
					bind_drugstore.setText(drug.getPharmacyName());
					break;
				case 0x115:
					Department d = data.getParcelableExtra("key_result");
					mDepartment.setText(d.toString());
					mDepartment.setTag(d);
					break;
				case 0x172:
					String urls = data.getStringExtra("key_result");
					// The tag is replaced even by a blank result, but images reload only for a
					// non-blank list, split on semicolons as in onCreate.
					mCertificate.setTag(urls);
					if (StringUtils.isNotBlank(urls)) {
						String[] path = urls.split(";");
						if (path.length > 0) {
							Glide.with(getBaseContext()).load(App.getPath(path[0])).into(mImage);
						}
						if (path.length > 1) {
							Glide.with(getBaseContext()).load(App.getPath(path[1])).into(mCert);
						}
					}
					break;
				case 0x177:
					if (data != null && data.getStringExtra("key_result") != null) {
						String signUrl = data.getStringExtra("key_result");
						bind_sign.setTag(signUrl);
						setTextViewColor(bind_sign, true, "已填写");
					} else {
						// A missing URL stores "", which submit in the full form rejects as a
						// missing signature.
						bind_sign.setTag("");
						setTextViewColor(bind_sign, false, "未填写");
					}
					break;
				case 0x178:
					// If the scanner reports a bind, the label shows "bound" for a certified user
					// (state 3) or "scanned" otherwise; if not, it goes back to the text saved in
					// the tag at load.
					boolean bound = data.getBooleanExtra("key_bind", false);
					String scannedAgencyId = data.getStringExtra(CaptureActivity.CatTureQustTag);
					//0=未认证，1=待审核，2=未通过，3=已认证
					if (user.getQuaState()==3) {
						mBind.setText(bound?"已绑定":((String) mBind.getTag()));
					}else{
						mBind.setText(bound?"已扫描":((String) mBind.getTag()));
					}
					// The scanned value replaces agencyId even when it is null, and it is sent
					// with the next submit.
					agencyId = scannedAgencyId;
					break;
			}
		}
	}
}
