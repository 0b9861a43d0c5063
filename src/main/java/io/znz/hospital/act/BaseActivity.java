/*
 * Common base for the app's activities. It reports resume and pause to Umeng's MobclickAgent and
 * offers a status-bar hook that runs during onCreate. It forces every Resources lookup through one
 * shared Configuration. It also provides a confirm dialog whose positive button calls the
 * overridable DlogViewClick, plus a static helper that joins upload results.
 */
package io.znz.hospital.act;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.jiuruys.app.R;
import com.umeng.analytics.MobclickAgent;

import io.znz.hospital.App;

import org.apache.commons.lang3.StringUtils;

public class BaseActivity extends AppCompatActivity {

    protected final String TAG = this.getClass().getSimpleName();

    /**
     * The server paths of zipped upload results, joined with ","; an upload answered with a failure
     * code throws its message instead, which ends the chain.
     */
    @SuppressWarnings("unchecked")
    protected static String joinUploads(Object... results) {
        StringBuffer sb = new StringBuffer();
        for (Object result : results) {
            if (((ResultObject<String>) result).getCode() != ResultCode.SUCCESS) {
                throw new IllegalStateException(((ResultObject<String>) result).getMsg());
            }
            sb.append(((ResultObject<String>) result).getData()).append(",");
        }
        // Each path is followed by a comma and the last comma is removed, so data "a.jpg" and
        // "b.jpg" give "a.jpg,b.jpg", and no arguments give an empty string. Every argument must
        // be a ResultObject, or the cast throws.
        return StringUtils.removeEnd(sb.toString(), ",");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs inside super.onCreate, so in subclasses it happens before their setContentView and
        // view binding.
        setStatusBarColor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Empty by default; subclasses override it to style the status bar.
     */
    protected void setStatusBarColor() {

    }
    /**
     * Static, so one Configuration object is shared by every activity instance.
     */
    private static Configuration config = new Configuration();

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Every call re-applies the shared config to the resources before handing them out.
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        return resources;
    }


    public void onViewReNameClick(final String sure, final String nosure, String title, String msg) {
        // The dialog is built on the activity App reports as current, not necessarily this one, so
        // it appears on whatever screen is in front.
        AlertDialog.Builder builder = new AlertDialog.Builder(App.get().getCurrentActivity());
        RelativeLayout dialogView = (RelativeLayout) App.get()
                .getCurrentActivity()
                .getLayoutInflater()
                .inflate(R.layout.bt_dlg, null);
        TextView info = (TextView)dialogView.findViewById(R.id.bt_tv);
        builder.setView(dialogView);
        info.setText(msg);
        // With a null confirm label there is no positive button; the negative button has no
        // listener and only dismisses.
        if (sure != null) {
            builder.setPositiveButton(sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DlogViewClick();
                }
            });
        }
        // The title argument becomes the dialog's message, while msg goes into the custom view's
        // text view.
        builder.setMessage(title);
        builder.setNegativeButton(nosure, null);
        builder.show();
    }

    /**
     * Empty by default; subclasses override it to act when the user confirms the dialog.
     */
    protected void DlogViewClick() {

    }


}
