// Stand-in for the update checker's dialog activity, not the real library.
package com.allenliu.versionchecklib.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shows the update dialog (title, message, 立即更新 and, unless forced, 取消), downloads the APK
 * with OkHttp off the main thread into the app's external (else internal) cache dir, shows the
 * progress, and hands the file to the package installer. Subclasses may override isForced,
 * showVersionDialog, showDownloadingDialog (keeping downloadingDialog set), onDownloadSuccess and
 * onDownloadFailed.
 */
public class VersionDialogActivity extends Activity {
    public static final String EXTRA_DOWNLOAD_URL = "version_download_url";
    public static final String EXTRA_TITLE = "version_title";
    public static final String EXTRA_UPDATE_MSG = "version_update_msg";
    public static final String APK_NAME = "update.apk";

    protected String downloadUrl;
    protected String title;
    protected String updateMsg;
    protected Dialog versionDialog;
    protected Dialog downloadingDialog;

    static Intent intent(Context context, Class<?> activity, String downloadUrl, String title, String updateMsg) {
        Intent intent = new Intent(context, activity)
                .putExtra(EXTRA_DOWNLOAD_URL, downloadUrl)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_UPDATE_MSG, updateMsg);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadUrl = getIntent().getStringExtra(EXTRA_DOWNLOAD_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        updateMsg = getIntent().getStringExtra(EXTRA_UPDATE_MSG);
        showVersionDialog();
    }

    /** A forced update offers no way to skip it. */
    protected boolean isForced() {
        return false;
    }

    protected void showVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(updateMsg)
                .setCancelable(!isForced())
                .setPositiveButton("立即更新", (dialog, which) -> startDownload());
        if (!isForced()) {
            builder.setNegativeButton("取消", (dialog, which) -> finish())
                    .setOnCancelListener(dialog -> finish());
        }
        versionDialog = builder.show();
    }

    protected void startDownload() {
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        final File apk = new File(dir, APK_NAME);
        showDownloadingDialog(0);
        new Thread(() -> {
            try {
                download(apk);
                runOnUiThread(() -> {
                    if (isAlive()) {
                        dismissDownloadingDialog();
                        onDownloadSuccess(apk);
                    }
                });
            } catch (IOException e) {
                runOnUiThread(() -> {
                    if (isAlive()) {
                        dismissDownloadingDialog();
                        onDownloadFailed();
                    }
                });
            }
        }).start();
    }

    private void download(File apk) throws IOException {
        Request request = new Request.Builder().url(downloadUrl).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int last = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != last) {
                        last = percent;
                        runOnUiThread(() -> {
                            if (isAlive() && downloadingDialog != null) {
                                showDownloadingDialog(percent);
                            }
                        });
                    }
                }
            }
        }
    }

    private boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    /** Shows or updates the progress (0-100); keeps the dialog in downloadingDialog. */
    protected void showDownloadingDialog(int progress) {
        if (!(downloadingDialog instanceof ProgressDialog)) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setTitle("正在下载");
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.show();
            downloadingDialog = dialog;
        }
        ((ProgressDialog) downloadingDialog).setProgress(progress);
    }

    private void dismissDownloadingDialog() {
        if (downloadingDialog != null) {
            downloadingDialog.dismiss();
            downloadingDialog = null;
        }
    }

    /** Hands the APK to the installer; a forced update then asks again, else the screen closes. */
    protected void onDownloadSuccess(File apk) {
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (isForced()) {
            showVersionDialog();
        } else {
            finish();
        }
    }

    protected void onDownloadFailed() {
        Toast.makeText(this, "下载失败，请重试", Toast.LENGTH_SHORT).show();
        showVersionDialog();
    }

    @Override
    public void onBackPressed() {
        if (!isForced()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        dismissDownloadingDialog();
        if (versionDialog != null) {
            versionDialog.dismiss();
        }
        super.onDestroy();
    }
}
