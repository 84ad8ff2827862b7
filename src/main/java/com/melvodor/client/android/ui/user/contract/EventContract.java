/*
 * Contract for the event order screen: the Presenter takes a context and order id, the Interactor
 * runs the request and reports through CallBack or Cancle, and the View receives the outcome.
 */
package com.melvodor.client.android.ui.user.contract;

import android.content.Context;

import com.melvodor.client.android.ui.user.eventBean.EventOrderInfo;

public interface EventContract {

    interface View {

        void refresh();
        void goToList();

        void fillData(EventOrderInfo orderInfo);
        void fail();

    }

    interface Presenter {

        void fillData(Context context,String id);
        void cancle(Context context,String id);

    }

    interface Interactor {
        interface CallBack {
            void success(EventOrderInfo orderInfo);
            void fail();
        }
        /**
         * Cancellation reports no data, only success or failure.
         */
        interface Cancle {
            void success();
            void fail();
        }
        void update(Context context, String id, CallBack callBack);
        void cancle(Context context, String id, Cancle callBack);
    }
}
