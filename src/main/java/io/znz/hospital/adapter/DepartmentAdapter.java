/*
 * Renders each Department as an i_department row. The bean's checked flag turns its text blue and
 * its background white, so the selection moves by changing flags and redrawing.
 */
package io.znz.hospital.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.eunut.base.adapter.SmartAdapter;
import com.jiuruys.app.R;

import io.znz.hospital.bean.Department;

import java.util.List;

/**
 * Departments (top level or sub-departments); the checked one is shown in blue on white.
 */
public class DepartmentAdapter extends SmartAdapter<Department> {

    public DepartmentAdapter(List<Department> list) {
        super(R.layout.i_department, list);
    }

    @Override
    public void convert(int position, View convertView, Department bean) {
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(bean.getName());
        name.setTextColor(ContextCompat.getColor(convertView.getContext(), bean.isChecked() ? R.color.app_blue : R.color.text_dark));
        // Unchecked rows are transparent, so the list's own background shows through, unlike the
        // grey that CategoryAdapter uses.
        convertView.setBackgroundResource(bean.isChecked() ? R.color.white : android.R.color.transparent);
    }
}
