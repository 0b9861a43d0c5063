/*
 * Lists prescriptions from prescriptionList, reloading them on each onResume, and acts on the
 * KEY_MODE extra. In mode 0 and any unknown mode, tapping an item opens its detail and stores it
 * as App's current prescription. In mode 1, tapping adds the medicine from the "mid" extra to the
 * tapped prescription through prescriptionEdit and opens its detail on success. In mode 2, the
 * medicine is added straight to App's current prescription when the screen is created or receives
 * a new intent. The "common", "send" and "userId" extras are passed on to the detail screen.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.T;
import com.eunut.widget.TopBar;
import com.google.common.collect.Lists;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.adapter.PrescriptionAdapter;
import io.znz.hospital.bean.Prescription;

import java.util.List;

public class PrescriptionActivity extends BaseActivity implements TopBar.ActionClickListener {

    public static final String KEY_MODE = "key_mode";
    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.list_view)
    ListView mListView;

    /**
     * Adapter built over mList itself, so changes to mList appear after notifyDataSetChanged.
     */
    PrescriptionAdapter mPrescriptionAdapter;

    /**
     * Shared with the adapter; load replaces its contents in place instead of assigning a new
     * list.
     */
    List<Prescription> mList = Lists.newArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription);
        ButterKnife.bind(this);

        mTopBar.setOnActionClickListener(this);
        mListView.setAdapter(mPrescriptionAdapter = new PrescriptionAdapter(mList));

        if (getIntent().getBooleanExtra("send", false)) {
            mTopBar.setActionBars("");
        }
        // Mode 2 does nothing when App holds no current prescription; a missing or non-positive
        // "mid" only shows a toast.
        if (getIntent().getIntExtra(KEY_MODE, 0) == 2) {
            if (App.get().getPrescription() != null) {
                int mid = getIntent().getIntExtra("mid", 0);
                if (mid <= 0) {
                    T.showLong(getBaseContext(), "药品ID错误,请核实后再试!");
                } else {
                    FinalHttp.with(ApiService.class)
                            .prescriptionEdit(App.get().getPrescription().getId(), mid, getIntent().getBooleanExtra("common", false))
                            .compose(FinalHttp.progress(false))
                            .subscribe(new FinalHttp.Callback<ResultObject>() {
                                @Override
                                public void onSuccess(ResultObject o) {
                                    // Only a success code opens the detail screen; otherwise the
                                    // server message is shown and the screen stays.
                                    if (o.getCode() == ResultCode.SUCCESS) {
                                        T.showLong(getBaseContext(), "添加成功!");
                                        gotoDetail(App.get().getPrescription());

                                    } else {
                                        T.showLong(getBaseContext(), o.getMsg());
                                    }
                                }
                            });
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same mode-2 flow runs with the new intent, and any other mode just reloads.
        // The new intent becomes getIntent() for gotoDetail and onItemClick.
        setIntent(intent);
        if (intent.getIntExtra(KEY_MODE, 0) == 2) {
            if (App.get().getPrescription() != null) {
                int mid = intent.getIntExtra("mid", 0);
                if (mid <= 0) {
                    T.showLong(getBaseContext(), "药品ID错误,请核实后再试!");
                } else {
                    FinalHttp.with(ApiService.class)
                            .prescriptionEdit(App.get().getPrescription().getId(), mid, intent.getBooleanExtra("common", false))
                            .compose(FinalHttp.progress(false))
                            .subscribe(new FinalHttp.Callback<ResultObject>() {
                                @Override
                                public void onSuccess(ResultObject o) {
                                    if (o.getCode() == ResultCode.SUCCESS) {
                                        T.showLong(getBaseContext(), "添加成功!");
                                        gotoDetail(App.get().getPrescription());

                                    } else {
                                        T.showLong(getBaseContext(), o.getMsg());
                                    }
                                }
                            });
                }
            }
        } else {
            load(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so this is where the first list is fetched.
        load(false);
    }

    @Override
    public void onActionClick(View v, int actionId) {
        // The top bar's action opens the screen for creating a new prescription.
        startActivity(new Intent(getBaseContext(), PrescriptionAddActivity.class));
    }

    /**
     * Copies "common", "send" and "userId" from the current intent, defaulting to false, false and
     * 0 when they are absent.
     */
    private void gotoDetail(Prescription p) {
        Intent intent = new Intent(getBaseContext(), PrescriptionDetailActivity.class);
        intent.putExtra("key_item", p);
        intent.putExtra("common", getIntent().getBooleanExtra("common", false));
        intent.putExtra("send", getIntent().getBooleanExtra("send", false));
        intent.putExtra("userId", getIntent().getIntExtra("userId", 0));
        startActivity(intent);
    }

    @OnItemClick(R.id.list_view)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mList directly, since the adapter shows that list unfiltered.
        Prescription p = mList.get(position);
        switch (getIntent().getIntExtra(KEY_MODE, 0)) {
            case 0:
                gotoDetail(p);
                // Set after starting the detail screen; the activity start is asynchronous, so the
                // value is in place before the next screen runs.
                App.get().setPrescription(p);
                break;
            case 1:

                int mid = getIntent().getIntExtra("mid", 0);
                if (mid <= 0) {
                    T.showLong(getBaseContext(), "药品ID错误,请核实后再试!");
                    break;
                } else {
                    // Edits the tapped prescription rather than App's current one, unlike mode 2.
                    FinalHttp.with(ApiService.class)
                            .prescriptionEdit(p.getId(), mid, getIntent().getBooleanExtra("common", false))
                            .compose(FinalHttp.progress(false))
                            .subscribe(new FinalHttp.Callback<ResultObject>() {
                                @Override
                                public void onSuccess(ResultObject o) {
                                    if (o.getCode() == ResultCode.SUCCESS) {
                                        T.showLong(getBaseContext(), "添加成功!");
                                        gotoDetail(p);

                                    } else {
                                        T.showLong(getBaseContext(), o.getMsg());
                                    }
                                }
                            });

                }
                // Reached only with a valid "mid", and set before the request returns, so the
                // tapped prescription becomes current even if the edit fails.
                App.get().setPrescription(p);
                break;
            default:
                gotoDetail(p);
                App.get().setPrescription(p);
                break;
        }


    }

    /**
     * On success the list is cleared and refilled in place, then the adapter is told; on failure
     * the old list stays and the server message is shown.
     */
    private void load(boolean more) {
        FinalHttp.with(ApiService.class).prescriptionList()
                .compose(FinalHttp.progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<List<Prescription>>>() {

                    @Override
                    public void onSuccess(ResultObject<List<Prescription>> o) {
                        if (o.getCode() == ResultCode.SUCCESS) {
                            mList.clear();
                            mList.addAll(o.getData());
                            mPrescriptionAdapter.notifyDataSetChanged();
                        } else {
                            T.showLong(getBaseContext(), o.getMsg());
                        }
                    }
                });
    }
}
