/*
 * Bottom tab bar that inflates its radio-button layout into itself, lets ButterKnife bind the four
 * tabs and the group, and turns check changes into a tab index for one listener. check(index)
 * selects a tab from code and reaches the listener through the same check-change path.
 */
package io.znz.hospital.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.jiuruys.app.R;

public class TabBar extends LinearLayout {

    @BindView(R.id.radio_group)
    RadioGroup mRadioGroup;
    @BindView(R.id.tab_home)
    RadioButton mTabHome;
    @BindView(R.id.tab_patient)
    RadioButton mTabPatient;
    @BindView(R.id.tab_me)
    RadioButton mTabMe;
    @BindView(R.id.tab_rest)
    RadioButton mRest;

    private OnCheckedChangedListener mOnCheckedChangedListener;

    public TabBar(Context context) {
        super(context);
        init();
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout directly to the bar.
        View rootView = inflater.inflate(R.layout.v_tool_bar, this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        rootView.setLayoutParams(layoutParams);
        ButterKnife.bind(this, rootView);
    }

    @OnCheckedChanged({R.id.tab_home, R.id.tab_patient, R.id.tab_me, R.id.tab_rest})
    public void onCheckedChanged(RadioButton radioButton, boolean checked) {
        // Switching tabs fires once for the old button with false and once for the new one with
        // true; only the true call is reported.
        if (checked && mOnCheckedChangedListener != null) {
            // The index is the button's position among the group's children, so it follows layout
            // order, not view ids.
            int index = mRadioGroup.indexOfChild(radioButton);
            mOnCheckedChangedListener.onItemChecked(index);
        }
    }

    public void check(int index) {
        // An index outside the group's children makes getChildAt return null, and this line then
        // throws.
        int viewId = mRadioGroup.getChildAt(index).getId();
        if (viewId != mRadioGroup.getCheckedRadioButtonId()) {
            mRadioGroup.check(viewId);
        }
    }

    public interface OnCheckedChangedListener {
        void onItemChecked(int index);
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
        mOnCheckedChangedListener = onCheckedChangedListener;
    }
}
