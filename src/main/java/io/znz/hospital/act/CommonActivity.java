/*
 * Lists medicines in a pull-to-refresh list and lets the user scan a QR code to bind an agency.
 * The list shows either the common list or search results for the text in the search box. load()
 * picks the query or common API by whether the search text is non-blank, fetches 100 items per
 * page, and replaces or appends to mMedicineList, which backs the adapter. Pull-down, resume,
 * Enter in the search box and a successful binding each reload page 0, while pull-up loads the
 * next page. FORTOGO, read from the intent, is pushed to the adapter after each load. initView is
 * an empty hook for subclasses, called once the adapter exists.
 */
package io.znz.hospital.act;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.PermissionUtil;
import com.eunut.util.T;
import com.eunut.widget.TopBar;
import com.eunut.xutils.util.LogUtil;
import com.google.common.collect.Lists;
import com.jiuruys.app.R;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.ysh.rn.printet.util.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.znz.hospital.ApiService;
import io.znz.hospital.SensorsApi;
import io.znz.hospital.SensorsSend;
import io.znz.hospital.adapter.MedicineAdapter;
import io.znz.hospital.bean.Medicine;
import io.znz.hospital.zbar.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class CommonActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {

    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.pull_view_frame)
    PtrClassicFrameLayout mPullViewFrame;
    @BindView(R.id.search)
    EditText mSearch;
    @BindView(R.id.top_bar)
    TopBar mTopBar;

    /**
     * Zero-based page index for the current listing; it is reset to 0 on refresh and advanced on
     * load-more.
     */
    int page;
    MedicineAdapter mMedicineAdapter;
    List<Medicine> mMedicineList = Lists.newArrayList();
    View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        ButterKnife.bind(this);

        // getBooleanExtra returns true when the FORTAG extra is absent, matching the field's
        // default.
        if (getIntent() != null) {
            FORTOGO = getIntent().getBooleanExtra(PharmacyActivity.FORTAG, true);
        }
        // In this class the header is the only view given this click listener, so onClick's scan
        // branch runs only when the header's root view carries the R.id.scan id.
        mListView.addHeaderView(header = LayoutInflater.from(this).inflate(R.layout.h_common, null));
        header.setOnClickListener(this);
        mSearch.setOnKeyListener(this);
        mListView.setAdapter(mMedicineAdapter = new MedicineAdapter(mMedicineList));
        mMedicineAdapter.setCommon(true);

        // Pulling down reloads from page 0; pulling up at the bottom loads the next page.
        mPullViewFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                load(true);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                load(false);
            }
        });

        initView();
    }
    void initView() {

    }
    private String getProductName() {
        return mSearch.getText().toString().trim();
    }

    private void load(final boolean more) {
        // The page changes before the request is sent: with page 2, load(true) asks for page 3,
        // while load(false) asks for page 0.
        page = more ? page + 1 : 0;
        Observable<ResultObject<List<Medicine>>> ob;
        // The search box is read on every load, so each page comes from whichever endpoint matches
        // the text at that moment.
        if (StringUtils.isNotBlank(getProductName())) {
            ob = FinalHttp.with(ApiService.class).query(page, 100, getProductName());
        } else {
            ob = FinalHttp.with(ApiService.class).common(page, 100);
        }
        ob.compose(FinalHttp.<ResultObject<List<Medicine>>>progress(false))
          .subscribe(new FinalHttp.Callback<ResultObject<List<Medicine>>>() {
              @Override
              public void onFinish() {
                  // Ends the pull indicator once the request finishes, so the list can be pulled
                  // again.
                  super.onFinish();
                  mPullViewFrame.refreshComplete();
              }

              @Override
              public void onSuccess(ResultObject<List<Medicine>> result) {
                  // A refresh replaces the list, while load-more appends; two full pages give 200
                  // rows. addAll needs a non-null data list.
                  if (!more) {
                      mMedicineList.clear();
                  }
                  mMedicineList.addAll(result.getData());
                  // The flag is re-applied on every successful load before the adapter redraws.
                  mMedicineAdapter.setScut(FORTOGO);
                  LogUtil.e(FORTOGO?"true":"false");
                  mMedicineAdapter.notifyDataSetChanged();
              }
          });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 0 each time the screen comes to the front, including the first time after
        // onCreate.
        load(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan: {
                // Once the runtime permission is granted, PermissionUtil checks the camera again.
                // If that check fails, a toast asks the user to enable the camera in settings;
                // otherwise the scanner opens. The analytics event is sent whenever the permission
                // was granted, whichever way the check went.
                RxPermissions.getInstance(getBaseContext()).request(Manifest.permission.CAMERA).subscribe(new
                                                                                                      Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            if (!PermissionUtil.with(CommonActivity.this).check(Manifest.permission.CAMERA)) {
                                ToastUtil.showToast(CommonActivity.this, "您已关闭相机权限，请在设置中开启");
                            } else {
                                // onActivityResult does not check this request code, so any result
                                // that returns OK with data goes through the binding path.
                                startActivityForResult(new Intent(getBaseContext(), CaptureActivity.class), 0);
                            }
                            Map<String, String> properties = new HashMap<String, String>();
                            properties.put(SensorsApi.app_scan_qr.getType(), SensorsApi.app_scan_qr.getVlu4());
                            SensorsSend.getInstance().trackClick(getBaseContext(), SensorsApi.app_scan_qr.getName(),
                                                                 properties);
                        }
                    }
                });
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            String content = data.getStringExtra("codedContent");
            // Only content containing "R_" is used; every "R_" is removed before the value is
            // sent, so "R_123" binds agency "123".
            if (StringUtils.isNotBlank(content) && content.contains("R_")) {
                FinalHttp.with(ApiService.class)
                         .bindAgency(content.replaceAll("R_", ""))
                         .compose(FinalHttp.<ResultObject>progress(true))
                         .subscribe(new FinalHttp.Callback<ResultObject>() {
                             @Override
                             public void onSuccess(ResultObject result) {
                                 if (result.getCode() == ResultCode.SUCCESS) {
                                     T.showLong(getBaseContext(), "绑定成功!");
                                     // After a successful binding, page 0 is reloaded 500 ms later
                                     // on the main thread; the map step runs only for its side
                                     // effect, and the result is discarded.
                                     Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                                               .map(new Func1<Long, Object>() {
                                                   @Override
                                                   public Object call(Long aLong) {
                                                       load(false);
                                                       return null;
                                                   }
                                               })
                                               .subscribe();
                                 } else {
                                     // A non-success code shows the server's message in a dialog
                                     // with a single confirm button.
                                     new AlertDialog.Builder(CommonActivity.this)
                                             .setNegativeButton("确认", null)
                                             .setMessage(result.getMsg())
                                             .show();
                                 }
                             }
                         });
            }
        }
    }

    /**
     * Defaults to true, then is overwritten from the intent in onCreate before any load runs.
     */
    public Boolean FORTOGO = true;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter reloads from page 0 with the current search text and consumes the key; other keys
        // are left to the EditText.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            load(false);
            return true;
        }
        return false;
    }
}
