package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM kit's item provider, not the real library. A registered {@link MessageProvider} draws
 * the conversation rows of its content class (named by its {@link io.rong.imkit.model.ProviderTag}).
 */
public interface IContainerItemProvider {

    View newView(Context context, ViewGroup group);

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

        /** Fills a view made by newView for the row at position. */
        public abstract void bindView(View v, int position, T content, UIMessage message);

        /** Short text for lists and summaries. */
        public abstract Spannable getContentSummary(T data);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);

        public abstract void onItemLongClick(View view, int position, T content, UIMessage message);
    }
}
