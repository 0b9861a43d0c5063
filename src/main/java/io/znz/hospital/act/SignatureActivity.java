/*
 * Collects a drawn signature from a SignatureView, uploads it as a PNG and hands the server's
 * reply back to the calling screen. The submit button asks the view to submit and the reset button
 * clears it. doSubmit, the SubImageListenr callback registered in onCreate, receives a file path,
 * keeps it in mFile and starts the upload. A non-empty reply string is returned under "key_result"
 * with RESULT_OK and the activity closes. An empty or null reply clears the drawing so the user
 * can sign again.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultObject;
import com.eunut.xutils.util.LogUtil;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;
import io.znz.hospital.util.SignatureView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SignatureActivity extends BaseActivity implements SignatureView.SubImageListenr {

    @BindView(R.id.sign_view)
    SignatureView sign_view;
    @BindView(R.id.sign_view_sub)
    TextView sign_view_sub;
    @BindView(R.id.sign_view_rv)
    TextView sign_view_rv;

    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        ButterKnife.bind(this);
        // Registers this activity as the view's SubImageListenr so that its doSubmit can receive
        // the saved file path.
        sign_view.setListenr(this);

    }

    private void uploadSignature() {
        LogUtil.d("SIGN_PATH: " + mFile.toString());
        // An empty path leaves nothing to upload, so no request is sent.
        if (mFile == null || mFile.toString().equals("")) {
            return;
        }
        FinalHttp.with(ApiService.class)
                .upload(RequestBody.create(MediaType.parse("image/png"), mFile))
                .compose(FinalHttp.progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<String>>() {
                    @Override
                    public void onSuccess(ResultObject<String> result) {
                        LogUtil.d("SIGN-IMAGE: " + result.getData());
                        // Only a non-empty string counts as an accepted upload; for example, "" or
                        // null falls through to clearing the pad instead of closing the screen.
                        if (result.getData() != null && !result.getData().equals("")){
                            Intent intent = new Intent();
                            intent.putExtra("key_result",result.getData());
                            setResult(RESULT_OK,intent);
                            finish();
                        }else {
                            sign_view.clear();
                        }
                    }
                });
    }

    @Override
    public void doSubmit(String path) {
        mFile = new File(path);
        uploadSignature();
    }

    /**
     * Routes both buttons: sign_view_sub asks the view to submit, sign_view_rv wipes the drawing.
     */
    @OnClick({R.id.sign_view_sub, R.id.sign_view_rv})
    public void Onclick(View view) {
        switch (view.getId()) {
            case R.id.sign_view_sub:
                sign_view.submit();
                break;
            case R.id.sign_view_rv:
                sign_view.clear();
                break;
            default:

        }
    }
}
