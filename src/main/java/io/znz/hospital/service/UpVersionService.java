/*
 * Version-check service whose response handler only logs the server reply and then shows an update
 * dialog with a fixed download address, title and message, whatever the reply says.
 */
package io.znz.hospital.service;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.allenliu.versionchecklib.core.AVersionService;

public class UpVersionService extends AVersionService {
    public UpVersionService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onResponses(AVersionService service, String response) {
        Log.e("DemoService", response);
        showVersionDialog("http://downloads.example/android/app-release-4.2.1.apk", "检测到新版本", "更新内容");

    }
}
