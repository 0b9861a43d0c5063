/*
 * Fetches the doctor's patient list into mAll, sorts it by index letter, and copies the entries
 * that match the search text into mList, which the adapter displays. A load runs on every resume,
 * and also when the tab becomes visible once the view exists. The QR code path goes through
 * withQrcode, which takes the QR content from FinalKit or, failing that, from the server.
 * drawQrcode then renders that content to a file only when it changes and runs a callback; the
 * empty-state image and the share action both use this path. Views are bound in onCreateView and
 * unbound in onDestroyView, and the async callbacks check the bound views for null so they skip
 * work once the view is gone.
 */
package io.znz.hospital.frag;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.eunut.FinalHttp;
import com.eunut.FinalKit;
import com.eunut.base.BaseFragment;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.widget.LetterBar;
import com.eunut.widget.TopBar;
import com.eunut.widget.image.SquaredImageView;
import com.google.common.collect.Lists;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.act.AuthActivity;
import io.znz.hospital.act.GroupActivity;
import io.znz.hospital.act.PatientActivity;
import io.znz.hospital.act.QrcodeActivity;
import io.znz.hospital.adapter.PatientAdapter;
import io.znz.hospital.bean.Info;
import io.znz.hospital.bean.Patient;
import io.znz.hospital.bean.User;
import io.znz.hospital.util.QRCodeUtil;
import io.znz.hospital.view.FontIconEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Patients tab: the doctor's patients grouped by letter with a letter bar, a name search, and
 * buttons to invite patients (QR page or share) and to manage groups. With no patients it shows
 * the doctor's QR code instead of the list. Reloads on resume and when the tab becomes visible.
 */
public class PatientFrag extends BaseFragment {

    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.search)
    FontIconEditText mSearch;
    @BindView(io.znz.share.R.id.add)
    TextView mAdd;
    @BindView(R.id.weixin)
    TextView mWeixin;
    @BindView(R.id.group)
    TextView mGroup;
    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.letter_bar)
    LetterBar mLetterBar;
    @BindView(R.id.letter_bar_hit)
    TextView mLetterBarHit;
    @BindView(R.id.empty_view)
    TextView mEmptyView;
    @BindView(R.id.qrcode)
    SquaredImageView mQrcode;
    @BindView(R.id.qrcode_container)
    View mQrcodeContainer;

    /**
     * Every patient from the server, sorted by letter; mList is what the search leaves of it.
     */
    final List<Patient> mAll = new ArrayList<>();
    /**
     * The adapter keeps this same list object, so filter refills it in place and then notifies the
     * adapter, rather than replacing the list.
     */
    final List<Patient> mList = new ArrayList<>();
    PatientAdapter mPatientAdapter;
    Unbinder unbinder;

    /**
     * File of the doctor's QR code, made once per QR content.
     */
    String qrPath;
    String qrContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_patient, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The adapter must exist before the search watcher or a load callback calls filter, which
        // notifies it.
        mListView.setAdapter(mPatientAdapter = new PatientAdapter(mList));
        mLetterBar.setHitView(mLetterBarHit);
        mLetterBar.setOnTouchingLetterChangedListener(new LetterBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Looks up the section of the touched letter's first character. A negative
                // position means no row has that letter, and the list stays where it is.
                int position = mPatientAdapter.getPositionForSection(s.charAt(0));
                if (position >= 0) {
                    mListView.setSelection(position);
                }
            }
        });
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and rebuilds mList from the whole of mAll each time.
                filter();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on screens opened from here, such as
        // PatientActivity or GroupActivity, appear on return.
        load();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView has run; mListView is then null, no load starts,
        // and the later onResume performs it.
        if (isVisibleToUser && mListView != null) {
            load();
        }
    }

    private void load() {
        FinalHttp.with(ApiService.class)
                .patientList()
                .compose(FinalHttp.<ResultObject<List<Patient>>>progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<List<Patient>>>() {
                    @Override
                    public void onSuccess(ResultObject<List<Patient>> result) {
                        // A non-success code leaves the current list untouched. A null mListView
                        // means the view was destroyed while the request was running.
                        if (result.getCode() == ResultCode.SUCCESS && mListView != null) {
                            mAll.clear();
                            if (result.getData() != null) {
                                mAll.addAll(result.getData());
                            }
                            // Sorting before filtering lets mList keep mAll's order, which the
                            // letter sections rely on.
                            sort(mAll);
                            filter();
                            // Emptiness is judged on mAll, not on mList. A search with no matches
                            // therefore still shows the list and letter bar, not the QR code.
                            boolean empty = mAll.isEmpty();
                            mQrcodeContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
                            mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
                            mLetterBar.setVisibility(empty ? View.GONE : View.VISIBLE);
                            if (empty) {
                                showQrcode();
                            }
                        }
                    }
                });
    }

    /**
     * Gives each patient without a letter the first Latin letter of the name (upper case), or
     * "#" when it has none, then sorts by letter with "#" last, and by name within a letter.
     */
    static void sort(List<Patient> list) {
        // Changes the patients themselves: every entry ends up with a one-character upper-case
        // letter, whether or not it already had one.
        for (Patient p : list) {
            String letter = p.getLetter();
            if (StringUtils.isBlank(letter)) {
                letter = "#";
                // Scans getName, so a remark takes priority over the real name. Example: "王Li" has
                // a blank letter, the scan reaches 'L', and the letter becomes "L"; "王" contains
                // no Latin letter and stays "#".
                String name = StringUtils.defaultString(p.getName());
                for (int i = 0; i < name.length(); i++) {
                    char c = name.charAt(i);
                    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                        letter = String.valueOf(c);
                        break;
                    }
                }
            }
            // Also normalises letters that were already set, so "zhang" becomes "Z".
            p.setLetter(letter.substring(0, 1).toUpperCase());
        }
        Collections.sort(list, new Comparator<Patient>() {
            @Override
            public int compare(Patient a, Patient b) {
                // Entries with "#" sort after every letter. Example: letters B, #, A sort to A, B,
                // #. Within one letter, names compare by String.compareTo, with a null name
                // treated as "".
                boolean ha = "#".equals(a.getLetter());
                boolean hb = "#".equals(b.getLetter());
                if (ha != hb) {
                    return ha ? 1 : -1;
                }
                int c = a.getLetter().compareTo(b.getLetter());
                return c != 0 ? c : StringUtils.defaultString(a.getName()).compareTo(StringUtils.defaultString(b.getName()));
            }
        });
    }

    /**
     * Shows the patients whose name contains the search text, ignoring case.
     */
    void filter() {
        // The key is trimmed, so a text of only spaces counts as empty and shows every patient.
        String key = mSearch.getText().toString().trim();
        mList.clear();
        for (Patient p : mAll) {
            // Matches anywhere in getName, ignoring case; a patient with a null name matches only
            // when the key is empty.
            if (key.isEmpty() || StringUtils.containsIgnoreCase(p.getName(), key)) {
                mList.add(p);
            }
        }
        mPatientAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the doctor's QR code in the empty view.
     */
    private void showQrcode() {
        withQrcode(() -> {
            if (mQrcode != null) {
                Glide.with(this).load(qrPath).into(mQrcode);
            }
        });
    }

    /**
     * Makes the QR code file, from the stored QR content when there is one, else after loading
     * it from the server, then runs then.
     */
    private void withQrcode(final Runnable then) {
        // Content already stored under "my_qrcode" avoids a request; blank or missing content
        // falls through to the server dictionary call.
        String content = FinalKit.fetchString("my_qrcode");
        if (StringUtils.isNotBlank(content)) {
            drawQrcode(content, then);
            return;
        }
        FinalHttp.with(ApiService.class)
                .dict(Lists.newArrayList("myQRCode"))
                .compose(FinalHttp.<ResultObject<Info>>progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<Info>>() {
                    @Override
                    public void onSuccess(ResultObject<Info> result) {
                        // When the server returns no code, then never runs, so neither the QR
                        // image nor the share action happens.
                        if (result.getData() != null && StringUtils.isNotBlank(result.getData().getMyQRCode())) {
                            // Storing the content means later calls, including share, skip the
                            // request.
                            FinalKit.putString("my_qrcode", result.getData().getMyQRCode());
                            drawQrcode(result.getData().getMyQRCode(), then);
                        }
                    }
                });
    }

    private void drawQrcode(String content, Runnable then) {
        // Renders only when the content changed or no file exists yet. If creation fails, qrPath
        // stays null and the next call tries again.
        if (!content.equals(qrContent) || qrPath == null) {
            // Renders the QR image at 400 by 400 pixels.
            qrPath = QRCodeUtil.createQRImage(content, 400, 400, null, content.hashCode());
            qrContent = content;
        }
        // The callback runs only when a file exists and the fragment is still attached to an
        // activity; otherwise it is skipped without notice.
        if (qrPath != null && getActivity() != null) {
            then.run();
        }
    }

    @OnClick({io.znz.share.R.id.add, R.id.weixin, R.id.group})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.add:
                User user = App.get().getCurrentUser();
                if (user != null) {
                    // A qualified doctor goes to the QR page and any other doctor to
                    // authentication; with no current user, the tap does nothing.
                    startActivity(new Intent(getActivity(), user.isQualified() ? QrcodeActivity.class : AuthActivity.class));
                }
                break;
            case R.id.weixin:
                share();
                break;
            case R.id.group:
                startActivity(new Intent(getActivity(), GroupActivity.class));
                break;
        }
    }

    /**
     * Shares the invitation with the doctor's QR code, in the words of the QR page.
     */
    private void share() {
        withQrcode(() -> {
            User user = App.get().getCurrentUser();
            String appName = FinalKit.getString(com.eunut.sdk.R.string.app_name);
            // Initialises ShareSDK on every share, before the share dialog is built.
            ShareSDK.initSDK(getActivity());
            OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
            oks.setTitle(appName);
            // Example: app name "A" and doctor "B" give "我是A-B,邀请你的关注！"; with no current user, the
            // part after the dash is empty.
            oks.setText("我是" + appName + "-" + (user == null ? "" : user.getName()) + ",邀请你的关注！");
            oks.setImagePath(qrPath);
            oks.show(getActivity());
        });
    }

    @OnItemClick(R.id.list_view)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), PatientActivity.class);
        // Indexes mList, the filtered list the adapter shows, not mAll; otherwise the wrong
        // patient would open while a search is active.
        intent.putExtra("key_item", mList.get(position));
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound view fields are null, which is what the null checks in the
        // load and QR callbacks rely on.
        unbinder.unbind();
    }
}
