/*
 * Adds a case record for the patient passed in "key_item". The hospital and department come back
 * from picker screens, the visit date from a date dialog, and up to four images in each of three
 * groups (doctor, bill, report) from an album picker. On submit the fields are checked in order,
 * then each group's local images are uploaded, group by group. The joined upload results go to
 * caseAdd together with the text fields, and a success code closes the screen. Click handling and
 * picker results share state through the image lists, the calendar and the request codes.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eunut.FinalHttp;
import com.eunut.ext.imagepicker.ImagePicker;
import com.eunut.ext.imagepicker.activity.AlbumActivity;
import com.eunut.ext.imagepicker.bean.ImageItem;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.T;
import com.eunut.widget.TopBar;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.common.collect.Maps;
import com.jiuruys.app.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import io.znz.hospital.ApiService;
import io.znz.hospital.adapter.AddImageAdapter;
import io.znz.hospital.bean.Department;
import io.znz.hospital.bean.Dict;
import io.znz.hospital.bean.Patient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.FuncN;

public class ArchivesAddActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Describes onViewClicked's signature and is built once in the static block; each click
     * combines it with this activity and the clicked view into a join point for
     * ViewOnClickListenerAspectj.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        Factory factory = new Factory("ArchivesAddActivity.java", ArchivesAddActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onViewClicked", "io.znz.hospital.act.ArchivesAddActivity", "android.view.View", "view", "", "void"), 103);
    }

    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.date)
    TextView mDate;
    @BindView(R.id.description)
    EditText mDescription;
    @BindView(R.id.hospital)
    TextView mHospital;
    @BindView(R.id.department)
    TextView mDepartment;
    @BindView(R.id.doctor)
    EditText mDoctor;
    @BindView(R.id.doctor_recycler_view)
    RecyclerView mDoctorRecyclerView;
    @BindView(R.id.bill_recycler_view)
    RecyclerView mBillRecyclerView;
    @BindView(R.id.report_recycler_view)
    RecyclerView mReportRecyclerView;
    /**
     * Each adapter wraps the list declared below it; onActivityResult adds paths to that list and
     * then notifies the adapter, so both must stay the same instance.
     */
    AddImageAdapter mDoctorImageAdapter;
    AddImageAdapter mBillImageAdapter;
    AddImageAdapter mReportImageAdapter;
    List<String> mDoctorImageList = new ArrayList<>();
    List<String> mBillImageList = new ArrayList<>();
    List<String> mReportImageList = new ArrayList<>();

    /**
     * The shared pattern for the visible date text; submit strips its dashes before sending.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds the chosen visit date: it starts at today, the dialog opens on it and onDateSet
     * overwrites it.
     */
    Calendar calendar = Calendar.getInstance();

    Patient patient;
    /**
     * Read from the views at submit and kept as fields so that the caseAdd call later in the Rx
     * chain sends exactly the values that passed the checks.
     */
    String hospital;
    String department;
    String doctor;
    String date;
    String description;

    /**
     * Rebuilt on each submit with one upload per local image; they are fields so the anonymous zip
     * steps can reach them.
     */
    List<Observable<ResultObject<String>>> oDoctorList;
    List<Observable<ResultObject<String>>> oBillList;
    List<Observable<ResultObject<String>>> oReportList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archives_add);
        ButterKnife.bind(this);
        // Must be present, because submit sends patient.getUserId().
        patient = getIntent().getParcelableExtra("key_item");
        mDoctorRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mDoctorRecyclerView.setAdapter(mDoctorImageAdapter = new AddImageAdapter(mDoctorImageList));
        mBillRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mBillRecyclerView.setAdapter(mBillImageAdapter = new AddImageAdapter(mBillImageList));
        mReportRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mReportRecyclerView.setAdapter(mReportImageAdapter = new AddImageAdapter(mReportImageList));
        // The date field starts out showing today in yyyy-MM-dd form.
        mDate.setText(dateFormat.format(calendar.getTime()));
    }

    @OnClick({R.id.hospital, R.id.department, R.id.date, R.id.upload_doctor, R.id.upload_bill, R.id.upload_report, R.id.submit})
    public void onViewClicked(View view) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, view);
            try {
                switch (view.getId()) {
                    case R.id.hospital:
                        // Request codes 0x114 and 0x115 tell onActivityResult whether a hospital
                        // or a department came back.
                        startActivityForResult(new Intent(getBaseContext(), HospitalPickerActivity.class), 0x114);
                        break;
                    case R.id.department:
                        startActivityForResult(new Intent(getBaseContext(), DepartmentPickerActivity.class), 0x115);
                        break;
                    case R.id.date:
                        // The dialog opens on the calendar's day, with the month zero-based as
                        // Calendar uses it; onDateSet passes its values straight back to
                        // calendar.set under the same convention.
                        DatePickerDialog datePicker = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        Bundle args = new Bundle();
                        datePicker.setArguments(args);
                        datePicker.setCloseOnSingleTapDay(true);
                        datePicker.show(getSupportFragmentManager(), ArchivesAddActivity.class.getSimpleName());
                        break;
                    case R.id.upload_doctor:
                    case R.id.upload_bill:
                    case R.id.upload_report:
                        // All three upload buttons open the same album picker; only the request
                        // code tells their results apart.
                        Intent intent = new Intent();
                        intent.setClass(this, AlbumActivity.class);
                        ImagePicker imagePicker = ImagePicker.getInstance();
                        imagePicker.setMultiMode(true);
                        imagePicker.setCrop(false);
                        // The limit applies to each pick; onActivityResult keeps at most four
                        // images per group, the slots the detail screen shows.
                        imagePicker.setSelectLimit(4);
                        // The clicked view's id is masked to its low 16 bits, since the support
                        // FragmentActivity accepts only such request codes. onActivityResult sorts
                        // the images by the masked values 0x119 (doctor), 0x11B (bill) and 0x11D
                        // (report).
                        startActivityForResult(intent, view.getId()&0xFFFF);
                        break;
                    case R.id.submit:
                        // Checks run in this order and stop at the first blank field with its
                        // toast. Returning early still runs the finally block, so the click is
                        // reported either way.
                        hospital = mHospital.getText().toString();
                        if (StringUtils.isBlank(hospital)) {
                            T.showLong(getBaseContext(), "医院不能为空!");
                            return;
                        }
                        department = mDepartment.getText().toString();
                        if (StringUtils.isBlank(department)) {
                            T.showLong(getBaseContext(), "科室不能为空!");
                            return;
                        }
                        doctor = mDoctor.getText().toString();
                        if (StringUtils.isBlank(doctor)) {
                            T.showLong(getBaseContext(), "医生不能为空!");
                            return;
                        }
                        // Removing the dashes turns yyyy-MM-dd into the eight digits yyyyMMdd that
                        // caseAdd receives.
                        date = mDate.getText().toString().replace("-", "");
                        if (StringUtils.isBlank(date)) {
                            T.showLong(getBaseContext(), "就诊时间不能为空!");
                            return;
                        }
                        description = mDescription.getText().toString().trim();
                        // A description alone, or one image in any group, is enough; a blank
                        // description with one bill image passes.
                        if (StringUtils.isBlank(description) && mDoctorImageList.size() == 0 && mBillImageList.size() == 0 && mReportImageList.size() == 0) {
                            T.showLong(getBaseContext(), "病情描述/医嘱/处方单/化验单,至少要添加一项!");
                            return;
                        }
                        oDoctorList = new ArrayList<>();
                        // Only paths that do not begin with "http", in any letter case, get an
                        // upload, and each file is sent as image/png whatever its real type.
                        for (String path : mDoctorImageList) {
                            if (!path.toLowerCase().startsWith("http")) {
                                oDoctorList.add(
                                        FinalHttp.with(ApiService.class)
                                                .upload(RequestBody.create(MediaType.parse("image/png"), new File(path)))
                                );
                            }
                        }
                        oBillList = new ArrayList<>();
                        for (String path : mBillImageList) {
                            if (!path.toLowerCase().startsWith("http")) {
                                oBillList.add(
                                        FinalHttp.with(ApiService.class)
                                                .upload(RequestBody.create(MediaType.parse("image/png"), new File(path)))
                                );
                            }
                        }
                        oReportList = new ArrayList<>();
                        for (String path : mReportImageList) {
                            if (!path.toLowerCase().startsWith("http")) {
                                oReportList.add(
                                        FinalHttp.with(ApiService.class)
                                                .upload(RequestBody.create(MediaType.parse("image/png"), new File(path)))
                                );
                            }
                        }

                        // One map travels through the whole chain, and each non-empty group's step
                        // writes its key into it. Keys of groups with nothing to upload stay
                        // absent, so caseAdd gets null for them. Because every step is a flatMap
                        // on the one before, a group's uploads start only after the previous
                        // group's results arrive. For example, with only bill images the chain is
                        // just(map), then the bill zip, then caseAdd.
                        Map<String, String> map = new HashMap<>();
                        Observable ob = Observable.just(map);
                        if (oDoctorList.size() > 0) {
                            ob = ob.flatMap(new Func1<Map<String, String>, Observable<Map<String, String>>>() {
                                @Override
                                public Observable<Map<String, String>> call(final Map<String, String> map) {
                                    // zip waits for every upload in the group and passes the
                                    // results in list order; one failed upload (or one answered
                                    // with a failure code) errors the whole chain, so caseAdd
                                    // never runs. Example: results "a" and "b"
                                    // give doctor = "a,b".
                                    return Observable.zip(oDoctorList, new FuncN<Map<String, String>>() {
                                        @Override
                                        public Map<String, String> call(Object... args) {
                                            map.put("doctor", joinUploads(args));
                                            return map;
                                        }
                                    });
                                }
                            });
                        }
                        // Same pattern for bills here and for reports below, each writing its own
                        // key into the shared map.
                        if (oBillList.size() > 0) {
                            ob = ob.flatMap(new Func1<Map<String, String>, Observable<Map<String, String>>>() {
                                @Override
                                public Observable<Map<String, String>> call(final Map<String, String> map) {
                                    return Observable.zip(oBillList, new FuncN<Map<String, String>>() {
                                        @Override
                                        public Map<String, String> call(Object... args) {
                                            map.put("bill", joinUploads(args));
                                            return map;
                                        }
                                    });
                                }
                            });
                        }
                        if (oReportList.size() > 0) {
                            ob = ob.flatMap(new Func1<Map<String, String>, Observable<Map<String, String>>>() {
                                @Override
                                public Observable<Map<String, String>> call(final Map<String, String> map) {
                                    return Observable.zip(oReportList, new FuncN<Map<String, String>>() {
                                        @Override
                                        public Map<String, String> call(Object... args) {
                                            map.put("report", joinUploads(args));
                                            return map;
                                        }
                                    });
                                }
                            });
                        }
                        // Runs once, after the last upload step or straight from just(map) when
                        // nothing needs uploading; param is passed as an empty map.
                        ob.flatMap(new Func1<Map<String, String>, Observable<ResultObject>>() {
                            @Override
                            public Observable<ResultObject> call(Map<String, String> map) {
                                Map<String, String> param = Maps.newHashMap();
                                return FinalHttp.with(ApiService.class).caseAdd(patient.getUserId(), hospital, department, doctor, date, description, map.get("doctor"), map.get("bill"), map.get("report"), param);
                            }
                        })
                                .compose(FinalHttp.<ResultObject>progress(true)).subscribe(new FinalHttp.Callback<ResultObject>() {
                            @Override
                            public void onSuccess(ResultObject result) {
                                // A reply with any other code keeps the form open and shows the
                                // server's message, so the user can submit again.
                                if (result.getCode() == ResultCode.SUCCESS) {
                                    T.showLong(getBaseContext(), "添加成功!");
                                    finish();
                                } else {
                                    T.showLong(getBaseContext(), result.getMsg());
                                }
                            }
                        });
                        break;
                }
            } finally {
                // Every click is reported after its handling ends, whether it returned early,
                // completed or threw.
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable undeclared$) {
            // Rethrows unchanged, so a checked exception leaves onViewClicked without being
            // declared or wrapped.
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The calendar keeps the picked date, so the next dialog opens on it.
        calendar.set(year, month, day);
        mDate.setText(dateFormat.format(calendar.getTime()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored; resultCode 0x3EC is accepted as well as RESULT_OK.
        if (data != null && (resultCode == 0x3EC || resultCode == RESULT_OK)) {
            switch (requestCode) {
                case 0x114:
                    // The picked item's toString becomes the text that submit checks and sends;
                    // the object itself is stored as the view's tag.
                    Dict result = data.getParcelableExtra("key_result");
                    mHospital.setText(result.toString());
                    mHospital.setTag(result);
                    break;
                case 0x115:
                    Department d = data.getParcelableExtra("key_result");
                    mDepartment.setText(d.toString());
                    mDepartment.setTag(d);
                    break;
                case 0x119:
                    // The bill and report cases below repeat this with their own list, adapter and
                    // four-image cap.
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    for (ImageItem imageItem : images) {
                        // Paths already in the list are skipped, so picking an image again does
                        // not duplicate it, and a group stops at four images.
                        if (!mDoctorImageList.contains(imageItem.path) && mDoctorImageList.size() < 4)
                            mDoctorImageList.add(imageItem.path);
                    }
                    mDoctorImageAdapter.notifyDataSetChanged();
                    break;
                case 0x11B:
                    ArrayList<ImageItem> billImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    for (ImageItem imageItem : billImages) {
                        if (!mBillImageList.contains(imageItem.path) && mBillImageList.size() < 4)
                            mBillImageList.add(imageItem.path);
                    }
                    mBillImageAdapter.notifyDataSetChanged();
                    break;
                case 0x11D:
                    ArrayList<ImageItem> reportImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    for (ImageItem imageItem : reportImages) {
                        if (!mReportImageList.contains(imageItem.path) && mReportImageList.size() < 4)
                            mReportImageList.add(imageItem.path);
                    }
                    mReportImageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Throws any Throwable as it is: E is inferred as an unchecked type at the call site, so the
     * cast does nothing at run time. The method never returns; its return type only allows callers
     * to write throw rethrow$(...).
     */
    private static <E extends Throwable> RuntimeException rethrow$(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
