/*
 * Lists the user's quick replies in a pull-to-refresh list and returns the tapped one to the
 * caller. onResume starts an automatic refresh, and the refresh handler calls load. load replaces
 * the contents of mList, which the adapter shares, and then notifies the adapter; the pull
 * indicator is ended in onFinish. The top bar action opens QuickReplyAddActivity, and because the
 * refresh runs in onResume, the list reloads when the user comes back from adding.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultObject;
import com.eunut.widget.TopBar;
import com.google.common.collect.Lists;
import com.jiuruys.app.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.znz.hospital.ApiService;
import io.znz.hospital.adapter.QuickReplyAdapter;
import io.znz.hospital.bean.Info;
import io.znz.hospital.bean.QuickReply;

import java.util.List;

public class QuickReplyActivity extends BaseActivity implements TopBar.ActionClickListener {

    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.pull_view_frame)
    PtrClassicFrameLayout mPullViewFrame;

    QuickReplyAdapter mQuickReplyAdapter;

    /**
     * The adapter holds this same list by reference, so load refills it in place instead of
     * assigning a new one.
     */
    List<QuickReply> mList = Lists.newArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply);
        ButterKnife.bind(this);
        mTopBar.setOnActionClickListener(this);
        mListView.setAdapter(mQuickReplyAdapter=new QuickReplyAdapter(mList));
        // Keeps horizontal swipes from starting a pull-to-refresh.
        mPullViewFrame.disableWhenHorizontalMove(true);
        mPullViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                load();
            }
        });
    }

    @OnItemClick(R.id.list_view)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.list_view:
                Intent i=new Intent();
                // The chosen reply goes back under "key_result" with RESULT_OK, and the screen
                // closes so the caller receives it.
                i.putExtra("key_result",mList.get(position));
                setResult(RESULT_OK,i);
                finish();
                break;
        }
    }

    private void load() {
        FinalHttp.with(ApiService.class)
                .dict(Lists.newArrayList("quickReply"))
                .compose(FinalHttp.progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<Info>>() {
                    @Override
                    public void onSuccess(ResultObject<Info> result) {
                        mList.clear();
                        // The server's list fully replaces the old entries rather than being
                        // appended to them.
                        mList.addAll(result.getData().getQuickReply());
                        mQuickReplyAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the refresh here so the pull indicator stops once the request
                        // finishes.
                        mPullViewFrame.refreshComplete();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPullViewFrame.autoRefresh();
    }

    @Override
    public void onActionClick(View v, int position) {
        // The action position is ignored, so any top bar action opens the add screen.
        startActivity(new Intent(getBaseContext(), QuickReplyAddActivity.class));
    }
}
