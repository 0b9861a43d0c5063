// Stand-in for the receipt-printer module's Bluetooth state helper, not the real library.
package com.ysh.rn.printet;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reports the printer state to a PrinterInterface from the device's Bluetooth adapter and the
 * printer chosen on the pairing screen (kept in the preferences file "bt_printer" under the keys
 * "printer_name" and "printer_address").
 */
public class BluetoothController {
    public static final String PREFS = "bt_printer";
    public static final String KEY_NAME = "printer_name";
    public static final String KEY_ADDRESS = "printer_address";

    public interface PrinterInterface {
        void NoBT();

        void BT_NoOpen();

        void BT_NoBind();

        void BT_Bind(String printerName, String address);
    }

    private final Activity mActivity;
    private final BluetoothAdapter mAdapter;
    private PrinterInterface mPrinterInterface;

    public BluetoothController(Activity activity) {
        mActivity = activity;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setPrinterInterface(PrinterInterface printerInterface) {
        mPrinterInterface = printerInterface;
    }

    public BluetoothAdapter getmAdapter() {
        return mAdapter;
    }

    /** Evaluates the state now and reports it. */
    public void init() {
        if (mPrinterInterface == null) {
            return;
        }
        String[] printer = getPrinter(mActivity);
        if (mAdapter == null) {
            mPrinterInterface.NoBT();
        } else if (!mAdapter.isEnabled()) {
            mPrinterInterface.BT_NoOpen();
        } else if (printer == null) {
            mPrinterInterface.BT_NoBind();
        } else {
            mPrinterInterface.BT_Bind(printer[0], printer[1]);
        }
    }

    /** Remembers the chosen printer. */
    public static void savePrinter(Context context, String name, String address) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_NAME, name).putString(KEY_ADDRESS, address).apply();
    }

    /** The chosen printer as {name, address}, or null when none was chosen. */
    public static String[] getPrinter(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String name = prefs.getString(KEY_NAME, null);
        String address = prefs.getString(KEY_ADDRESS, null);
        return name == null || address == null ? null : new String[]{name, address};
    }
}
