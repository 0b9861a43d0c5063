// Stand-in for the helper SDK's image picker screen, not the real library.
package com.eunut.ext.imagepicker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eunut.FinalKit;
import com.eunut.ext.imagepicker.ImagePicker;
import com.eunut.ext.imagepicker.bean.ImageItem;
import com.eunut.util.T;
import com.eunut.widget.TopBar;
import com.eunut.widget.image.SquaredImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's images, newest first (MediaStore, read on a background thread after the read
 * permission is granted). Single mode: a tap returns that image. Multi mode: taps toggle up to the
 * ImagePicker limit and the "完成" action returns them. With crop on, a single picked image is
 * returned as a centre square copy (at most 800 px) in the cache folder "crop". Result code 1004,
 * extra "extra_result_items" = ArrayList of ImageItem.
 */
public class AlbumActivity extends Activity {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private final List<ImageItem> mItems = new ArrayList<>();
    private final ArrayList<ImageItem> mSelected = new ArrayList<>();
    private final ImagePicker mPicker = ImagePicker.getInstance();
    private TopBar mTopBar;
    private TextView mEmpty;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTopBar = new TopBar(this);
        mTopBar.setTitle("选择图片");
        mTopBar.setOnActionClickListener((v, position) -> finishWith(mSelected));
        root.addView(mTopBar);

        FrameLayout content = new FrameLayout(this);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        int gap = Math.round(2 * getResources().getDisplayMetrics().density);
        grid.setHorizontalSpacing(gap);
        grid.setVerticalSpacing(gap);
        grid.setAdapter(mAdapter = new Adapter());
        grid.setOnItemClickListener((parent, view, position, id) -> onPick(mItems.get(position)));
        content.addView(grid);
        mEmpty = new TextView(this);
        mEmpty.setGravity(Gravity.CENTER);
        content.addView(mEmpty);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateAction();

        String permission = permission();
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }
    }

    private static String permission() {
        return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            mEmpty.setText("没有读取图片的权限");
        }
    }

    private void load() {
        mEmpty.setText("加载中...");
        new Thread(() -> {
            final List<ImageItem> found = new ArrayList<>();
            String[] projection = {MediaStore.Images.Media.DATA};
            try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                while (c != null && c.moveToNext()) {
                    String path = c.getString(0);
                    if (path != null && new File(path).isFile()) {
                        found.add(new ImageItem(path));
                    }
                }
            } catch (RuntimeException e) {
                // no media provider or no access: an empty album
            }
            runOnUiThread(() -> {
                mItems.clear();
                mItems.addAll(found);
                mAdapter.notifyDataSetChanged();
                mEmpty.setText(found.isEmpty() ? "没有图片" : "");
            });
        }).start();
    }

    private void onPick(ImageItem item) {
        if (!mPicker.isMultiMode()) {
            ArrayList<ImageItem> one = new ArrayList<>();
            one.add(item);
            finishWith(one);
            return;
        }
        if (mSelected.contains(item)) {
            mSelected.remove(item);
        } else if (mSelected.size() < mPicker.getSelectLimit()) {
            mSelected.add(item);
        } else {
            T.showShort(this, "最多选择" + mPicker.getSelectLimit() + "张图片");
        }
        mAdapter.notifyDataSetChanged();
        updateAction();
    }

    private void updateAction() {
        mTopBar.setAction(mPicker.isMultiMode() ? "完成(" + mSelected.size() + "/" + mPicker.getSelectLimit() + ")" : "");
    }

    private void finishWith(final ArrayList<ImageItem> items) {
        if (items.isEmpty()) {
            T.showShort(this, "请选择图片");
            return;
        }
        if (mPicker.isCrop() && items.size() == 1) {
            new Thread(() -> {
                final ArrayList<ImageItem> cropped = new ArrayList<>();
                cropped.add(new ImageItem(cropSquare(items.get(0).path)));
                runOnUiThread(() -> deliver(cropped));
            }).start();
        } else {
            deliver(items);
        }
    }

    private void deliver(ArrayList<ImageItem> items) {
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT_ITEMS, items);
        setResult(RESULT_CODE_ITEMS, data);
        finish();
    }

    /** The centre square of the image, scaled to at most 800 px, as a JPEG in the cache; the original path if that fails. */
    private static String cropSquare(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.min(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= 800) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return path;
        }
        int s = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - s) / 2, (source.getHeight() - s) / 2, s, s);
        if (s > 800) {
            square = Bitmap.createScaledBitmap(square, 800, 800, true);
        }
        File out = new File(FinalKit.getDiskCacheFile("crop"), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return path;
        }
    }

    /** Grid cells: a square thumbnail, dimmed with a check mark when selected. */
    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public ImageItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(AlbumActivity.this);
                SquaredImageView image = new SquaredImageView(AlbumActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image);
                TextView check = new TextView(AlbumActivity.this);
                check.setText("✓");
                check.setTextSize(22);
                check.setTextColor(0xFFFFFFFF);
                check.setShadowLayer(4, 0, 0, 0xFF000000);
                int pad = Math.round(6 * getResources().getDisplayMetrics().density);
                check.setPadding(pad, 0, pad, 0);
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            }
            ImageItem item = getItem(position);
            ImageView image = (ImageView) cell.getChildAt(0);
            boolean selected = mSelected.contains(item);
            image.setAlpha(selected ? 0.6f : 1f);
            cell.getChildAt(1).setVisibility(selected ? View.VISIBLE : View.GONE);
            Glide.with(AlbumActivity.this).load(new File(item.path)).centerCrop().into(image);
            return cell;
        }
    }
}
