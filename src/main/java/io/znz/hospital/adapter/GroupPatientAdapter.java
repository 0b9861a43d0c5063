/*
 * Lists every patient and ticks those whose user id appears in a second list, which the adapter
 * edits in place. A click calls the group add or delete API through FinalHttp. On a success code
 * the list is updated; otherwise the server message is shown. onFinish then redraws every row from
 * the list.
 */
package io.znz.hospital.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eunut.FinalHttp;
import com.eunut.base.adapter.SmartAdapter;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.T;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.bean.Group;
import io.znz.hospital.bean.Patient;

import java.util.Iterator;
import java.util.List;

/**
 * All patients with a check box each; a patient is ticked when the group's member list holds
 * one with the same user id. Ticking or unticking saves the change for the group at once, and
 * the member list follows only when the server accepts it.
 */
public class GroupPatientAdapter extends SmartAdapter<Patient> {

    private final Group mGroup;
    /**
     * The caller's list is kept by reference and edited by save, so the caller sees the membership
     * changes.
     */
    private final List<Patient> mSelected;

    public GroupPatientAdapter(Group group, List<Patient> all, List<Patient> selected) {
        super(R.layout.i_group_patient, all);
        mGroup = group;
        mSelected = selected;
    }

    @Override
    public void convert(int position, View convertView, final Patient bean) {
        ((TextView) convertView.findViewById(R.id.name)).setText(bean.getName());
        Glide.with(convertView.getContext()).load(App.getPath(bean.getAvatar())).asBitmap()
                .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                .into((ImageView) convertView.findViewById(R.id.avatar));
        final CheckBox box = (CheckBox) convertView.findViewById(R.id.check_box);
        // The box state is read from the member list on every bind, so a recycled view never keeps
        // another patient's tick.
        box.setChecked(isSelected(bean));
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the box has already toggled, so isChecked is the state
                // the user asked for.
                save(bean, box.isChecked());
            }
        });
    }

    boolean isSelected(Patient patient) {
        for (Patient p : mSelected) {
            // Matching is by user id, not by object, because the full list and the selected list
            // can hold different Patient objects for the same person.
            if (p.getUserId() == patient.getUserId()) {
                return true;
            }
        }
        return false;
    }

    private void save(final Patient patient, final boolean add) {
        ApiService api = FinalHttp.with(ApiService.class);
        (add ? api.groupPatientAdd(mGroup.getId(), patient.getUserId()) : api.groupPatientDel(mGroup.getId(), patient.getUserId()))
                .compose(FinalHttp.<ResultObject>progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject>() {
                    @Override
                    public void onSuccess(ResultObject result) {
                        // Only a success code changes the list; any other code leaves it as it was
                        // and shows result.getMsg as a long toast.
                        if (result.getCode() == ResultCode.SUCCESS) {
                            // Every entry with this id is removed before adding, so the list holds
                            // no duplicates; adding a patient already present leaves exactly one
                            // copy.
                            for (Iterator<Patient> it = mSelected.iterator(); it.hasNext(); ) {
                                if (it.next().getUserId() == patient.getUserId()) {
                                    it.remove();
                                }
                            }
                            if (add) {
                                mSelected.add(patient);
                            }
                        } else {
                            T.showLong(App.get(), result.getMsg());
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Redraws the boxes from the member list, undoing a tick the server
                        // refused.
                        notifyDataSetChanged();
                    }
                });
    }
}
