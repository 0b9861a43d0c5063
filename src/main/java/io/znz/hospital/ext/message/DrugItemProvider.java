/*
 * Shows DrugMessage items in a Rong IM conversation and handles taps on them. newView inflates the
 * row and stores its two TextViews in a ViewHolder kept as the view's tag. bindView reads that tag
 * back, so it relies on views built by newView. A tap opens a dialog that lists the message's
 * medicines: picking one with a positive goods id opens its web page, while reject and approve
 * send the message id to the server and toast the result. Long clicks do nothing.
 */
package io.znz.hospital.ext.message;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.T;
import com.jiuruys.app.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.Const;
import io.znz.hospital.act.EyWebActivity;
import io.znz.hospital.adapter.DrugItemProviderAdapter;

/**
 * DrugMessage 消息展示
 */
@ProviderTag(messageContent = DrugMessage.class, showReadState = true)
public class DrugItemProvider extends IContainerItemProvider.MessageProvider<DrugMessage> {

    @Override
    public Spannable getContentSummary(DrugMessage data) {
        // The summary shows only the title, not the body text that bindView writes.
        return new SpannableString(data.getTitle());
    }

    @Override
    public void bindView(View v, int position, DrugMessage data, UIMessage message) {
        // The cast relies on the ViewHolder tag that newView set.
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.mTitle.setText(data.getTitle());
        // The body text is whatever DrugMessage.toString() builds.
        holder.mMsg.setText(data.toString());
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.i_drug_message, null);

        ViewHolder holder = new ViewHolder();
        // The title id comes from the io.znz.share R class and msg from the app's R class. Both
        // ids must be present in i_drug_message, or bindView gets a null TextView.
        holder.mTitle = (TextView) view.findViewById(io.znz.share.R.id.title);
        holder.mMsg = (TextView) view.findViewById(R.id.msg);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemClick(View view, int position, DrugMessage content, UIMessage message) {
        // The adapter is built from the same list the click handler indexes, so position "which"
        // maps straight to a list entry.
        DrugItemProviderAdapter adapter = new DrugItemProviderAdapter(content.getMedicineList());
        // The dialog is built on App's current activity, not on the tapped view's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(App.get().getCurrentActivity());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a goodId above zero opens a page. For example, goodId 57 opens
                // Const.getGoodsInfo() followed by "57", while 0 or a negative id leaves the tap
                // with no effect.
                if (content.getMedicineList().get(which).getGoodId() > 0) {
                    EyWebActivity.openActivity(Const.getGoodsInfo() + content.getMedicineList().get(which).getGoodId());
                }
            }
        });
        builder.setTitle(content.getTitle());
        // With a null listener, this button only closes the dialog.
        builder.setNeutralButton("取消", null);


        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the message id, not a medicine id or list position.
                FinalHttp.with(ApiService.class)
                        .reject(content.getId())
                        .compose(FinalHttp.progress(false))
                        .subscribe(new FinalHttp.Callback<ResultObject>() {
                            @Override
                            public void onSuccess(ResultObject model) {
                                // Only onSuccess is overridden. A SUCCESS code gives a fixed
                                // toast, and any other code shows the server's message.
                                if (model.getCode() == ResultCode.SUCCESS) {
                                    T.showLong(App.get(), "拒绝成功!");
                                } else {
                                    T.showLong(App.get(), model.getMsg());
                                }
                            }
                        });
            }
        });
        builder.setPositiveButton("通过", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Follows the reject chain with the same id; only the endpoint and success text
                // differ.
                FinalHttp.with(ApiService.class)
                        .approve(content.getId())
                        .compose(FinalHttp.progress(false))
                        .subscribe(new FinalHttp.Callback<ResultObject>() {
                            @Override
                            public void onSuccess(ResultObject model) {
                                if (model.getCode() == ResultCode.SUCCESS) {
                                    T.showLong(App.get(), "通过成功!");
                                } else {
                                    T.showLong(App.get(), model.getMsg());
                                }
                            }
                        });
            }
        });
        builder.show();
    }

    /**
     * Holds each row's two text views so bindView skips findViewById.
     */
    private static class ViewHolder {
        TextView mTitle;
        TextView mMsg;
    }

    /**
     * Long clicks are ignored.
     */
    @Override
    public void onItemLongClick(View view, int position, DrugMessage content, UIMessage message) {
    }

}
