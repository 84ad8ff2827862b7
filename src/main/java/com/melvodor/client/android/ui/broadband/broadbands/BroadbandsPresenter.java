/*
 * Owns the broadband screen's views. It finds the recycler view, progress bar and back button in
 * the activity's layout, then installs a vertical linear layout and a single adapter. The activity
 * calls onShowProgress, then either onRefreshRecyclerView or onGetCardsError, and each call sets
 * the visibility of the spinner and the list for that state. The adapter renders every card
 * through BroadbandCardViewHolder.
 */
package com.melvodor.client.android.ui.broadband.broadbands;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melvodor.client.android.R;
import com.melvodor.client.android.networking.data.MyBroadbandsResponse;
import com.melvodor.client.android.ui.broadband.viewholders.BroadbandCardViewHolder;
import com.tencent.mm.opensdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

class BroadbandsPresenter {
    final Activity context;
    final RecyclerView recyclerView;
    final ProgressBar progressBar;
    final ImageButton navBackButton;
    /**
     * Created once in setup and reused; each refresh only swaps the list it reads.
     */
    private Adapter adapter;

    public BroadbandsPresenter(Activity context) {
        this.context = context;
        recyclerView = ((RecyclerView) context.findViewById(R.id.recyclerView));
        progressBar = ((ProgressBar) context.findViewById(R.id.progressBar));
        navBackButton = ((ImageButton) context.findViewById(R.id.navBackButton));
        setup();
    }

    private void setup() {
        // Passing false means content changes may change the list's size, so RecyclerView
        // re-measures on updates.
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
    }

    public void onShowProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the list's layout space, unlike GONE.
        recyclerView.setVisibility(View.INVISIBLE);
    }

    public void onRefreshRecyclerView(List<MyBroadbandsResponse.BroadbandCard> cards) {
        progressBar.setVisibility(View.INVISIBLE);
        // An empty result leaves the list hidden with no separate empty message. The spinner is
        // hidden in either case.
        if (cards.isEmpty()) {
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        // The adapter is updated even for an empty list, so cards from an earlier load are
        // cleared.
        updateRecyclerViewWithCards(cards);
    }

    public void onGetCardsError(Throwable error) {
        // The toast text is the throwable's localized message, which a Throwable may leave null.
        onShowToast(error.getLocalizedMessage());
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    private void updateRecyclerViewWithCards(List<MyBroadbandsResponse.BroadbandCard> cards) {
        // The adapter keeps the caller's list by reference. notifyDataSetChanged rebinds every
        // row, since no per-item change is reported.
        adapter.cards = cards;
        adapter.notifyDataSetChanged();
        Log.d("~~~~", "cards " + cards.size());
    }

    public void onShowToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Static adapter with one view type. Every row inflates item_broadband_card.
     */
    static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<MyBroadbandsResponse.BroadbandCard> cards = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.d("Adapter", "onCreateViewHolder");
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_broadband_card, parent, false);
            return new BroadbandCardViewHolder(itemView, parent.getContext());
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyBroadbandsResponse.BroadbandCard card = cards.get(position);
            ((BroadbandCardViewHolder) holder).bind(card);
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }
    }
}
