package io.znz.hospital;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import com.eunut.FinalHttp;
import com.eunut.FinalKit;
import com.eunut.ext.imagepicker.bean.ImageItem;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.MD5Util;

import io.rong.imlib.RongIMClient;
import io.znz.hospital.bean.User;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Base of the job tests: the app from its manifest against the stand-in server, which runs on a
 * free port of this machine that the server setting (Const.SERVER) points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "123456";

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            // Const is read first by the application of the first test, after this.
            try (ServerSocket s = new ServerSocket(0)) {
                System.setProperty("hospital.server", "http://127.0.0.1:" + s.getLocalPort() + "/");
            }
            server = StandInServer.startAt(Const.SERVER);
        }
    }

    /**
     * Also lets ButterKnife take clicks again when a test left its blocking click pending, and
     * gives each test a new Glide with its own disk cache (the old one would answer an address
     * that another test loaded at the same time of the test clock).
     */
    @Before
    public void resetServer() throws Exception {
        server.reset();
        Field f = DebouncingOnClickListener.class.getDeclaredField("enabled");
        f.setAccessible(true);
        f.set(null, true);
        for (Field g : new Field[]{Glide.class.getDeclaredField("glide"),
                DiskLruCacheWrapper.class.getDeclaredField("wrapper")}) {
            g.setAccessible(true);
            g.set(null, null);
        }
    }

    /**
     * Activities a test leaves open must not receive the next test's events, and the click that
     * ButterKnife blocks until the main looper runs must not stay blocked for the next test.
     */
    @After
    @SuppressWarnings("unchecked")
    public void unregisterAll() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Field f = EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        for (Object o : new ArrayList<>(((Map<Object, ?>) f.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(o);
        }
    }

    /** Runs the main looper and the IM thread until the condition holds (10 s at most). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            RongIMClient.awaitIdle(2000);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <A extends Activity> A start(Class<A> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the app to start an activity of that type and returns its intent. */
    protected static Intent started(Class<? extends Activity> type) {
        AtomicReference<Intent> found = new AtomicReference<>();
        await(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found.set(i);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Waits for a toast with exactly this text; the next call waits for a new toast. */
    protected static void toast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** The shown list row whose texts hold the name. */
    protected static View row(ListView lv, String name) {
        View[] found = new View[1];
        await(() -> {
            for (int i = 0; i < lv.getChildCount(); i++) {
                if (texts(lv.getChildAt(i)).contains(name)) {
                    found[0] = lv.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The first view of that type in the tree, or null. */
    protected static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The last shown dialog that is still up and shows the text. */
    protected static Dialog dialog(String text) {
        Dialog[] found = new Dialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static void button(Dialog d, int which) {
        (d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** All texts a view tree shows, joined by '|'. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** An empty picture file as the album's result data; the server refuses to store it. */
    protected static Intent emptyPicture(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        f.createNewFile();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(new ImageItem(f.getPath()));
        return new Intent().putExtra("extra_result_items", items);
    }

    /** Signs the seeded doctor in as LoginActivity does: tokens stored, headers, user, IM. */
    protected static User login(String phone) {
        AtomicReference<User> user = new AtomicReference<>();
        FinalHttp.with(ApiService.class).login(phone, MD5Util.getMD5(PASSWORD))
                .subscribe(new FinalHttp.Callback<ResultObject<User>>() {
                    @Override
                    public void onSuccess(ResultObject<User> result) {
                        user.set(result.getData());
                    }
                });
        await(() -> user.get() != null);
        User u = user.get();
        FinalKit.putString("key_token", u.getxAccessToken());
        FinalKit.putString("key_im_token", u.getRongCloudToken());
        FinalKit.putString("key_access_tokey", u.getAccessToken());
        App.setHttpHead();
        App.get().setUser(u);
        App.get().connect(u.getRongCloudToken());
        return u;
    }
}
