/*
 * Runs the direct-prescribing variant of the pharmacy screen, keeping a cart of DBMedicineEntity
 * items. onResume loads the cart from ACache under "shopping_car_cache_key", and onStop and
 * gotoOrdonnanceActivity write it back. The medicine adapter calls addCar for each picked
 * medicine, which copies it into the cart, refreshes the badge and icons through updateCartViews,
 * and flies an animated dot from the tapped view to the badge. addCar relies on onResume having
 * already set dbList, which is null before that.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.eunut.xutils.util.LogUtil;
import com.eyoung.move.bezierview.ShopView.GoodsView;
import com.google.common.collect.Lists;

import io.znz.hospital.SensorsApi;
import io.znz.hospital.SensorsSend;
import io.znz.hospital.adapter.MedicineAdapter;
import io.znz.hospital.bean.Medicine;
import io.znz.hospital.db.cache.ACache;
import io.znz.hospital.db.cache.entity.DBMedicineEntity;
import io.znz.hospital.db.cache.entity.DBMedicineObj;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PharmacyXActivity extends PharmacyActivity implements MedicineAdapter.MedicinAdapterAddCarListen {
    public static final String TAG = "PharmacyXActivity";
    private ViewGroup mViewGroup;
    /**
     * Badge width in pixels, read in initView's layout listener and used only to center the dot's
     * end point in addCar.
     */
    private int mShoppingCartWidth;

    /**
     * One entry per addCar call; picking the same medicine twice gives two entries rather than a
     * merged one.
     */
    private List<DBMedicineEntity> dbList;
    /**
     * The object stored in the cache; its list is replaced with dbList before each save.
     */
    private DBMedicineObj dbMedicineObj;

    @Override
    void initView() {
        mTopBar.setTitle("直接开药");
        pharmacy_rx_goline_rl.setVisibility(View.VISIBLE);
        pharmacy_rx_img_rl.setVisibility(View.VISIBLE);
        prescription.setVisibility(View.GONE);

        // The decor view spans the whole window, so a dot added to it can use the window
        // coordinates taken in addCar.
        mViewGroup = (ViewGroup) getWindow().getDecorView();
        // Routes the adapter's add action to addCar.
        mMedicineAdapter.setAddCarListen(this);
        // Measure the cart badge once it has been laid out; used as the animation target.
        ViewTreeObserver observer = pharmacy_rx_car_cunt_tv.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // The listener removes itself once the badge has a width (it has none while the
                // cart is empty and the badge hidden). Before that, mShoppingCartWidth is 0 and
                // the dot aims at the badge's left edge.
                if (pharmacy_rx_car_cunt_tv.getMeasuredWidth() > 0) {
                    pharmacy_rx_car_cunt_tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                mShoppingCartWidth = pharmacy_rx_car_cunt_tv.getMeasuredWidth();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached object is cast to DBMedicineObj; with no cache entry the cart starts as a new
        // empty list.
        if (ACache.get(this).getAsObject("shopping_car_cache_key") != null) {
            dbMedicineObj = (DBMedicineObj) ACache.get(this).getAsObject("shopping_car_cache_key");
            dbList = dbMedicineObj.getList();
        } else {
            dbMedicineObj = new DBMedicineObj();
            dbList = Lists.newArrayList();
        }
        // Runs on every resume, so the badge matches whatever the cache held.
        updateCartViews(dbList);
    }

    @Override
    void gotoCommonActivity() {
        Intent intent = new Intent(this, CommonXActivity.class);
        intent.putExtra(FORTAG, FORTOGO);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a non-empty cart is written, so an empty cart leaves any earlier cached value
        // unchanged.
        if (dbList != null && dbList.size() > 0 ) {
            dbMedicineObj.setList(dbList);
            ACache.get(this).put("shopping_car_cache_key",dbMedicineObj);
        }
    }

    @Override
    void gotoOrdonnanceActivity() {
        super.gotoOrdonnanceActivity();
        // OrdonnanceActivity opens only when the cart has items; the cart is saved first so that
        // screen can read it from the cache.
        if (dbList != null && dbList.size() > 0 ) {
            dbMedicineObj.setList(dbList);
            ACache.get(this).put("shopping_car_cache_key",dbMedicineObj);
            startActivity(new Intent(this,OrdonnanceActivity.class));
        }
    }

    @Override
    public void addCar(Medicine medicine, View view) {
        LogUtil.d(TAG + "::" + medicine.getId() + "==" + view.getId());
        // Start and end points are both in window coordinates, matching the decor view the dot is
        // drawn in.
        int[] startLocation = new int[2];
        view.getLocationInWindow(startLocation);
        int[] endLocation = new int[2];
        pharmacy_rx_car_cunt_tv.getLocationInWindow(endLocation);

        // A new entity copied field by field from the medicine, appended without checking for an
        // existing entry with the same id.
        DBMedicineEntity dbMedicineEntity = new DBMedicineEntity();
        dbMedicineEntity.setAddTitle(medicine.getAddTitle());
        dbMedicineEntity.setAgencyMedicine(medicine.isAgencyMedicine());
        dbMedicineEntity.setAmount(medicine.getAmount());
        dbMedicineEntity.setEnterprise(medicine.getEnterprise());
        dbMedicineEntity.setGuige(medicine.getGuige());
        dbMedicineEntity.setId(medicine.getId());
        dbMedicineEntity.setMedType1Code(medicine.getMedType1Code());
        dbMedicineEntity.setName(medicine.getName());
        dbMedicineEntity.setPic(medicine.getPic());
        dbMedicineEntity.setShowPrice(medicine.getShowPrice());
        dbMedicineEntity.setPrice(medicine.getPrice());
        dbMedicineEntity.setAgencyGood(medicine.isAgencyGood());
        dbList.add(dbMedicineEntity);

        updateCartViews(dbList);
        GoodsView goodsView = new GoodsView(this);
        goodsView.setmRadius(6);
        goodsView.setCircleStartPoint(startLocation[0], startLocation[1]);
        // The end x is the badge's left edge plus half its width: a badge at x=900 and 40 px wide
        // gives 920.
        goodsView.setCircleEndPoint(endLocation[0] + mShoppingCartWidth / 2, endLocation[1]);
        mViewGroup.addView(goodsView);
        goodsView.startAnimation();
        // The analytics event carries the medicine id as a string under the event's type key.
        Map<String, String> map = new HashMap<>();
        map.put(SensorsApi.app_pick_pills.getType(), "" + dbMedicineEntity.getId());
        SensorsSend.getInstance().trackClick(getBaseContext(),
                SensorsApi.app_pick_pills.getName(), map);

    }

    /**
     * The badge shows the sum of amounts, not the number of entries: two entries with amounts 2
     * and 3 show " 5 ". The badge is hidden and the icons are unselected when the cart is empty.
     */
    private void updateCartViews(List<DBMedicineEntity> dbList) {
        if (dbList != null) {
            pharmacy_rx_img.setSelected(dbList.size() > 0);
            pharmacy_rx_goline_tv.setSelected(dbList.size() > 0);
            pharmacy_rx_car_cunt_tv.setVisibility(dbList.size() > 0 ? View.VISIBLE : View.GONE);
            int num = 0;
            for (int i = 0; i < dbList.size(); i++) {
                DBMedicineEntity dbEntity = dbList.get(i);
                num += dbEntity.getAmount();
            }
            pharmacy_rx_car_cunt_tv.setText(" " + num + " ");
        } else {
            LogUtil.e(TAG + ": updateCartViews 错误");
        }

    }

}
