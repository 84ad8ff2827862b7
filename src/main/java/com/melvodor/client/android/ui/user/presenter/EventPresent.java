/*
 * Connects the view to an EventInteractor it creates itself. fillData forwards the loaded order to
 * the view or reports failure. cancle sends the view to the list on success and asks it to refresh
 * on failure.
 */
package com.melvodor.client.android.ui.user.presenter;

import android.content.Context;

import com.melvodor.client.android.ui.user.contract.EventContract;
import com.melvodor.client.android.ui.user.eventBean.EventOrderInfo;
import com.melvodor.client.android.ui.user.interactor.EventInteractor;

public class EventPresent implements EventContract.Presenter {

    EventContract.View mView;
    EventContract.Interactor mInteractor;
    /**
     * Not read by either method; both use the id passed in.
     */
    String id;

    public EventPresent(EventContract.View mView) {
        this.mView = mView;
        this.mInteractor = new EventInteractor();
    }

    @Override
    public void fillData(Context context,String id) {
        mInteractor.update(context, id, new EventContract.Interactor.CallBack() {
            @Override
            public void success(EventOrderInfo orderInfo) {
                mView.fillData(orderInfo);
            }

            @Override
            public void fail() {
                mView.fail();
            }
        });
    }

    @Override
    public void cancle(Context context,String id) {
        // A failed cancel refreshes the view instead of leaving, so the user stays on the current
        // order.
        mInteractor.cancle(context,id, new EventContract.Interactor.Cancle() {

            @Override
            public void success() {
                mView.goToList();

            }

            @Override
            public void fail() {
                mView.refresh();

            }
        });
    }
}
