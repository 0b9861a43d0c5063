// Stand-in for the helper SDK's FinalHttp, not the real library.
package com.eunut;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.eunut.util.GsonUtil;
import com.eunut.xutils.util.LogUtil;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * HTTP facade: with(service) gives a Retrofit proxy on the base URL whose Observables run on the io
 * scheduler and deliver on the main thread, each request carrying the headers set by setHeader.
 * progress(true) shows a progress dialog on the current screen while a call runs; Callback turns the
 * events into onSuccess / a toast for errors / onFinish. init(context, baseUrl) must run first (it
 * clears the headers) and starts tracking the current Activity.
 */
public class FinalHttp {
    private static final FinalHttp INSTANCE = new FinalHttp();
    private static final Map<String, String> HEADERS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private static Context sContext;
    private static Application sApplication;
    private static Retrofit sRetrofit;
    private static WeakReference<Activity> sCurrent = new WeakReference<>(null);
    /** The activities created and not yet destroyed, oldest first. */
    private static final List<Activity> ALIVE = new ArrayList<>();

    private ProgressDialog mDialog;
    private int mRunning;
    private boolean mManual;
    private String mMessage;

    public static void init(Context context, String baseUrl) {
        sContext = context.getApplicationContext();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            for (Map.Entry<String, String> header : HEADERS.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            return chain.proceed(request.build());
        }).build();
        sRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.get()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        SERVICES.clear();
        HEADERS.clear();
        INSTANCE.mRunning = 0;
        INSTANCE.mManual = false;
        INSTANCE.mDialog = null;
        if (sContext instanceof Application && sContext != sApplication) {
            sApplication = (Application) sContext;
            sCurrent = new WeakReference<>(null);
            ALIVE.clear();
            sApplication.registerActivityLifecycleCallbacks(new Tracker());
        }
    }

    /** Sets a header sent with every request; a null value removes it. */
    public static void setHeader(String name, String value) {
        if (value == null) {
            HEADERS.remove(name);
        } else {
            HEADERS.put(name, value);
        }
    }

    /**
     * The Activity most recently created or resumed; when it is destroyed, the newest one still
     * alive; null when there is none.
     */
    public static Activity currentActivity() {
        return sCurrent.get();
    }

    @SuppressWarnings("unchecked")
    public static <T> T with(Class<T> service) {
        if (sRetrofit == null) {
            throw new IllegalStateException("FinalHttp.init was not called");
        }
        Object proxy = SERVICES.get(service);
        if (proxy == null) {
            final Object target = sRetrofit.create(service);
            proxy = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (p, method, args) -> {
                Object result;
                try {
                    result = method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                return result instanceof Observable
                        ? ((Observable<?>) result).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        : result;
            });
            SERVICES.put(service, proxy);
        }
        return (T) proxy;
    }

    /** Raw on purpose: callers pass any type witness (see SettingActivity). */
    @SuppressWarnings("rawtypes")
    public static <T> Observable.Transformer progress(boolean showDialog) {
        return progress(showDialog, "加载中...");
    }

    /** While the call runs (subscribe to terminate/unsubscribe) a progress dialog with message is shown if showDialog. */
    @SuppressWarnings("rawtypes")
    public static <T> Observable.Transformer progress(final boolean showDialog, final String message) {
        return new Observable.Transformer<Object, Object>() {
            @Override
            public Observable<Object> call(Observable<Object> observable) {
                if (!showDialog) {
                    return observable;
                }
                return observable.doOnSubscribe(() -> INSTANCE.change(1, false, message))
                        .doOnUnsubscribe(() -> INSTANCE.change(-1, false, null));
            }
        };
    }

    public static FinalHttp get() {
        return INSTANCE;
    }

    /** Shows or hides the dialog by hand; a shown one is also hidden when any Callback finishes. */
    public void showDialog(boolean show, String message) {
        change(0, show, message);
    }

    private void change(final int delta, final boolean manual, final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> change(delta, manual, message));
            return;
        }
        mRunning = Math.max(0, mRunning + delta);
        if (delta == 0) {
            mManual = manual;
        }
        if (message != null) {
            mMessage = message;
        }
        refresh();
    }

    private void refresh() {
        Activity activity = currentActivity();
        boolean want = mRunning > 0 || mManual;
        if (mDialog != null && (!want || mDialog.getOwnerActivity() != activity)) {
            dismiss();
        }
        if (!want || activity == null || activity.isFinishing()) {
            return;
        }
        if (mDialog == null) {
            mDialog = new ProgressDialog(activity);
            mDialog.setOwnerActivity(activity);
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.setMessage(mMessage);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void dismiss() {
        try {
            mDialog.dismiss();
        } catch (RuntimeException ignored) {
            // the window of a destroyed screen is already gone
        }
        mDialog = null;
    }

    static String describe(Throwable e) {
        if (e instanceof HttpException) {
            return "服务器错误(" + ((HttpException) e).code() + ")";
        } else if (e instanceof SocketTimeoutException) {
            return "网络连接超时,请稍后重试";
        } else if (e instanceof IOException) {
            return "网络连接失败,请检查网络";
        } else if (e instanceof JsonParseException) {
            return "数据解析错误";
        }
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    /**
     * Subscriber for the API Observables: onNext goes to onSuccess, an error is shown as a toast, and
     * onFinish runs after both completion and error.
     */
    public abstract static class Callback<T> extends Subscriber<T> {

        public abstract void onSuccess(T t);

        @Override
        public void onNext(T t) {
            onSuccess(t);
        }

        @Override
        public void onCompleted() {
            INSTANCE.change(0, false, null);
            onFinish();
        }

        @Override
        public void onError(Throwable e) {
            LogUtil.e("request failed: " + e);
            final Context context = sContext;
            if (context != null) {
                new Handler(Looper.getMainLooper()).post(() -> com.eunut.util.T.showLong(context, describe(e)));
            }
            INSTANCE.change(0, false, null);
            onFinish();
        }

        /** Runs after success and after error. */
        public void onFinish() {
        }
    }

    /** Keeps the current Activity for dialogs. */
    private static class Tracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ALIVE.add(activity);
            sCurrent = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            sCurrent = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (INSTANCE.mDialog != null && INSTANCE.mDialog.getOwnerActivity() == activity) {
                INSTANCE.dismiss();
            }
            ALIVE.remove(activity);
            if (sCurrent.get() == activity) {
                sCurrent = new WeakReference<>(ALIVE.isEmpty() ? null : ALIVE.get(ALIVE.size() - 1));
            }
        }
    }
}
