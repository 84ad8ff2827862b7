/*
 * RecyclerView holder that owns a set of Rx subscriptions for the item currently bound.
 */
package com.melvodor.client.android.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 带有 CompositeDisposable 的 RecyclerView.ViewHolder，
 * Adapter 可以使用这个ViewHolder的子类，在 onBindViewHolder 中绑定 CompositeDisposable
 */
public class RxViewHolder extends RecyclerView.ViewHolder {
    protected CompositeDisposable disposables;

    public RxViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Call before each bind: the first call creates the set, and later calls dispose the old one
     * and start a new one. This cancels the previous item's subscriptions and leaves disposables
     * non-null.
     */
    protected void prepareForReuse() {
        boolean isNew = disposables == null;
        if (isNew) disposables = new CompositeDisposable();
        else {
            disposables.dispose();
            disposables = new CompositeDisposable();
        }
    }

}
