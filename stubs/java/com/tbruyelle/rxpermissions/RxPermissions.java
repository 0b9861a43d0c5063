// Stand-in for the RxJava-1 runtime-permission helper, not the real library.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import rx.Observable;
import rx.functions.Func0;
import rx.subjects.AsyncSubject;

/**
 * request(...) emits true at once when every permission is already granted. Otherwise, on
 * subscription, it starts the invisible PermissionRequestActivity, which asks the system and
 * answers through {@link #deliver(int, boolean)}; the Observable then emits the answer and completes.
 * Works from any Context (an Activity or not).
 */
public class RxPermissions {
    private static RxPermissions sInstance;
    private static final SparseArray<AsyncSubject<Boolean>> PENDING = new SparseArray<>();
    private static int sNextId;
    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized RxPermissions getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new RxPermissions(context);
        }
        return sInstance;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                if (isGranted(permissions)) {
                    return Observable.just(true);
                }
                AsyncSubject<Boolean> answer = AsyncSubject.create();
                int id;
                synchronized (PENDING) {
                    id = ++sNextId;
                    PENDING.put(id, answer);
                }
                mContext.startActivity(new Intent(mContext, PermissionRequestActivity.class)
                        .putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, permissions)
                        .putExtra(PermissionRequestActivity.EXTRA_ID, id)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return answer;
            }
        });
    }

    private boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Called once per request by PermissionRequestActivity with the system's answer. */
    static void deliver(int id, boolean granted) {
        AsyncSubject<Boolean> answer;
        synchronized (PENDING) {
            answer = PENDING.get(id);
            PENDING.remove(id);
        }
        if (answer != null) {
            answer.onNext(granted);
            answer.onCompleted();
        }
    }
}
