// Stand-in for the update checker's service base, not the real library.
package com.allenliu.versionchecklib.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the check URL it was started with (off the main thread), hands the answer to
 * onResponses on the main thread and stops. The subclass decides and calls showVersionDialog.
 */
public abstract class AVersionService extends Service {
    static final String EXTRA_REQUEST_URL = "version_request_url";
    static final String EXTRA_ACTIVITY = "version_download_activity";
    private Class<?> downloadActivity = VersionDialogActivity.class;

    public abstract void onResponses(AVersionService service, String response);

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent == null ? null : intent.getStringExtra(EXTRA_REQUEST_URL);
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Class<?> activity = (Class<?>) intent.getSerializableExtra(EXTRA_ACTIVITY);
        if (activity != null) {
            downloadActivity = activity;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                final String body = response.body().string();
                if (response.isSuccessful()) {
                    main.post(() -> onResponses(AVersionService.this, body));
                }
            } catch (IOException e) {
                Log.w("AVersionService", "version check failed", e);
            }
            main.post(() -> stopSelf(startId));
        }).start();
        return START_NOT_STICKY;
    }

    /** Opens the download activity with the APK URL, title and message. */
    public void showVersionDialog(String downloadUrl, String title, String updateMsg) {
        startActivity(VersionDialogActivity.intent(this, downloadActivity, downloadUrl, title, updateMsg));
    }
}
