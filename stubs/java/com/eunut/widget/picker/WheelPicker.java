// Stand-in for the helper SDK's WheelPicker, not the real library.
package com.eunut.widget.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.eunut.FinalHttp;

import java.util.ArrayList;
import java.util.List;

/**
 * Levelled picker dialog on the current screen, one wheel per level. show() asks the Provider for
 * level 0 (father null); each setData fills the level last asked for, selects its first item and asks
 * for the next level with that item as father; turning a wheel asks again for the level below it.
 * OK hands the selected item of every filled level to the Callback.
 */
public class WheelPicker {

    public interface Provider {
        void provide(int level, Object father, WheelPicker picker);
    }

    public interface Callback<T> {
        void onResult(List<T> selected);
    }

    private final int mLevels;
    private final Provider mProvider;
    private final List<List<?>> mData = new ArrayList<>();
    private final List<NumberPicker> mWheels = new ArrayList<>();
    private Callback<?> mCallback;
    private String mTitle;
    private int mAsked;

    private WheelPicker(int levels, Provider provider) {
        mLevels = levels;
        mProvider = provider;
    }

    public static WheelPicker with(int levels, Provider provider) {
        return new WheelPicker(levels, provider);
    }

    public WheelPicker setCallback(Callback<?> callback) {
        mCallback = callback;
        return this;
    }

    public WheelPicker setTitle(String title) {
        mTitle = title;
        return this;
    }

    /** Shows the dialog on the current Activity (nothing happens when there is none). */
    public void show() {
        Activity activity = FinalHttp.currentActivity();
        if (activity == null) {
            return;
        }
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < mLevels; i++) {
            final int level = i;
            NumberPicker wheel = new NumberPicker(activity);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheel.setWrapSelectorWheel(false);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> ask(level + 1));
            row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            mWheels.add(wheel);
            mData.add(new ArrayList<>());
        }
        new AlertDialog.Builder(activity)
                .setTitle(mTitle)
                .setView(row)
                .setPositiveButton("确定", (dialog, which) -> deliver())
                .setNegativeButton("取消", null)
                .show();
        ask(0);
    }

    /** Fills the level last asked for; items are shown by toString(). */
    public void setData(List<?> data) {
        int level = mAsked;
        if (level >= mLevels || mWheels.isEmpty()) {
            return;
        }
        List<?> items = data == null ? new ArrayList<>() : data;
        mData.set(level, items);
        fill(mWheels.get(level), items);
        if (!items.isEmpty()) {
            ask(level + 1);
        }
    }

    private void ask(int level) {
        for (int i = level; i < mLevels; i++) {
            mData.set(i, new ArrayList<>());
            fill(mWheels.get(i), mData.get(i));
        }
        if (level < mLevels) {
            mAsked = level;
            Object father = level == 0 ? null : selected(level - 1);
            mProvider.provide(level, father, this);
        }
    }

    private Object selected(int level) {
        List<?> items = mData.get(level);
        return items.isEmpty() ? null : items.get(mWheels.get(level).getValue());
    }

    private static void fill(NumberPicker wheel, List<?> items) {
        String[] labels = new String[Math.max(1, items.size())];
        labels[0] = "";
        for (int i = 0; i < items.size(); i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver() {
        List result = new ArrayList<>();
        for (int i = 0; i < mLevels; i++) {
            Object item = selected(i);
            if (item != null) {
                result.add(item);
            }
        }
        if (mCallback != null) {
            ((Callback) mCallback).onResult(result);
        }
    }
}
