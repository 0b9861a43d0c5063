package io.znz.hospital.zbar;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.eunut.FinalHttp;
import com.eunut.ext.imagepicker.ImagePicker;
import com.eunut.ext.imagepicker.activity.AlbumActivity;
import com.eunut.ext.imagepicker.bean.ImageItem;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.T;
import com.eunut.widget.TopBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;
import io.znz.hospital.act.BaseActivity;
import io.znz.hospital.act.CommonActivity;
import io.znz.hospital.act.CommonXActivity;
import io.znz.hospital.act.EyWebActivity;
import io.znz.hospital.act.ProfileActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * QR scanner: camera preview frames (or a picture from the album, the top-bar action) are decoded
 * with zxing. The callers ask for the camera permission first. Every result carries the text as
 * "codedContent". What happens next follows the caller:
 * <ul>
 * <li>CommonActivity (and CommonXActivity) binds the agency of an "R_" code itself; the text is returned.</li>
 * <li>ProfileActivity: for an agency code the id (the text without "R_") comes back as
 * CatTureQustTag with "key_bind" true. With the CatTureQustTag flag (doctor not certified yet)
 * the id is only returned, to go with the profile; without it (certified) it is bound here first
 * with bindAgency. Other codes are refused.</li>
 * <li>Anyone else, i.e. HomeFrag (through MainActivity), which reads no result: an agency code is
 * bound here with bindAgency, a web address opens in EyWebActivity, other text is shown.</li>
 * </ul>
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        TopBar.ActionClickListener {

    /**
     * Input: boolean flag "only scan" (doctor not certified). Result: the scanned agency id.
     */
    public static final String CatTureQustTag = "CatTureQustTag";

    private static final int REQUEST_IMAGE = 0x1A;

    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    private final ExecutorService mDecoder = Executors.newSingleThreadExecutor();
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * Set once a code is taken, so later frames are ignored.
     */
    private boolean mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((TopBar) findViewById(R.id.top_bar)).setOnActionClickListener(this);
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            T.showLong(this, "无法打开相机，请检查相机权限");
        } else if (mHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mDecoder.shutdownNow();
        super.onDestroy();
    }

    private void startPreview() {
        try {
            mCamera.setDisplayOrientation(90);
            Camera.Parameters p = mCamera.getParameters();
            if (p.getSupportedFocusModes() != null
                    && p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(p);
            }
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            mCamera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            T.showLong(this, "无法打开相机，请检查相机权限");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Decodes one frame off the main thread; asks for the next frame until a code is found.
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        if (mDone || data == null) {
            return;
        }
        final Camera.Size size = camera.getParameters().getPreviewSize();
        mDecoder.execute(() -> {
            final String text = decodeFrame(data, size.width, size.height);
            runOnUiThread(() -> {
                if (text != null) {
                    onDecoded(text);
                } else if (!mDone && mCamera == camera) {
                    camera.setOneShotPreviewCallback(this);
                }
            });
        });
    }

    /**
     * Decodes a camera preview frame (NV21, luminance plane first); null when it holds no code.
     */
    static String decodeFrame(byte[] yuv, int width, int height) {
        return decode(new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false));
    }

    /**
     * Decodes a picture file, scaled down to at most about 1024 pixels a side; null when it holds
     * no code or is no picture.
     */
    static String decodeFile(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / 1024);
        Bitmap bmp = BitmapFactory.decodeFile(path, o);
        if (bmp == null) {
            return null;
        }
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return decode(new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels));
    }

    private static String decode(LuminanceSource source) {
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * Top-bar action: pick one picture from the album and decode it.
     */
    @Override
    public void onActionClick(View v, int position) {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(false);
        startActivityForResult(new Intent(this, AlbumActivity.class), REQUEST_IMAGE);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == 1004 && data != null) {
            List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null && !images.isEmpty()) {
                final String path = images.get(0).path;
                mDecoder.execute(() -> {
                    final String text = decodeFile(path);
                    runOnUiThread(() -> {
                        if (text != null) {
                            onDecoded(text);
                        } else {
                            T.showLong(getBaseContext(), "未发现二维码");
                        }
                    });
                });
            }
        }
    }

    /**
     * Acts on a decoded code as the class comment says; sets the result and finishes.
     */
    public void onDecoded(String text) {
        if (mDone) {
            return;
        }
        mDone = true;
        Intent data = new Intent().putExtra("codedContent", text);
        boolean agency = text.contains("R_");
        String id = text.replaceAll("R_", "");
        ComponentName c = getCallingActivity();
        String caller = c == null ? "" : c.getClassName();
        if (caller.equals(CommonActivity.class.getName()) || caller.equals(CommonXActivity.class.getName())) {
            setResult(RESULT_OK, data);
            finish();
        } else if (caller.equals(ProfileActivity.class.getName())) {
            if (!agency) {
                T.showLong(this, "不是有效的机构二维码");
                finish();
            } else if (getIntent().getBooleanExtra(CatTureQustTag, false)) {
                setResult(RESULT_OK, data.putExtra("key_bind", true).putExtra(CatTureQustTag, id));
                finish();
            } else {
                bind(id, data);
            }
        } else if (agency) {
            bind(id, data);
        } else {
            if (text.startsWith("http://") || text.startsWith("https://")) {
                startActivity(new Intent(this, EyWebActivity.class).putExtra(EyWebActivity.EXINTENT, text));
            } else {
                T.showLong(this, "扫描结果：" + text);
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Binds the doctor to the agency; on success the result says so. Finishes either way.
     */
    private void bind(final String id, final Intent data) {
        FinalHttp.with(ApiService.class)
                .bindAgency(id)
                .compose(FinalHttp.<ResultObject>progress(true))
                .subscribe(new FinalHttp.Callback<ResultObject>() {
                    @Override
                    public void onSuccess(ResultObject result) {
                        if (result.getCode() == ResultCode.SUCCESS) {
                            T.showLong(getBaseContext(), "绑定成功!");
                            data.putExtra("key_bind", true).putExtra(CatTureQustTag, id);
                        } else {
                            T.showLong(getBaseContext(), result.getMsg());
                        }
                        setResult(RESULT_OK, data);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        finish();
                    }
                });
    }
}
