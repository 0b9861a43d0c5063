/*
 * Creates a new group from a single name field. A blank name shows a message. Otherwise groupAdd
 * is sent, and the screen closes on success or stays open with the server's message on failure.
 * GroupActivity reloads its list on resume, so the new group appears there after this screen
 * finishes.
 */
package io.znz.hospital.act;

import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.T;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;

import org.apache.commons.lang3.StringUtils;

public class GroupAddActivity extends BaseActivity {
    @BindView(R.id.name)
    EditText mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_add);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.submit)
    public void onViewClicked() {
        String name = mName.getText().toString().trim();
        // Trimming first means a name made only of spaces counts as blank and is never sent; the
        // server receives the trimmed name.
        if (StringUtils.isBlank(name)) {
            T.showLong(getBaseContext(), "分组名称不能为空!");
        } else {
            FinalHttp.with(ApiService.class).groupAdd(name)
                    .compose(FinalHttp.<ResultObject>progress(false))
                    .subscribe(new FinalHttp.Callback<ResultObject>() {

                        @Override
                        public void onSuccess(ResultObject result) {
                            if (result.getCode() == ResultCode.SUCCESS) {
                                T.showLong(getBaseContext(), "添加成功!");
                                // Finishing only on SUCCESS leaves the typed name in place so the
                                // user can retry after a failure.
                                finish();
                            } else {
                                T.showLong(getBaseContext(), result.getMsg());
                            }
                        }
                    });
        }
    }
}
