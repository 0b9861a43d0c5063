/*
 * Builds its own seven-row list of WorkTime beans from the fixed day names, with every slot
 * unchecked. Each row's three check boxes are bound so that ticking them edits that bean directly.
 * Callers read the edited schedule back through getList; to show an existing schedule they set the
 * slots on those same beans and refresh.
 */
package io.znz.hospital.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.eunut.base.adapter.SmartAdapter;
import com.jiuruys.app.R;

import io.znz.hospital.bean.WorkTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The weekly visiting schedule: seven rows, Monday (row 0) to Sunday (row 6), each with morning,
 * afternoon and night boxes written straight back into the row's WorkTime.
 */
public class WorkTimeAdapter extends SmartAdapter<WorkTime> {

    /**
     * This order fixes the row order, so index 0 is Monday and index 6 is Sunday.
     */
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    public WorkTimeAdapter() {
        super(R.layout.i_work_time, week());
    }

    private static List<WorkTime> week() {
        List<WorkTime> list = new ArrayList<>();
        for (String day : WEEK) {
            WorkTime w = new WorkTime();
            w.setWeek(day);
            // The three slots are set false explicitly so that every row starts with all boxes
            // clear.
            w.setMorning(false);
            w.setAfternoon(false);
            w.setNight(false);
            list.add(w);
        }
        return list;
    }

    public List<WorkTime> getList() {
        // Returns the live list, not a copy, so changes made through it show in the adapter and
        // the reverse.
        return mList;
    }

    @Override
    public void convert(int position, View convertView, final WorkTime bean) {
        ((TextView) convertView.findViewById(R.id.name)).setText(bean.getWeek());
        bind((CheckBox) convertView.findViewById(R.id.morning), bean.isMorning(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                // Each listener captures the bean of this bind, so a tick is written to the row
                // currently shown.
                bean.setMorning(checked);
            }
        });
        bind((CheckBox) convertView.findViewById(R.id.afternoon), bean.isAfternoon(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                bean.setAfternoon(checked);
            }
        });
        bind((CheckBox) convertView.findViewById(R.id.night), bean.isNight(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                bean.setNight(checked);
            }
        });
    }

    /**
     * The old listener is removed first, so setting a recycled box does not write into the row
     * it showed before.
     */
    private static void bind(CheckBox box, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        box.setOnCheckedChangeListener(null);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(listener);
    }
}
