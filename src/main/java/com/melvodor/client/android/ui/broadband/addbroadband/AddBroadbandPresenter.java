/*
 * Owns the views of the broadband purchase screen and turns the activity's State into what is
 * shown. The constructor finds the views and attaches a RecyclerView whose adapter renders a flat
 * list of cell models: section headers, a room name and one row per price option. onShowProgress,
 * onRefreshUI and onGetPriceOptionsInfoError switch between spinner, list and error toast.
 * onRefreshUI rebuilds every cell from State and updates the total price. Clicks on price rows go
 * back to the activity through the listener set with setOnSelectCellStyleListener.
 */
package com.melvodor.client.android.ui.broadband.addbroadband;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.melvodor.client.android.lambdainterface.OnSelectCellStyleListener;
import com.melvodor.client.android.networking.data.BroadbandPriceOptionsResponse;
import com.melvodor.client.android.viewholders.PriceOptionViewHolder;
import com.melvodor.client.android.viewholders.SectionHeaderViewHolder;
import com.melvodor.client.android.viewholders.SelectPropertyViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AddBroadbandPresenter {
    private Adapter adapter;

    final Activity context;
    final ImageButton navBackButton;
    final TextView titleTextView;
    final RecyclerView recyclerView;
    final ProgressBar progressBar;
    final TextView priceTextView;
    final Button payButton;

    /**
     * Needs the activity's layout already inflated, since every view field comes from findViewById
     * on it.
     */
    public AddBroadbandPresenter(Activity context) {
        this.context = context;
        this.navBackButton = (ImageButton) context.findViewById(R.id.navBackButton);
        this.titleTextView = (TextView) context.findViewById(R.id.titleTextView);
        this.recyclerView = (RecyclerView) context.findViewById(R.id.recyclerView);
        this.progressBar = (ProgressBar) context.findViewById(R.id.progressBar);
        this.priceTextView = (TextView) context.findViewById(R.id.priceTextView);
        this.payButton = (Button) context.findViewById(R.id.payButton);
        setup();
    }

    private void setup() {
        // setHasFixedSize(false) tells RecyclerView its own size may change when the adapter's
        // contents change.
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        this.adapter = new Adapter();
        this.recyclerView.setAdapter(this.adapter);
    }

    public void setOnSelectCellStyleListener(OnSelectCellStyleListener<Adapter.CellStyle> onSelectCellStyleListener) {
        // The adapter reads this field at click time, so a listener set after rows are bound still
        // receives clicks.
        adapter.onSelectCellStyleListener = onSelectCellStyleListener;
    }

    /**
     * Each cell model class maps to one view type and one view holder; the list order is the
     * display order.
     */
    static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        interface CellStyle {
        }

        static class SectionHeader implements CellStyle {
            final String title;

            SectionHeader(String title) {
                this.title = title;
            }
        }

        static class RoomName implements CellStyle {
            final String name;

            RoomName(String name) {
                this.name = name;
            }
        }

        static class PriceOption implements CellStyle {
            final BroadbandPriceOptionsResponse.PriceOptionsInfo.BroadbandPriceOption option;
            final Boolean isSelected;

            PriceOption(BroadbandPriceOptionsResponse.PriceOptionsInfo.BroadbandPriceOption option, Boolean isSelected) {
                this.option = option;
                this.isSelected = isSelected;
            }
        }

        /**
         * Replaced as a whole by updateRecyclerViewWithState rather than edited in place.
         */
        List<CellStyle> cellStyles = new ArrayList<>();
        OnSelectCellStyleListener<CellStyle> onSelectCellStyleListener;

        private static final int SECTION_HEADER = 0;
        private static final int ROOM_NAME = 1;
        private static final int PRICE_OPTION = 2;

        @Override
        public int getItemViewType(int position) {
            CellStyle cellStyle = cellStyles.get(position);
            if (cellStyle instanceof SectionHeader) {
                return SECTION_HEADER;
            }
            if (cellStyle instanceof RoomName) {
                return ROOM_NAME;
            }
            if (cellStyle instanceof PriceOption) {
                return PRICE_OPTION;
            }
            return 10000;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RxViewHolder rxViewHolder = null;
            View view;
            if (viewType == SECTION_HEADER) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_header, parent, false);
                rxViewHolder = new SectionHeaderViewHolder(view, parent.getContext());
            } else if (viewType == ROOM_NAME) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_property, parent, false);
                rxViewHolder = new SelectPropertyViewHolder(view, parent.getContext());
            } else if (viewType == PRICE_OPTION) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_price_option, parent, false);
                rxViewHolder = new PriceOptionViewHolder(view, parent.getContext());
            }
            return rxViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Final so the click listener below can capture the cell; it hands back the very
            // object stored in the list, which the activity then looks up by its option.
            final CellStyle cellStyle = cellStyles.get(position);
            if (cellStyle instanceof SectionHeader) {
                SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
                sectionHeaderViewHolder.bind(((SectionHeader) cellStyle).title);
            } else if (cellStyle instanceof RoomName) {
                SelectPropertyViewHolder selectPropertyViewHolder = (SelectPropertyViewHolder) holder;
                selectPropertyViewHolder.bindRoomName(((RoomName) cellStyle).name);
            } else if (cellStyle instanceof PriceOption) {
                PriceOptionViewHolder priceOptionViewHolder = (PriceOptionViewHolder) holder;
                priceOptionViewHolder.bind(((PriceOption) cellStyle).option, ((PriceOption) cellStyle).isSelected);
                // Only price rows get a click listener; a recycled price holder gets a new
                // listener on each bind, so it refers to the row now shown.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps before a listener is set are ignored.
                        if (onSelectCellStyleListener != null)
                            onSelectCellStyleListener.onSelect(cellStyle);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return cellStyles.size();
        }
    }

    /**
     * INVISIBLE keeps the list's space in the layout while the spinner shows.
     */
    public void onShowProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Called after price options load and after each selection, and each call rebuilds the whole
     * list.
     */
    public void onRefreshUI(AddBroadbandActivity.State state) {
        this.progressBar.setVisibility(View.INVISIBLE);
        this.recyclerView.setVisibility(View.VISIBLE);
        updateRecyclerViewWithState(state);
        // The price text comes from the option at the selected index.
        this.priceTextView.setText("￥ " + state.getTotalPriceText());
    }

    /**
     * Produces no cells when no options have loaded or the list is empty, which clears the list.
     * For three options it builds six cells: the room header, the room name, the period header,
     * then the options at positions 3 to 5. Only the option whose index equals
     * priceOptionSelectedIndex is marked selected.
     */
    private void updateRecyclerViewWithState(AddBroadbandActivity.State state) {
        List<Adapter.CellStyle> cellStyles = new ArrayList<>();
        if (state.priceOptionsInfo != null && !state.priceOptionsInfo.list.isEmpty()) {
            cellStyles.add(new Adapter.SectionHeader("房间信息"));
            cellStyles.add(new Adapter.RoomName(state.priceOptionsInfo.room_space));
            cellStyles.add(new Adapter.SectionHeader("选择期限"));
            Log.d("~~~~", "priceOptionSelectedIndex: " + state.priceOptionSelectedIndex);
            for (int i = 0; i < state.priceOptionsInfo.list.size(); i++) {
                BroadbandPriceOptionsResponse.PriceOptionsInfo.BroadbandPriceOption option = state.priceOptionsInfo.list.get(i);
                Boolean isSelected = (state.priceOptionSelectedIndex == i);
                cellStyles.add(new Adapter.PriceOption(option, isSelected));
            }
        }
        Log.d("~~~~", "cellStyles " + cellStyles.size());
        this.adapter.cellStyles = cellStyles;
        // notifyDataSetChanged redraws every row because the whole list was swapped.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Leaves both the spinner and the list hidden, so only the toast reports the failure.
     */
    public void onGetPriceOptionsInfoError(Throwable error) {
        Toast.makeText(context, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        this.progressBar.setVisibility(View.INVISIBLE);
        this.recyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Used by the activity for pay errors and the processing message.
     */
    public void onShowToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

}
