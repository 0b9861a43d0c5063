/*
 * Drives the chat screens of the RongIM kit against the test server: the conversation list, typed
 * messages and the plugins that open other screens and send what they return. Robolectric records
 * activity starts instead of running them. next() therefore drains those intents into `opened` and
 * waits for one whose class short name or conversation Uri starts with a prefix, and the test
 * starts that activity itself with the intent. back() then hands a finished screen's result to the
 * screen that asked for it. rows, index, tap and child read lists through their adapters, history
 * asks the IM client for stored messages, and chats() counts conversation intents left unclaimed.
 */
package io.znz.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jiuruys.app.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.znz.hospital.act.ChatActivity;
import io.znz.hospital.act.EyWebActivity;
import io.znz.hospital.act.MainActivity;
import io.znz.hospital.act.PatientActivity;
import io.znz.hospital.act.PatientPickerActivity;
import io.znz.hospital.act.PharmacyActivity;
import io.znz.hospital.act.PrescriptionActivity;
import io.znz.hospital.act.PrescriptionDetailActivity;
import io.znz.hospital.act.QuickReplyActivity;
import io.znz.hospital.act.QuickReplyAddActivity;
import io.znz.hospital.act.RecordActivity;
import io.znz.hospital.act.WorkTimeActivity;
import io.znz.hospital.view.TabBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The chat jobs: conversations, the chat screen, its plugins and what they send. */
public class ChatTest extends JobTest {

    /**
     * Uri prefix of every conversation intent; chat() appends the rest and chats() counts intents
     * that start with it.
     */
    private static final String CHAT = "rong://com.jiuruys.app/conversation/";
    /**
     * Intents drained from the application but not yet claimed by next(); JUnit makes a new test
     * instance per test, so it starts empty.
     */
    private final List<Intent> opened = new ArrayList<>();

    @Test
    public void homeListOpensConversations() {
        login(PHONE);
        MainActivity main = start(MainActivity.class);
        // Row texts are joined by '|'. The row ending in a count of 1 disappears once the
        // conversation has been opened.
        await(() -> rows(main, R.id.conversation_list_view).contains("好的，谢谢医生。|1|"));
        tap(main, R.id.conversation_list_view, "张伟");
        ChatActivity chat = chat("private?targetId=1001");
        await(() -> !rows(main, R.id.conversation_list_view).contains("好的，谢谢医生。|1|"));
        await(() -> title(chat).equals("张伟"));

        tap(main, R.id.conversation_list_view, "系统消息");
        ChatActivity system = chat("system?targetId=system");
        await(() -> rows(system, R.id.rc_list).contains("欢迎使用！您的认证已通过审核。") && title(system).equals("系统消息"));
        // The system conversation hides the input extension entirely.
        assertEquals(View.GONE, system.findViewById(R.id.rc_extension).getVisibility());
    }

    @Test
    public void chatWithPatient() {
        login(PHONE);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.amount);
        await(() -> rows(main, R.id.list_view).contains("张伟"));
        tap(main, R.id.list_view, "张伟");
        // The patient screen is started with the intent the list tap produced, and its chat button
        // opens the conversation.
        click(start(PatientActivity.class, next("PatientActivity")), R.id.chat);
        ChatActivity chat = chat("private?targetId=1001");
        await(() -> rows(chat, R.id.rc_list).contains("李医生您好，我这两天血压有点高，需要调整用药吗？"));
        assertEquals("张伟", title(chat));
        type(chat, R.id.rc_edit_text, "明天上午来复诊");
        click(chat, R.id.rc_send);
        // endsWith makes the sent text the last row, not just any row.
        await(() -> rows(chat, R.id.rc_list).endsWith("明天上午来复诊|\n"));
        assertEquals("", text(chat, R.id.rc_edit_text));
        assertTrue(history("1001").endsWith("|明天上午来复诊"));
        // The server pushes a message from patient 1001 over IM; it must appear in the open chat
        // with no further action.
        server.imReceive(1, "PRIVATE", "1001", "RC:TxtMsg", "{\"content\":\"好的，明天见。\"}");
        await(() -> rows(chat, R.id.rc_list).endsWith("好的，明天见。|\n")); // shown with no action
    }

    @Test
    public void recommendTemplateWithAddedMedicine() {
        login(PHONE);
        ChatActivity chat = openChat("1001");
        plugin(chat, "推荐用药");
        Activity list = open(PrescriptionActivity.class);
        await(() -> rows(list, R.id.list_view).contains("感冒常用方"));
        tap(list, R.id.list_view, "感冒常用方");
        Activity detail = open(PrescriptionDetailActivity.class);
        await(() -> rows(detail, R.id.list_view).contains("健胃消食片"));
        clickText(detail, "药品库");
        Activity pharmacy = open(PharmacyActivity.class);
        await(() -> rows(pharmacy, R.id.medicine_list_view).contains("奥美拉唑肠溶胶囊"));
        ListView medicines = pharmacy.findViewById(R.id.medicine_list_view);
        // child lays the list out so the row view exists, and that row's add button is clicked.
        child(medicines, index(medicines, "奥美拉唑肠溶胶囊")).findViewById(R.id.add).performClick();
        // After adding, the app goes back through the template list to a detail screen that now
        // includes the added medicine.
        open(PrescriptionActivity.class);
        toast("添加成功!");
        Activity sent = open(PrescriptionDetailActivity.class);
        await(() -> rows(sent, R.id.list_view).contains("奥美拉唑肠溶胶囊"));
        assertEquals("确定", text(sent, R.id.submit));
        click(sent, R.id.submit);
        toast("发送成功!");
        ChatActivity again = chat("private?targetId=1001");
        // Sending finishes both the old chat and the detail screen and opens a new chat for the
        // same patient.
        assertTrue(chat.isFinishing() && sent.isFinishing());
        await(() -> rows(again, R.id.rc_list).contains("【推荐用药】感冒常用方\n\n阿莫西林胶囊 0.25g*24粒 ×2\n"
                + "健胃消食片 0.8g*32片 ×1\n奥美拉唑肠溶胶囊 20mg*14粒 ×1\n|"));
        assertEquals(1001, server.store().sent.get(0).patientId);
        // Every conversation intent was claimed, so sending opened exactly one chat.
        assertEquals(0, chats());
    }

    @Test
    public void sendTemplateToPickedPatient() {
        login(PHONE);
        Activity list = start(PrescriptionActivity.class);
        await(() -> rows(list, R.id.list_view).contains("感冒常用方"));
        tap(list, R.id.list_view, "感冒常用方");
        Activity detail = open(PrescriptionDetailActivity.class);
        await(() -> rows(detail, R.id.list_view).contains("健胃消食片"));
        assertEquals("选择患者", text(detail, R.id.submit));
        click(detail, R.id.submit);
        // Kept so that back() can deliver the picker's result against this request.
        Intent pick = next("PatientPickerActivity");
        Activity picker = start(PatientPickerActivity.class, pick);
        await(() -> rows(picker, R.id.list_view).contains("王芳"));
        tap(picker, R.id.list_view, "王芳");
        click(picker, R.id.submit);
        back(detail, pick, picker);
        // Once a patient is picked, the submit label changes and the next click sends.
        await(() -> text(detail, R.id.submit).equals("确定"));
        click(detail, R.id.submit);
        toast("发送成功!");
        ChatActivity chat = chat("private?targetId=1002");
        await(() -> rows(chat, R.id.rc_list).contains("【推荐用药】感冒常用方\n\n阿莫西林胶囊 0.25g*24粒 ×2\n"));
        assertTrue(detail.isFinishing());
        assertEquals(1002, server.store().sent.get(0).patientId);
        assertEquals(0, chats());
    }

    @Test
    public void recordsFromChat() {
        login(PHONE);
        plugin(openChat("1001"), "诊疗记录");
        Activity records = open(RecordActivity.class);
        await(() -> rows(records, R.id.list_view).contains("血压控制良好。"));
        assertTrue(rows(records, R.id.list_view).contains("复诊，血压140/90，继续服用氨氯地平。"));
        // Only this conversation's records are listed; this text does not appear in the list.
        assertFalse(rows(records, R.id.list_view).contains("胸闷缓解"));
    }

    @Test
    public void drugRequestReviewed() {
        login(PHONE);
        ChatActivity chat = openChat("1002");
        await(() -> rows(chat, R.id.rc_list).contains("王芳的用药申请|苯磺酸氨氯地平片 ×2\n奥美拉唑肠溶胶囊 ×1|"));
        AlertDialog dialog = request(chat);
        ListView medicines = dialog.getListView();
        assertEquals("苯磺酸氨氯地平片|x2|", texts(medicines.getAdapter().getView(0, null, medicines)));
        // Tapping position 1 opens EyWebActivity with Const.getGoodsInfo() followed by 5 as its
        // extra.
        medicines.performItemClick(null, 1, 1);
        assertEquals(Const.getGoodsInfo() + 5, next("EyWebActivity").getStringExtra(EyWebActivity.EXINTENT));

        // request() taps the message again each time, because each button dismisses the dialog.
        request(chat).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("通过成功!");
        assertEquals("approved", server.store().drugRequest("DR1001").state);
        // Rejecting an approved request is refused with a toast, and the state stays approved.
        request(chat).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        toast("该用药申请已处理");
        assertEquals("approved", server.store().drugRequest("DR1001").state);

        // The state is reset directly in the store so that rejection can be tried on a pending
        // request.
        server.store().drugRequest("DR1001").state = "pending";
        request(chat).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        toast("拒绝成功!");
        assertEquals("rejected", server.store().drugRequest("DR1001").state);
    }

    @Test
    public void assistantFromMeTab() {
        login(PHONE);
        MainActivity main = start(MainActivity.class);
        ((TabBar) main.findViewById(com.eunut.sdk.R.id.tool_bar)).check(3);
        click(main, R.id.aide);
        // Only the Uri's start is matched, because next() compares by prefix.
        ChatActivity chat = chat("customer_service?targetId=YOUR_");
        await(() -> rows(chat, R.id.rc_list).contains("您好，我是医生助手，请问有什么可以帮您？"));
        assertEquals("医生助手", title(chat));
        // This conversation offers no plugins.
        assertEquals(0, ((ViewGroup) chat.findViewById(R.id.rc_plugins)).getChildCount());
        type(chat, R.id.rc_edit_text, "怎么开处方？");
        click(chat, R.id.rc_send);
        // The server answers each message with an automatic reply, which becomes the last row.
        await(() -> rows(chat, R.id.rc_list).endsWith("怎么开处方？|\n已收到您的消息，医生助手会尽快回复您。|\n"));
    }

    @Test
    public void quickReplyAddedAndSent() {
        login(PHONE);
        ChatActivity chat = openChat("1001");
        plugin(chat, "快捷回复");
        // The same request both starts the reply list twice and lets back() deliver its result.
        Intent req = next("QuickReplyActivity");
        Activity replies = start(QuickReplyActivity.class, req);
        await(() -> rows(replies, R.id.list_view).contains("建议您近期到医院复诊。"));
        clickText(replies, "添加");
        Activity add = open(QuickReplyAddActivity.class);
        type(add, R.id.content, "明天记得空腹抽血。");
        click(add, R.id.save);
        toast("添加成功!");
        assertTrue(add.isFinishing());
        // Reopened with the same request to show the newly added reply.
        Activity again = start(QuickReplyActivity.class, req);
        await(() -> rows(again, R.id.list_view).contains("明天记得空腹抽血。"));
        tap(again, R.id.list_view, "明天记得空腹抽血。");
        // Tapping a reply sets the result and finishes the list; the chat then sends that text.
        back(chat, req, again);
        await(() -> rows(chat, R.id.rc_list).endsWith("明天记得空腹抽血。|\n"));
        assertTrue(history("1001").endsWith("|明天记得空腹抽血。"));
    }

    @Test
    public void workTimeSavedAndSent() {
        login(PHONE);
        ChatActivity chat = openChat("1001");
        plugin(chat, "出诊时间");
        Intent req = next("WorkTimeActivity");
        Activity times = start(WorkTimeActivity.class, req);
        ListView days = times.findViewById(R.id.list_view);
        // Row 1 is the second day; its night switch becomes the only change from the stored times.
        child(days, 1).findViewById(R.id.night).performClick();
        click(times, R.id.action);
        toast("保存成功!");
        String summary = "出诊时间\n星期一 上午 \n星期二 晚上 \n星期三 上午 下午 \n";
        // The result is a text summary that the chat sends as a message.
        assertEquals(summary, shadowOf(times).getResultIntent().getStringExtra("key_result"));
        // The change is also kept in the user's work-time JSON, both in the app and on the server.
        assertTrue(App.get().getCurrentUser().getWorkTime().contains("\"t12\":true"));
        assertTrue(server.store().doctor(1).workTime.contains("\"t12\":true"));
        back(chat, req, times);
        await(() -> rows(chat, R.id.rc_list).endsWith(summary + "|\n"));
    }

    /** Nothing is sent when a plugin's screen is left without a choice; an empty reply is refused. */
    @Test
    public void pluginsSendOnlyAChoice() {
        login(PHONE);
        ChatActivity chat = openChat("1003");
        String before = history("1003");
        plugin(chat, "快捷回复");
        Intent req = next("QuickReplyActivity");
        Activity replies = start(QuickReplyActivity.class, req);
        // Leaving with back sets no choice, so back() hands the chat nothing to send.
        replies.onBackPressed();
        back(chat, req, replies);
        plugin(chat, "出诊时间");
        req = next("WorkTimeActivity");
        Activity times = start(WorkTimeActivity.class, req);
        times.onBackPressed();
        back(chat, req, times);
        assertEquals(before, history("1003"));

        Activity add = start(QuickReplyAddActivity.class);
        // Whitespace only counts as empty and is refused, and the screen stays open.
        type(add, R.id.content, "  ");
        click(add, R.id.save);
        toast("回复内容不能为空");
        assertFalse(add.isFinishing());
    }

    // ---- helpers ----

    /** Opens a patient's conversation as the app does. */
    private ChatActivity openChat(String patient) {
        // startPrivateChat asks for a conversation activity, which Robolectric records; chat()
        // then claims and starts it.
        RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), patient, "私聊");
        return chat("private?targetId=" + patient);
    }

    private static String title(ChatActivity chat) {
        // Removes the back arrow's leading "‹|" and every remaining '|' separator.
        return texts(chat.findViewById(R.id.top_bar)).replace("‹|", "").replace("|", "");
    }

    /** Taps a chat plugin button. */
    private static void plugin(ChatActivity chat, String name) {
        clickText(chat.findViewById(R.id.rc_plugins), name);
    }

    private static void clickText(Activity a, String text) {
        clickText(a.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth first and clicks each TextView whose text equals the given text. A match's
     * children are not searched, but its siblings are, so every matching view gets clicked.
     */
    private static void clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            v.performClick();
            return;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            clickText(((ViewGroup) v).getChildAt(i), text);
        }
    }

    /** Taps the drug request in the chat and returns its dialog. */
    private static AlertDialog request(ChatActivity chat) {
        // Tapping the request message opens its dialog, which is then the latest one.
        tap(chat, R.id.rc_list, "王芳的用药申请");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Hands the result a finished screen set to the screen that started it. */
    private static void back(Activity to, Intent request, Activity from) {
        assertTrue(from.isFinishing());
        // receiveResult delivers the code and intent to the target as onActivityResult would.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The relay's texts of a patient's conversation, joined by '|'. */
    private static String history(String patient) {
        // The callback may answer later. The value stays null until either branch sets it, and the
        // await below waits for that.
        AtomicReference<String> texts = new AtomicReference<>();
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, patient,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        StringBuilder sb = new StringBuilder();
                        for (Message m : messages) {
                            // A message that is not text is shown by its object name.
                            sb.append('|').append(m.getContent() instanceof TextMessage
                                    ? ((TextMessage) m.getContent()).getContent() : m.getObjectName());
                        }
                        texts.set(sb.toString());
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // Errors also set a value, so the wait ends and the returned text shows
                        // the error.
                        texts.set(errorCode.getMessage());
                    }
                });
        await(() -> texts.get() != null);
        return texts.get();
    }

    /** Conversations opened and not taken by chat(..). */
    private int chats() {
        // Drains first so that starts made since the last next() are counted.
        drain();
        int n = 0;
        for (Intent i : opened) {
            n += String.valueOf(i.getData()).startsWith(CHAT) ? 1 : 0;
        }
        return n;
    }

    private void drain() {
        Intent i;
        // getNextStartedActivity removes each intent it returns, so the intents are kept in
        // `opened` for next().
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            opened.add(i);
        }
    }

    private <A extends Activity> A open(Class<A> type) {
        return start(type, next(type.getSimpleName()));
    }

    /** Waits for the app to open a conversation whose Uri continues CHAT with this, and opens it. */
    private ChatActivity chat(String uri) {
        return start(ChatActivity.class, next(CHAT + uri));
    }

    /** Waits for the app to start an activity (simple class name) or a Uri with this prefix. */
    private Intent next(String prefix) {
        AtomicReference<Intent> found = new AtomicReference<>();
        // Each poll drains new starts before searching, so intents recorded during the wait are
        // seen.
        await(() -> {
            drain();
            for (Intent o : opened) {
                // Takes the class name after its last dot. Intents with no component are keyed by
                // their data Uri, which is "null" when they have none.
                String key = o.getComponent() != null ? o.getComponent().getShortClassName()
                        .substring(o.getComponent().getShortClassName().lastIndexOf('.') + 1) : String.valueOf(o.getData());
                if (key.startsWith(prefix)) {
                    found.set(o);
                    // Removes the match and returns at once, so the loop never continues over a
                    // list it has just changed.
                    opened.remove(o);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Texts of all rows of a list, as its adapter draws them. */
    private static String rows(Activity a, int list) {
        ListView l = a.findViewById(list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for every position.
            sb.append(texts(l.getAdapter().getView(i, null, l))).append('\n');
        }
        return sb.toString();
    }

    /** Position of the first row of a list that shows this text. */
    private static int index(ListView l, String text) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (texts(l.getAdapter().getView(i, null, l)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the first row of a list that shows this text. */
    private static void tap(Activity a, int list, String text) {
        ListView l = a.findViewById(list);
        int i = index(l, text);
        // Passes the laid-out row view, so listeners that read the clicked view get the real row.
        l.performItemClick(child(l, i), i, i);
    }

    /** The row a list shows at this position, laid out as on a screen. */
    private static View child(ListView l, int i) {
        // An exact 720 by 4000 pixel measure and layout make the ListView create its on-screen
        // rows. The index is offset by the first visible position, and rows below 4000 px return
        // null.
        l.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 720, 4000);
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }
}
