// Stand-in for the helper SDK's TopBar widget, not the real library.
package com.eunut.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eunut.sdk.R;

/**
 * Title bar: a back arrow on the left, the title in the middle and text actions on the right.
 * XML attributes (attrs_eunut.xml): topTitle, topAction (a string-array or one string), topBack
 * (default true). Back calls the onTopBarGoBackLister (the one set, else the host Activity if it
 * implements it), otherwise finishes the host Activity. A click on action i calls
 * ActionClickListener.onActionClick(view, i).
 */
public class TopBar extends FrameLayout {

    public interface ActionClickListener {
        void onActionClick(View v, int position);
    }

    public interface onTopBarGoBackLister {
        void TopBarGoBack();
    }

    private final TextView mBack;
    private final TextView mTitle;
    private final LinearLayout mActions;
    private ActionClickListener mActionListener;
    private onTopBarGoBackLister mGoBackLister;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(0xFF1E88E5);
        }
        setMinimumHeight(dp(48));

        mTitle = text(null, 18);
        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setPadding(dp(72), 0, dp(72), 0);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBack = text("‹", 30);
        mBack.setPadding(dp(14), 0, dp(14), dp(4));
        mBack.setOnClickListener(v -> goBack());
        addView(mBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));

        mActions = new LinearLayout(context);
        addView(mActions, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
        mTitle.setText(a.getString(R.styleable.TopBar_topTitle));
        setBackHideAndShow(a.getBoolean(R.styleable.TopBar_topBack, true));
        int actionRes = a.getResourceId(R.styleable.TopBar_topAction, 0);
        if (actionRes != 0 && "array".equals(getResources().getResourceTypeName(actionRes))) {
            setActions(getResources().getStringArray(actionRes));
        } else {
            setActions(a.getString(R.styleable.TopBar_topAction));
        }
        a.recycle();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** One action with this label; null or "" removes the actions. */
    public void setAction(String action) {
        setActions(action);
    }

    /** The actions from a string-array resource. */
    public void setAction(int arrayRes) {
        setActions(getResources().getStringArray(arrayRes));
    }

    /** Like setAction(String): "" removes the actions. */
    public void setActionBars(String action) {
        setActions(action);
    }

    public void setBackHideAndShow(boolean show) {
        mBack.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnActionClickListener(ActionClickListener listener) {
        mActionListener = listener;
    }

    public void setOnTopBarGoBackLister(onTopBarGoBackLister lister) {
        mGoBackLister = lister;
    }

    private void setActions(String... labels) {
        mActions.removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            if (TextUtils.isEmpty(labels[i])) {
                continue;
            }
            final int position = i;
            TextView action = text(labels[i], 15);
            action.setPadding(dp(12), 0, dp(12), 0);
            action.setOnClickListener(v -> {
                Activity host = host();
                ActionClickListener listener = mActionListener != null ? mActionListener
                        : host instanceof ActionClickListener ? (ActionClickListener) host : null;
                if (listener != null) {
                    listener.onActionClick(v, position);
                }
            });
            mActions.addView(action, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void goBack() {
        Activity host = host();
        if (mGoBackLister != null) {
            mGoBackLister.TopBarGoBack();
        } else if (host instanceof onTopBarGoBackLister) {
            ((onTopBarGoBackLister) host).TopBarGoBack();
        } else if (host != null) {
            host.finish();
        }
    }

    private Activity host() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private TextView text(String text, int sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
