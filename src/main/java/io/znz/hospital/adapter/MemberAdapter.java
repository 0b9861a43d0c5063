/*
 * Shows group members in i_member cells. Position alone decides which cell is the add cell, so the
 * placeholder Patient has to stay the list's last entry.
 */
package io.znz.hospital.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eunut.base.adapter.SmartAdapter;
import com.jiuruys.app.R;

import io.znz.hospital.App;
import io.znz.hospital.bean.Patient;

import java.util.List;

/**
 * Group members as a grid of avatars with names. The last item (an empty Patient) is the "add"
 * cell.
 */
public class MemberAdapter extends SmartAdapter<Patient> {

    public MemberAdapter(List<Patient> list) {
        super(R.layout.i_member, list);
    }

    @Override
    public void convert(int position, View convertView, Patient bean) {
        // With three entries, positions 0 and 1 are members and position 2 is the add cell; an
        // empty list binds no rows, so -1 never matches.
        boolean add = position == mList.size() - 1;
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        convertView.findViewById(R.id.add).setVisibility(add ? View.VISIBLE : View.GONE);
        avatar.setVisibility(add ? View.GONE : View.VISIBLE);
        name.setText(add ? "添加" : bean.getName());
        if (!add) {
            // Only member cells load an avatar; the add cell hides the avatar view instead.
            Glide.with(convertView.getContext()).load(App.getPath(bean.getAvatar())).asBitmap()
                    .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(avatar);
        }
    }
}
