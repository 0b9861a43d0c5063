/*
 * Shows each patient Group as an i_group row with its name and its member count in brackets; for
 * example, a count of 5 shows "(5)".
 */
package io.znz.hospital.adapter;

import android.view.View;
import android.widget.TextView;

import com.eunut.base.adapter.SmartAdapter;
import com.jiuruys.app.R;

import io.znz.hospital.bean.Group;

import java.util.List;

/**
 * Patient groups: name and member count.
 */
public class GroupAdapter extends SmartAdapter<Group> {

    public GroupAdapter(List<Group> list) {
        super(R.layout.i_group, list);
    }

    @Override
    public void convert(int position, View convertView, Group bean) {
        ((TextView) convertView.findViewById(R.id.name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.count)).setText("(" + bean.getCount() + ")");
    }
}
