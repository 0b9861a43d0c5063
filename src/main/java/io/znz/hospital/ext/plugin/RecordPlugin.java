/*
 * Chat extension plugin with a drawable and the title 诊疗记录. A click opens RecordActivity for the
 * conversation's target. Any result that comes back is ignored.
 */
package io.znz.hospital.ext.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.jiuruys.app.R;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.znz.hospital.act.RecordActivity;

public class RecordPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_chat_record);
    }

    @Override
    public String obtainTitle(Context context) {
        return "诊疗记录";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Intent intent = new Intent(currentFragment.getActivity(), RecordActivity.class);
        // The target id is parsed as an integer under "key_item", so "42" becomes 42 and a
        // non-numeric id throws NumberFormatException.
        intent.putExtra("key_item", Integer.valueOf(extension.getTargetId()));
        // Uses request code 0, but onActivityResult below does nothing with the result.
        currentFragment.startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
