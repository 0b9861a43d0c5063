/*
 * Shows one patient group passed in the launching intent: its name, its member count and a grid of
 * its members, which is fetched again from the server each time the screen resumes. onCreate reads
 * the group, binds the views and attaches the adapter over the shared mList, and onResume refills
 * that list. onResume also appends an empty Patient, so tapping the last grid cell opens
 * GroupPatientActivity while any other cell opens PatientActivity for that member. A footer view
 * under the grid asks for confirmation, then deletes the group on the server and closes the screen
 * if that succeeds.
 */
package io.znz.hospital.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.T;
import com.jiuruys.app.R;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.adapter.MemberAdapter;
import io.znz.hospital.bean.Group;
import io.znz.hospital.bean.Patient;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.count)
    TextView mCount;
    @BindView(R.id.member)
    GridViewWithHeaderAndFooter mMember;

    /**
     * Read from the intent extra "key_item" in onCreate and used by every request, so the
     * launching intent must carry it; it is also passed on to GroupPatientActivity.
     */
    Group group;
    /**
     * Owned by this activity and shared by reference with mMemberAdapter, so it is changed in
     * place and followed by notifyDataSetChanged rather than replaced.
     */
    List<Patient> mList = new ArrayList<>();
    MemberAdapter mMemberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        ButterKnife.bind(this);
        group = getIntent().getParcelableExtra("key_item");
        mName.setText(group.getName());
        // Shows the count carried in the intent until onResume replaces it with the size of the
        // fetched list.
        mCount.setText("组成员(" + group.getCount() + ")");
        // The footer is inflated without a parent; setOnClickListener(this) sends its taps to
        // onClick, which starts the delete flow.
        View footer = LayoutInflater.from(this).inflate(R.layout.f_group_detail, null);
        footer.setOnClickListener(this);
        mMember.addFooterView(footer);
        mMember.setAdapter(mMemberAdapter = new MemberAdapter(mList));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so members added in GroupPatientActivity appear when the user
        // comes back; the request is wrapped in FinalHttp's progress transformer.
        FinalHttp.with(ApiService.class)
                .groupDetail(group.getId())
                .compose(FinalHttp.<ResultObject<List<Patient>>>progress(true))
                .subscribe(new FinalHttp.Callback<ResultObject<List<Patient>>>() {
                    @Override
                    public void onSuccess(ResultObject<List<Patient>> result) {
                        // Any code other than SUCCESS leaves both the list and the count label
                        // unchanged.
                        if (result.getCode() == ResultCode.SUCCESS) {
                            mList.clear();
                            mList.addAll(result.getData());
                            // The count is taken before the placeholder is appended, so 3 fetched
                            // members show 3 while mList holds 4 entries.
                            mCount.setText("组成员(" + result.getData().size() + ")");
                            // trailing empty entry acts as the "add member" item
                            mList.add(new Patient());
                            mMemberAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @OnItemClick(R.id.member)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder is always the last entry: with 3 members mList has size 4, so position 3
        // opens GroupPatientActivity and positions 0 to 2 open PatientActivity with that patient.
        if (mList.size() == position + 1) {
            Intent intent = new Intent(getBaseContext(), GroupPatientActivity.class);
            intent.putExtra("key_item", group);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getBaseContext(), PatientActivity.class);
            intent.putExtra("key_item", mList.get(position));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the positive button sends groupDel; the negative button has no listener, so it just
        // closes the dialog.
        new AlertDialog.Builder(App.get().getCurrentActivity())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FinalHttp.with(ApiService.class)
                                .groupDel(group.getId())
                                .compose(FinalHttp.progress(false))
                                .subscribe(new FinalHttp.Callback<ResultObject>() {
                                    @Override
                                    public void onSuccess(ResultObject result) {
                                        if (result.getCode() == ResultCode.SUCCESS) {
                                            T.showLong(App.get(), "删除成功!");
                                            // Closes this screen once the group is gone from the
                                            // server.
                                            finish();
                                        } else {
                                            // On failure the server's message is shown and the
                                            // screen stays open.
                                            T.showLong(App.get(), result.getMsg());
                                        }
                                    }
                                });
                    }
                })
                .setMessage("确认删除此分组?")
                .setNegativeButton("取消", null)
                .show();
    }
}
