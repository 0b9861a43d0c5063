/*
 * Binds each QuickReply to an i_quick_reply row by putting its content text in the content view;
 * nothing else of the reply is shown.
 */
package io.znz.hospital.adapter;

import android.view.View;
import android.widget.TextView;

import com.eunut.base.adapter.SmartAdapter;
import com.jiuruys.app.R;

import io.znz.hospital.bean.QuickReply;

import java.util.List;

/**
 * The doctor's quick replies, one text per row.
 */
public class QuickReplyAdapter extends SmartAdapter<QuickReply> {

    public QuickReplyAdapter(List<QuickReply> list) {
        super(R.layout.i_quick_reply, list);
    }

    @Override
    public void convert(int position, View convertView, QuickReply bean) {
        ((TextView) convertView.findViewById(R.id.content)).setText(bean.getContent());
    }
}
