// Stand-in for the receipt-printer module's activity base, not the real library.
package com.ysh.rn.printet.bt;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * Activity that hears Bluetooth being switched on or off while it exists and passes each change
 * to btStatusChanged.
 */
public class BluetoothActivity extends AppCompatActivity {
    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            btStatusChanged(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mStateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mStateReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mStateReceiver);
        super.onDestroy();
    }

    /** Called with each ACTION_STATE_CHANGED broadcast (extra EXTRA_STATE is the new state). */
    public void btStatusChanged(Intent intent) {
        Log.d("BluetoothActivity", "bluetooth state " + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));
    }
}
