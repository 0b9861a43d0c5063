/*
 * Feeds a RecyclerView from a list of image path strings that the caller passes in. Each entry
 * gets one i_add_image cell, which Glide loads centre-cropped with a placeholder while loading.
 * The list is kept by reference, so the caller edits it and then notifies the adapter.
 */
package io.znz.hospital.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jiuruys.app.R;

import io.znz.hospital.App;

import java.io.File;
import java.util.List;

/**
 * Horizontal strip of picked images. A path is a local file when it is absolute, otherwise a
 * server path shown through App.getPath.
 */
public class AddImageAdapter extends RecyclerView.Adapter<AddImageAdapter.Holder> {

    private final List<String> mList;

    public AddImageAdapter(List<String> list) {
        mList = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_add_image, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String path = mList.get(position);
        ImageView image = holder.mImage;
        // A null path fails the startsWith check and goes through App.getPath; for example
        // "/sdcard/a.jpg" is loaded as a file, while "upload/a.jpg" is loaded through App.getPath.
        if (path != null && path.startsWith("/")) {
            Glide.with(image.getContext()).load(new File(path)).centerCrop().placeholder(R.drawable.placeholder).into(image);
        } else {
            Glide.with(image.getContext()).load(App.getPath(path)).centerCrop().placeholder(R.drawable.placeholder).into(image);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView mImage;

        Holder(View view) {
            super(view);
            // The i_add_image layout is expected to hold an ImageView with id image; the holder
            // finds it once so binding does not search again.
            mImage = (ImageView) view.findViewById(R.id.image);
        }
    }
}
