/*
 * Manages the parking-list views of the activity passed to it. It looks them up, sets up the
 * recycler view, switches between progress, empty and list states, and shows toasts and dialogs.
 * Card data arrives through onRefreshRecyclerView and becomes cells in
 * updateRecyclerViewWithCards. The nested Adapter draws one Card cell per card and, in one case,
 * an extra add-card cell. Click listeners are not handled here: they are handed to the adapter,
 * which passes them to each row's view holder when it binds the row.
 */
package com.melvodor.client.android.ui.parking.parkings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.melvodor.client.android.lambdainterface.OnSelectItemListener;
import com.melvodor.client.android.networking.data.ParkRespose;
import com.melvodor.client.android.ui.parking.viewholders.AddCardButtonViewHolder;
import com.melvodor.client.android.ui.parking.viewholders.ParkCardViewHolder;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class ParkingsPresenter {

    final Activity context;
    final RecyclerView recyclerView;
    final ConstraintLayout emptyView;
    final Button handleParkButton;
    final ProgressBar progressBar;
    final ImageButton navBackButton;
    private Adapter adapter;

    /**
     * The activity's content view must already be set, because every view is looked up by id here
     * and setup uses the recycler view at once.
     */
    public ParkingsPresenter(Activity context) {
        this.context = context;
        this.recyclerView = context.findViewById(R.id.recyclerView);
        this.emptyView = context.findViewById(R.id.emptyView);
        this.handleParkButton = context.findViewById(R.id.handleParkButton);
        this.progressBar = context.findViewById(R.id.progressBar);
        this.navBackButton = context.findViewById(R.id.navBackButton);
        setup();
    }

    private void setup() {
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Stores the listener in the adapter, which hands it to add-card rows when it binds them.
     */
    public void setOnAddCardClickListener(View.OnClickListener onAddCardClickListener) {
        adapter.onAddCardClickListener = onAddCardClickListener;
    }

    public void setOnCarRenuewalClickListener(OnSelectItemListener<ParkRespose.ParkCard> onCarRenuewalClickListener) {
        adapter.onCarRenuewalClickListener = onCarRenuewalClickListener;
    }

    public void setOnShowCarBillClickListener(OnSelectItemListener<ParkRespose.ParkCard> onShowCarBillClickListener) {
        adapter.onShowCarBillClickListener = onShowCarBillClickListener;
    }

    /**
     * Hides the list and the empty view while a load is running.
     */
    public void onShowProgress() {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }


    /**
     * An empty list shows the empty view, and any other list shows the recycler view. The cells
     * are rebuilt either way, so an empty result also clears the old rows.
     */
    public void onRefreshRecyclerView(List<ParkRespose.ParkCard> parkCards) {
        progressBar.setVisibility(View.INVISIBLE);
        if (parkCards.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        updateRecyclerViewWithCards(parkCards);
    }

    /**
     * Shows the error text as a toast and hides all three areas, so neither an old list nor the
     * empty view stays visible.
     */
    public void onGetCardsError(Throwable throwable) {
        onShowToast(throwable.getLocalizedMessage());
        progressBar.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps each card to a Card cell in order. blockingGet collects the synchronous Observable into
     * a list on the calling thread. An AddCard cell is added only when there is exactly one card:
     * one card gives two rows, while zero or two cards give no add row.
     */
    private void updateRecyclerViewWithCards(List<ParkRespose.ParkCard> cards) {
        List<Adapter.CellStyle> cellStyles = new ArrayList<>();
        cellStyles.addAll(
                Observable.fromIterable(cards)
                        .map(new Function<ParkRespose.ParkCard, Adapter.CellStyle>() {
                            @Override
                            public Adapter.CellStyle apply(@NonNull ParkRespose.ParkCard parkCard) throws Exception {
                                return new Adapter.Card(parkCard);
                            }
                        })
                        .toList()
                        .blockingGet());

        if (cards.size() == 1) {
            cellStyles.add(new Adapter.AddCard());
        }

        // The whole cell list is replaced, not appended to, before a full refresh.
        adapter.cellStyles = cellStyles;
        adapter.notifyDataSetChanged();
        Log.d("~~~~", "cellStyles " + cellStyles.size());
    }

    public void onShowToast(String text) {
        Toast.makeText(this.context, text,
                Toast.LENGTH_LONG).show();
    }

    public void onShowDialog(String msg) {
        new AlertDialog.Builder(this.context)
                .setMessage(msg)
                .setNegativeButton("好", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }

    /**
     * Each cell's class picks both its view type and its view holder. getItemViewType,
     * onCreateViewHolder and onBindViewHolder must keep the same Card/AddCard mapping.
     */
    static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int CARD = 0;
        private static final int ADD_CARD = 1;

        interface CellStyle {

        }

        /**
         * Carries no data. It only marks where the add-card button row goes.
         */
        static class AddCard implements CellStyle {

        }

        static class Card implements CellStyle {
            final ParkRespose.ParkCard card;

            Card(ParkRespose.ParkCard card) {
                this.card = card;
            }
        }

        List<CellStyle> cellStyles = new ArrayList<>();

        /**
         * Set through the presenter's setters and passed to view holders at bind time, so a row
         * bound before its setter runs receives null.
         */
        View.OnClickListener onAddCardClickListener;
        OnSelectItemListener<ParkRespose.ParkCard> onCarRenuewalClickListener;
        OnSelectItemListener<ParkRespose.ParkCard> onShowCarBillClickListener;

        @Override
        public int getItemViewType(int position) {
            CellStyle cellStyle = cellStyles.get(position);
            return (cellStyle instanceof Card) ?
                    CARD :
                    (cellStyle instanceof AddCard) ?
                            ADD_CARD : 10000;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RxViewHolder holder = null;
            if (viewType == CARD) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_park_card, viewGroup, false);
                holder = new ParkCardViewHolder(view, viewGroup.getContext());
            } else if (viewType == ADD_CARD) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_add_car_button, viewGroup, false);
                holder = new AddCardButtonViewHolder(view, viewGroup.getContext());
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            CellStyle cellStyle = cellStyles.get(i);
            // The casts hold because the holder was created for this position's view type.
            if (cellStyle instanceof Card) {
                ((ParkCardViewHolder) viewHolder).bind(((Card) cellStyle).card, onCarRenuewalClickListener, onShowCarBillClickListener);
            } else if (cellStyle instanceof AddCard) {
                ((AddCardButtonViewHolder) viewHolder).bind(onAddCardClickListener);
            }
        }

        @Override
        public int getItemCount() {
            return cellStyles.size();
        }

    }
}
