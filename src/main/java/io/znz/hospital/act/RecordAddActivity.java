/*
 * Lets the user write a treatment record for one patient, attach images picked from the album, and
 * submit both. Picked paths collect in mImageList, which is also the list handed to the horizontal
 * image strip's adapter. On submit, every local image is uploaded first, and the zipped upload
 * results become one picture string. Only after that is the record posted with the patient id and
 * the text. A live character counter follows the text box.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eunut.FinalHttp;
import com.eunut.ext.imagepicker.ImagePicker;
import com.eunut.ext.imagepicker.activity.AlbumActivity;
import com.eunut.ext.imagepicker.bean.ImageItem;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.T;
import com.eunut.widget.TopBar;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;
import io.znz.hospital.adapter.AddImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.FuncN;

public class RecordAddActivity extends BaseActivity implements TextWatcher {

    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.content)
    EditText mContent;
    @BindView(R.id.count)
    TextView mCount;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Paths of picked images, the same list given to AddImageAdapter; entries are local file
     * paths, or remote addresses starting with http that are not uploaded again.
     */
    List<String> mImageList = new ArrayList<>();
    AddImageAdapter mAddImageAdapter;
    /**
     * Patient the record belongs to, read from the key_item extra; 0 when the extra is absent.
     */
    int patientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_add);
        ButterKnife.bind(this);
        patientId = getIntent().getIntExtra("key_item", 0);
        mContent.addTextChangedListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mAddImageAdapter = new AddImageAdapter(mImageList));
    }

    @OnClick({R.id.add, R.id.submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.add:
                Intent intent = new Intent();
                intent.setClass(this, AlbumActivity.class);
                // Options are set on ImagePicker.getInstance() right before each launch, so the
                // album opens in multi-select mode without cropping.
                ImagePicker imagePicker = ImagePicker.getInstance();
                imagePicker.setMultiMode(true);
                imagePicker.setCrop(false);
                // Request code 162 is not checked on return; onActivityResult filters on the
                // result code instead.
                startActivityForResult(intent, 162);
                break;
            case R.id.submit:
                final String content = mContent.getText().toString().trim();
                // Two checks in order: empty text with no images gets one message, and any submit
                // with no images gets the other, so text alone is never accepted.
                if (StringUtils.isBlank(content) && mImageList.size() == 0) {
                    T.showLong(getBaseContext(), "诊疗记录不能为空!");
                    break;
                }

                if (mImageList.size() == 0) {
                    T.showLong(getBaseContext(), "图片至少有一张!!");
                    break;
                }

                // 只上传本地图片，上传结果合并成逗号分隔的地址后再提交记录
                List<Observable<ResultObject<String>>> oList = new ArrayList<>();
                for (String path : mImageList) {
                    if (!path.toLowerCase().startsWith("http")) {
                        oList.add(FinalHttp.with(ApiService.class).upload(RequestBody.create(MediaType.parse("image/png"), new File(path))));
                    }
                }

                // zip waits for every upload and passes all results together, in list order, to
                // the combiner.
                Observable.zip(oList, new FuncN<String>() {
                    @Override
                    public String call(Object... args) {
                        // A failed upload stops the chain: its message is shown and no record is
                        // saved.
                        return joinUploads(args);
                    }
                }).flatMap(new Func1<String, Observable<ResultObject>>() {
                    @Override
                    public Observable<ResultObject> call(String pic) {
                        // content and patientId are read when the record request is built, which
                        // happens only after the uploads have finished.
                        return FinalHttp.with(ApiService.class).recordAdd(patientId, content, pic);
                    }
                }).compose(FinalHttp.<ResultObject>progress(true)).subscribe(new FinalHttp.Callback<ResultObject>() {
                    @Override
                    public void onSuccess(ResultObject resultObject) {
                        // A non-success code shows the server's message and leaves the screen
                        // open, so the user can submit again.
                        if (resultObject.getCode() == ResultCode.SUCCESS) {
                            T.showLong(getBaseContext(), "添加成功!");
                            finish();
                        } else {
                            T.showLong(getBaseContext(), resultObject.getMsg());
                        }
                    }
                });
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1004 with non-null data is handled; any other result leaves the list
        // unchanged.
        if (data != null && resultCode == 1004) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            for (ImageItem item : images){
                // Paths already in the list are skipped, so picking the same image twice keeps one
                // entry.
                if(!mImageList.contains(item.path)){
                    mImageList.add(item.path);
                }
            }
            // The strip is refreshed once, after the whole batch has been added.
            mAddImageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the current length against 500, e.g. "hello" gives "5/500"; spaces are counted,
        // unlike the trimmed text that is submitted.
        mCount.setText((s.toString().length()) + "/500");
    }
}
