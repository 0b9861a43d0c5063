/*
 * Shows prescription templates in swipeable rows, each of which reveals a delete action and a
 * rename action. generateView inflates a row and attaches a new ViewHolder as its tag. fillValues
 * reads that tag back and points the holder at the item for the position. Both handlers confirm
 * through a dialog shown on the app's current activity and then call the server. On a success code
 * they close the swipe, change the shared mList in place and call notifyDataSetChanged; any other
 * code shows the server's message.
 */
package io.znz.hospital.adapter;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultObject;
import com.eunut.http.bean.ResultCode;
import com.eunut.util.T;
import com.eunut.xutils.util.LogUtil;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.bean.Prescription;

import java.util.List;

public class PrescriptionAdapter extends BaseSwipeAdapter {

    /**
     * Stored by reference from the constructor, and the delete and rename callbacks change this
     * same list, so the caller's list reflects removals and renames.
     */
    private List<Prescription> mList;

    public PrescriptionAdapter(List<Prescription> mList) {
        this.mList = mList;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Id of the swipe layout inside each row that the swipe adapter opens and closes.
        return R.id.swipe;
    }

    @Override
    public View generateView(int i, ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.i_prescription, null);
        // the holder tags itself onto the view
        new ViewHolder(view);
        return view;
    }

    @Override
    public void fillValues(int i, View view) {
        // Relies on generateView having tagged the view with its holder before any values are
        // filled.
        ViewHolder h = (ViewHolder) view.getTag();
        Prescription bean = mList.get(i);
        // Reassigning bean on every fill makes the click handlers act on the item the row now
        // shows, even when a reused row view moves to another position.
        h.bean = bean;
        h.mName.setText(bean.getName());
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Prescription getItem(int position) {
        // Returns null rather than throwing for a null list or an out-of-range position; with
        // three items, position 3 or -1 gives null.
        return mList != null && position < mList.size() && position >= 0 ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        @BindView(R.id.del)
        TextView mDel;
        @BindView(R.id.name)
        TextView mName;
        @BindView(R.id.swipe)
        SwipeLayout mSwipe;
        /**
         * Set by fillValues, not by binding, and read by both handlers only when the server
         * callback runs.
         */
        private Prescription bean;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            view.setTag(this);
        }

        @OnClick(R.id.del)
        public void onViewClicked() {
            new AlertDialog.Builder(App.get().getCurrentActivity())
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The delete request is sent only after the user presses the positive
                            // button; the progress transform is applied before subscribing.
                            FinalHttp.with(ApiService.class).prescriptionDel(bean.getId())
                                    .compose(FinalHttp.progress(false))
                                    .subscribe(new FinalHttp.Callback<ResultObject>() {
                                        @Override
                                        public void onSuccess(ResultObject result) {
                                            if (result.getCode() == ResultCode.SUCCESS) {
                                                mSwipe.close();
                                                // remove(Object) drops the first element equal to
                                                // bean, and the refresh then redraws from the
                                                // shorter list.
                                                mList.remove(bean);
                                                notifyDataSetChanged();
                                            } else {
                                                T.showLong(App.get(), result.getMsg());
                                            }
                                        }
                                    });
                        }
                    }).setMessage("确认删除此处方模板?")
                    .setNegativeButton("取消", null).show();
        }

        @OnClick(R.id.re_name)
        public void onViewReNameClick() {
            final AlertDialog.Builder builder = new AlertDialog.Builder(App.get().getCurrentActivity());
            LinearLayout linearLayout = (LinearLayout) App.get().getCurrentActivity()
                    .getLayoutInflater().inflate(R.layout.presctiption_rename_view, null);
            final EditText editText = (EditText) linearLayout.findViewById(R.id.prescription_edit);
            builder.setView(linearLayout);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String updataName = editText.getText().toString();
                    LogUtil.i(updataName + "ooo");
                    // Empty input sends no request, and the dialog just closes.
                    if (updataName != null && !updataName.equals("")) {
                        FinalHttp.with(ApiService.class).prescription_updata(updataName, bean.getId())
                                .compose(FinalHttp.progress(false))
                                .subscribe(new FinalHttp.Callback<ResultObject>() {
                                    @Override
                                    public void onSuccess(ResultObject result) {
                                        if (result.getCode() == ResultCode.SUCCESS) {
                                            mSwipe.close();
                                            // The rename changes the held object itself, so the
                                            // list entry already carries the new name when
                                            // notifyDataSetChanged redraws the row.
                                            Prescription prescription = bean;
                                            prescription.setName(updataName);
                                            mList.set(mList.indexOf(bean),prescription);
                                            notifyDataSetChanged();
                                        } else {
                                            T.showLong(App.get(), result.getMsg());
                                        }
                                    }
                                });
                    }
                }
            });
            builder.setMessage("请输入新的处方模板名称");
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }
}
