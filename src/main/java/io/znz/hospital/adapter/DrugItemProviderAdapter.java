package io.znz.hospital.adapter;

import android.view.View;
import android.widget.TextView;

import com.eunut.base.adapter.SmartAdapter;
import com.jiuruys.app.R;

import io.znz.hospital.ext.message.DrugMessage;

import java.util.List;

/**
 * The medicines a patient asks for in a drug request message: name and count per row.
 */
public class DrugItemProviderAdapter extends SmartAdapter<DrugMessage.Medicine> {

    public DrugItemProviderAdapter(List<DrugMessage.Medicine> list) {
        super(R.layout.i_drug_item, list);
    }

    @Override
    public void convert(int position, View convertView, DrugMessage.Medicine bean) {
        ((TextView) convertView.findViewById(R.id.name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.count)).setText("x" + bean.getCount());
    }
}
