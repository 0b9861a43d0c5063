/*
 * Lets a user view and replace two images, an authorization picture and a qualification
 * certificate, and returns both server paths to the caller. The incoming "key_item" extra holds
 * the two paths joined by ";". Each path is stored as the tag of its ImageView under R.id.image,
 * and that tag is what submit later sends back, joined the same way under "key_result". Tapping
 * either image, only when the current user is known and not qualified, opens the album picker with
 * a request code naming the slot. onActivityResult previews the pick, uploads it, and on success
 * overwrites that slot's tag with the returned path.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.eunut.FinalHttp;
import com.eunut.ext.imagepicker.ImagePicker;
import com.eunut.ext.imagepicker.activity.AlbumActivity;
import com.eunut.ext.imagepicker.bean.ImageItem;
import com.eunut.http.bean.ResultObject;
import com.jiuruys.app.R;
import com.ysh.rn.printet.util.ToastUtil;

import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.bean.User;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

public class UploadAuthActivity extends BaseActivity {

    @BindView(R.id.image)
    ImageView mImage;
    @BindView(R.id.cert)
    ImageView mCert;
    @BindView(R.id.submit)
    TextView submit;
    /**
     * Read once when the activity object is built; if it is null, submit keeps the visibility the
     * layout gives it and neither image can be re-picked.
     */
    User user = App.get().getCurrentUser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_auth);
        ButterKnife.bind(this);
        String image = getIntent().getStringExtra("key_item");
        if (StringUtils.isNotBlank(image)){
            // For example "a.png;b.png" fills both slots, "a.png" only the first, and ";" splits
            // to an empty array, which the length checks skip entirely.
            String[] paths = image.split(";");
            if (paths.length > 0){
                // The tag keeps the raw path while the display loads App.getPath of it; submit
                // returns the raw form.
                mImage.setTag(R.id.image,paths[0]);
                Glide.with(getBaseContext()).load(App.getPath(paths[0])).asBitmap().placeholder(R.drawable.bg_image).error(R.drawable.bg_image).into(mImage);
            }
            if (paths.length > 1){
                mCert.setTag(R.id.image,paths[1]);
                Glide.with(getBaseContext()).load(App.getPath(paths[1])).asBitmap().placeholder(R.drawable.bg_cert).error(R.drawable.bg_cert).into(mCert);
            }
        }
        if (user != null){
            // Qualified users may only look: INVISIBLE hides the button but keeps its space in the
            // layout.
            if (user.isQualified()){
                submit.setVisibility(View.INVISIBLE);
            }else {
                submit.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick({R.id.image, R.id.submit, R.id.cert})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.image:
                if (user!=null &&!user.isQualified()){
                    Intent intent = new Intent();
                    intent.setClass(this, AlbumActivity.class);
                    // ImagePicker is a shared instance, so single-select without crop is set
                    // before every launch rather than assumed.
                    ImagePicker imagePicker = ImagePicker.getInstance();
                    imagePicker.setMultiMode(false);
                    imagePicker.setCrop(false);
                    startActivityForResult(intent, 0xdf);
                }
                break;
            case R.id.submit:
                // Tags change only in onCreate or after a successful upload, so submit returns
                // nothing until both slots hold a path, and a picked image whose upload failed
                // leaves the earlier tag in place.
                String image = (String)mImage.getTag(R.id.image);
                String cert = (String)mCert.getTag(R.id.image);
                if (image !=null && cert!= null){
                    Intent intent = new Intent();
                    intent.putExtra("key_result", image+";"+cert);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.cert:
                if (user!=null &&!user.isQualified()){
                    Intent intent = new Intent();
                    intent.setClass(this, AlbumActivity.class);
                    ImagePicker imagePicker = ImagePicker.getInstance();
                    imagePicker.setMultiMode(false);
                    imagePicker.setCrop(false);
                    startActivityForResult(intent, 0x173);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues only with result data and a resultCode of RESULT_OK or 0x3ec; anything else,
        // including a cancelled picker, leaves both slots as they were.
        if (data == null ||(resultCode != RESULT_OK && resultCode != 0x3ec)) {
            return;
        }

        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
        final String path = images.get(0).path;
        // Request code 0xdf is the first image slot and 0x173 the certificate slot, matching the
        // codes used when launching the picker.
        switch (requestCode) {
            case 0xdf://授权图片
                // The local file is shown at once, before the upload finishes; only the tag
                // decides what submit returns.
                Glide.with(getBaseContext()).load(path).into(mImage);

                FinalHttp.with(ApiService.class)
                        .upload(RequestBody.create(MediaType.parse("image/png"), new File(path)))
                        .compose(FinalHttp.progress(true,"努力上传中"))
                        .subscribe(new FinalHttp.Callback<ResultObject<String>>() {
                            @Override
                            public void onSuccess(ResultObject<String> result) {
                                // A null data field keeps the old tag and shows the server message
                                // instead.
                                if (result!=null&&result.getData()!=null){
                                    mImage.setTag(R.id.image,result.getData());
                                }else {
                                    ToastUtil.showToast(UploadAuthActivity.this,result.getMsg());
                                }
                            }
                        });

                break;
            case 0x173://资质图片
                // Same flow as the first slot, but the preview and the returned path go to the
                // certificate view.
                Glide.with(getBaseContext()).load(path).into(mCert);

                FinalHttp.with(ApiService.class)
                        .upload(RequestBody.create(MediaType.parse("image/png"), new File(path)))
                        .compose(FinalHttp.progress(true,"努力上传中"))
                        .subscribe(new FinalHttp.Callback<ResultObject<String>>() {
                            @Override
                            public void onSuccess(ResultObject<String> result) {
                                if (result!=null&&result.getData()!=null){
                                    mCert.setTag(R.id.image,result.getData());
                                }else {
                                    ToastUtil.showToast(UploadAuthActivity.this,result.getMsg());
                                }
                            }
                        });

                break;
        }
    }
}
