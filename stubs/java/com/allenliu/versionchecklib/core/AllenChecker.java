// Stand-in for the update checker's entry class, not the real library.
package com.allenliu.versionchecklib.core;

import android.content.Context;
import android.content.Intent;

/**
 * Starts an update: with only-download, the download activity at once with the URL, title and
 * message; otherwise the params' service, which requests the check URL and answers in onResponses.
 */
public class AllenChecker {

    public static void startVersionCheck(Context context, VersionParams params) {
        if (params.isOnlyDownload()) {
            context.startActivity(VersionDialogActivity.intent(context, params.getCustomDownloadActivityClass(),
                    params.getDownloadUrl(), params.getTitle(), params.getUpdateMsg()));
        } else {
            context.startService(new Intent(context, params.getService())
                    .putExtra(AVersionService.EXTRA_REQUEST_URL, params.getRequestUrl())
                    .putExtra(AVersionService.EXTRA_ACTIVITY, params.getCustomDownloadActivityClass()));
        }
    }
}
