package io.znz.hospital.act;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allenliu.versionchecklib.core.VersionDialogActivity;

/**
 * Update screen opened by the update check (MainActivity.upVerion), which sets the three flags
 * before starting it. A forced update has no cancel and ignores Back; the custom download shows a
 * bar with the percentage; the downloaded APK goes to the installer (done by the base class).
 */
public class UpVerionActivity extends VersionDialogActivity {
    /** 2: the check puts its text in the title and no message, so it is shown as the message. */
    public static int customVersionDialogIndex;
    public static boolean isCustomDownloading;
    public static boolean isForceUpdate;

    private ProgressBar mProgressBar;
    private TextView mPercent;

    @Override
    protected boolean isForced() {
        return isForceUpdate;
    }

    @Override
    protected void showVersionDialog() {
        if (customVersionDialogIndex == 2 && TextUtils.isEmpty(updateMsg)) {
            updateMsg = title;
            title = "发现新版本";
        }
        super.showVersionDialog();
    }

    @Override
    protected void showDownloadingDialog(int progress) {
        if (!isCustomDownloading) {
            super.showDownloadingDialog(progress);
            return;
        }
        if (downloadingDialog == null) {
            int pad = (int) (20 * getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(pad, pad, pad, pad);
            mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            mProgressBar.setMax(100);
            mPercent = new TextView(this);
            layout.addView(mProgressBar);
            layout.addView(mPercent);
            downloadingDialog = new AlertDialog.Builder(this)
                    .setTitle("正在下载新版本")
                    .setView(layout)
                    .setCancelable(false)
                    .show();
        }
        mProgressBar.setProgress(progress);
        mPercent.setText(progress + "%");
    }
}
