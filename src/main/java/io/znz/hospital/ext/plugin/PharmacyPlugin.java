/*
 * Chat extension plugin with a drawable and the title 推荐用药. A click opens PrescriptionActivity for
 * the conversation's target user. Any result that comes back is ignored.
 */
package io.znz.hospital.ext.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.jiuruys.app.R;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.znz.hospital.act.PrescriptionActivity;

public class PharmacyPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_chat_pharmacy);
    }

    @Override
    public String obtainTitle(Context context) {
        return "推荐用药";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Intent intent = new Intent(currentFragment.getActivity(), PrescriptionActivity.class);
        // Boolean extra "send" set to true for PrescriptionActivity.
        intent.putExtra("send", true);
        // The target id is parsed as an integer, so "123" becomes 123 and a non-numeric id throws
        // NumberFormatException.
        intent.putExtra("userId", Integer.valueOf(extension.getTargetId()));
        // Uses request code 0, but onActivityResult below does nothing with the result.
        currentFragment.startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
