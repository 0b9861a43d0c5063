/*
 * Builds the printer picker in code: a title, an empty-state message and a list. Devices come
 * first from the paired set and then from ACTION_FOUND broadcasts during discovery. Both sources
 * go through addDevice, which keeps mDevices and mLabels in step, so a tapped position maps to its
 * device. A tap saves that device's name and address through BluetoothController.savePrinter and
 * closes the screen. onDestroy undoes the receiver and the scan only when they were started.
 */
package io.znz.hospital.act;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ysh.rn.printet.BluetoothController;
import com.ysh.rn.printet.util.ToastUtil;

import io.znz.hospital.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Printer pairing screen (from Settings and the print dialogs): lists the paired devices whose
 * name marks them as receipt printers, adds printers found by a Bluetooth scan, and on a tap
 * remembers the printer for BluetoothController and closes.
 */
public class SearchBluetoothActivity extends BaseActivity implements AppConfig {
    /**
     * mDevices and mLabels are parallel: entry i of each describes the same device, and mLabels
     * backs the adapter, so they must always grow together.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<>();
    private final List<String> mLabels = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private BluetoothAdapter mBluetooth;
    /**
     * True once the receiver is registered, so onDestroy knows unregisterReceiver is allowed.
     */
    private boolean mScanning;

    private final BroadcastReceiver mFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 16dp to pixels; at density 2.0 this gives 32px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("选择打印机");
        title.setTextSize(18);
        title.setPadding(pad, pad, pad, pad);
        TextView empty = new TextView(this);
        empty.setGravity(Gravity.CENTER);
        empty.setPadding(pad, pad, pad, pad);
        ListView list = new ListView(this);
        // The adapter wraps mLabels itself, so calling notifyDataSetChanged after adding a label
        // is enough to refresh the list.
        list.setAdapter(mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mLabels));
        list.setEmptyView(empty);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = mDevices.get(position);
                BluetoothController.savePrinter(getApplicationContext(), device.getName(), device.getAddress());
                ToastUtil.showToast(getApplicationContext(), "已选择打印机");
                finish();
            }
        });
        root.addView(title);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT; the list's height of 0 with weight 1 makes it
        // fill the remaining space.
        root.addView(empty, new LinearLayout.LayoutParams(-1, -2));
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);

        mBluetooth = BluetoothAdapter.getDefaultAdapter();
        if (mBluetooth == null) {
            empty.setText("您的手机蓝牙不可用");
        } else if (!mBluetooth.isEnabled()) {
            empty.setText("请先打开蓝牙功能");
        } else {
            empty.setText("未搜索到任何设备");
            // A SecurityException here means no Bluetooth permission. If getBondedDevices throws,
            // nothing is registered and mScanning stays false.
            try {
                for (BluetoothDevice device : mBluetooth.getBondedDevices()) {
                    addDevice(device);
                }
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                // Context.RECEIVER_EXPORTED exists only from API 33; older releases use the
                // two-argument form.
                if (Build.VERSION.SDK_INT >= 33) {
                    registerReceiver(mFoundReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(mFoundReceiver, filter);
                }
                // This is set before startDiscovery, so if discovery throws, onDestroy still
                // unregisters the receiver that is already registered.
                mScanning = true;
                mBluetooth.startDiscovery();
            } catch (SecurityException e) {
                empty.setText("没有蓝牙权限");
            }
        }
    }

    private void addDevice(BluetoothDevice device) {
        String name = device == null ? null : device.getName();
        // The device is dropped if it has no name, its name lacks the "Printer_" prefix, or it is
        // already listed. For example, "Printer_58" is kept and "Headset" is dropped, and a paired
        // printer that the scan finds again appears only once.
        if (name == null || !name.startsWith(config.PRINTER.getPrinter()) || mDevices.contains(device)) {
            return;
        }
        mDevices.add(device);
        mLabels.add(name + "\n" + device.getAddress());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Without this guard, unregistering a receiver that was never registered would throw.
        if (mScanning) {
            unregisterReceiver(mFoundReceiver);
            try {
                mBluetooth.cancelDiscovery();
            } catch (SecurityException e) {
                // no scan permission: discovery never started
            }
        }
        super.onDestroy();
    }
}
