/*
 * Extends the medicine list so that an item can be added to a shopping cart cached in ACache under
 * "shopping_car_cache_key". initView registers this activity as the adapter's add-to-cart
 * listener. addCar loads the cached DBMedicineObj or starts a new one, and appends a
 * DBMedicineEntity copied from the medicine and marked as an agency good. It then writes the cart
 * back, shows a toast and sends an analytics click carrying the medicine id.
 */
package io.znz.hospital.act;

import android.view.View;

import com.google.common.collect.Lists;
import com.ysh.rn.printet.util.ToastUtil;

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

public class CommonXActivity extends CommonActivity implements MedicineAdapter.MedicinAdapterAddCarListen {
    @Override
    void initView() {
        super.initView();
        mMedicineAdapter.setAddCarListen(this);

    }

    @Override
    public void addCar(Medicine m, View v) {
        // The cached object must be a DBMedicineObj, or the cast on the next line throws; it is
        // read twice, once to test and once to use.
        if (ACache.get(this).getAsObject("shopping_car_cache_key") != null) {
            dbMedicineObj = (DBMedicineObj) ACache.get(CommonXActivity.this).getAsObject("shopping_car_cache_key");
            dbList = dbMedicineObj.getList();
        } else {
            dbMedicineObj = new DBMedicineObj();
            dbList = Lists.newArrayList();
        }

        DBMedicineEntity newEntity = new DBMedicineEntity();
        newEntity.setAddTitle(m.getAddTitle());
        newEntity.setAgencyMedicine(m.isAgencyMedicine());
        newEntity.setAmount(m.getAmount());
        newEntity.setEnterprise(m.getEnterprise());
        newEntity.setGuige(m.getGuige());
        newEntity.setId(m.getId());
        newEntity.setMedType1Code(m.getMedType1Code());
        newEntity.setName(m.getName());
        newEntity.setPic(m.getPic());
        newEntity.setShowPrice(m.getShowPrice());
        newEntity.setPrice(m.getPrice());
        newEntity.setAgencyGood(true);

        // Entries are not merged, so adding the same medicine twice stores two separate entries.
        dbList.add(newEntity);

        // Right after the add the list holds at least one entry, so the cart is always written
        // back here.
        if (dbList != null && dbList.size() > 0) {
            dbMedicineObj.setList(dbList);
            ACache.get(this).put("shopping_car_cache_key", dbMedicineObj);
        }
        ToastUtil.showToast(this, "添加成功");
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(SensorsApi.app_pick_pills.getType(), "" + newEntity.getId());
        SensorsSend.getInstance().trackClick(getBaseContext(), SensorsApi.app_pick_pills.getName(), properties);
    }

    /**
     * Reassigned at the start of each addCar from the cache, so these fields carry nothing between
     * calls that later code relies on.
     */
    private DBMedicineObj dbMedicineObj;
    private List<DBMedicineEntity> dbList;
}
