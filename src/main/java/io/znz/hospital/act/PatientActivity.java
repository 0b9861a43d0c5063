/*
 * Shows one patient's profile, passed in the launching intent, and acts as a hub to that patient's
 * other screens. onCreate fills the views from the Patient extra and records an analytics event
 * with the patient's user id. The top-bar action opens a remark editor for a result; when it
 * returns OK, the text is sent to the server and, on success, written into the patient object. The
 * click handler starts the info, archives or record screens, or opens a private chat keyed by the
 * user id and records a second analytics event.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.T;
import com.eunut.widget.TopBar;
import com.eunut.widget.image.RoundedImageView;
import com.jiuruys.app.R;

import io.rong.imkit.RongIM;
import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.SensorsApi;
import io.znz.hospital.SensorsSend;
import io.znz.hospital.bean.Patient;

import java.util.HashMap;
import java.util.Map;

public class PatientActivity extends BaseActivity implements TopBar.ActionClickListener {


    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.avatar)
    RoundedImageView mAvatar;
    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.gender)
    TextView mGender;
    @BindView(R.id.nick_name)
    TextView mNickName;
    @BindView(R.id.city)
    TextView mCity;
    @BindView(R.id.base)
    TextView mBase;
    @BindView(R.id.archives)
    TextView mArchives;
    @BindView(R.id.record)
    TextView mRecord;

    /**
     * The Patient from the intent, used by every handler here; its comment field is updated in
     * place after a successful save.
     */
    Patient patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient);
        ButterKnife.bind(this);
        mTopBar.setOnActionClickListener(this);
        // The intent must carry a Patient under "key_item", because the next lines dereference it
        // without a null check.
        patient = getIntent().getParcelableExtra("key_item");
        Glide.with(this).load(App.getPath(patient.getAvatar())).asBitmap().into(mAvatar);
        mName.setText(patient.getName());
        mGender.setText(patient.getGenderName());
        mNickName.setText(patient.getRealName());
        // The location is province, city and district joined by single spaces.
        mCity.setText(patient.getProvince() +" "+ patient.getCity() +" "+ patient.getDistrict());

        Map<String,String> map = new HashMap<>();
        // The event type is the key and the user id, turned to text, is the value of the tracked
        // property.
        map.put(SensorsApi.app_patient_detail.getType(),""+patient.getUserId());
        SensorsSend.getInstance().trackClick(getBaseContext(),SensorsApi.app_patient_detail.getName(),map);
    }


    @Override
    public void onActionClick(View v, int position) {
        // Any top-bar action, whatever its position, opens the remark editor; request code 0 is
        // the only one this screen starts.
        Intent intent = new Intent(getBaseContext(), RemarkActivity.class);
        intent.putExtra("key_item", patient);
        startActivityForResult(intent,0);
    }


    /**
     * 返回值成功
     *
     * @param requestCode 请求Code
     * @param resultCode  响应Code
     * @param data        内容
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, which works because the remark editor is the only screen
        // started for a result. A cancel or a null intent does nothing.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                final String content = data.getStringExtra("key_result");

                // The remark is sent with the patient's user id. The local copy changes only after
                // the server confirms, so a failure keeps the old remark and shows the server
                // message.
                FinalHttp.with(ApiService.class)
                        .comment(patient.getUserId(), content)
                        .compose(FinalHttp.<ResultObject>progress(false))
                        .subscribe(new FinalHttp.Callback<ResultObject>() {
                            @Override
                            public void onSuccess(ResultObject result) {
                                if (result.getCode() == ResultCode.SUCCESS) {
                                    patient.setComment(content);
                                    mName.setText(patient.getName());
                                } else {
                                    T.showLong(App.get(), result.getMsg());
                                }
                            }
                        });

            }
        }
    }

    @OnClick({R.id.base, R.id.archives, R.id.record, R.id.chat})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.base:
                // The base and archives screens get the whole Patient under "key_item", while
                // record gets only the user id under that same key, so those screens read
                // different types.
                intent.setClass(getBaseContext(), InfoActivity.class);
                intent.putExtra("key_item", patient);
                startActivity(intent);
                break;
            case R.id.archives:
                intent.setClass(getBaseContext(), ArchivesActivity.class);
                intent.putExtra("key_item", patient);
                startActivity(intent);
                break;
            case R.id.record:
                intent.setClass(getBaseContext(), RecordActivity.class);
                intent.putExtra("key_item", patient.getUserId());
                startActivity(intent);
                break;
            case R.id.chat:
                // The chat target id is the user id as a string, with the patient name as title;
                // the conversation event is recorded after the chat starts.
                RongIM.getInstance().startPrivateChat(this, String.valueOf(patient.getUserId()), patient.getName());
                Map<String,String> map = new HashMap<>();
                map.put(SensorsApi.app_conversation.getType(),""+patient.getUserId());
                SensorsSend.getInstance().trackClick(getBaseContext(),SensorsApi.app_conversation.getName(),map);
                break;
        }
    }
}
