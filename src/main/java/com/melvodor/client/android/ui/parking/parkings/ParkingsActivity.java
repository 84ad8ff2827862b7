/*
 * Runs the parking-card list screen: it connects user actions from ParkingsPresenter to handlers,
 * loads the user's cards through ParkingNetworking, and opens the add, renew and bill screens. The
 * nested State object holds the loading state, and the presenter is then told to draw the outcome.
 * initView creates the presenter, so it must run before initEvent, which registers the listeners
 * and starts the first load. An add or renewal that finishes with RESULT_OK triggers a reload in
 * onActivityResult.
 */
package com.melvodor.client.android.ui.parking.parkings;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxBaseAct;
import com.melvodor.client.android.lambdainterface.OnSelectItemListener;
import com.melvodor.client.android.networking.ParkingNetworking;
import com.melvodor.client.android.networking.data.ParkRespose;
import com.melvodor.client.android.ui.parking.addparking.AddParkingActivity;
import com.melvodor.client.android.ui.parking.bill.ParkCarBillActivity;
import com.melvodor.client.android.util.BusinessError;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ParkingsActivity extends RxBaseAct {

    private ParkingsPresenter presenter;
    /**
     * Tracks the latest card load. Its fields are read back right after each change to feed the
     * presenter.
     */
    private State state = new State();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_parkings);
        presenter = new ParkingsPresenter(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        // Listeners are handed to the presenter before the first load, so rows bound from that
        // result already get them.
        setupRx();
        onTriggerRefreshCards();
    }

    @Override
    protected void setupRx() {
        presenter.setOnAddCardClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTriggerAddCard();
            }
        });

        presenter.setOnCarRenuewalClickListener(new OnSelectItemListener<ParkRespose.ParkCard>() {
            @Override
            public void onSelect(ParkRespose.ParkCard parkCard) {
                onTriggerRenuewalCard(parkCard);
            }
        });

        presenter.setOnShowCarBillClickListener(new OnSelectItemListener<ParkRespose.ParkCard>() {
            @Override
            public void onSelect(ParkRespose.ParkCard parkCard) {
                onTriggerShowComsumerDetail(parkCard);
            }
        });

        // handleParkButton and navBackButton are read straight from the presenter's
        // package-visible fields.
        presenter.handleParkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHandlePark();
            }
        });
        presenter.navBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });
    }

    /**
     * Resets state and shows the progress bar first. On success the presenter gets the state's
     * card list, and on failure the stored error. In both cases the presenter hides the progress
     * bar.
     */
    private void onTriggerRefreshCards() {
        Log.d(TAG, "onTriggerRefreshCards");
        state.onTriggerGetCards();
        presenter.onShowProgress();
        ParkingNetworking.getCards(this)
                .subscribe(
                        new Consumer<List<ParkRespose.ParkCard>>() {
                            @Override
                            public void accept(List<ParkRespose.ParkCard> parkCards) throws Exception {
                                Log.d(TAG, "onTriggerRefreshCards parkCards" + parkCards);
                                state.onGetCards(parkCards);
                                presenter.onRefreshRecyclerView(state.cards);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.d(TAG, "onTriggerRefreshCards error" + throwable.getLocalizedMessage());
                                state.onGetCardsError(throwable);
                                presenter.onGetCardsError(state.getCardsError);
                                throwable.printStackTrace();
                            }
                        }
                );
    }

    /**
     * Asks the server whether the user is certified before opening the add screen. Only a
     * successful reply moves on to the add screen.
     */
    private void onHandlePark() {
        Log.d(TAG, "onHandlePark");
        ParkingNetworking.isCert(this)
                .subscribe(
                        new Consumer<com.melvodor.client.android.base.Void>() {
                            @Override
                            public void accept(com.melvodor.client.android.base.Void _void) throws Exception {
                                onRouteToAddParking();
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A BusinessError with code "10050" is shown as a dialog with a
                                // fixed message. Every other failure, including a BusinessError
                                // with another code, becomes a toast with its localized message.
                                if (throwable instanceof BusinessError && ((BusinessError) throwable).code.equals("10050")) {
                                    presenter.onShowDialog("您还未通过实名认证\n\n请前往“首页”右上角个人中心进行“实名认证”");
                                } else {
                                    presenter.onShowToast(throwable.getLocalizedMessage());
                                }
                            }
                        }
                );

    }

    /**
     * Unlike onHandlePark, the add-card row opens the add screen without the certification check.
     */
    private void onTriggerAddCard() {
        Log.d(TAG, "onTriggerAddCard");
        onRouteToAddParking();
    }

    private void onTriggerRenuewalCard(ParkRespose.ParkCard parkCard) {
        Log.d(TAG, "onTriggerRenuewalCard");
        AddParkingActivity.renew(this, parkCard);
    }

    private void onTriggerShowComsumerDetail(ParkRespose.ParkCard parkCard) {
        Log.d(TAG, "onTriggerShowComsumerDetail");
        ParkCarBillActivity.showBill(this, parkCard);
    }


    private void onRouteToAddParking() {
        Log.d(TAG, "onRouteToAddParking");
        AddParkingActivity.add(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the add and renew screens matter. A cancel, or any other request code,
        // leaves the list as it is.
        Boolean isNeedUpdate = requestCode == AddParkingActivity.REQUEST_ADD
                || requestCode == AddParkingActivity.REQUEST_RENEW;
        if (isNeedUpdate && resultCode == RESULT_OK) {
            onTriggerRefreshCards();
        }
    }

    private void onBack() {
        finish();
    }

    /**
     * Holds the latest load's outcome: loading, loaded cards, or error. Each method sets all three
     * fields, and after a trigger or an error, cards is an empty list rather than null.
     */
    static class State {
        Boolean isTriggerGetCards = false;
        List<ParkRespose.ParkCard> cards;
        Throwable getCardsError;

        void onTriggerGetCards() {
            isTriggerGetCards = true;
            cards = new ArrayList<>();
            getCardsError = null;
        }

        /**
         * Keeps the list from the network as given.
         */
        void onGetCards(List<ParkRespose.ParkCard> parkCards) {
            isTriggerGetCards = false;
            cards = parkCards;
            getCardsError = null;
        }

        void onGetCardsError(Throwable e) {
            isTriggerGetCards = false;
            cards = new ArrayList<>();
            getCardsError = e;
        }
    }
}
