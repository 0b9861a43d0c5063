/*
 * Shows each Medicine as a row of the i_medicine layout, reusing a ViewHolder kept in the row
 * view's tag. convert sets which controls are visible from action, shows an RX or OTC badge from
 * medType1Code, loads the picture and fills the text fields. Clicks arrive at
 * ViewHolder.onViewClicked, which changes the bean's amount, hands add to addCarListen or opens
 * PrescriptionActivity, posts a delete event after confirmation, or opens product details and
 * records the click. The listeners and the scut, common and editable flags are read at click time,
 * while setAction also redraws the rows.
 */
package io.znz.hospital.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.eunut.base.adapter.SmartAdapter;
import com.eunut.xutils.util.LogUtil;
import com.jiuruys.app.R;

import io.znz.hospital.App;
import io.znz.hospital.Const;
import io.znz.hospital.SensorsApi;
import io.znz.hospital.SensorsSend;
import io.znz.hospital.act.PrescriptionActivity;
import io.znz.hospital.act.ProductDetailsActivity;
import io.znz.hospital.bean.Medicine;
import io.znz.hospital.event.DelMedicineFromPrescriptionEvent;
import io.znz.hospital.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter for medicine rows (layout i_medicine). The action field picks which of the add, delete
 * and amount controls each row shows, and editable gates the edit clicks.
 */
public class MedicineAdapter extends SmartAdapter<Medicine> {


    /**
     * When set, receives the bean and the add ImageView and replaces the default opening of
     * PrescriptionActivity.
     */
    public interface MedicinAdapterAddCarListen {
        void addCar(Medicine bean, View iamge);
    }

    /**
     * Called after a plus or minus click has changed an amount.
     */
    public interface MedicinAdapterSetGoodsCountListen {
        void setGoodsCount();
    }

    /**
     * Starts at 0, so rows show add and hide del until setAction changes it.
     */
    private int action = 0;

    public void setSetGoodsCountListen(MedicinAdapterSetGoodsCountListen setGoodsCountListen) {
        this.setGoodsCountListen = setGoodsCountListen;
    }

    private MedicinAdapterSetGoodsCountListen setGoodsCountListen;

    public void setAddCarListen(MedicinAdapterAddCarListen addCarListen) {
        this.addCarListen = addCarListen;
    }

    private MedicinAdapterAddCarListen addCarListen;

    public Boolean getScut() {
        return scut;
    }

    /**
     * scut picks the key_mode extra for PrescriptionActivity: 1 when true, 2 when false.
     */
    public void setScut(Boolean scut) {
        this.scut = scut;
    }

    /**
     * Sent unchanged as the "common" extra when add opens PrescriptionActivity.
     */
    private boolean common = false;

    public void setCommon(boolean common) {
        this.common = common;
    }

    /**
     * 处方 action ==1  mAdd 隐藏 mDel显示
     * 详情 action ==3  mAdd 隐藏 mDel隐藏
     * 药品 action ==0  mAdd显示 mDel隐藏
     */


    private Boolean scut = true;

    private Boolean editable = true;

    public Boolean isEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public MedicineAdapter(List<Medicine> mList) {
        super(R.layout.i_medicine, mList);
        // Keeps the same reference that getList returns and that the amount clicks write into.
        this.list = mList;
    }

    /**
     * The initializer runs before the constructor body, so this empty list is always replaced by
     * the constructor argument.
     */
    private List<Medicine> list = new ArrayList<>();

    public List<Medicine> getList() {
        return list;
    }

    /**
     * Only changes which list the click handlers write into; it does not redraw.
     */
    public void setList(List<Medicine> list) {
        this.list = list;
    }

    //设置标志(0:药品列表  1:处方审核 2：机构处方 3 处方详情 4 不可编辑)
    public void setAction(int action) {
        this.action = action;
        // Redraws so visible rows pick up the new control visibility.
        notifyDataSetChanged();
    }

    @Override
    public void convert(int position, View convertView, Medicine bean) {
        // The ViewHolder constructor stores itself in the tag, so views are bound once per row
        // view and reused afterwards.
        ViewHolder h = (ViewHolder) convertView.getTag();

        if (h == null) {
            h = new ViewHolder(convertView);
        }

        // Stored on each bind so a recycled row's clicks act on the item it currently shows.
        h.bean = bean;
        h.mposition = position;
        // Cases 0 and 1 do not touch mAmountGroup, so it keeps the visibility the row view already
        // had; any other value changes none of the three controls.
        switch (action) {
            case 0:
                h.mAdd.setVisibility(View.VISIBLE);
                h.mDel.setVisibility(View.GONE);
                break;
            case 1:
                h.mAdd.setVisibility(View.GONE);
                h.mDel.setVisibility(View.VISIBLE);
                break;
            case 2:
                h.mAmountGroup.setVisibility(View.VISIBLE);
                h.mAdd.setVisibility(View.GONE);
                h.mDel.setVisibility(View.VISIBLE);
                break;
            case 3:
                h.mAmountGroup.setVisibility(View.GONE);
                h.mAdd.setVisibility(View.GONE);
                h.mDel.setVisibility(View.GONE);
                break;
            case 4:
                h.mAmountGroup.setVisibility(View.VISIBLE);
                h.mAdd.setVisibility(View.GONE);
                h.mDel.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // "chufang" gives a selected "RX" badge and "feichufang" an unselected "OTC" one. Null,
        // empty and other codes hide it, which also clears a badge left from a previous bean.
        if (bean.getMedType1Code() != null && !bean.getMedType1Code().equals("")) {
            switch (bean.getMedType1Code()) {
                case "chufang":
                    h.image_icon.setVisibility(View.VISIBLE);
                    h.image_icon.setText("RX");
                    h.image_icon.setSelected(true);
                    break;
                case "feichufang":
                    h.image_icon.setVisibility(View.VISIBLE);
                    h.image_icon.setText("OTC");
                    h.image_icon.setSelected(false);
                    break;
                default:
                    h.image_icon.setVisibility(View.GONE);
            }
        } else {
            h.image_icon.setVisibility(View.GONE);
        }
        h.mAmount.setText(String.valueOf(bean.getAmount()));

        // Falls back to the artboard drawable when the picture cannot be loaded.
        Glide.with(convertView.getContext())
                .load(App.getPath(bean.getPic()))
                .asBitmap()
                .error(R.drawable.artboard)
                .into(h.mImage);

        h.mName.setText(bean.getName());
        //非平台药品添加特殊标志
        h.mName.setTextColor(bean.isAgencyGood() ? ResourcesUtil.getColor(R.color.app_red_d90002)
                : ResourcesUtil.getColor(com.eunut.sdk.R.color.black));
        h.mPacking.setText(bean.getGuige());
        h.mVender.setText(bean.getEnterprise());
    }

    class ViewHolder {

        Medicine bean;
        int mposition;
        @BindView(R.id.i_medicine_rl)
        LinearLayout relativeLayout;
        @BindView(R.id.image_icon)
        TextView image_icon;
        @BindView(R.id.image)
        ImageView mImage;
        @BindView(R.id.name)
        TextView mName;
        @BindView(R.id.packing)
        TextView mPacking;
        @BindView(R.id.vender)
        TextView mVender;
        @BindView(R.id.minus)
        TextView mMinus;
        @BindView(R.id.amount)
        TextView mAmount;
        @BindView(R.id.plus)
        TextView mPlus;
        @BindView(R.id.amount_group)
        LinearLayout mAmountGroup;
        @BindView(R.id.add)
        ImageView mAdd;
        @BindView(R.id.del)
        ImageView mDel;

        /**
         * Context of the row view, used to start activities and to record clicks.
         */
        Context context;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            context = view.getContext();
            view.setTag(this);
        }

        /**
         * All five clickable views land here. Only the row click ignores editable.
         */
        @OnClick({R.id.minus, R.id.plus, R.id.add, R.id.del, R.id.i_medicine_rl})
        public void onViewClicked(View view) {
            // Amounts changed through the buttons stay in 1..99. For example, minus at 1 and plus
            // at 99 do nothing, while plus at 98 gives 99.
            switch (view.getId()) {
                case R.id.minus:
                    if (isEditable()) {
                        if (bean.getAmount() > 1) {
                            bean.setAmount(bean.getAmount() - 1);
                            // Redraws so mAmount shows the new value.
                            notifyDataSetChanged();
                            //误操作直接修改list中的数量
                            getList().set(mposition, bean);
                            if (setGoodsCountListen != null) {
                                setGoodsCountListen.setGoodsCount();
                            }
                        }
                    }
                    break;
                case R.id.plus:
                    if (isEditable()) {
                        if (bean.getAmount() < 99) {
                            bean.setAmount(bean.getAmount() + 1);
                            notifyDataSetChanged();
                            //误操作直接修改list中的数量
                            getList().set(mposition, bean);
                            if (setGoodsCountListen != null) {
                                setGoodsCountListen.setGoodsCount();
                            }
                        }
                    }
                    break;
                case R.id.add:
                    if (isEditable()) {
                        if (addCarListen != null) {
                            // No activity is opened when a listener is set.
                            addCarListen.addCar(bean, mAdd);
                        } else {
                            Intent i = new Intent(context, PrescriptionActivity.class);
                            // The send context ("send", "userId") of the hosting screen goes on.
                            if (context instanceof Activity) i.putExtras(((Activity) context).getIntent());
                            i.putExtra("key_mode", scut ? 1 : 2);
                            i.putExtra("mid", bean.getId());
                            i.putExtra("common", common);


                            context.startActivity(i);
                        }
                    }
                    break;
                case R.id.del:
                    if (isEditable()) {
                        // The dialog is attached to App's current activity rather than to the
                        // row's context. The event is posted only on confirm, and this handler
                        // itself leaves the list unchanged.
                        new AlertDialog.Builder(App.get().getCurrentActivity())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        EventBus.getDefault().post(new DelMedicineFromPrescriptionEvent(bean));
                                    }
                                })
                                .setMessage("确认从处方中删除此药品?")
                                .setNegativeButton("取消", null)
                                .show();
                    }
                    break;
                case R.id.i_medicine_rl:
                    // Only positive ids open details; the row click is not gated by editable.
                    if (bean.getId() > 0) {
                        LogUtil.i("EyWebActivityopenActivity" + Const.getGoodsInfo() + bean.getId());
                        // The page address is Const.getGoodsInfo() followed by the id in decimal,
                        // e.g. id 42 appends "42".
                        ProductDetailsActivity.openActivity(Const.getGoodsInfo() + bean.getId());
                        Map map = new HashMap<>();
                        // Records the click with the medicine id as a string under the
                        // app_medicine_detail type key.
                        map.put(SensorsApi.app_medicine_detail.getType(), bean.getId() + "");
                        SensorsSend.getInstance().trackClick(context, SensorsApi.app_medicine_detail.getName(), map);
                    }


                    break;
            }
        }
    }
}
