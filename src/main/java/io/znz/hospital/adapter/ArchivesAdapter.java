/*
 * Binds each Archives row of the i_archives list to its Case and fills four text views. A missing
 * Case leaves all four empty, and the visit date passes through formatDate.
 */
package io.znz.hospital.adapter;

import android.view.View;
import android.widget.TextView;

import com.eunut.base.adapter.SmartAdapter;
import com.jiuruys.app.R;

import io.znz.hospital.bean.Archives;
import io.znz.hospital.bean.Case;

import java.util.List;

/**
 * A patient's case archives: hospital, department, visit date and description of each case.
 */
public class ArchivesAdapter extends SmartAdapter<Archives> {

    public ArchivesAdapter(List<Archives> list) {
        super(R.layout.i_archives, list);
    }

    @Override
    public void convert(int position, View convertView, Archives bean) {
        // Null text goes straight to setText, which clears the view, so a recycled row keeps no
        // old values when the Case is missing.
        Case c = bean.getPatientCase();
        ((TextView) convertView.findViewById(R.id.hospital)).setText(c == null ? null : c.getHospital());
        ((TextView) convertView.findViewById(R.id.department)).setText(c == null ? null : c.getHospitalDepart());
        ((TextView) convertView.findViewById(R.id.date)).setText(c == null ? null : formatDate(c.getHospitalTime()));
        ((TextView) convertView.findViewById(R.id.description)).setText(c == null ? null : c.getDescription());
    }

    /**
     * "yyyyMMdd" becomes "yyyy-MM-dd"; any other form is shown as it is.
     */
    static String formatDate(String date) {
        // Only exactly eight digits are reformatted: "12345678" becomes "1234-56-78", while
        // "1234-56-78", "1234567" or null come back unchanged.
        if (date != null && date.matches("\\d{8}")) {
            return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
        }
        return date;
    }
}
