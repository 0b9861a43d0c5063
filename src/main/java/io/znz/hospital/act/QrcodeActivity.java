/*
 * Shows the user's QR code with their avatar in it, and lets the user save or share a picture of
 * it. onCreate starts from the last cached QR content. It then fetches the user details and the
 * current QR content and caches the new content. Next it loads the avatar bitmap and passes both
 * to QRCodeUtil, and the image path that comes back is shown in mQrcode. Both buttons go through
 * save, which first needs storage permission. Save draws the on-screen container into a bitmap,
 * writes it as a PNG, adds it to the media store and tells the media scanner; only the share
 * button then opens the share dialog with that file.
 */
package io.znz.hospital.act;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.eunut.FinalHttp;
import com.eunut.FinalKit;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.MD5Util;
import com.eunut.util.T;
import com.eunut.widget.TopBar;
import com.eunut.widget.image.SquaredImageView;
import com.eunut.xutils.util.LogUtil;
import com.google.common.collect.Lists;
import com.jiuruys.app.R;
import com.tbruyelle.rxpermissions.RxPermissions;

import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.bean.Info;
import io.znz.hospital.bean.User;
import io.znz.hospital.util.QRCodeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class QrcodeActivity extends BaseActivity {
    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.qrcode)
    SquaredImageView mQrcode;

    @BindView(R.id.qrcode_container)
    View mQrcodeContainer;

    /**
     * QR text; it starts as the value cached under "my_qrcode" and is replaced by the server's
     * value once the request succeeds.
     */
    String content;
    /**
     * Starts as a cache-dir path keyed by the MD5 of the cached content; once the avatar arrives,
     * it is replaced by the path QRCodeUtil returns, which is the one displayed.
     */
    String path;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        ButterKnife.bind(this);
        // The share SDK is set up here so that showShare can use it later.
        ShareSDK.initSDK(this);
        content = FinalKit.fetchString("my_qrcode");
        path = FinalKit.getDiskCacheDir("qrcode") + MD5Util.getMD5(content) + ".jpg";
        // Asks for the "userDetail" and "myQRCode" fields in one call, so a single reply carries
        // both the avatar source and the QR text.
        FinalHttp.with(ApiService.class).dict(Lists.newArrayList("userDetail", "myQRCode"))
                .compose(FinalHttp.progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<Info>>() {
                    @Override public void onSuccess(ResultObject<Info> result) {
                        final Info info = result.getData();
                        final User user = info.getUserDetail();
                        content = info.getMyQRCode();
                        // Cached so the next launch starts from the newest content.
                        FinalKit.putString("my_qrcode", content);
                        // A screen left before the reply loads nothing.
                        if (isDestroyed()) {
                            return;
                        }
                        Glide.with(QrcodeActivity.this).load(App.getPath(user.getAvatar())).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Runs only after the avatar bitmap has loaded, so the generated
                                // image always includes it; 800 by 800 is the requested image
                                // size.
                                path = QRCodeUtil.createQRImage(content, 800, 800, resource, resource.hashCode());
                                LogUtil.i("path:"+path);
                                Glide.with(QrcodeActivity.this).load(path).into(mQrcode);
                            }
                        });
                    }
                });
    }

    private void showShare(Uri uri) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(FinalKit.getString(com.eunut.sdk.R.string.app_name));
        // 分享文本
        oks.setText("我是" + FinalKit.getString(com.eunut.sdk.R.string.app_name) + "-" + App.get().getCurrentUser().getName() + ",邀请你的关注！");
        // 图片的本地路径
        oks.setImagePath(uri.toString().replace("file://", ""));
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Share and save differ only in the flag passed to save, so sharing always saves the picture
     * first and then shares that file.
     */
    @OnClick({R.id.share, R.id.save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.share:
                save(true);
                break;
            case R.id.save:
                save(false);
                break;
        }
    }

    /**
     * Requests external storage write access on each call; if it is denied, only a message is
     * passed to T.showLong and nothing is drawn or written.
     */
    private void save(final boolean share) {
        RxPermissions.getInstance(QrcodeActivity.this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override public void call(Boolean granted) {
                        if (granted) {
                            // Wrapping the container in an Observable makes drawing, writing and
                            // the follow-up steps one chain that can stop early by returning an
                            // empty result.
                            Observable.just(mQrcodeContainer)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .flatMap(new Func1<View, Observable<Uri>>() {
                                        @Override
                                        public Observable<Uri> call(View view) {
                                            // Renders the whole container, not just the QR image,
                                            // so the saved picture matches what is on screen. The
                                            // view is drawn on the main thread.
                                            view.setDrawingCacheEnabled(true);
                                            // Because the cache was enabled just above, this
                                            // returns a bitmap the size of the view, and the
                                            // canvas then draws the view onto that same bitmap.
                                            Bitmap bmp = view.getDrawingCache();
                                            Canvas canvas = new Canvas(bmp);
                                            view.draw(canvas);

                                            File appDir = FinalKit.getDiskCacheFile("qrcode");
                                            // Millisecond timestamp names keep repeated saves from
                                            // overwriting one another.
                                            String fileName = System.currentTimeMillis() + ".png";
                                            File file = new File(appDir, fileName);
                                            // A failed write is told and ends the chain with
                                            // nothing saved or shared.
                                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                                // try-with-resources closes the stream whether the
                                                // write succeeds or throws.
                                                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                                fos.flush();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                T.showLong(getBaseContext(), "保存失败!");
                                                return Observable.empty();
                                            }
                                            try {
                                                // Copies the saved file into the system gallery; a
                                                // missing file is only logged, and the chain still
                                                // goes on with the file URI.
                                                MediaStore.Images.Media.insertImage(getContentResolver(),
                                                        file.getAbsolutePath(), fileName, null);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                            return Observable.just(Uri.parse("file://" + file.getAbsolutePath()));
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Uri>() {
                                        @Override
                                        public void call(Uri uri) {
                                            // Asks the media scanner to index the new file so that
                                            // it appears in the gallery.
                                            sendBroadcast(
                                                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                            if (share) {
                                                showShare(uri);
                                            } else {
                                                T.showLong(getBaseContext(), "已保存到系统相册!");
                                            }
                                        }
                                    });

                        } else {
                            T.showLong(getBaseContext(), "需要SD读写操作，请授权后再试!");
                        }
                    }
                });
    }
}
