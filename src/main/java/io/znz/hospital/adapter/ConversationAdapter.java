/*
 * Fills one i_conversation row per IM Conversation. The title falls back to the target id, summary
 * turns the latest message into text, the unread count becomes a badge, and time formats the send
 * time. A send time of zero or less shows as empty.
 */
package io.znz.hospital.adapter;

import android.view.View;
import android.widget.TextView;

import com.eunut.base.adapter.SmartAdapter;
import com.jiuruys.app.R;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * IM conversations on the home tab: title, latest message, unread badge and time.
 */
public class ConversationAdapter extends SmartAdapter<Conversation> {

    public ConversationAdapter(List<Conversation> list) {
        super(R.layout.i_conversation, list);
    }

    @Override
    public void convert(int position, View convertView, Conversation bean) {
        // Blank titles (null, empty or whitespace only) are replaced by the target id, as
        // StringUtils.isBlank decides.
        String title = bean.getConversationTitle();
        ((TextView) convertView.findViewById(R.id.name)).setText(StringUtils.isBlank(title) ? bean.getTargetId() : title);
        ((TextView) convertView.findViewById(R.id.msg)).setText(summary(bean.getLatestMessage()));
        TextView count = (TextView) convertView.findViewById(R.id.count);
        int unread = bean.getUnreadMessageCount();
        count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when the badge is hidden; counts above 99 are capped, so 150 shows
        // "99+" and 7 shows "7".
        count.setText(unread > 99 ? "99+" : String.valueOf(unread));
        ((TextView) convertView.findViewById(R.id.date)).setText(bean.getSentTime() > 0 ? time(bean.getSentTime()) : "");
    }

    /**
     * A text message shows its text; any other content its toString.
     */
    static String summary(MessageContent content) {
        if (content == null) {
            return "";
        }
        // Content that is not a TextMessage falls back to toString, whose output depends on the
        // message class.
        return content instanceof TextMessage ? ((TextMessage) content).getContent() : content.toString();
    }

    /**
     * "HH:mm" for today, "MM-dd" for earlier days.
     */
    static String time(long millis) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date date = new Date(millis);
        // Both instants are compared as calendar days in the default time zone, so a message sent
        // at 23:59 the day before shows "MM-dd" even one minute later.
        boolean today = day.format(date).equals(day.format(new Date()));
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd", Locale.CHINA).format(date);
    }
}
