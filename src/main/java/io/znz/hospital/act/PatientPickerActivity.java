/*
 * Lets the user pick one patient from a server list and returns that patient's user id to the
 * caller. The list is reloaded on each resume into the list given to the adapter. Taps mark
 * exactly one patient as checked, and a letter bar jumps to the first row for the touched letter.
 * Submit returns the checked patient's id under "key_result" with RESULT_OK and closes; with none
 * checked it does nothing.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.widget.LetterBar;
import com.eunut.widget.TopBar;
import com.google.common.collect.Lists;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;
import io.znz.hospital.adapter.PatientAdapter;
import io.znz.hospital.bean.Patient;
import io.znz.hospital.view.FontIconEditText;

import java.util.List;

public class PatientPickerActivity extends BaseActivity {


    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.letter_bar)
    LetterBar mLetterBar;
    @BindView(R.id.letter_bar_hit)
    TextView mLetterBarHit;
    @BindView(R.id.search)
    FontIconEditText mSearch;

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, so the same
     * instance stays in use.
     */
    List<Patient> mList = Lists.newArrayList();
    PatientAdapter mPatientAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_picker);
        ButterKnife.bind(this);

        mLetterBar.setHitView(mLetterBarHit);
        mLetterBar.setOnTouchingLetterChangedListener(new LetterBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter maps the letter's first character to a row; a negative result means
                // no row for that letter, so the list is not moved.
                int position = mPatientAdapter.getPositionForSection(s.charAt(0));
                if (position >= 0) {
                    mListView.setSelection(position);
                }
            }
        });

        mListView.setAdapter(mPatientAdapter = new PatientAdapter(mList));

    }


    @OnItemClick(R.id.list_view)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing every flag before setting the tapped one keeps at most one patient checked;
        // position indexes mList directly.
        for (Patient m : mList) {
            m.setChecked(false);
        }
        mList.get(position).setChecked(true);
        mPatientAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first start, so the list is refreshed after returning
        // from another screen; on a non-success code the old list stays.
        FinalHttp.with(ApiService.class)
                .patientList()
                .compose(FinalHttp.<ResultObject<List<Patient>>>progress(true))
                .subscribe(new FinalHttp.Callback<ResultObject<List<Patient>>>() {
                    @Override
                    public void onSuccess(ResultObject<List<Patient>> result) {
                        if (result.getCode() == ResultCode.SUCCESS) {
                            // Replacing the items drops the old objects along with any checked
                            // flag, so a selection made earlier has to be made again.
                            mList.clear();
                            mList.addAll(result.getData());
                            mPatientAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @OnClick(R.id.submit)
    public void onViewClicked() {

        // Returns the first checked patient and stops there; if none is checked, no result is set
        // and the screen stays open.
        for (Patient m : mList) {
            if (m.isChecked()) {
                Intent intent = new Intent();
                intent.putExtra("key_result", m.getUserId());
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }
}
