/*
 * Lets the user pick a department in two steps and returns the choice to the calling activity. One
 * request fetches a map from top-level department names to their sub-departments, and parse fills
 * the left list with the map's keys. Tapping a left item loads that item's sub-departments into
 * the right list. Tapping a right item ends the activity with that sub-department as its result.
 * Both lists are filled in place, and the adapters are then notified.
 */
package io.znz.hospital.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultObject;
import com.eunut.widget.TopBar;
import com.google.common.collect.Lists;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;
import io.znz.hospital.adapter.DepartmentAdapter;
import io.znz.hospital.bean.Department;
import io.znz.hospital.bean.Info;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DepartmentPickerActivity extends BaseActivity {

    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.left_list)
    ListView mLeftList;
    @BindView(R.id.right_list)
    ListView mRightList;
    /**
     * The two lists stay the same objects for the activity's lifetime, because the adapters are
     * built on them. Code clears and refills them rather than assigning new lists.
     */
    List<Department> mList = new ArrayList<>();
    List<Department> mSubList = new ArrayList<>();
    DepartmentAdapter mDepartmentAdapter;
    DepartmentAdapter mSubDepartmentAdapter;
    /**
     * Stays null until the request succeeds. Its key order sets the order of the left list.
     */
    Map<String,List<Department>> allDepart;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_picker);
        ButterKnife.bind(this);

        mLeftList.setAdapter(mDepartmentAdapter =new DepartmentAdapter(mList));
        mRightList.setAdapter(mSubDepartmentAdapter = new DepartmentAdapter(mSubList));

        // Before this response arrives both lists are empty, so no item click can reach
        // onItemClick.
        FinalHttp.with(ApiService.class).dict(Lists.newArrayList("hospitalDepart"))
                .compose(FinalHttp.<ResultObject<Info>>progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<Info>>() {
                    @Override
                    public void onSuccess(ResultObject<Info> result) {
                        allDepart = result.getData().getHospitalDepart();
                        parse();
                    }
                });

    }

    private void parse() {
        if(allDepart != null){
            mList.clear();
            // Each key becomes one top-level Department, which holds only the name. The
            // sub-departments stay in allDepart until that key is picked.
            for(String key : allDepart.keySet()){
                mList.add(new Department(key));
            }
            mDepartmentAdapter.notifyDataSetChanged();
            // select the first top-level department by default
            onItemClick(mLeftList,null,0,0);
        }
    }

    @OnItemClick({R.id.left_list, R.id.right_list})
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.left_list:
                for (Department department :mList){
                    department.setChecked(false);
                }
                // Every entry was just unchecked, so if the adapter hands back entries of mList,
                // this toggle always leaves exactly the tapped one checked.
                Department select = mDepartmentAdapter.getItem(i);
                select.setChecked(!select.isChecked());
                mDepartmentAdapter.notifyDataSetChanged();
                mSubList.clear();
                // The checked name is used as the key to look up its sub-departments in the
                // fetched map.
                mSubList.addAll(allDepart.get(select.getName()));
                mSubDepartmentAdapter.notifyDataSetChanged();
                break;
            case R.id.right_list:
                Intent result = new Intent();
                // The position indexes mSubList directly, so it must still hold the list currently
                // shown on the right.
                result.putExtra("key_result",mSubList.get(i));
                setResult(Activity.RESULT_OK,result);
                finish();
                break;
        }
    }
}
