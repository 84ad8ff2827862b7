package com.melvodor.client.android.base;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 封装一个 RxFragment ， 在 BaseFragment 的基础上，增加了 一个 CompositeDisposable
 */
public abstract class RxFragment extends BaseFragment{

    protected CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Nothing in this class calls setupRx, so subclasses must decide when to call it.
     */
    protected abstract void setupRx();

    /**
     * 在 onDestroy() 中，disposables.dispose()，因此子Fragment可以不用再操心去 取消Disposable 了
     */
    @Override
    public void onDestroy(){
        // Disposed before super.onDestroy. Anything added to a disposed CompositeDisposable is
        // disposed at once, so subscriptions added later never stay active.
        disposables.dispose();
        super.onDestroy();
    }
}
