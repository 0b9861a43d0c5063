/*
 * Renders each Category as one i_category row whose text colour and background follow its checked
 * flag. The flag lives on the bean, so moving the highlight means changing the flags and
 * redrawing.
 */
package io.znz.hospital.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.eunut.base.adapter.SmartAdapter;
import com.jiuruys.app.R;

import io.znz.hospital.bean.Category;

import java.util.List;

/**
 * Medicine categories; the checked one is shown in blue on white.
 */
public class CategoryAdapter extends SmartAdapter<Category> {

    public CategoryAdapter(List<Category> list) {
        super(R.layout.i_category, list);
    }

    @Override
    public void convert(int position, View convertView, Category bean) {
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(bean.getName());
        name.setTextColor(ContextCompat.getColor(convertView.getContext(), bean.isChecked() ? R.color.app_blue : R.color.text_dark));
        // Unchecked rows get the grey background, which makes the white checked row stand out.
        convertView.setBackgroundResource(bean.isChecked() ? R.color.white : R.color.bg_gray);
    }
}
