/*
 * A picker that lets the user step from province to city to district and then pick a hospital,
 * which it hands back with setResult under "key_result". onCreate fetches the provinces and, after
 * 500 ms, fakes a tap on the first one. Each list click fetches the next level through FinalHttp
 * and refills the list that the next adapter wraps. The chosen provinceCode, cityCode and
 * districtCode are shared state that loadHospital sends along with the trimmed search text.
 * Horizontal flings on the lists switch which columns show, and the add button returns a new
 * hospital built from a typed name.
 */
package io.znz.hospital.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultObject;
import com.eunut.widget.TopBar;
import com.eunut.xutils.util.LogUtil;
import com.google.common.collect.Lists;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.adapter.HospitalAdapter;
import io.znz.hospital.bean.Dict;
import io.znz.hospital.bean.Info;
import io.znz.hospital.view.FontIconEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class HospitalPickerActivity extends BaseActivity implements View.OnKeyListener, View.OnTouchListener {

    @BindView(R.id.left_list)
    ListView      mLeftList;
    @BindView(R.id.middle_list)
    ListView      mMiddleList;
    @BindView(R.id.right_list)
    ListView      mRightList;
    @BindView(com.eunut.sdk.R.id.root_layout)
    LinearLayout  mRootLayout;
    /**
     * Each adapter is built in onCreate around one of the lists below, so handlers refill that
     * list in place and then call notifyDataSetChanged rather than swapping adapters.
     */
    HospitalAdapter mLeftHospitalAdapter;
    HospitalAdapter mMiddleHospitalAdapter;
    HospitalAdapter mRightHospitalAdapter;
    HospitalAdapter mQuHospitalAdapter;
    @BindView(R.id.search)
    FontIconEditText mSearch;
    @BindView(R.id.top_bar)
    TopBar           mTopBar;
    @BindView(R.id.qu_list)
    ListView         qu_list;
    @BindView(R.id.right_list_add)
    TextView         right_list_add;
    @BindView(R.id.right_list_rl)
    RelativeLayout   right_list_rl;

    /**
     * Horizontal travel in pixels; with minVelocity at 0 any fling with nonzero horizontal speed
     * qualifies.
     */
    int horizontalMinDistance=180;
    int minVelocity=0;

    /**
     * Fed from onTouch by all four lists; MyGestureListener acts on the flings it detects.
     */
    GestureDetectorCompat mDetector;
    /**
     * Backing data for the four columns, each replaced wholesale by clear plus addAll when a
     * server reply arrives.
     */
    List<Dict> mLeft = new ArrayList<>();
    List<Dict> mMiddle = new ArrayList<>();
    List<Dict> mRight = new ArrayList<>();
    List<Dict> mQu = new ArrayList<>();

    /**
     * "-1" marks a level with nothing chosen yet; all three codes go to the hospital search and
     * onto a newly added hospital.
     */
    private String provinceCode = "-1";
    private String cityCode     = "-1";
    private String districtCode = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_picker);
        ButterKnife.bind(this);

        mSearch.setOnKeyListener(this);

        mDetector = new GestureDetectorCompat(this, new MyGestureListener());

        mLeftList.setOnTouchListener(this);
        mMiddleList.setOnTouchListener(this);
        mRightList.setOnTouchListener(this);
        qu_list.setOnTouchListener(this);

        // The middle and right adapters start with type 2, and the fling and city-click paths
        // switch the middle one between 1 and 2.
        mLeftList.setAdapter(mLeftHospitalAdapter = new HospitalAdapter(mLeft));
        mMiddleList.setAdapter(mMiddleHospitalAdapter = new HospitalAdapter(mMiddle));
        mMiddleHospitalAdapter.setType(2);
        mRightList.setAdapter(mRightHospitalAdapter = new HospitalAdapter(mRight));
        mRightHospitalAdapter.setType(2);
        qu_list.setAdapter(mQuHospitalAdapter = new HospitalAdapter(mQu));

        // Starts the chain: provinces load first, and every other list is filled only from later
        // clicks.
        FinalHttp.with(ApiService.class)
                 .dict(Lists.newArrayList("provinces"))
                 .compose(FinalHttp.<ResultObject<Info>>progress(false))
                 .subscribe(new FinalHttp.Callback<ResultObject<Info>>() {
                     @Override
                     public void onSuccess(ResultObject<Info> result) {
                         mLeft.clear();
                         // The left adapter is not notified here; the faked click below calls
                         // notifyDataSetChanged on it once it marks position 0 checked.
                         mLeft.addAll(result.getData().getProvinces());
                         // select the first province after a short delay
                         Observable.timer(500, TimeUnit.MILLISECONDS,
                                          AndroidSchedulers.mainThread())
                                   .map(new Func1<Long, Object>() {
                                       @Override
                                       public Object call(Long aLong) {
                                           // Reuses the click handler with a null view, so the
                                           // first province is checked and its cities are fetched
                                           // as if the user had tapped it.
                                           onItemClick(mLeftList, null, 0, 0);
                                           return null;
                                       }
                                   })
                                   .subscribe();
                     }
                 });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every touch on the lists, but its result is ignored; the returned
        // value comes from the activity's own onTouchEvent.
        mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    // swiping left hides the province list, swiping right shows it and the city list again
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
             // Example: a fling from x=500 to x=300 travels 200 px, more than 180, so it counts as
             // a leftward swipe; 300 to 500 matches the rightward branch instead.
             if (e1.getX() - e2.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity) {
                 mLeftList.setVisibility(View.GONE);
                 right_list_rl.setVisibility(View.VISIBLE);
                 // Setting the type alone does not redraw the rows, so each switch is followed by
                 // notifyDataSetChanged.
                 mMiddleHospitalAdapter.setType(1);
                 mMiddleHospitalAdapter.notifyDataSetChanged();
             } else if (e2.getX() - e1.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity) {
                 mLeftList.setVisibility(View.VISIBLE);
                 mMiddleList.setVisibility(View.VISIBLE);
                 qu_list.setVisibility(View.GONE);
                 right_list_rl.setVisibility(View.GONE);
                 mMiddleHospitalAdapter.setType(2);
                 mMiddleHospitalAdapter.notifyDataSetChanged();
            }
            // Returning false leaves the fling unconsumed by this listener.
            return false;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled= false;
        // Only the key code is checked, not the action, so each ENTER event that reaches the
        // search box, down or up, runs a search and is marked handled.
        if (event.getKeyCode() ==KeyEvent.KEYCODE_ENTER ) {
            loadHospital();
            handled = true;
        }
        return handled;
    }

    @OnClick(R.id.right_list_add)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.right_list_add:
                // The dialog and its inflated view come from the activity App reports as current,
                // not from this activity directly.
                final AlertDialog.Builder builder = new AlertDialog.Builder(App.get().getCurrentActivity());
                LinearLayout linearView =
                        (LinearLayout) App.get().getCurrentActivity()
                                          .getLayoutInflater()
                                          .inflate(R.layout.presctiption_rename_view, null);
                final EditText editText = (EditText) linearView.findViewById(R.id.prescription_edit);
                builder.setView(linearView);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    String updataName = editText.getText().toString();
                        LogUtil.i(updataName + "ooo");
                        // An empty name does nothing; the dialog still closes and the picker stays
                        // open.
                        if (updataName != null && !updataName.equals("")) {
                            Dict hospital = new Dict();
                            // The new hospital gets "-1" as its code and carries whatever
                            // province, city and district codes are selected now, which may
                            // themselves still be "-1".
                            hospital.setCode("-1");
                            hospital.setValue(updataName);
                            hospital.setCityCode(cityCode);
                            hospital.setDistrictCode(districtCode);
                            hospital.setProvinceCode(provinceCode);
                            Intent intent = new Intent();
                            intent.putExtra("key_result", hospital);
                            HospitalPickerActivity.this.setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
                builder.setMessage("请输入新的医院名称");
                builder.setNegativeButton("取消", null);
                builder.show();
        }

    }

    @OnItemClick({R.id.left_list, R.id.middle_list, R.id.right_list, R.id.qu_list})
    public void onItemClick(AdapterView<?> list, View view, int position, long id) {
        switch (list.getId()) {
            case R.id.left_list: // 省
                // Clearing every flag first keeps exactly one province checked.
                for (Dict val : mLeft) {
                    val.setChecked(false);
                }
                Dict province = mLeftHospitalAdapter.getItem(position);
                // A new province drops the city and district of the one before.
                provinceCode = province.getCode();
                // Resetting the lower codes stops a later search from mixing this province with
                // the previous one's city or district.
                cityCode = "-1";
                districtCode = "-1";
                province.setChecked(true);
                mLeftHospitalAdapter.notifyDataSetChanged();

                FinalHttp.with(ApiService.class)
                         .city(province.getCode())
                         .compose(FinalHttp.<ResultObject<List<Dict>>>progress(false))
                         .subscribe(new FinalHttp.Callback<ResultObject<List<Dict>>>() {
                             @Override
                             public void onSuccess(ResultObject<List<Dict>> result) {
                                 mMiddle.clear();
                                 // The city list is replaced only when the reply arrives; until
                                 // then the middle column still shows the previous province's
                                 // cities.
                                 mMiddle.addAll(result.getData());
                                 mMiddleHospitalAdapter.notifyDataSetChanged();
                             }
                         });

                break;
            case R.id.middle_list:   //市
                // Picking a city moves the view one level in: provinces and cities hide, and the
                // district and hospital columns appear.
                mLeftList.setVisibility(View.GONE);
                mMiddleList.setVisibility(View.GONE);
                qu_list.setVisibility(View.VISIBLE);
                right_list_rl.setVisibility(View.VISIBLE);
                mMiddleHospitalAdapter.setType(1);
                for (Dict val : mMiddle) {
                    val.setChecked(false);
                }
                Dict city = mMiddleHospitalAdapter.getItem(position);
                cityCode = city.getCode();
                city.setChecked(true);
                mMiddleHospitalAdapter.notifyDataSetChanged();

                FinalHttp.with(ApiService.class)
                         .districts(city.getCode())
                         .compose(FinalHttp.<ResultObject<List<Dict>>>progress(false))
                         .subscribe(new FinalHttp.Callback<ResultObject<List<Dict>>>() {
                             @Override
                             public void onSuccess(ResultObject<List<Dict>> result) {
                                 mQu.clear();
                                 mQu.addAll(result.getData());
                                 // The first district is checked and its code stored so the search
                                 // below is scoped to it; with no districts, districtCode keeps
                                 // the value it had before.
                                 if (!mQu.isEmpty()) {
                                     mQuHospitalAdapter.getItem(0).setChecked(true);
                                     districtCode = result.getData().get(0).getCode();
                                 }
                                 mQuHospitalAdapter.notifyDataSetChanged();
                             // The hospital search runs 500 ms after the districts arrive, on the
                             // main thread, using the codes just set.
                             Observable.timer(500, TimeUnit.MILLISECONDS,
                                              AndroidSchedulers.mainThread())
                                       .map(new Func1<Long, Object>() {
                                           @Override
                                           public Object call(Long aLong) {
                                               loadHospital();
                                               return null;
                                           }
                                       })
                                       .subscribe();

                             }
                         });
                break;
            case R.id.right_list:   //具体的医院
                Intent intent = new Intent();
                // The server's hospital entry is returned as is, with its own code, unlike the
                // "-1" entry built by the add dialog.
                intent.putExtra("key_result", mRight.get(position));
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.qu_list:   //区
                for (Dict val : mQu) {
                    val.setChecked(false);
                }
                // Unlike the city click, choosing a district does not change visibility; it only
                // moves the check, updates districtCode and searches again.
                Dict qu = mQuHospitalAdapter.getItem(position);
                districtCode = qu.getCode();
                qu.setChecked(true);
                mQuHospitalAdapter.notifyDataSetChanged();
                loadHospital();
                break;
        }
    }

    /**
     * Sends the three current codes and the trimmed search box text, and replaces the hospital
     * column with the result, so it depends on the click handlers having set the codes first.
     */
    private void loadHospital() {
        FinalHttp.with(ApiService.class)
                 .hospital(provinceCode, cityCode,
                           districtCode, mSearch.getText().toString().trim())
                 .compose(FinalHttp.<ResultObject<List<Dict>>>progress(false))
                 .subscribe(new FinalHttp.Callback<ResultObject<List<Dict>>>() {
                     @Override
                     public void onSuccess(ResultObject<List<Dict>> result) {
                         mRight.clear();
                         mRight.addAll(result.getData());
                         mRightHospitalAdapter.notifyDataSetChanged();
                     }
                 });
    }


}
