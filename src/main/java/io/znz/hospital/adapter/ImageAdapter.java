/*
 * Binds each server picture name to an i_image cell. The name is resolved through App.getPath and
 * the image is centre-cropped, with a placeholder while loading and the artboard image if loading
 * fails.
 */
package io.znz.hospital.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eunut.base.adapter.SmartAdapter;
import com.jiuruys.app.R;

import io.znz.hospital.App;

import java.util.List;

/**
 * Thumbnail grid of server pictures; getItem returns the picture's name.
 */
public class ImageAdapter extends SmartAdapter<String> {

    public ImageAdapter(List<String> list) {
        super(R.layout.i_image, list);
    }

    @Override
    public void convert(int position, View convertView, String bean) {
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        Glide.with(convertView.getContext()).load(App.getPath(bean)).centerCrop()
                .placeholder(R.drawable.placeholder).error(R.drawable.artboard).into(image);
    }
}
