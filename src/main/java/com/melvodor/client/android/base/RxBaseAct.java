package com.melvodor.client.android.base;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 封装一个 RxBaseAct ， 在 BaseAct 的基础上，增加了 一个 CompositeDisposable
 */
public abstract class RxBaseAct extends BaseAct {

    protected CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Nothing in this class calls setupRx, so subclasses must decide when to call it.
     */
    protected abstract void setupRx();

    /**
     * 在 onDestroy() 中，disposables.dispose()，因此子Activity可以不用再操心去 取消Disposable 了
     */
    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
