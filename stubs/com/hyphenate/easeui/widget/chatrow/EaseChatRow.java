// Stand-in for com.hyphenate.easeui.widget.chatrow.EaseChatRow (EaseUI chat UI library, not served): the base of a chat list row.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMMessage;

/**
 * One row of a chat list, showing message at position of adapter. Building a row inflates its
 * layout, finds its views and sets them up from the message, in that order.
 */
public abstract class EaseChatRow extends LinearLayout {
    protected Context context;
    protected LayoutInflater inflater;
    protected EMMessage message;
    protected int position;
    protected BaseAdapter adapter;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        this.inflater = LayoutInflater.from(context);
        onInflatView();
        onFindViewById();
        onSetUpView();
    }

    /** Inflates the row's layout into this view. */
    protected abstract void onInflatView();

    /** Finds the row's views in the inflated layout. */
    protected abstract void onFindViewById();

    /** Shows the message in the row's views. */
    protected abstract void onSetUpView();

    /** Called when the message's state changes and the row should be redrawn. */
    protected abstract void onUpdateView();

    /** Called when the message bubble is tapped. */
    protected abstract void onBubbleClick();
}
