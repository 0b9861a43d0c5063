/*
 * Shows patients as rows of the i_patient layout and supports fast-scroll indexing by each
 * patient's letter. convert loads the avatar, sets name and gender icon, and shows the letter
 * header only on the first row of a run of equal letters. Section numbers are the character code
 * of the letter's first character. getPositionForSection scans rows through getSectionForPosition,
 * which writes "#" into patients whose letter is blank.
 */
package io.znz.hospital.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.eunut.base.adapter.SmartAdapter;
import com.eunut.widget.image.RoundedImageView;
import com.jiuruys.app.R;

import io.znz.hospital.App;
import io.znz.hospital.bean.Patient;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PatientAdapter extends SmartAdapter<Patient> implements SectionIndexer {

    public PatientAdapter(List<Patient> mList) {
        super(R.layout.i_patient, mList);
    }

    @Override
    public void convert(int position, View convertView, Patient bean) {
        ViewHolder h = (ViewHolder) convertView.getTag();

        if (h == null) {
            h = new ViewHolder(convertView);
        }

        Glide.with(convertView.getContext())
                .load(App.getPath(bean.getAvatar()))
                .asBitmap()
                .into(h.mAvatar);

        h.mName.setText(bean.getName());
        // Any gender other than "male", ignoring case, including null, gets the female icon.
        h.mGender.setImageResource("male".equalsIgnoreCase(bean.getGender()) ?
                R.drawable.ic_male : R.drawable.ic_female);

        // For letters A, A, B the header shows at positions 0 and 2 only. Position 0 is checked
        // first so position - 1 is never read out of range.
        if (position == 0 || !bean.getLetter().equals(mList.get(position - 1).getLetter())) {
            h.mLetter.setVisibility(View.VISIBLE);
        } else {
            h.mLetter.setVisibility(View.GONE);
        }

        // Upper-cased for display only; the section number still uses the stored character.
        h.mLetter.setText(bean.getLetter().toUpperCase());
        h.mCheckBox.setVisibility(bean.isChecked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied.
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan returning the first row whose section equals sectionIndex, or -1 when none
        // does.
        for (int index = 0; index < getCount(); index++) {
            int firstChar = getSectionForPosition(index);
            if (firstChar == sectionIndex) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A blank letter is replaced by "#" and written back to the patient, so that row's section
        // becomes 35.
        if (StringUtils.isBlank(mList.get(position).getLetter())) {
            mList.get(position).setLetter("#");
        }
        // The section is the char code, e.g. letter "b" gives 98 although the header shows "B".
        return mList.get(position).getLetter().charAt(0);
    }

    class ViewHolder {
        @BindView(R.id.avatar)
        RoundedImageView mAvatar;
        @BindView(R.id.letter)
        TextView mLetter;
        @BindView(R.id.name)
        TextView mName;
        @BindView(R.id.gender)
        ImageView mGender;
        @BindView(R.id.check_box)
        ImageView mCheckBox;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            view.setTag(this);
        }
    }
}
