package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

/**
 * Stand-in for the IM kit's extension plugin, not the real library: one button below the chat input.
 */
public interface IPluginModule {

    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    /** A tap on the button: the conversation fragment and the extension holding the conversation's target. */
    void onClick(Fragment currentFragment, RongExtension extension);

    /** Results of activities the conversation fragment started. */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
