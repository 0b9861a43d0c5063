/*
 * Fills list rows with medical records. convert gets or creates a tagged holder for the row view,
 * then writes the record's creation time, hospital, department, description and doctor into text
 * views. It passes the comma-separated picture list to an image grid. Tapping a grid cell opens
 * PhotoActivity with that cell's item as its only url.
 */
package io.znz.hospital.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.eunut.base.adapter.SmartAdapter;
import com.google.common.collect.Lists;
import com.jiuruys.app.R;

import io.znz.hospital.act.PhotoActivity;
import io.znz.hospital.bean.Record;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RecordAdapter extends SmartAdapter<Record> {

    /**
     * The two patterns split one timestamp across the row: a year and month label, plus the day
     * with the hour and minute on a second line.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月");
    private SimpleDateFormat dayTimeFormat = new SimpleDateFormat("dd日\nHH:mm");

    public RecordAdapter(List<Record> mList) {
        super(R.layout.i_record, mList);
    }

    @Override
    public void convert(int i, View view, Record bean) {
        ViewHolder h = (ViewHolder) view.getTag();
        // A newly inflated view has no tag yet, so the holder binds and tags itself, and later
        // passes reuse it.
        if (h == null) {
            h = new ViewHolder(view);
        }

        h.mDate.setText(monthFormat.format(new Date(bean.getCreateDate())));
        h.mTime.setText(dayTimeFormat.format(new Date(bean.getCreateDate())));
        h.mHospital.setText(bean.getHospital());
        h.mDepartment.setText(bean.getHospitalDepart());
        h.mDescription.setText(bean.getDescription());
        h.mDoctor.setText(bean.getDoctorName());
        // isNotBlank treats null, empty and whitespace-only text as no pictures; "a,b" splits into
        // two grid entries. Setting the adapter to null otherwise stops a reused row from showing
        // the previous record's images.
        if (StringUtils.isNotBlank(bean.getPic())) {
            h.mImages.setAdapter(new ImageAdapter(Arrays.asList(bean.getPic().split(","))));
        } else {
            h.mImages.setAdapter(null);
        }
    }

    class ViewHolder {
        @BindView(R.id.date)
        TextView mDate;
        @BindView(io.znz.share.R.id.time)
        TextView mTime;
        @BindView(R.id.hospital)
        TextView mHospital;
        @BindView(R.id.department)
        TextView mDepartment;
        @BindView(R.id.description)
        TextView mDescription;
        @BindView(R.id.doctor)
        TextView mDoctor;
        @BindView(R.id.images)
        GridView mImages;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            view.setTag(this);
        }

        @OnItemClick(R.id.images)
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getContext resolves to the enclosing adapter's method, because ViewHolder is an
            // inner class.
            Intent intent = new Intent(getContext(), PhotoActivity.class);
            // getItemAtPosition returns what the grid's adapter holds at the tapped cell, cast to
            // String, and only that single url goes into the new list.
            intent.putExtra("urls", Lists.newArrayList((String) parent.getItemAtPosition(position)));
            getContext().startActivity(intent);
        }
    }
}
