/*
 * Shows one archived medical case passed in the launching intent: hospital, department, doctor,
 * visit date, description, and three groups of image thumbnails. onCreate fills every view from
 * the case and stores each image's name as a tag on its thumbnail. onViewClicked reads that tag
 * back to open PhotoActivity on the tapped image. The tags set in onCreate are the only state the
 * click handler depends on.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.common.collect.Lists;
import com.jiuruys.app.R;

import io.znz.hospital.App;
import io.znz.hospital.bean.Archives;
import io.znz.hospital.bean.Case;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class ArchivesDetailActivity extends BaseActivity {

    @BindView(R.id.hospital)
    TextView mHospital;
    @BindView(R.id.department)
    TextView mDepartment;
    @BindView(R.id.date)
    TextView mDate;
    @BindView(R.id.doctor)
    TextView mDoctor;

    @BindViews({R.id.doctor_1, R.id.doctor_2, R.id.doctor_3, R.id.doctor_4})
    List<ImageView> mDoctorList;
    @BindViews({R.id.bill_1, R.id.bill_2, R.id.bill_3, R.id.bill_4})
    List<ImageView> mBillList;
    @BindViews({R.id.report_1, R.id.report_2, R.id.report_3, R.id.report_4})
    List<ImageView> mReportList;
    @BindView(R.id.description)
    TextView mDescription;

    /**
     * Output format for the visit date, which the case stores as compact yyyyMMdd; for example
     * "20170305" is shown as "2017-03-05".
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    Archives archives;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archives_detail);
        ButterKnife.bind(this);

        // Requires the launching intent to carry a Parcelable Archives under "key_item"; without
        // it the next line dereferences null.
        archives = getIntent().getParcelableExtra("key_item");
        Case aCase = archives.getPatientCase();
        mHospital.setText(aCase.getHospital());
        mDepartment.setText(aCase.getHospitalDepart());
        mDoctor.setText(aCase.getDoctor());

        try {
            // If the stored time does not match yyyyMMdd, the stack trace is printed and the date
            // view keeps whatever text the layout gave it.
            Date date = DateUtils.parseDate(aCase.getHospitalTime(), "yyyyMMdd");
            mDate.setText(df.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (StringUtils.isNotBlank(aCase.getDoctorAdvice())) {
            // Blank fields are skipped above, so an empty group leaves all four slots untagged.
            // Each image name is stored as a tag under R.id.avatar so the click handler can find
            // it later. Each group shows its first four images.
            String[] images = aCase.getDoctorAdvice().split(",");
            // When a group has fewer names than slots, for example "a,b", only slots 1 and 2 are
            // tagged and loaded, and taps on slots 3 and 4 do nothing.
            for (int i = 0; i < images.length && i < mDoctorList.size(); i++) {
                final String image = images[i];

                // The R.id.avatar tag key is shared with onViewClicked; changing it here requires
                // changing it there.
                mDoctorList.get(i).setTag(R.id.avatar, image);
                Glide.with(this).load(App.getPath(image)).into(mDoctorList.get(i));
            }
        }

        // Prescription images fill the bill slots, with the same tagging and slot limit as the
        // doctor's advice group.
        if (StringUtils.isNotBlank(aCase.getPrescription())) {
            String[] images = aCase.getPrescription().split(",");
            for (int i = 0; i < images.length && i < mBillList.size(); i++) {
                String image = images[i];

                mBillList.get(i).setTag(R.id.avatar, image);
                Glide.with(this).load(App.getPath(image)).into(mBillList.get(i));
            }
        }

        // Medical report images fill the report slots in the same way.
        if (StringUtils.isNotBlank(aCase.getMedicalReport())) {
            String[] images = aCase.getMedicalReport().split(",");
            for (int i = 0; i < images.length && i < mReportList.size(); i++) {
                String image = images[i];

                mReportList.get(i).setTag(R.id.avatar, image);
                Glide.with(this).load(App.getPath(image)).into(mReportList.get(i));
            }
        }

        // A blank description leaves the layout's default text in place.
        if (StringUtils.isNotBlank(aCase.getDescription())) {
            mDescription.setText(aCase.getDescription());
        }
    }

    /**
     * One handler serves all twelve thumbnails; an untagged slot yields a null tag, which fails
     * the blank check, so nothing opens.
     */
    @OnClick({R.id.doctor_1, R.id.doctor_2, R.id.doctor_3, R.id.doctor_4, R.id.bill_1, R.id.bill_2, R.id.bill_3, R.id
            .bill_4, R.id.report_1, R.id.report_2, R.id.report_3, R.id.report_4})
    public void onViewClicked(View view) {
        String url = (String) view.getTag(R.id.avatar);
        if (StringUtils.isNotBlank(url)) {
            Intent intent = new Intent(getBaseContext(), PhotoActivity.class);
            // The viewer gets a one-element list holding the raw stored name, not the App.getPath
            // result used for loading, so it shows only the tapped image and not the rest of its
            // group.
            intent.putExtra("urls", Lists.newArrayList(url));
            startActivity(intent);
        }
    }
}
