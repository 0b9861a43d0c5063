/*
 * Shows a seven-day grid of morning, afternoon and evening slots, fills it from the current user's
 * stored work-time JSON, and saves the edited grid back to the server. The stored and sent form is
 * a flat map from keys like "t" + day + slot to a Boolean. onCreate reads that map into the
 * adapter's WorkTime entries. The action click rebuilds the map from those entries and sends it.
 * On success it also updates the cached user and returns a text summary to the caller.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.GsonUtil;
import com.eunut.util.T;
import com.google.gson.reflect.TypeToken;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.adapter.WorkTimeAdapter;
import io.znz.hospital.bean.User;
import io.znz.hospital.bean.WorkTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkTimeActivity extends BaseActivity {

    /**
     * Holds one WorkTime per weekday; both methods index entries 0 to 6, so its list must have at
     * least seven.
     */
    WorkTimeAdapter mWorkTimeAdapter;
    @BindView(R.id.list_view)
    ListView mListView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_time);
        ButterKnife.bind(this);
        mListView.setAdapter(mWorkTimeAdapter = new WorkTimeAdapter());
        // Any exception here, such as from null or malformed JSON, a missing current user or a
        // shorter list, is swallowed and leaves every entry at the adapter defaults.
        try {
            // keys are "t" + day index + slot (0 morning, 1 afternoon, 2 night)
            Map<String, Boolean> map = GsonUtil.get().fromJson(App.get().getCurrentUser().getWorkTime(), new TypeToken<Map<String, Boolean>>() {
            }.getType());
            List<WorkTime> list = mWorkTimeAdapter.getList();
            for (int i = 0; i < 7; i++) {
                WorkTime w = list.get(i);
                // Day 3's morning is read from key "t30" and its evening from "t32".
                w.setMorning(map.get("t" + i + "0"));
                w.setAfternoon(map.get("t" + i + "1"));
                w.setNight(map.get("t" + i + "2"));
            }
        } catch (Exception e) {
            // no usable saved work time; keep the adapter defaults
        }
    }

    @OnClick(R.id.action)
    public void onViewClicked() {
        // Built fresh from the grid on each click, so every one of the 21 keys is sent, including
        // false ones.
        Map<String, Boolean> map = new HashMap<>();
        StringBuffer sb = new StringBuffer("出诊时间\n");
        List<WorkTime> list = mWorkTimeAdapter.getList();
        for (int i = 0; i < 7; i++) {
            WorkTime w = list.get(i);
            map.put("t" + i + "0", w.isMorning());
            map.put("t" + i + "1", w.isAfternoon());
            map.put("t" + i + "2", w.isNight());
            // Days with no slot chosen are left out of the summary; a day with morning and evening
            // chosen adds its week label followed by the morning and evening labels and a newline.
            if (w.isMorning() || w.isAfternoon() || w.isNight()) {
                sb.append(w.getWeek()).append(" ");
                if (w.isMorning()) {
                    sb.append("上午").append(" ");
                }
                if (w.isAfternoon()) {
                    sb.append("下午").append(" ");
                }
                if (w.isNight()) {
                    sb.append("晚上").append(" ");
                }
                sb.append("\n");
            }
        }
        // The callback closes over map and sb, so both are used only after the server answers.
        FinalHttp.with(ApiService.class).worktime(map).compose(FinalHttp.progress(true)).subscribe(new FinalHttp.Callback<ResultObject>() {
            @Override
            public void onSuccess(ResultObject result) {
                if (result.getCode() == ResultCode.SUCCESS) {
                    T.showLong(getBaseContext(), "保存成功!");
                    User user = App.get().getCurrentUser();
                    // Keeps the cached user in step with the server, so reopening this screen
                    // restores the saved grid.
                    user.setWorkTime(GsonUtil.get().toJson(map));
                    Intent intent = new Intent();
                    intent.putExtra("key_result", sb.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // On any other code the server message is shown and the screen stays open for
                    // another try.
                    T.showLong(getBaseContext(), result.getMsg());
                }
            }
        });
    }
}
