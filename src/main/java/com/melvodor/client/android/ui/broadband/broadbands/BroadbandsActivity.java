/*
 * Loads and shows the user's broadband cards. When events are set up, it marks a load as pending,
 * has the presenter show its progress spinner, and subscribes to
 * BroadbandNetworking.getMyBroadbands. It then hands either the returned card list or the error to
 * the presenter. Each State transition runs before the matching presenter call, so the presenter
 * always reads the value just stored. initEvent relies on the presenter that initView creates
 * after setContentView.
 */
package com.melvodor.client.android.ui.broadband.broadbands;

import android.view.View;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxBaseAct;
import com.melvodor.client.android.networking.BroadbandNetworking;
import com.melvodor.client.android.networking.data.MyBroadbandsResponse;
import com.tencent.mm.opensdk.utils.Log;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class BroadbandsActivity extends RxBaseAct {
    private BroadbandsPresenter presenter;
    private State state = new State();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_broadbands);
        // The presenter looks up its views by id, so it must be built after setContentView has
        // inflated the layout.
        presenter = new BroadbandsPresenter(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        // The back button is wired first, then the single card load starts. No other code here
        // triggers a reload.
        setupRx();

        onTriggerRefreshCards();
    }

    @Override
    protected void setupRx() {
        presenter.navBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void onTriggerRefreshCards() {
        Log.d(TAG, "onTriggerRefreshCards");
        state.onTriggerGetCards();
        presenter.onShowProgress();
        // On success the list is stored in state and state.cards goes to the presenter. On failure
        // state is reset to an empty list holding the error, and the presenter shows that error.
        BroadbandNetworking.getMyBroadbands(this).subscribe(
                new Consumer<List<MyBroadbandsResponse.BroadbandCard>>() {
                    @Override public void accept(List<MyBroadbandsResponse.BroadbandCard> broadbandCards) throws Exception {
                        Log.d(TAG, "onTriggerRefreshCards broadbandCards" + broadbandCards);
                        state.onGetCards(broadbandCards);
                        presenter.onRefreshRecyclerView(state.cards);
                    }
                },
                new Consumer<Throwable>() {
                    @Override public void accept(Throwable throwable) throws Exception {
                        state.onGetCardsError(throwable);
                        presenter.onGetCardsError(state.getCardsError);
                        throwable.printStackTrace();
                    }
                }
        );
    }

    /**
     * Holds the three outcomes of a load. A trigger is pending with an empty list, a success is
     * done with the received list, and an error is done with an empty list plus the throwable.
     * Each transition overwrites all three fields.
     */
    static class State {
        Boolean isTriggerGetCards = false;
        List<MyBroadbandsResponse.BroadbandCard> cards;
        Throwable getCardsError;

        void onTriggerGetCards() {
            this.isTriggerGetCards = true;
            // After a trigger or an error, cards is a fresh empty list rather than null.
            this.cards = new ArrayList<>();
            getCardsError = null;
        }

        void onGetCards(List<MyBroadbandsResponse.BroadbandCard> cards) {
            this.isTriggerGetCards = false;
            // The list is stored as received, so the presenter and its adapter hold this same
            // instance.
            this.cards = cards;
            this.getCardsError = null;
        }

        void onGetCardsError(Throwable error) {
            this.isTriggerGetCards = false;
            this.cards = new ArrayList<>();
            this.getCardsError = error;
        }
    }
}
