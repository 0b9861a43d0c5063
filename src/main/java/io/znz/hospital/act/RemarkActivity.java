/*
 * Edits a patient's remark. The incoming Patient's comment pre-fills the field, and submit returns
 * the trimmed text to the caller as key_result with RESULT_OK.
 */
package io.znz.hospital.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eunut.widget.textview.ClearEditText;
import com.jiuruys.app.R;

import io.znz.hospital.bean.Patient;

public class RemarkActivity extends BaseActivity {

    @BindView(R.id.name)
    ClearEditText mName;

    Patient patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);
        ButterKnife.bind(this);
        // A Patient must be present under key_item; its getComment() is shown for editing.
        patient = getIntent().getParcelableExtra("key_item");
        mName.setText(patient.getComment());
    }

    @OnClick(R.id.submit)
    public void onViewClicked() {
        // Empty text is returned as it is, so clearing the field sends back an empty remark.
        String content = mName.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("key_result", content);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
