/*
 * A prescription screen that loads cart medicines cached under "shopping_car_cache_key", collects
 * patient details in a list header, and posts them to the server as an order. After a successful
 * submit, the returned order is kept in orderEntity and the header and list become read-only. From
 * then on the three buttons act on that order instead of submitting again: printing through
 * BtService, showing a QR code, or sending an SMS. Bluetooth state reaches the screen through the
 * PrinterInterface callbacks, which set BT_YTPE for the print dialog to read. Count edits and
 * deletions are written back to the cache by putDBVoid.
 */
package io.znz.hospital.act;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.MD5Util;
import com.eunut.util.T;
import com.eunut.widget.TopBar;
import com.eunut.widget.picker.WheelPicker;
import com.eunut.xutils.util.LogUtil;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.jiuruys.app.R;
import com.ysh.rn.printet.BluetoothController;
import com.ysh.rn.printet.BtService;
import com.ysh.rn.printet.bt.BluetoothActivity;
import com.ysh.rn.printet.entity.OrderInfoEntity;
import com.ysh.rn.printet.print.PrintMsgEvent;
import com.ysh.rn.printet.util.ToastUtil;

import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.AppConfig;
import io.znz.hospital.SensorsApi;
import io.znz.hospital.SensorsSend;
import io.znz.hospital.adapter.MedicineAdapter;
import io.znz.hospital.bean.Dict;
import io.znz.hospital.bean.GoodsEntity;
import io.znz.hospital.bean.GoodsRequstEntity;
import io.znz.hospital.bean.Info;
import io.znz.hospital.bean.Medicine;
import io.znz.hospital.bean.OrderEntity;
import io.znz.hospital.db.cache.ACache;
import io.znz.hospital.db.cache.entity.DBMedicineEntity;
import io.znz.hospital.db.cache.entity.DBMedicineObj;
import io.znz.hospital.event.DelMedicineFromPrescriptionEvent;
import io.znz.hospital.util.KlnZxingUtil;
import io.znz.hospital.util.QRCodeUtil;
import io.znz.hospital.util.ResourcesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrdonnanceActivity extends BluetoothActivity implements TopBar.ActionClickListener, MedicineAdapter.MedicinAdapterSetGoodsCountListen, BluetoothController.PrinterInterface, AppConfig {
    @BindView(R.id.list_view)
    ListView list_view;
    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.submit)
    TextView submit;
    @BindView(R.id.submit1)
    TextView submit1;
    @BindView(R.id.submit2)
    TextView submit2;
    MedicineAdapter mMedicineAdapter;
    /**
     * Medicines shown in the list; filled from the cache by initData.
     */
    List<Medicine> mMedicineList = Lists.newArrayList();
    private HeaderViewHolder headerViewHolder;
    private View headview;
    /**
     * The cached cart object, set only when initData finds a cache entry; putDBVoid writes its
     * list back under the same key.
     */
    private DBMedicineObj dbMedicineObj;
    private List<DBMedicineEntity> dbList;
    BluetoothController bluetoothController;
    /**
     * Null until a submit succeeds. When it is non-null and the header is locked, the buttons
     * reuse this order instead of creating another, and the back key asks for confirmation.
     */
    private OrderEntity orderEntity;

    /**
     * Holds the header views (patient name, diagnosis, gender, date, phone, mz, advice) plus a
     * lock flag that stops editing once an order exists.
     */
    class HeaderViewHolder {
        @BindView(R.id.ordonnance_et)
        EditText ordonnance_et;
        @BindView(R.id.ordonnance_et1)
        EditText ordonnance_et1;
        @BindView(R.id.view_ord_gender)
        TextView view_ord_gender;
        @BindView(R.id.view_ord_nl)
        TextView view_ord_nl;
        @BindView(R.id.view_ord_phoen)
        EditText view_ord_phoen;
        @BindView(R.id.view_ord_mz)
        EditText view_ord_mz;
        @BindView(R.id.view_ord_oten)
        TextView view_ord_oten;
        @BindView(R.id.view_ord_oten_ll)
        LinearLayout view_ord_oten_ll;
        @BindView(R.id.view_ord_yizhu)
        EditText view_ord_yizhu;

        /**
         * False while the header can be edited; set to true only after the server has created the
         * order.
         */
        private Boolean ordonnanceTag = false;

        public HeaderViewHolder(View headerView) {
            ButterKnife.bind(this, headerView);
            // The toggle starts in step with the layout: it is selected while the extra section is
            // hidden, and its label is chosen from that section's visibility.
            view_ord_oten.setSelected(view_ord_oten_ll.getVisibility() == View.GONE);
            view_ord_oten.setText(view_ord_oten_ll.getVisibility() == View.VISIBLE ? "收起更多" : "更多信息");
        }

        public Boolean getOrdonnanceTag() {
            return ordonnanceTag;
        }

        /**
         * Setting true passes false to HidePutEdt, so all five text fields stop taking focus and
         * cannot be typed into.
         */
        public void setOrdonnanceTag(Boolean ordonnanceTag) {
            this.ordonnanceTag = ordonnanceTag;
            HidePutEdt(!ordonnanceTag);
        }

        /**
         * A true argument makes the five fields focusable and editable; false locks them.
         */
        public void HidePutEdt(Boolean editable){

              ordonnance_et.setFocusable(editable);
              ordonnance_et1.setFocusable(editable);
              view_ord_phoen.setFocusable(editable);
              view_ord_mz.setFocusable(editable);
              view_ord_yizhu.setFocusable(editable);

              ordonnance_et.setFocusableInTouchMode(editable);
              ordonnance_et1.setFocusableInTouchMode(editable);
              view_ord_phoen.setFocusableInTouchMode(editable);
              view_ord_mz.setFocusableInTouchMode(editable);
              view_ord_yizhu.setFocusableInTouchMode(editable);
              // Each requestFocus moves focus along the fields, so focus ends on the last one that
              // can take it.
              if(editable){
                  ordonnance_et.requestFocus();
                  ordonnance_et1.requestFocus();
                  view_ord_phoen.requestFocus();
                  view_ord_mz.requestFocus();
                  view_ord_yizhu.requestFocus();
              }
        }

        @OnClick({R.id.view_ord_gender, R.id.view_ord_oten})
        public void onViewClicked(View view) {
            switch (view.getId()) {
                // The gender picker opens only while the header is unlocked. Each time it opens,
                // it fetches the "gender" dictionary from the server with a progress indicator.
                case R.id.view_ord_gender:
                    if(!getOrdonnanceTag())
                        WheelPicker
                                .with(1, new WheelPicker.Provider() {
                                    @Override
                                    public void provide(int level, Object father, final WheelPicker wheelPicker) {
                                        FinalHttp.with(ApiService.class)
                                                .dict(Lists.newArrayList("gender"))
                                                .compose(FinalHttp.progress(true))
                                                .subscribe(new FinalHttp.Callback<ResultObject<Info>>() {
                                                    @Override
                                                    public void onSuccess(ResultObject<Info> result) {
                                                        wheelPicker.setData(result.getData().getGender());
                                                    }
                                                });
                                    }
                                })
                                .setCallback(new WheelPicker.Callback<Dict>() {
                                    @Override
                                    public void onResult(List<Dict> result) {
                                        if (!result.isEmpty()) {
                                            Dict dict = result.get(0);
                                            // The chosen Dict is stored as the tag, and submit
                                            // reads that tag to compute sex.
                                            view_ord_gender.setTag(dict);
                                            view_ord_gender.setText(dict.toString() + '\t');
                                        }
                                    }
                                })
                                .setTitle("选择性别")
                                .show();
                    break;
                case R.id.view_ord_oten:
                    // Flips the extra section between shown and hidden, then updates the selected
                    // state and label with the same rule the constructor uses.
                    view_ord_oten_ll.setVisibility(view_ord_oten_ll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    view_ord_oten.setSelected(view_ord_oten_ll.getVisibility() == View.GONE);
                    view_ord_oten.setText(view_ord_oten_ll.getVisibility() == View.VISIBLE ? "收起更多" : "更多信息");
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: the header is added before setAdapter, which ListView requires on
        // older platforms. initData fills mMedicineList before initView wraps it in an adapter.
        setContentView(R.layout.activity_ordonnance);
        ButterKnife.bind(this);
        headview = LayoutInflater.from(this).inflate(R.layout.view_ordonnance, null);
        headerViewHolder = new HeaderViewHolder(headview);
        list_view.addHeaderView(headview);
        initData();
        initView();
        mTopBar.setOnActionClickListener(this);
        EventBus.getDefault().register(this);
        // mMedicineAdapter exists only after initView, so this call must stay after it.
        mMedicineAdapter.setSetGoodsCountListen(this);
        bluetoothController = new BluetoothController(this);
        bluetoothController.setPrinterInterface(this);
    }


    @Override
    public void btStatusChanged(Intent intent) {
        super.btStatusChanged(intent);
        bluetoothController.init();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PrintMsgEvent msgEvent) {
        // Only print messages of type 2 are shown to the user; all other types are ignored here.
        if (msgEvent.type == 2) {
            ToastUtil.showToast(this, msgEvent.msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop arriving once the screen is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * When the cache holds no cart, the list is simply emptied.
     */
    private void initData() {
        if (null != ACache.get(this).getAsObject("shopping_car_cache_key")) {
            dbMedicineObj = (DBMedicineObj) ACache.get(this).getAsObject("shopping_car_cache_key");
            dbList = dbMedicineObj.getList();
            //按照ID对数量进行分类整理
            for (int i = 0; i < dbList.size(); i++) {
                for (int j = dbList.size() - 1; j > i; j--) {
                    if (dbList.get(i).getId() == dbList.get(j).getId()) {
                        dbList.remove(j);
                        dbList.get(i).setAmount(dbList.get(i).getAmount() + 1);
                    }
                }
            }
            // Copies each merged cache entity field by field into a Medicine. Entries are
            // appended, not replacing what the list already holds.
            for (int i = 0; i < dbList.size(); i++) {
                Medicine medicine = new Medicine();
                medicine.setAddTitle(dbList.get(i).getAddTitle());
                medicine.setAgencyMedicine(dbList.get(i).isAgencyMedicine());
                medicine.setAmount(dbList.get(i).getAmount());
                medicine.setEnterprise(dbList.get(i).getEnterprise());
                medicine.setGuige(dbList.get(i).getGuige());
                medicine.setId(dbList.get(i).getId());
                medicine.setMedType1Code(dbList.get(i).getMedType1Code());
                medicine.setName(dbList.get(i).getName());
                medicine.setPic(dbList.get(i).getPic());
                medicine.setShowPrice(dbList.get(i).getShowPrice());
                medicine.setPrice(dbList.get(i).getPrice());
                medicine.setAgencyGood(dbList.get(i).isAgencyGood());
                mMedicineList.add(medicine);
            }
        } else
            mMedicineList.clear();

    }

    /**
     * Creates a fresh adapter over mMedicineList on every call and sets its action to 2. The date
     * field opens its picker only while the header is unlocked.
     */
    private void initView() {
        list_view.setAdapter(mMedicineAdapter = new MedicineAdapter(mMedicineList));
        mMedicineAdapter.setAction(2);
        headerViewHolder.view_ord_nl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!headerViewHolder.getOrdonnanceTag())
                    ShowTimeSelect();
            }
        });
    }

    /**
     * Any top-bar action discards the cached cart and closes the screen.
     */
    @Override
    public void onActionClick(View v, int position) {
        removeCar();
        finish();
    }

    /**
     * Removes the cache key first, so the initData that follows takes its empty branch and clears
     * the list, and initView then installs a new adapter over the empty list.
     */
    private void removeCar() {
        ACache.get(this).remove("shopping_car_cache_key");
        initData();
        initView();
    }


    /**
     * A deletion removes the medicine, rewrites the cache from the adapter's list, and closes the
     * screen once nothing is left.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DelMedicineFromPrescriptionEvent event) {
        T.showLong(getBaseContext(), "删除成功!");
        mMedicineList.remove(event.getMedicine());
        mMedicineAdapter.notifyDataSetChanged();
        putDBVoid(mMedicineAdapter.getList());
        if (mMedicineAdapter.getList().size() <= 0) {
            finish();
        }
    }

    /**
     * Depends on dbList and dbMedicineObj, which exist only if initData found a cached cart; if
     * either is null this throws NullPointerException. It rebuilds the whole cached list from the
     * given medicines, including their current amounts.
     */
    private void putDBVoid(List<Medicine> list) {
        dbList.clear();
        for (int i = 0; i < list.size(); i++) {
            DBMedicineEntity medicineEntity = new DBMedicineEntity();
            medicineEntity.setAddTitle(list.get(i).getAddTitle());
            medicineEntity.setAgencyMedicine(list.get(i).isAgencyMedicine());
            medicineEntity.setAgencyGood(list.get(i).isAgencyGood());
            medicineEntity.setAmount(list.get(i).getAmount());
            medicineEntity.setEnterprise(list.get(i).getEnterprise());
            medicineEntity.setGuige(list.get(i).getGuige());
            medicineEntity.setId(list.get(i).getId());
            medicineEntity.setMedType1Code(list.get(i).getMedType1Code());
            medicineEntity.setName(list.get(i).getName());
            medicineEntity.setPic(list.get(i).getPic());
            medicineEntity.setShowPrice(list.get(i).getShowPrice());
            medicineEntity.setPrice(list.get(i).getPrice());
            dbList.add(medicineEntity);
        }
        dbMedicineObj.setList(dbList);
        ACache.get(this).put("shopping_car_cache_key", dbMedicineObj);
    }

    /**
     * Called by the adapter when a count changes, so the cache always holds the latest amounts.
     */
    @Override
    public void setGoodsCount() {
        putDBVoid(mMedicineAdapter.getList());
    }

    /**
     * Patient name and diagnosis must both be non-empty before any button acts. submit opens the
     * Bluetooth dialog for the current state, submit1 shows or creates the order for its QR code,
     * and submit2 opens the SMS dialog.
     */
    @OnClick({R.id.submit1,R.id.submit,R.id.submit2})
    public void onViewClicked(View view) {
        if(headerViewHolder.ordonnance_et.getText().toString().isEmpty())
            T.show(this,"患者姓名不能为空!",Toast.LENGTH_LONG);
        else if(headerViewHolder.ordonnance_et1.getText().toString().isEmpty())
            T.show(this,"医生诊断不能为空!",Toast.LENGTH_LONG);
        else
        switch (view.getId()) {
            case R.id.submit:
                bluetoothController.init();
                // BT_YTPE is read right after init, so it holds whatever state the
                // PrinterInterface callbacks last set.
                if (BT_YTPE == NO_BT) {
                    onViewReNameClick(R.layout.bt_dlg, null, "我知道了", "提示", "您的手机蓝牙不可用");
                } else if (BT_YTPE == BT_NoOpen) {
                    onViewReNameClick(R.layout.bt_dlg, null, "我知道了", "请先打开蓝牙功能", "请在手机设置—蓝牙—中打开蓝牙开关才可连接打印机");
                } else if (BT_YTPE == BT_NoBind) {
                    // In this state the positive button opens SearchBluetoothActivity.
                    onViewReNameClick(R.layout.bt_dlg, "重新搜索", null, "请选择打印机", "未搜索到任何设备");
                } else if (BT_YTPE == BT_Bind) {
                    // In this state the positive button prints and the negative one opens the
                    // search screen to rebind.
                    onViewReNameClick(R.layout.bt_dlg, "打印", "重新绑定", "蓝牙名称", BT_name);
                }
                SensorsSend.getInstance().trackClick(getBaseContext(), SensorsApi.app_print_prescription.getName());
                break;
            case R.id.submit1:
                // Once the order exists, only its QR code is shown. Otherwise the order is
                // submitted with print and sms both false, which shows the QR dialog on success.
                if (orderEntity != null && headerViewHolder.getOrdonnanceTag())
                    ShowQRDlg(true);
                else
                    submit(false,false,"");

                SensorsSend.getInstance().trackClick(getBaseContext(), SensorsApi.app_erweima_id.getName());
                break;
            case R.id.submit2:
                ShowNoteView();
                break;
        }
    }



    /**
     * These are the possible values of BT_YTPE. It starts at 1, equal to BT_NoBind, until a
     * callback changes it.
     */
    private int BT_NoOpen = 0;
    private int BT_NoBind = 1;
    private int NO_BT = 2;
    private int BT_Bind = 3;
    private String BT_name = "";
    private int BT_YTPE = 1;

    boolean mBtEnable = true;

    @Override
    public void NoBT() {
        //无蓝牙
        ToastUtil.showToast(this, "该设备没有蓝牙模块");
        mBtEnable = false;
        BT_YTPE = NO_BT;
    }

    @Override
    public void BT_NoOpen() {
        //蓝牙未打开
        ToastUtil.showToast(this, "蓝牙未打开");
        BT_YTPE = BT_NoOpen;
    }

    @Override
    public void BT_NoBind() {
        //未绑定蓝牙设备
        ToastUtil.showToast(this, "尚未绑定蓝牙设备");
        BT_YTPE = BT_NoBind;
    }

    /**
     * printerName must start with the configured printer prefix; the substring cuts off that many
     * characters and throws if the name is shorter. Example: prefix length 3 and name "ABCxyz"
     * keep "xyz", which is shown with the fixed display prefix and stored in BT_name.
     */
    @Override
    public void BT_Bind(final String printerName, final String address) {
        //蓝牙已绑定
        ToastUtil.showToast(this, "已绑定蓝牙：示例_" + printerName.substring(config.PRINTER.getPrinter().length()));
        BT_YTPE = BT_Bind;
        BT_name = "示例_" + printerName.substring(config.PRINTER.getPrinter().length());
    }

    /**
     * Builds a dialog from a layout that contains bt_tv. A null yes or no omits that button, and a
     * null msg hides the text. The title is set as the dialog's message.
     */
    public void onViewReNameClick(int layout, String yes, String no, String title, String msg) {
        // Uses the app's current activity as the dialog context, not this activity directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(App.get().getCurrentActivity());
        RelativeLayout dialogView = (RelativeLayout) App.get().getCurrentActivity().getLayoutInflater().inflate(layout, null);

        TextView bt_tv = (TextView) dialogView.findViewById(R.id.bt_tv);

        builder.setView(dialogView);
        if (msg != null)
            bt_tv.setText(msg);
        else
            bt_tv.setVisibility(View.GONE);
        if (yes != null) {
            builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The action depends on BT_YTPE at click time. With no Bluetooth or Bluetooth
                    // switched off, the button just closes the dialog. With no bound printer it
                    // opens the search screen. With a bound printer it prints the existing order,
                    // or submits a new one with print set to true.
                    if (BT_YTPE != NO_BT && BT_YTPE != BT_NoOpen) {
                        if (BT_YTPE == BT_NoBind) {
                            startActivity(new Intent(OrdonnanceActivity.this, SearchBluetoothActivity.class));
                        } else if (BT_YTPE == BT_Bind) {
                            //打印
                            if (orderEntity != null && headerViewHolder.getOrdonnanceTag()) {
                                printer(orderEntity);
                            } else
                                submit(true,false,"");
                        }
                    }
                }
            });
        }

        if (title != null)
            builder.setMessage(title);

        if (no != null) {
            // The negative button does something only when a printer is bound, where it recolours
            // the text and opens the search screen; in every other state it just closes the
            // dialog.
            if (BT_YTPE == BT_Bind) {
                builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bt_tv.setTextColor(getResources().getColor(R.color.app_blue));
                        startActivity(new Intent(OrdonnanceActivity.this, SearchBluetoothActivity.class));
                    }
                });
            } else builder.setNegativeButton(no, null);
        }

        builder.show();
    }

    /**
     * Variant with the fixed bt_dlg layout, used for server warnings. Its positive button, when
     * given, only closes the dialog; callers pass null so only the negative button shows.
     */
    public void onViewReNameClick(String yes, String no, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(App.get().getCurrentActivity());
        RelativeLayout dialogView = (RelativeLayout) App.get().getCurrentActivity().getLayoutInflater().inflate(R.layout.bt_dlg, null);

        TextView bt_tv = (TextView) dialogView.findViewById(R.id.bt_tv);

        builder.setView(dialogView);
        bt_tv.setText(msg);
        if (yes != null) {
            builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // only closes the dialog
                }
            });
        }

        builder.setMessage(title);
        builder.setNegativeButton(no, null);
        builder.show();
    }

    /**
     * Sends the cart as JSON items of id and count. print and sms decide what happens after the
     * order is created; smsPhone is forwarded to the server.
     */
    private void submit(Boolean print,Boolean sms,String smsPhone) {
        GoodsRequstEntity requstEntity = new GoodsRequstEntity();
        List<GoodsEntity> requstEntitiesList = Lists.newArrayList();
        for (int i = 0; i < mMedicineAdapter.getList().size(); i++) {
            GoodsEntity entity = new GoodsEntity();
            entity.setCount(mMedicineAdapter.getList().get(i).getAmount());
            entity.setId(mMedicineAdapter.getList().get(i).getId());
            requstEntitiesList.add(entity);
        }
        requstEntity.setList(requstEntitiesList);
        // If encoding fails, the goods JSON stays empty. UTF-8 is a charset every Java platform
        // must support.
        String goodsJson = "";
        try {
            goodsJson = URLEncoder.encode(new Gson().toJson(requstEntity), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The name and diagnosis checks are repeated because the dialog and SMS paths reach submit
        // without going through onViewClicked.
        if(headerViewHolder.ordonnance_et.getText().toString().isEmpty())
            T.show(this,"患者姓名不能为空!",Toast.LENGTH_LONG);
        else if(headerViewHolder.ordonnance_et1.getText().toString().isEmpty())
            T.show(this,"医生诊断不能为空!",Toast.LENGTH_LONG);
        else{
            // Sex is 0 when no gender was picked, 2 when the picked Dict's text equals "女", and 1
            // for any other pick.
            int sex = 0;
            if (headerViewHolder.view_ord_gender.getTag() != null) {
                if (headerViewHolder.view_ord_gender.getTag().toString().equals("女")) {
                    sex = 2;
                } else {
                    sex = 1;
                }
            }
        String yizhu = "";
        try {
            yizhu = URLEncoder.encode(headerViewHolder.view_ord_yizhu.getText().toString().trim(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

            // The goods JSON and the advice are URL-encoded; the name, diagnosis, phone, mz, date
            // and SMS phone are sent as plain text. The date loses its trailing tab through
            // trim().
            FinalHttp.with(ApiService.class)
                    .createAppOrder(headerViewHolder.ordonnance_et.getText().toString(),
                            headerViewHolder.ordonnance_et1.getText().toString(),
                            goodsJson, sex, headerViewHolder.view_ord_phoen.getText().toString().trim(),
                            headerViewHolder.view_ord_mz.getText().toString().trim(),
                            headerViewHolder.view_ord_nl.getText().toString().trim(),
                            smsPhone,
                            yizhu)
                    .compose(FinalHttp.progress(true))
                    .subscribe(new FinalHttp.Callback<ResultObject<OrderEntity>>() {
                        @Override
                        public void onSuccess(ResultObject<OrderEntity> result) {
                            if (result.getCode() == ResultCode.SUCCESS) {
                                // Goods taken off sale are checked before low stock. Either case
                                // lists the product names in a dialog and leaves orderEntity
                                // unchanged, so the next press submits again.
                                if (result.getData().getErrorGoodList() != null && result.getData().getErrorGoodList().size() > 0) {//有下架商品
                                    String msg = "";
                                    for (int i = 0; i < result.getData().getErrorGoodList().size(); i++) {
                                        msg += "\n" + result.getData().getErrorGoodList().get(i).getProductName() + "\n";
                                    }
                                    onViewReNameClick(null, "我知道了", "以下商品已下架，请删除后再试！", msg);
                                } else if (result.getData().getStockLessGood() != null && result.getData().getStockLessGood().size() > 0) {//有库存不足
                                    String msg = "";
                                    for (int i = 0; i < result.getData().getStockLessGood().size(); i++) {
                                        msg += "\n" + result.getData().getStockLessGood().get(i).getProductName();
                                    }
                                    onViewReNameClick(null, "我知道了", "以下商品库存不足，请删除后再试！", msg);
                                } else {
                                    if (result != null && result.getData() != null) {
                                        // Keeping the order, locking the list and header, and
                                        // clearing the top-bar actions all together switch the
                                        // buttons to act on this order from now on.
                                        orderEntity = result.getData();
                                        mMedicineAdapter.setAction(4);
                                        mMedicineAdapter.setEditable(false);
                                        mMedicineAdapter.notifyDataSetChanged();
                                        headerViewHolder.setOrdonnanceTag(true);
                                        mTopBar.setAction(R.array.action_null);
                                        // print alone prints; neither flag shows the QR dialog;
                                        // sms with a non-empty phone shows the server's message or
                                        // a default success text; print and sms together do
                                        // nothing further.
                                        if(print&&!sms){
                                            printer(orderEntity);
                                        }else if(!print&&!sms){
                                            ShowQRDlg(true);
                                        }else if(!print&&sms&&(smsPhone != null&&!smsPhone.equals(""))){
                                            if (result.getMsg()!= null&&!result.getMsg().equals("")){
                                                T.show(getBaseContext(), result.getMsg(), Toast.LENGTH_SHORT);
                                            }else {
                                                T.show(getBaseContext(), "短信发送成功", Toast.LENGTH_SHORT);
                                            }
                                        }

                                    }
                                }
                            } else {
                                ToastUtil.showToast(getApplicationContext(), result.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // The same failure text is shown whichever button started the submit.
                            Toast.makeText(getApplicationContext(),"订单提交错误，请重新打印",Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * If the Bluetooth adapter is off, this asks the system to enable it and prints nothing; the
     * user has to press print again.
     */
    private void printer(OrderEntity order) {

        if (bluetoothController.getmAdapter().getState() == BluetoothAdapter.STATE_OFF) {
            bluetoothController.getmAdapter().enable();
            ToastUtil.showToast(this, "蓝牙被关闭请打开...");
        } else {
            ToastUtil.showToast(this, "开始打印...");
            SensorsSend.getInstance().trackClick(getBaseContext(), SensorsApi.app_dayin_id.getName());

            // Copies each order line into the printer's goods type, with the price turned into a
            // string.
            List<com.ysh.rn.printet.entity.GoodsEntity> goodsEntityList = new ArrayList<>();
            for (int i = 0; i < order.getGoods().size(); i++) {
                com.ysh.rn.printet.entity.GoodsEntity goodsEntity = new com.ysh.rn.printet.entity.GoodsEntity();
                goodsEntity.setCount(order.getGoods().get(i).getCount());
                goodsEntity.setName(order.getGoods().get(i).getTitle());
                goodsEntity.setPrice(order.getGoods().get(i).getPrize() + "");
                goodsEntity.setPrice_show(true);
                goodsEntityList.add(goodsEntity);
            }
            OrderInfoEntity orderInfoEntity = new OrderInfoEntity();

            // Goods lines and the total are printed only when the server flags equal 1. Any other
            // value sends an empty list or a null total.
            if (order.getIsShowDetail() == 1) {
                orderInfoEntity.setList(goodsEntityList);
            } else {
                orderInfoEntity.setList(Lists.<com.ysh.rn.printet.entity.GoodsEntity>newArrayList());
            }
            orderInfoEntity.setAddress(order.getPharmacyAddress());

            if (order.getIsShowPrice() == 1) {
                orderInfoEntity.setAll_pirce(order.getTotalPrize() + "");
            } else {
                orderInfoEntity.setAll_pirce(null);
            }
            // Encodes the order code as a 300 by 300 QR image and the order number as a
            // one-dimensional barcode.
            orderInfoEntity.setErwema_coder(QRCodeUtil.createQRImage(order.getCode(), 300, 300, null));
            orderInfoEntity.setInfo(order.getSummary());

            orderInfoEntity.setOrder_number(order.getOrderNo());
            orderInfoEntity.setOrder_number_code(KlnZxingUtil.CreateOneDCode(order.getOrderNo()));

            orderInfoEntity.setPhone(order.getPharmacyPhone());
            // Optional fields are copied only when present, so the print entity keeps its own
            // defaults otherwise.
            if (order != null && order.getSlogan() != null) {
                orderInfoEntity.setRewema_string(order.getSlogan());
            }
            if (order != null && order.getSort() != null) {
                orderInfoEntity.setSort(order.getSort());
            }
            if (order != null && order.getOrderTime() != null) {
                orderInfoEntity.setOrderTime(order.getOrderTime());
            }

            orderInfoEntity.setTankinfo(order.getBottom());
            orderInfoEntity.setTitle(order.getTitle());

            orderInfoEntity.setName(headerViewHolder.ordonnance_et.getText().toString());
            orderInfoEntity.setIsRes(order.isRes());
            orderInfoEntity.setExplain(headerViewHolder.ordonnance_et1.getText().toString());
            if (order != null && order.getMedicalAdvice() != null && !"".equals(order.getMedicalAdvice())) {
                orderInfoEntity.setMedicalAdvice(order.getMedicalAdvice());
            }



            // The whole entity goes to BtService as an Intent extra, which requires it to be
            // Serializable or Parcelable.
            Intent startIntent = new Intent(getApplicationContext(), BtService.class);
            startIntent.setAction("action_print_test");
            startIntent.putExtra("action_print_entity", orderInfoEntity);
            startService(startIntent);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before any order exists, back just closes the screen and keeps the cached cart. After an
        // order exists, it asks for confirmation first. The key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           if(orderEntity == null){
               finish();
           }else{
               ShowQRDlg(false);
           }
           return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With show_image true, the dialog shows the order's QR code at 150dp, falling back to a
     * placeholder image if loading fails. With false, it asks for confirmation with confirm and
     * cancel buttons. In both modes the positive button clears the cached cart and closes the
     * screen, and the dialog cannot be dismissed by tapping outside it.
     */
    private void ShowQRDlg(Boolean show_image) {
        AlertDialog.Builder builder = new AlertDialog.Builder(App.get().getCurrentActivity());
        RelativeLayout dialogView = (RelativeLayout) App.get().getCurrentActivity().getLayoutInflater().inflate(R.layout.dlog_ord_finsh, null);

        // orderEntity must be non-null when show_image is true, because its code is encoded into
        // the image.
        if (show_image) {
            ImageView code_img = (ImageView) dialogView.findViewById(R.id.code_img);
            builder.setView(dialogView);
            Glide.with(this)
                    .load(QRCodeUtil.createQRImage(orderEntity.getCode(), ResourcesUtil.dip2px(getBaseContext(), 150), ResourcesUtil.dip2px(getBaseContext(), 150), null))
                    .error(R.drawable.artboard)
                    .into(code_img);
        }
        String mes;
        if (show_image) {
            mes = "患者扫描此二维码查看处方单";
        } else {
            mes = "请确认是否发送短信、扫描、打印成功";
        }
        String mes_y;
        if (show_image) {
            mes_y = "";
        } else {
            mes_y = "确认";
        }
        String mes_n;
        if (show_image) {
            mes_n = "好的";
        } else {
            mes_n = "取消";
        }
        builder.setMessage(mes);
        builder.setPositiveButton(mes_y, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                removeCar();
                finish();
            }
        });
        builder.setNegativeButton(mes_n, null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Prefills the phone field from the header. An existing order is sent by SMS directly;
     * otherwise the order is submitted with sms set to true.
     */
    private void ShowNoteView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(App.get().getCurrentActivity());
        RelativeLayout dialogView = (RelativeLayout) App.get().getCurrentActivity().getLayoutInflater().inflate(R.layout.dlog_edt, null);

        EditText edt_phone = (EditText) dialogView.findViewById(R.id.code_edt);
        if(headerViewHolder != null && headerViewHolder.view_ord_phoen != null){
            edt_phone.setText(headerViewHolder.view_ord_phoen.getText().toString().trim());
        }
        builder.setView(dialogView);

        builder.setMessage("请输入患者的手机号码");
        builder.setPositiveButton("发送短信", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String phone = edt_phone.getText().toString().trim();
                // Any 11-character entry passes this check; the characters themselves are not
                // checked to be digits.
                if (!phone.equals("") && phone.length() == 11) {
                    SensorsSend.getInstance().trackClick(getBaseContext(), SensorsApi.app_duanxin_id.getName());
                    if (orderEntity != null && headerViewHolder.getOrdonnanceTag()) {
                        SendMSN(orderEntity,phone);
                    } else
                        submit(false,true,phone);                } else {
                    T.show(getBaseContext(), "请正确填写手机号码", Toast.LENGTH_SHORT);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The date pattern used for view_ord_nl, which is sent to the server as plain text.
     */
    private String TIEM_TYPE = "yyyy-MM-dd";

    /**
     * Only the first three flags are on, so only the year, month and day columns show. The picker
     * opens at today's date.
     */
    private void ShowTimeSelect() {
        TimePickerView pv = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(TIEM_TYPE);//可根据需要自行截取数据显示
                String tims = dateFormat.format(date);
                LogUtil.d("AGEAGEAGEAGE:" + tims);
                // The tab appended to the text is removed later by trim() in submit.
                headerViewHolder.view_ord_nl.setTag(tims);
                headerViewHolder.view_ord_nl.setText(tims + '\t');
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .build();
        pv.setDate(Calendar.getInstance());
        pv.show();
    }

    /**
     * Signs the request with an MD5 of a fixed prefix joined to the order id and the phone.
     */
    private void SendMSN(OrderEntity order,String phone) {
        FinalHttp.with(ApiService.class)
                .sendAppOrderSms(
                        order.getOrderId(),
                        phone,
                        MD5Util.getMD5("YOUR_SMS_SIGN_SALT" + order.getOrderId() + phone)
                )
                .compose(FinalHttp.progress(true))
                .subscribe(new FinalHttp.Callback<ResultObject<String>>() {
                    @Override
                    public void onSuccess(ResultObject<String> result) {
                        // A non-empty server reply is shown as is and an empty one shows a default
                        // success text; a null reply shows nothing.
                        if (result.getData()!= null){
                            if (!result.getData().equals("")){
                                T.show(getBaseContext(), result.getData(), Toast.LENGTH_SHORT);
                            }else {
                                T.show(getBaseContext(), "短信发送成功", Toast.LENGTH_SHORT);
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        T.show(getBaseContext(), "请求失败", Toast.LENGTH_SHORT);                    }
                });
    }
}
