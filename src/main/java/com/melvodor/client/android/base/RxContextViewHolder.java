/*
 * RecyclerView holder with the per-bind subscription set of RxViewHolder, plus a context kept for
 * subclasses.
 */
package com.melvodor.client.android.base;

import android.content.Context;
import android.view.View;

/**
 * 在RxViewHolder的基础上，再封装一个context
 *
 * 如果有需要,可以在项目中封装一个 ContextViewHolder，添加更多常用方法
 */
public class RxContextViewHolder extends RxViewHolder {

    protected final Context context;

    public RxContextViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }
}
