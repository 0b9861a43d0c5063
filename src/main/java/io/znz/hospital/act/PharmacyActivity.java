/*
 * Shows a pharmacy catalog with a category list, a paged pull-to-refresh list of medicines, and a
 * search box. Every fetch goes through load. It runs a name search when the search text is
 * non-blank and a category listing otherwise, and it either replaces or extends mMedicineList,
 * which the medicine adapter shares. onResume fetches the categories and then selects the first
 * one by calling onItemClick, which clears the search and reloads. The FORTOGO flag comes from the
 * FORTAG intent extra, is pushed to the medicine adapter on each load, and is forwarded when the
 * common screen opens.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.znz.hospital.ApiService;
import io.znz.hospital.adapter.CategoryAdapter;
import io.znz.hospital.adapter.MedicineAdapter;
import io.znz.hospital.bean.Category;
import io.znz.hospital.bean.Info;
import io.znz.hospital.bean.Medicine;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;

/**
 * Registered as both key listener and text watcher on mSearch in onCreate, so pressing Enter and
 * typing both lead to load.
 */
public class PharmacyActivity extends BaseActivity implements View.OnKeyListener,TextWatcher {
    // Join point describing onViewClicked, reported to the analytics aspect
    private static JoinPoint.StaticPart viewClickedPart;

    static {
        // Built once when the class loads and reused for every onViewClicked report.
        Factory factory = new Factory("PharmacyActivity.java", PharmacyActivity.class);
        viewClickedPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onViewClicked", "io.znz.hospital.act.PharmacyActivity", "android.view.View",
                "view", "", "void"), 252);
    }

    @BindView(R.id.empty_view)
    TextView mEmptyView;
    /**
     * Intent extra key that onCreate, onNewIntent and onPause read for FORTOGO, and that
     * gotoCommonActivity writes when forwarding it.
     */
    public static String FORTAG = "thisfortag_ph";
    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.search)
    EditText mSearch;
    @BindView(R.id.type_list_view)
    ListView mTypeListView;
    @BindView(R.id.medicine_list_view)
    ListView mMedicineListView;
    @BindView(R.id.pull_view_frame)
    PtrClassicFrameLayout mPullViewFrame;
    @BindView(R.id.prescription)
    FrameLayout prescription;
    @BindView(R.id.pharmacy_rx_goline_rl)
    RelativeLayout pharmacy_rx_goline_rl;
    @BindView(R.id.pharmacy_rx_img_rl)
    RelativeLayout pharmacy_rx_img_rl;
    @BindView(R.id.pharmacy_rx_img)
    ImageView pharmacy_rx_img;
    @BindView(R.id.pharmacy_rx_goline_tv)
    TextView pharmacy_rx_goline_tv;
    @BindView(R.id.pharmacy_rx_car_cunt_tv)
    TextView pharmacy_rx_car_cunt_tv;
    /**
     * Zero-based page index sent with each request; load resets it to 0 on a refresh and raises it
     * by one for load-more.
     */
    int page = 0;
    CategoryAdapter mCategoryAdapter;
    /**
     * Backing list shared with mCategoryAdapter and changed in place, so the adapter sees the
     * changes after notifyDataSetChanged.
     */
    List<Category> mCategoryList = Lists.newArrayList();
    MedicineAdapter mMedicineAdapter;
    List<Medicine> mMedicineList = Lists.newArrayList();

    /**
     * Passed to the medicine adapter through setScut and forwarded to CommonActivity; what it
     * changes there is decided by those classes.
     */
    public Boolean FORTOGO = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacy);
        ButterKnife.bind(this);
        // The extra defaults to true, so launching without FORTAG leaves FORTOGO true.
        if (getIntent() != null) {
            FORTOGO = getIntent().getBooleanExtra(FORTAG, true);
        }
        mSearch.setOnKeyListener(this);
        mSearch.addTextChangedListener(this);
        // The adapters wrap the same list objects that the load callbacks clear and fill, so
        // assigning new lists to these fields would cut the adapters off from the data.
        mTypeListView.setAdapter(mCategoryAdapter = new CategoryAdapter(mCategoryList));
        mMedicineListView.setAdapter(mMedicineAdapter = new MedicineAdapter(mMedicineList));
        // Pulling down refreshes from page 0, and pulling up fetches the next page and appends it.
        mPullViewFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                load(false);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                load(true);
            }
        });
        initView();
    }


    /**
     * Both prescription panels start hidden, and nothing in this class makes them visible again.
     */
    void initView(){
        pharmacy_rx_goline_rl.setVisibility(View.GONE);
        pharmacy_rx_img_rl.setVisibility(View.GONE);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in onPause, read this intent
        // instead of the launching one.
        setIntent(intent);
        FORTOGO = intent.getBooleanExtra(FORTAG, true);
        // Medicines already in the list are redrawn with the new flag without a new request.
        mMedicineAdapter.setScut(FORTOGO);
        mMedicineAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        //判断是否是“回车键”
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            load(false);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Category names come from the dictionary endpoint under the key productType, and each
        // name is used as both label and value.
        FinalHttp.with(ApiService.class).dict(Lists.newArrayList("productType")).compose(FinalHttp.<ResultObject<Info>>progress(false)).subscribe(new FinalHttp.Callback<ResultObject<Info>>() {
            @Override
            public void onSuccess(ResultObject<Info> dictResultObject) {
                mCategoryList.clear();
                // The first entry carries value -1, the same value getProductType falls back to
                // when the list is empty.
                mCategoryList.add(new Category("全部", "-1"));
                for (String s : dictResultObject.getData().getProductType()) {
                    mCategoryList.add(new Category(s, s));
                }
                // Simulates a click on position 0 to check the first entry and reload; view is
                // passed as null, which onItemClick never reads.
                onItemClick(mTypeListView, null, 0, 0);
            }
        });
        // Sent before the category response arrives, so getProductType sees the previous
        // categories, or -1 on the first resume while the list is still empty; onItemClick reloads
        // once the categories land.
        load(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause resets the flag to what the intent asks; an absent extra reads as true.
        FORTOGO = getIntent().getBooleanExtra(FORTAG, true);
    }

    @OnItemClick({R.id.type_list_view})
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks from the category list do anything; any other parent id falls through and is
        // ignored.
        switch (parent.getId()) {
            case R.id.type_list_view:
                // Because every entry is unchecked first, the toggle below always ends checked:
                // clicking position 2 leaves only entry 2 checked, and clicking the entry that is
                // already checked keeps it checked.
                for (Category category : mCategoryList) {
                    category.setChecked(false);
                }
                Category category = mCategoryAdapter.getItem(position);
                category.setChecked(!category.isChecked());
                mCategoryAdapter.notifyDataSetChanged();
                // Clearing the search makes load take the category path. The resulting text change
                // has length 0, so onTextChanged does not start a second load.
                mSearch.setText("");
                load(false);
                break;
        }
    }


    private String getProductType() {
        // An empty list, as before the first category response, falls back to -1.
        if (mCategoryList == null || mCategoryList.size() == 0) {
            return "-1";
        }
        for (Category category : mCategoryList) {
            if (category.isChecked()) {
                return category.getValue();
            }
        }
        // When no entry is checked, the first entry's value is used.
        return mCategoryList.get(0).getValue();
    }

    private String getProductName() {
        return mSearch.getText().toString().trim();
    }

    private void load(final boolean more) {
        // Example: a refresh followed by two pull-ups requests pages 0, 1 and 2; any refresh,
        // Enter press or category click goes back to page 0.
        if (more) {
            this.page++;
        } else {
            this.page = 0;
        }
        Observable<ResultObject<List<Medicine>>> ob;
        // A non-blank search takes priority over the selected category, and both requests ask for
        // 100 items per page.
        if (StringUtils.isNotBlank(getProductName())) {
            ob = FinalHttp.with(ApiService.class).query(this.page, 100, getProductName());
        } else {
            ob = FinalHttp.with(ApiService.class).medicine(this.page, 100, getProductType());
        }
        ob.compose(FinalHttp.<ResultObject<List<Medicine>>>progress(false)).subscribe(new FinalHttp.Callback<ResultObject<List<Medicine>>>() {
            @Override
            public void onSuccess(ResultObject<List<Medicine>> listResultObject) {
                // A refresh replaces the list; load-more appends the new page after the items
                // already shown.
                if (!more) {
                    mMedicineList.clear();
                }
                mMedicineList.addAll(listResultObject.getData());
                // The adapter receives the current FORTOGO on every successful load, so it picks
                // up changes made since the last load.
                mMedicineAdapter.setScut(FORTOGO);
                mMedicineAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull animation, then shows the empty view instead of the list when
                // mMedicineList holds no items.
                mPullViewFrame.refreshComplete();
                if(mMedicineList.size()>0){
                    mEmptyView.setVisibility(View.GONE);
                    mPullViewFrame.setVisibility(View.VISIBLE);
                }else{
                    mEmptyView.setVisibility(View.VISIBLE);
                    mPullViewFrame.setVisibility(View.GONE);
                }
            }
        });
    }

    @OnClick({R.id.common, R.id.prescription,R.id.pharmacy_rx_goline_tv,R.id.pharmacy_rx_img_rl})
    public void onViewClicked(View view) {
        try {
            // The join point is created before dispatch and handed to the analytics aspect in
            // finally, so the click is reported even if navigation throws.
            JoinPoint point = Factory.makeJP(viewClickedPart, this, this, view);
            try {
                switch (view.getId()) {
                    case R.id.common:
                        gotoCommonActivity();
                        break;
                    case R.id.prescription:
                        startActivity(new Intent(PharmacyActivity.this.getBaseContext(), PrescriptionActivity.class));
                        break;
                    // This id and pharmacy_rx_goline_tv share one action.
                    case R.id.pharmacy_rx_img_rl:
                        gotoOrdonnanceActivity();
                        break;
                    case R.id.pharmacy_rx_goline_tv:
                        gotoOrdonnanceActivity();
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onButterknifeClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    void gotoOrdonnanceActivity(){

    }
    void gotoCommonActivity() {
        // FORTOGO is forwarded under the same FORTAG key that this activity reads.
        Intent intent = new Intent(PharmacyActivity.this, CommonActivity.class);
        intent.putExtra(FORTAG, FORTOGO);
        startActivity(intent);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        LogUtil.i("EDT-beforeTextChanged："+s.toString());
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogUtil.i("EDT-onTextChanged："+s.toString());
        // Every non-empty edit starts a fresh page-0 load, so typing three characters sends three
        // requests, while clearing the field does not reload.
        if(s.toString().length()>0){
            load(false);
        }
    }
    @Override
    public void afterTextChanged(Editable s) {
        LogUtil.i("EDT-afterTextChanged："+s.toString());

    }

    // Rethrows any throwable without declaring it
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
