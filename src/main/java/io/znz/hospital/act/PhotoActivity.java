/*
 * Shows images full screen, reading a list of image paths from the URLS extra and a start index
 * from POSITION. PhotoPagerAdapter builds one zoomable PhotoView per page and loads it with Glide
 * through App.getPath. A long press on any page offers to save the page currently shown. On
 * confirmation the original-size file is fetched on an IO thread and inserted into the system
 * gallery. Back on the main thread, a media-scan broadcast is sent and a toast reports the
 * outcome.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.eunut.util.T;
import com.eunut.widget.TopBar;
import com.jiuruys.app.R;

import io.rong.imkit.plugin.image.HackyViewPager;
import io.rong.photoview.PhotoView;
import io.znz.hospital.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoActivity extends BaseActivity implements View.OnLongClickListener {

    /**
     * Intent extra key for the index of the page to open first.
     */
    public final static String POSITION = "position";
    /**
     * Intent extra key for the list of image paths.
     */
    public final static String URLS = "urls";

    @BindView(R.id.gesture_view_page)
    HackyViewPager mGestureViewPage;
    @BindView(R.id.top_bar)
    TopBar mTopBar;

    /**
     * Null when the URLS extra is absent; getCount then reports 0 pages.
     */
    private ArrayList<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        ButterKnife.bind(this);

        images = getIntent().getStringArrayListExtra(URLS);
        mGestureViewPage.setAdapter(new PhotoPagerAdapter());
        // With no POSITION extra the pager opens on the first page.
        mGestureViewPage.setCurrentItem(getIntent().getIntExtra(POSITION, 0));
    }

    @Override
    public boolean onLongClick(View v) {
        new AlertDialog.Builder(PhotoActivity.this)
                .setMessage("保存图片?")
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", (dialog, which) -> {
                    // The image to save is the pager's current page, not the view that was
                    // pressed; App.getPath turns the stored path into the address Glide loads.
                    Observable.just(App.getPath(images.get(mGestureViewPage.getCurrentItem())))
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .flatMap(s -> {
                                try {
                                    // The Glide get() call blocks until the download finishes, so
                                    // it must stay on the IO scheduler set above.
                                    File file = Glide.with(PhotoActivity.this)
                                            .load(s)
                                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                            .get();
                                    // insertImage adds a copy of the downloaded file to the system
                                    // image store.
                                    MediaStore.Images.Media
                                            .insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), null);
                                    // The file URI is passed downstream to the media-scan
                                    // broadcast.
                                    return Observable.just(Uri.parse("file://" + file.getAbsolutePath()));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // On a caught failure the stream ends with an error, and a toast
                                // tells that nothing was saved.
                                return Observable.<Uri>error(new FileNotFoundException(s));
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(uri -> {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                T.showLong(getBaseContext(), "已保存到系统相册!");
                            }, e -> T.showLong(getBaseContext(), "保存失败!"));
                }).show();
        // Returning true consumes the long press, so no other click handling follows.
        return true;
    }

    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Guards against the URLS extra being absent.
            return images == null ? 0 : images.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page gets its own PhotoView, so zoom state is kept per page.
            PhotoView photoView = new PhotoView(container.getContext());
            Glide.with(PhotoActivity.this)
                    .load(App.getPath(images.get(position)))
                    .asBitmap()
                    .placeholder(R.drawable.placeholder)
                    .into(photoView);

            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            // Every page shares the activity's long-press handler, which reads the current index
            // rather than the page position.
            photoView.setOnLongClickListener(PhotoActivity.this);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with instantiateItem, which returns the view itself as the page key;
            // isViewFromObject therefore compares by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
