/*
 * Lets the user pick one medicine and returns its id to the caller as the "key_result" extra with
 * RESULT_OK. Categories come from a dictionary request in onResume and fill the left list; tapping
 * one, pulling to refresh or pulling to load more calls load, which fetches 100 items per page.
 * When the search box has text, load queries by name; otherwise it queries by the checked
 * category. The shared page counter and both backing lists are read and changed by these
 * callbacks. Tapping a medicine row or its "+" finishes the screen with the result.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.znz.hospital.ApiService;
import io.znz.hospital.adapter.CategoryAdapter;
import io.znz.hospital.adapter.MedicineAdapter;
import io.znz.hospital.bean.Category;
import io.znz.hospital.bean.Info;
import io.znz.hospital.bean.Medicine;
import io.znz.hospital.view.FontIconEditText;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;

public class MedicinePickerActivity extends BaseActivity implements View.OnKeyListener, MedicineAdapter.MedicinAdapterAddCarListen {

    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.search)
    FontIconEditText mSearch;
    @BindView(R.id.type_list_view)
    ListView mTypeListView;
    @BindView(R.id.medicine_list_view)
    ListView mMedicineListView;
    @BindView(R.id.pull_view_frame)
    PtrClassicFrameLayout mPullViewFrame;

    CategoryAdapter mCategoryAdapter;
    MedicineAdapter mMedicineAdapter;

    /**
     * Zero-based page index for the list request. load resets it to 0 for a fresh load and
     * increments it for load-more.
     */
    int page = 0;
    /**
     * Backing lists owned by the activity and passed by reference to the adapters, so changing
     * them plus notifyDataSetChanged updates the lists on screen.
     */
    List<Category> mCategoryList = Lists.newArrayList();
    List<Medicine> mMedicineList = Lists.newArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_picker);
        ButterKnife.bind(this);
        mSearch.setOnKeyListener(this);
        mTypeListView.setAdapter(mCategoryAdapter = new CategoryAdapter(mCategoryList));
        mMedicineListView.setAdapter(mMedicineAdapter = new MedicineAdapter(mMedicineList));
        mMedicineAdapter.setAddCarListen(this);
        // Pull-down refreshes from page 0 and pull-up appends the next page.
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Category names are requested on every resume, so returning to the screen rebuilds the
        // list and resets the selection to "全部".
        FinalHttp.with(ApiService.class)
                .dict(Lists.newArrayList("productType"))
                .compose(FinalHttp.progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<Info>>() {
                    @Override
                    public void onSuccess(ResultObject<Info> result) {
                        mCategoryList.clear();
                        // First entry is the "all" category, with value "-1".
                        mCategoryList.add(new Category("全部", "-1"));
                        for (String s : result.getData().getProductType()) {
                            mCategoryList.add(new Category(s, s));
                        }
                        // Simulates a tap on the first category, which checks it, clears the
                        // search text and reloads page 0.
                        onItemClick(mTypeListView, null, 0, 0);
                    }
                });
        // Starts a medicine load right away with the current filter, independent of the category
        // request.
        load(false);
    }

    /**
     * Filter value for the category query: "-1" when no categories are loaded, otherwise the
     * checked category's value, falling back to the first entry.
     */
    private String getProductType() {
        if (null == mCategoryList || 0 == mCategoryList.size()) {
            return "-1";
        }
        for (Category c : mCategoryList) {
            if (c.isChecked()) {
                return c.getValue();
            }
        }
        return mCategoryList.get(0).getValue();
    }

    private String getProductName() {
        return mSearch.getText().toString().trim();
    }

    private void load(boolean more) {
        // Example: at page 2, load(true) requests page 3, and load(false) requests page 0.
        page = more ? page + 1 : 0;
        Observable<ResultObject<List<Medicine>>> ob;
        // Non-blank search text takes precedence over the category. That is why a category tap
        // clears the search box.
        if (StringUtils.isNotBlank(getProductName())) {
            ob = FinalHttp.with(ApiService.class)
                    .query(page, 100, getProductName());
        } else {
            ob = FinalHttp.with(ApiService.class)
                    .medicine(page, 100, getProductType());
        }
        ob.compose(FinalHttp.progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<List<Medicine>>>() {
                    // Ends the pull indicator after each request, whatever its outcome, so a
                    // refresh or load-more spinner does not stay visible.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mPullViewFrame.refreshComplete();
                    }

                    @Override
                    public void onSuccess(ResultObject<List<Medicine>> result) {
                        // A fresh load replaces the list, and load-more appends to it.
                        if (!more) {
                            mMedicineList.clear();
                        }
                        mMedicineList.addAll(result.getData());
                        mMedicineAdapter.notifyDataSetChanged();
                    }
                });
    }

    @OnItemClick({R.id.type_list_view, R.id.medicine_list_view})
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.type_list_view:
                // Every category is unchecked first, so the toggle below always leaves exactly the
                // tapped one checked.
                for (Category category : mCategoryList) {
                    category.setChecked(false);
                }
                Category category = mCategoryAdapter.getItem(position);
                category.setChecked(!category.isChecked());
                mCategoryAdapter.notifyDataSetChanged();
                mSearch.setText("");
                load(false);
                break;
            case R.id.medicine_list_view:
                Intent data = new Intent();
                // The result carries only the medicine id, taken from the tapped position in the
                // backing list.
                data.putExtra("key_result", mMedicineList.get(position).getId());
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /** "+" on a row picks that medicine, as a tap on the list item does. */
    @Override
    public void addCar(Medicine bean, View iamge) {
        // The row is found by indexOf on the backing list, so the bean must be an element of
        // mMedicineList.
        onItemClick(mMedicineListView, iamge, mMedicineList.indexOf(bean), bean.getId());
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter in the search box reloads from page 0 and consumes the key. Other keys pass
        // through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            load(false);
            return true;
        }
        return false;
    }
}
