package io.znz.hospital.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.eunut.base.adapter.SmartAdapter;
import com.jiuruys.app.R;

import io.znz.hospital.bean.Dict;

import java.util.List;

/**
 * One column of the hospital picker (provinces, cities, districts or hospitals). Type 1 (the
 * default) is the leftmost, navigating column: grey rows, the checked one white. Type 2 is a
 * content column: white rows. In both the checked row's text is blue.
 */
public class HospitalAdapter extends SmartAdapter<Dict> {

    private int type = 1;

    public HospitalAdapter(List<Dict> list) {
        super(R.layout.i_hospital, list);
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void convert(int position, View convertView, Dict bean) {
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(bean.toString());
        name.setTextColor(ContextCompat.getColor(convertView.getContext(), bean.isChecked() ? R.color.app_blue : R.color.text_dark));
        convertView.setBackgroundResource(type == 1 && !bean.isChecked() ? R.color.bg_gray : R.color.white);
    }
}
