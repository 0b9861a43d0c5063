/*
 * Tests direct prescribing from cart to receipt: filling the cart in the direct-prescribing
 * catalogue and the common list, editing it on the order screen, checking patient data, placing
 * the order with a QR code or by SMS, and printing over Bluetooth through BtService. The cart is a
 * DBMedicineObj held in ACache under one key, and cart() reads it back so tests check what each
 * screen wrote, not only what it shows. order() sets up the common start, with the doctor signed
 * in, the cart filled and the patient's name and diagnosis typed. placed() waits for the server to
 * hold an order and returns the first.
 */
package io.znz.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;


import com.eyoung.move.bezierview.ShopView.GoodsView;
import com.jiuruys.app.R;
import com.ysh.rn.printet.BtService;

import io.znz.hospital.act.CommonXActivity;
import io.znz.hospital.act.OrdonnanceActivity;
import io.znz.hospital.act.PharmacyXActivity;
import io.znz.hospital.act.SearchBluetoothActivity;
import io.znz.hospital.act.SettingActivity;
import io.znz.hospital.db.cache.ACache;
import io.znz.hospital.db.cache.entity.DBMedicineEntity;
import io.znz.hospital.db.cache.entity.DBMedicineObj;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import standin.server.Store;

/** Direct prescribing: the cart, the pharmacy order, its SMS and its printing. */
@Config(qualifiers = "w360dp-h1800dp")
public class OrderTest extends JobTest {

    /** Clicks a view of the row; idles so that the next click counts. */
    static void press(ListView lv, String name, int id) {
        row(lv, name).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null means nothing is cached, which is how the tests see that leaving the order screen
     * emptied the cart.
     */
    static List<DBMedicineEntity> cart() {
        DBMedicineObj o = (DBMedicineObj) ACache.get(RuntimeEnvironment.getApplication()).getAsObject("shopping_car_cache_key");
        return o == null ? null : o.getList();
    }

    /** The order screen with a cart filled in the direct-prescribing catalogue. */
    static OrdonnanceActivity order(String... names) {
        login(PHONE);
        PharmacyXActivity x = start(PharmacyXActivity.class);
        for (String name : names) {
            press(x.findViewById(R.id.medicine_list_view), name, R.id.add);
        }
        click(x, R.id.pharmacy_rx_goline_tv);
        OrdonnanceActivity o = start(OrdonnanceActivity.class, started(OrdonnanceActivity.class));
        type(o, R.id.ordonnance_et, "赵六");
        type(o, R.id.ordonnance_et1, "高血压");
        return o;
    }

    static Store.Order placed() {
        // Waits until the store holds exactly one order, then returns it.
        await(() -> server.store().orders.size() == 1);
        return server.store().orders.get(0);
    }

    @Test
    public void cartAcrossScreens() {
        login(PHONE);
        ActivityController<PharmacyXActivity> xc = Robolectric.buildActivity(PharmacyXActivity.class).setup();
        PharmacyXActivity x = xc.get();
        ListView lv = x.findViewById(R.id.medicine_list_view);
        // The count badge stays hidden while the cart is empty.
        assertEquals(View.GONE, x.findViewById(R.id.pharmacy_rx_car_cunt_tv).getVisibility());
        row(lv, "阿莫西林胶囊").findViewById(R.id.add).performClick();
        ViewGroup decor = (ViewGroup) x.getWindow().getDecorView();
        // The add puts a GoodsView on the decor as its last child before the looper runs.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof GoodsView);
        shadowOf(Looper.getMainLooper()).idle();
        press(lv, "健胃消食片", R.id.add);
        // The badge text is padded with a space on each side.
        assertEquals(" 2 ", text(x, R.id.pharmacy_rx_car_cunt_tv));
        click(x, R.id.common);
        Intent common = started(CommonXActivity.class);
        // After the catalogue is stopped the cache holds both items, so the next screen can read
        // them.
        xc.pause().stop();
        assertEquals(2, cart().size());
        CommonXActivity c = start(CommonXActivity.class, common);
        press(c.findViewById(R.id.list_view), "蒙脱石散", R.id.add);
        toast("添加成功");
        // An item added from the common list is the third in the cart and carries the agency mark.
        assertTrue(cart().get(2).isAgencyGood());
        // Restarting the catalogue reads the cache again, and the badge counts the item added on
        // the other screen.
        xc.restart().resume();
        assertEquals(" 3 ", text(x, R.id.pharmacy_rx_car_cunt_tv));
        click(x, R.id.pharmacy_rx_goline_tv);
        OrdonnanceActivity o = start(OrdonnanceActivity.class, started(OrdonnanceActivity.class));
        ListView ol = o.findViewById(R.id.list_view);
        // Agency goods are named in this colour on the order screen, while platform goods stay
        // black.
        assertEquals(0xFFD90002, ((TextView) row(ol, "蒙脱石散").findViewById(R.id.name)).getCurrentTextColor());
        // +/- write the cart back and keep the non-platform mark.
        press(ol, "蒙脱石散", R.id.plus);
        assertEquals(2, cart().get(2).getAmount());
        assertTrue(cart().get(2).isAgencyGood());
        assertEquals(Color.BLACK, ((TextView) row(ol, "阿莫西林胶囊").findViewById(R.id.name)).getCurrentTextColor());
        // Deleting the first item moves the next one to index 0 and leaves two in the cart.
        press(ol, "阿莫西林胶囊", R.id.del);
        button(dialog("确认从处方中删除此药品?"), DialogInterface.BUTTON_POSITIVE);
        toast("删除成功!");
        assertEquals("健胃消食片", cart().get(0).getName());
        assertEquals(2, cart().size());
    }

    @Test
    public void pharmacyOrder() {
        OrdonnanceActivity o = order("阿莫西林胶囊", "阿莫西林胶囊", "阿司匹林肠溶片");
        ListView lv = o.findViewById(R.id.list_view);
        assertEquals("2", ((TextView) row(lv, "阿莫西林胶囊").findViewById(R.id.amount)).getText());
        // Two more presses bring the second medicine to 3 units, more than its stock allows, which
        // the stock check below reports.
        press(lv, "阿司匹林肠溶片", R.id.plus);
        press(lv, "阿司匹林肠溶片", R.id.plus);
        type(o, R.id.ordonnance_et, "");
        // A blank patient name stops submission with a toast.
        click(o, R.id.submit1);
        toast("患者姓名不能为空!");
        type(o, R.id.ordonnance_et, "赵六");
        click(o, R.id.view_ord_gender);
        Dialog g = dialog("选择性别");
        NumberPicker wheel = find(g.getWindow().getDecorView(), NumberPicker.class);
        // The gender wheel is awaited until it holds two choices; value 1 is then shown as the
        // second choice followed by a tab.
        await(() -> wheel.getMaxValue() == 1);
        wheel.setValue(1);
        button(g, DialogInterface.BUTTON_POSITIVE);
        assertEquals("女\t", text(o, R.id.view_ord_gender));
        click(o, R.id.view_ord_nl);
        DatePickerDialog date = (DatePickerDialog) dialog("");
        // Months are zero-based, so month 0 gives "1980-01-02", shown with a trailing tab like the
        // gender.
        date.updateDate(1980, 0, 2);
        button(date, DialogInterface.BUTTON_POSITIVE);
        assertEquals("1980-01-02\t", text(o, R.id.view_ord_nl));
        // Delisted, then short of stock: no order.
        server.store().medicine(1).delisted = true;
        click(o, R.id.submit1);
        button(dialog("以下商品已下架"), DialogInterface.BUTTON_NEGATIVE);
        server.store().medicine(1).delisted = false;
        click(o, R.id.submit1);
        Dialog lack = dialog("以下商品库存不足");
        assertTrue(texts(lack.getWindow().getDecorView()).contains("阿司匹林肠溶片"));
        button(lack, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(server.store().orders.isEmpty());
        // One unit fewer (2) is within stock, and the order goes through.
        press(lv, "阿司匹林肠溶片", R.id.minus);
        click(o, R.id.submit1);
        // A successful order shows the QR dialog; the stored summary starts with name, gender and
        // birth date, and both stocks drop by what was ordered.
        Dialog qr = dialog("患者扫描此二维码查看处方单");
        assertTrue(qr.findViewById(R.id.code_img).getVisibility() == View.VISIBLE);
        Store.Order placed = placed();
        assertEquals("高血压", placed.diagnosis);
        assertTrue(placed.view.get("summary").toString().startsWith("赵六 女 1980-01-02"));
        assertEquals(0, server.store().medicine(4).stock);
        assertEquals(98, server.store().medicine(1).stock);
        button(qr, DialogInterface.BUTTON_NEGATIVE);
        // Locked now, with no delete; Back asks before it leaves and clears the cart.
        assertEquals(View.GONE, row(lv, "阿莫西林胶囊").findViewById(R.id.del).getVisibility());
        press(lv, "阿莫西林胶囊", R.id.plus);
        assertEquals(2, cart().get(0).getAmount());
        // Back is consumed and only asks first; the screen finishes after the confirm, and the
        // cache is cleared then.
        assertTrue(o.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog sure = dialog("请确认是否发送短信、扫描、打印成功");
        assertFalse(o.isFinishing());
        button(sure, DialogInterface.BUTTON_POSITIVE);
        assertTrue(o.isFinishing());
        assertNull(cart());
    }

    @Test
    public void orderBySms() {
        OrdonnanceActivity o = order("健胃消食片");
        // A 10-digit number is refused. Each 11-digit one is masked in the toast, e.g.
        // "13700001111" gives "137" + "****" + "1111".
        for (String phone : new String[]{"1370000111", "13700001111", "13600002222"}) {
            click(o, R.id.submit2);
            Dialog d = dialog("请输入患者的手机号码");
            ((EditText) d.findViewById(R.id.code_edt)).setText(phone);
            button(d, DialogInterface.BUTTON_POSITIVE);
            toast(phone.length() < 11 ? "请正确填写手机号码" : "短信已发送至" + phone.substring(0, 3) + "****" + phone.substring(7));
        }
        // Both numbers get the same order number, and the order keeps the last number entered.
        Store.Order placed = placed();
        assertTrue(server.lastSms("13700001111").contains(placed.orderNo));
        assertTrue(server.lastSms("13600002222").contains(placed.orderNo));
        assertEquals("13600002222", placed.smsPhone);
    }

    @Test
    public void printing() throws Exception {
        ShadowBluetoothAdapter bt = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // Bluetooth starts off, and of the two bonded devices only the printer is expected in the
        // picker.
        bt.setEnabled(false);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(printer).setName("Printer_01");
        shadowOf(headset).setName("Headset");
        bt.setBondedDevices(Set.of(printer, headset));
        OrdonnanceActivity o = order("健胃消食片");
        click(o, R.id.submit);
        toast("蓝牙未打开");
        button(dialog("请在手机设置—蓝牙—中打开蓝牙开关才可连接打印机"), DialogInterface.BUTTON_NEGATIVE);
        // Turning Bluetooth on and sending the state broadcast makes the order screen report that
        // no device is bound yet.
        bt.setEnabled(true);
        o.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        toast("尚未绑定蓝牙设备");
        click(o, R.id.submit);
        button(dialog("请选择打印机"), DialogInterface.BUTTON_POSITIVE);
        ActivityController<SearchBluetoothActivity> sc = Robolectric.buildActivity(SearchBluetoothActivity.class,
                started(SearchBluetoothActivity.class)).setup();
        // The picker lists just the printer, with its name and address on one row under the title.
        assertEquals("选择打印机|Printer_01\n00:11:22:33:44:55|", texts(sc.get().findViewById(android.R.id.content)));
        ListView devices = find(sc.get().findViewById(android.R.id.content), ListView.class);
        // Choosing the first row confirms the choice and closes the picker.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        toast("已选择打印机");
        assertTrue(sc.get().isFinishing());
        sc.pause().stop().destroy();
        // The same screen from the settings.
        click(start(SettingActivity.class), R.id.printer);
        started(SearchBluetoothActivity.class);
        click(o, R.id.submit);
        toast("已绑定蓝牙：示例_01");
        button(dialog("示例_01"), DialogInterface.BUTTON_POSITIVE);
        toast("开始打印...");
        // The print service is started by the order screen and then driven by hand with start id
        // 1.
        Intent print = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(BtService.class, print).create().startCommand(0, 1);
        Store.Order placed = placed();
        // The receipt is written under the app's files directory, named by order number, and holds
        // patient, diagnosis, one line per item and the printer's name.
        File receipt = new File(o.getFilesDir(), "receipts/" + placed.orderNo + ".txt");
        String text = new String(Files.readAllBytes(receipt.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("患者：赵六\n诊断：高血压\n") && text.contains("健胃消食片 0.8g*32片  x1  15.00")
                && text.contains("打印机：Printer_01"));
        // A printer failure reaches the order screen.
        o.getSharedPreferences("bt_printer", Context.MODE_PRIVATE).edit().clear().commit();
        Robolectric.buildService(BtService.class, print).create().startCommand(0, 2);
        toast("未绑定打印机，打印失败");
    }
}
