// Stand-in for the receipt-printer module's print service, not the real library.
package com.ysh.rn.printet;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.IBinder;

import com.ysh.rn.printet.entity.GoodsEntity;
import com.ysh.rn.printet.entity.OrderInfoEntity;
import com.ysh.rn.printet.print.PrintMsgEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * On ACTION_PRINT_TEST with the OrderInfoEntity in EXTRA_PRINT_ENTITY, lays the order out as
 * receipt text and sends it to the chosen printer. The printer is a device this stand-in does not
 * drive: it writes the receipt to files/receipts/&lt;order number&gt;.txt (UTF-8) instead. When
 * Bluetooth is off, no printer was chosen or the write fails, it posts PrintMsgEvent(2, reason)
 * on the default EventBus.
 */
public class BtService extends Service {
    public static final String ACTION_PRINT_TEST = "action_print_test";
    public static final String EXTRA_PRINT_ENTITY = "action_print_entity";
    public static final String RECEIPT_DIR = "receipts";
    private static final String RULE = "--------------------------------";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PRINT_TEST.equals(intent.getAction())) {
            OrderInfoEntity order = (OrderInfoEntity) intent.getSerializableExtra(EXTRA_PRINT_ENTITY);
            if (order != null) {
                print(order);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void print(OrderInfoEntity order) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String[] printer = BluetoothController.getPrinter(this);
        if (adapter == null || !adapter.isEnabled()) {
            fail("蓝牙未打开，打印失败");
            return;
        }
        if (printer == null) {
            fail("未绑定打印机，打印失败");
            return;
        }
        String number = order.getOrder_number() == null ? "receipt-" + System.currentTimeMillis() : order.getOrder_number();
        File dir = new File(getFilesDir(), RECEIPT_DIR);
        File file = new File(dir, number.replaceAll("[^A-Za-z0-9_.-]", "_") + ".txt");
        dir.mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(receipt(order, printer[0]));
        } catch (IOException e) {
            fail("打印失败：" + e.getMessage());
        }
    }

    private void fail(String msg) {
        EventBus.getDefault().post(new PrintMsgEvent(PrintMsgEvent.TYPE_ERROR, msg));
    }

    private static String receipt(OrderInfoEntity o, String printerName) {
        StringBuilder sb = new StringBuilder();
        line(sb, "", o.getTitle());
        line(sb, "", o.isRes() ? "处方药" : null);
        line(sb, "", RULE);
        line(sb, "患者：", o.getName());
        line(sb, "诊断：", o.getExplain());
        line(sb, "单号：", o.getOrder_number());
        line(sb, "时间：", o.getOrderTime());
        line(sb, "序号：", o.getSort());
        if (o.getList() != null && !o.getList().isEmpty()) {
            line(sb, "", RULE);
            for (GoodsEntity g : o.getList()) {
                line(sb, "", g.getName() + "  x" + g.getCount() + (g.isPrice_show() && g.getPrice() != null ? "  " + g.getPrice() : ""));
            }
        }
        line(sb, "", RULE);
        line(sb, "合计：", o.getAll_pirce());
        line(sb, "医嘱：", o.getMedicalAdvice());
        line(sb, "", o.getInfo());
        line(sb, "地址：", o.getAddress());
        line(sb, "电话：", o.getPhone());
        line(sb, "[二维码] ", o.getErwema_coder());
        line(sb, "", o.getRewema_string());
        line(sb, "[条码] ", o.getOrder_number_code());
        line(sb, "", o.getTankinfo());
        line(sb, "打印机：", printerName);
        return sb.toString();
    }

    private static void line(StringBuilder sb, String label, String value) {
        if (value != null && !value.isEmpty()) {
            sb.append(label).append(value).append('\n');
        }
    }
}
