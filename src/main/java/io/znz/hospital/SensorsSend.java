package io.znz.hospital;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Records click events. There is no analytics service in this build, so events go to the log
 * (tag "SensorsSend").
 */
public class SensorsSend {

    private static final SensorsSend INSTANCE = new SensorsSend();

    public static SensorsSend getInstance() {
        return INSTANCE;
    }

    public void trackClick(Context context, String event) {
        trackClick(context, event, null);
    }

    public void trackClick(Context context, String event, Map<String, String> properties) {
        Log.i("SensorsSend", event + (properties == null ? "" : " " + properties));
    }
}
