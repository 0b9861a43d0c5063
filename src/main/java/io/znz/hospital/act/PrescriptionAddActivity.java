/*
 * Lets the user create a named prescription. The submit click trims the typed name and rejects a
 * blank one with a toast; otherwise it posts the name through ApiService.prescriptionAdd. The
 * screen closes only when the server answers ResultCode.SUCCESS, and any other code leaves it open
 * and shows the server message.
 */
package io.znz.hospital.act;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.widget.TopBar;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;

import org.apache.commons.lang3.StringUtils;

public class PrescriptionAddActivity extends BaseActivity {

    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.name)
    EditText mName;
    @BindView(R.id.submit)
    TextView mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_add);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.submit)
    public void onViewClicked() {
        final String name = mName.getText().toString().trim();
        // StringUtils.isBlank is true for an empty or whitespace-only name, so input such as "   "
        // never reaches the server.
        if (StringUtils.isBlank(name)) {
            com.eunut.util.T.showLong(getBaseContext(), "处方单名称不能为空!");
            return;
        }
        FinalHttp.with(ApiService.class)
                .prescriptionAdd(name)
                .compose(FinalHttp.<ResultObject>progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject>() {

                    @Override
                    public void onSuccess(ResultObject result) {
                        if (result.getCode() == ResultCode.SUCCESS) {
                            finish();
                        } else {
                            com.eunut.util.T.showLong(getBaseContext(), result.getMsg());
                        }
                    }
                });
    }
}
