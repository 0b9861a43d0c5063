/*
 * Lets the user type a new quick reply and sends it to the server. On the success code it reports
 * success and closes; on any other code it passes the server's message to T.showLong and stays
 * open so the user can try again.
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

public class QuickReplyAddActivity extends BaseActivity {
    @BindView(R.id.content)
    EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply_add);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.save)
    public void onViewClicked() {
        // Spaces at both ends are removed, and the text is sent with no local check, so the
        // server's code decides whether an empty entry is accepted.
        String content = mContent.getText().toString().trim();
        FinalHttp.with(ApiService.class).replyAdd(content)
                .compose(FinalHttp.progress(true))
                .subscribe(new FinalHttp.Callback<ResultObject>() {
                    @Override public void onSuccess(ResultObject result) {
                        if (result.getCode() == ResultCode.SUCCESS) {
                            T.showLong(getBaseContext(), "添加成功!");
                            finish();
                        } else {
                            T.showLong(getBaseContext(), result.getMsg());
                        }
                    }
                });
    }
}
