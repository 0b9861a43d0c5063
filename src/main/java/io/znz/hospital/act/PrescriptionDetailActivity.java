/*
 * Shows one prescription's medicines, fetched from the server on pull-to-refresh, and sends them
 * to a patient as a template. The Prescription arrives through KEY_ITEM. The "send", "userId" and
 * "common" intent extras carry state between calls: onActivityResult writes the picked patient
 * back into the activity's own intent, and later clicks read it from there. Each load rebuilds the
 * shared medicine list and records delisted or short-stock goods in mErrorList, which blocks
 * submitting until those items are deleted through DelMedicineFromPrescriptionEvent. A successful
 * send posts a RongIM text message and closes the screen.
 */
package io.znz.hospital.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.GsonUtil;
import com.eunut.util.T;
import com.eunut.widget.TopBar;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jiuruys.app.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import io.znz.hospital.ApiService;
import io.znz.hospital.adapter.MedicineAdapter;
import io.znz.hospital.bean.Medicine;
import io.znz.hospital.bean.Prescription;
import io.znz.hospital.bean.TempResult;
import io.znz.hospital.event.ChatEvent;
import io.znz.hospital.event.DelMedicineFromPrescriptionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class PrescriptionDetailActivity extends BaseActivity implements TopBar.ActionClickListener {

    /**
     * Extra key for the Prescription parcelable. onCreate dereferences it right away, so every
     * caller has to supply it.
     */
    public static final String KEY_ITEM = "key_item";
    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.pull_view_frame)
    PtrClassicFrameLayout mPullViewFrame;
    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.empty_view)
    TextView mEmptyView;
    @BindView(R.id.submit)
    TextView mSubmit;
    @BindView(R.id.name)
    TextView mName;

    MedicineAdapter mMedicineAdapter;
    /**
     * Shared with mMedicineAdapter. It is only cleared, filled and trimmed in place, followed by
     * notifyDataSetChanged, so the adapter always sees this same instance.
     */
    List<Medicine> mMedicineList = Lists.newArrayList();

    Prescription prescription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_detail);
        ButterKnife.bind(this);


        mTopBar.setOnActionClickListener(this);
        mListView.setAdapter(mMedicineAdapter = new MedicineAdapter(mMedicineList));

        Intent intent = getIntent();
        // In send mode the button confirms and the adapter action defaults to 2. Otherwise the
        // button picks a patient and the action defaults to 1. A caller-supplied "key_action"
        // overrides either default.
        if (intent.getBooleanExtra("send", false)) {
            mSubmit.setText("确定");
            mMedicineAdapter.setAction(intent.getIntExtra("key_action", 2));
        } else {
            mSubmit.setText("选择患者");
            mMedicineAdapter.setAction(intent.getIntExtra("key_action", 1));
        }


        prescription = intent.getParcelableExtra(KEY_ITEM);
        mName.setText(prescription.getName());
        mTopBar.setTitle(prescription.getName());

        // The pull gesture and each autoRefresh call reach load through this handler.
        mPullViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                load();
            }
        });
        // Registered before the first refresh and unregistered in onDestroy, so
        // DelMedicineFromPrescriptionEvent posts reach onMessageEvent only while this screen
        // exists.
        EventBus.getDefault().register(this);
        mPullViewFrame.autoRefresh();
    }

    private void load() {
        // Does nothing without a prescription. Each call replaces the whole medicine list rather
        // than appending to it.
        if (prescription != null)
            FinalHttp.with(ApiService.class)
                    .prescriptionDetail(prescription.getId())
                    .compose(FinalHttp.<ResultObject<Prescription>>progress(false))
                    .subscribe(new FinalHttp.Callback<ResultObject<Prescription>>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The empty view stays hidden during the request; onFinish decides its
                            // visibility again.
                            mEmptyView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();

                            mPullViewFrame.refreshComplete();
                            // After one second, the empty view and the submit button are set from
                            // the list size. With zero medicines the empty view shows and submit
                            // hides, so an empty prescription cannot be submitted.
                            mEmptyView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mEmptyView.setVisibility(mMedicineList.size() > 0 ? View.GONE : View.VISIBLE);
                                    mSubmit.setVisibility(mMedicineList.size() > 0 ? View.VISIBLE : View.GONE);
                                }
                            }, 1000);
                        }

                        @Override
                        public void onSuccess(ResultObject<Prescription> result) {
                            mMedicineList.clear();
                            mMedicineList.addAll(result.getData().getMedicines());
                            mMedicineAdapter.notifyDataSetChanged();

                            // Delisted goods take priority: when both lists are non-empty, only
                            // the delisted ones are reported and held in mErrorList. For names A
                            // and B the message body becomes "\nA\n\nB\n", with each name wrapped
                            // in line breaks.
                            if (result.getData().getLockedGood() != null
                                    && result.getData().getLockedGood().size() > 0) {
                                //下架
                                mErrorList = result.getData().getLockedGood();

                                ErrorString = "以下商品已下架，请删除后再试！";
                                String str = "";
                                for (int i = 0; i < mErrorList.size(); i++) {
                                    str = str + "\n" + mErrorList.get(i).getName() + "\n";
                                }

                                onViewReNameClick(null, "知道了", ErrorString, str);
                            } else {
                                //清空错误数据
                                mErrorList.clear();
                                ErrorString = null;

                                // Reached only when nothing is delisted. Short-stock goods then
                                // become the blocking list. When neither list has entries,
                                // mErrorList ends up empty and submit is allowed.
                                if (result.getData().getStockLessGood() != null
                                        && result.getData().getStockLessGood().size() > 0) {
                                    //库存不足
                                    mErrorList = result.getData().getStockLessGood();
                                    ErrorString = "以下商品库存不足，请删除后再试！";
                                    String str = "";
                                    for (int i = 0; i < mErrorList.size(); i++) {
                                        str = str + "\n" + mErrorList.get(i).getName() + "\n";
                                    }

                                    onViewReNameClick(null, "知道了", ErrorString, str);
                                } else {
                                    //清空错误数据
                                    mErrorList.clear();
                                    ErrorString = null;

                                }
                            }


                        }
                    });
    }

    /**
     * The first action goes to PharmacyActivity with FORTAG false, keeping the send context, and
     * closes this screen. The second picks a medicine for request 0.
     */
    @Override
    public void onActionClick(View v, int position) {
        if (position == 1) {
            startActivityForResult(new Intent(getBaseContext(), MedicinePickerActivity.class), 0);
            return;
        }
        Intent intent = new Intent(getBaseContext(), PharmacyActivity.class);
        intent.putExtra(PharmacyActivity.FORTAG, false);
        intent.putExtra("send", getIntent().getBooleanExtra("send", false));
        // This is 0 until a patient result has been stored in this activity's intent.
        intent.putExtra("userId", getIntent().getIntExtra("userId", 0));
        startActivity(intent);
        finish();
    }

    /**
     * Request code of the patient picker whose patient gets the template.
     */
    private final int REQUEST_SEND = 73;
    /**
     * Header text of the last delisted or short-stock warning, or null when there is none. It is
     * shown together with the names in mErrorList.
     */
    String ErrorString;
    /**
     * Goods that block submitting. While this list is non-empty, onViewClicked only repeats the
     * warning.
     */
    List<Medicine> mErrorList = Lists.newArrayList();

    @OnClick(R.id.submit)
    public void onViewClicked() {

        // While blocked, the message that load built is rebuilt from mErrorList and shown again
        // instead of sending.
        if (mErrorList.size() > 0) {
            //库存不足 下架
            String str = "";
            for (int i = 0; i < mErrorList.size(); i++) {
                str = str + "\n" + mErrorList.get(i).getName() + "\n";
            }
            onViewReNameClick(null, "知道了", ErrorString, str);

        } else {
            if (getIntent().getBooleanExtra("send", false)) {
                Intent data = new Intent();
                data.putExtra("key_result", getIntent().getIntExtra("userId", 0));
                // Reuses the result path. With "send" true, REQUEST_SEND leads to doSend for the
                // stored user, which opens the private chat once the template is sent.
                onActivityResult(REQUEST_SEND, Activity.RESULT_OK, data);
            } else {
                // Outside send mode a patient is picked first. The result comes back as
                // REQUEST_SEND and switches this screen into send mode rather than sending at
                // once.
                Intent intent = new Intent(getBaseContext(), PatientPickerActivity.class);
                startActivityForResult(intent, REQUEST_SEND);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final DelMedicineFromPrescriptionEvent event) {
        // Deletes the event's medicine from this prescription on the server with a progress
        // indicator. On a non-success code the local list is left untouched and the server message
        // is shown.
        FinalHttp.with(ApiService.class)
                .delMedicine(prescription.getId(), event.getMedicine().getId())
                .compose(FinalHttp.<ResultObject>progress(true))
                .subscribe(new FinalHttp.Callback<ResultObject>() {
                    @Override
                    public void onSuccess(ResultObject result) {
                        if (result.getCode() == ResultCode.SUCCESS) {
                            T.showLong(getBaseContext(), "删除成功!");
                            // The local removal depends on Medicine equality with the list entry.
                            // It updates the list immediately, before load fetches it again.
                            mMedicineList.remove(event.getMedicine());
                            mMedicineAdapter.notifyDataSetChanged();
                            // Reloads so that the delisted / short-stock warning follows the removal.
                            load();
                        } else {
                            T.showLong(getBaseContext(), result.getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. Without it, EventBus would keep delivering
        // events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and null data are ignored for both request codes.
        if (resultCode == RESULT_OK && data != null)
            switch (requestCode) {
                case REQUEST_SEND://发送
                    int userId = data.getIntExtra("key_result", 0);
                    // Stored in the activity's own intent so that onViewClicked and onActionClick
                    // can read the patient later.
                    getIntent().putExtra("userId", userId);
                    if (getIntent().getBooleanExtra("send", false)) {
                        doSend(userId);
                    } else {
                        // On the first pick outside send mode, the screen switches to send mode.
                        // The next submit click then takes the direct path into doSend with this
                        // userId.
                        mSubmit.setText("确定");
                        mMedicineAdapter.setAction(2);
                        mMedicineAdapter.notifyDataSetChanged();
                        getIntent().putExtra("send", true);

                    }

                    break;
                case 0:
                    int mid = data.getIntExtra("key_result", 0);
                    // A missing "key_result" reads as 0 and is rejected like any other
                    // non-positive id.
                    if (mid <= 0) {
                        T.showLong(getBaseContext(), "药品ID错误,请核实后再试!");
                    } else {
                        // The "common" extra, false when absent, is passed to the server with the
                        // prescription id and the medicine id.
                        FinalHttp.with(ApiService.class)
                                .prescriptionEdit(prescription.getId(), mid, getIntent().getBooleanExtra("common", false))
                                .compose(FinalHttp.<ResultObject>progress(false))
                                .subscribe(new FinalHttp.Callback<ResultObject>() {
                                    @Override
                                    public void onSuccess(ResultObject result) {
                                        if (result.getCode() == ResultCode.SUCCESS) {
                                            T.showLong(getBaseContext(), "添加成功!");

                                            // Refreshes after 500 ms on the main thread.
                                            // autoRefresh runs load through the pull handler, so
                                            // the added medicine and any stock warnings appear.
                                            Observable.timer(500, TimeUnit.MILLISECONDS,
                                                    AndroidSchedulers.mainThread())
                                                    .map(new Func1<Long, Object>() {
                                                        @Override
                                                        public Object call(Long aLong) {

                                                            mPullViewFrame.autoRefresh();
                                                            return null;
                                                        }
                                                    }).subscribe();
                                        } else {
                                            T.showLong(getBaseContext(), result.getMsg());
                                        }

                                    }
                                });
                    }
                    break;
            }
    }

    private void doSend(final int userId) {

        // Each medicine in the current list becomes one map of goodsId, agencyMedicine and count,
        // and the list is sent as a JSON array string. For example, one non-agency medicine with
        // id 5 and amount 2 gives [{"goodsId":5,"agencyMedicine":false,"count":2}], with key order
        // following the HashMap.
        List<Map<String, Object>> list = new ArrayList<>();
        for (Medicine medicine : mMedicineList) {
            Map<String, Object> map = Maps.newHashMap();
            map.put("goodsId", medicine.getId());
            map.put("agencyMedicine", medicine.isAgencyMedicine());
            map.put("count", medicine.getAmount());
            list.add(map);
        }
        FinalHttp.with(ApiService.class)
                .sendToPatient(userId, prescription.getName(), GsonUtil.get().toJson(list))
                .compose(FinalHttp.<ResultObject<TempResult>>progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<TempResult>>() {
                    @Override
                    public void onSuccess(ResultObject<TempResult> result) {
                        if (result.getCode() == ResultCode.SUCCESS) {
                            T.showLong(getBaseContext(), "发送成功!");

                            TempResult tr = result.getData();

                            // The chat text is the template name, then a blank line, then one line
                            // for each medicine string returned by the server.
                            StringBuffer sb = new StringBuffer(tr.getName()).append("\n\n");

                            for (String s : tr.getMedicineList()) {
                                sb.append(s).append("\n");
                            }

                            TextMessage tm = TextMessage.obtain(sb.toString());
                            // The extra embeds the id of the result the server returned.
                            tm.setExtra("{patient_presc:" + tr.getId() + "}");

                            // Sent as a private message to the patient, whose chat target id is
                            // the userId as a string.
                            RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, String.valueOf(userId), tm, null, null, (RongIMClient.SendMessageCallback) null);

                            // If any subscriber listens for ChatEvent, it is notified instead of a
                            // new private chat being opened. In both cases this screen then
                            // finishes.
                            if (EventBus.getDefault().hasSubscriberForEvent(ChatEvent.class)) {
                                EventBus.getDefault().post(new ChatEvent());
                            } else {
                                RongIM.getInstance().startPrivateChat(PrescriptionDetailActivity.this, String.valueOf(userId), "");
                            }
                            finish();
                        } else {
                            T.showLong(getBaseContext(), result.getMsg());
                        }

                    }
                });
    }
}
