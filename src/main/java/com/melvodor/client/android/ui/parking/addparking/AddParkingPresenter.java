/*
 * Drives the screen for buying or renewing a monthly parking card. It finds its views in the given
 * Activity, flattens a state object into a list of typed row descriptors and hands them to a
 * nested RecyclerView adapter. The adapter maps each descriptor class to a view type, layout and
 * view holder. Row clicks and car-number edits go back out through listeners the caller installs.
 * Car-type, new-energy and confirmation prompts are shown as dialogs whose choices are reported
 * through callbacks.
 */
package com.melvodor.client.android.ui.parking.addparking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.melvodor.client.android.lambdainterface.OnSelectItemListener;
import com.melvodor.client.android.lambdainterface.OnTextUpdateListener;
import com.melvodor.client.android.networking.data.ParkPriceOptionsResponse;
import com.melvodor.client.android.ui.parking.viewholders.ParkCarNoViewHolder;
import com.melvodor.client.android.util.CarTypeUtil;
import com.melvodor.client.android.viewholders.PriceOptionViewHolder;
import com.melvodor.client.android.viewholders.SectionHeaderViewHolder;
import com.melvodor.client.android.viewholders.SelectPropertyViewHolder;
import com.melvodor.client.android.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only view references and the adapter; the state it renders is passed in on each call to
 * onRefreshUI.
 */
public class AddParkingPresenter {

    final Activity context;

    final ImageButton navBackButton;
    final TextView titleTextView;
    final RecyclerView recyclerView;
    final ProgressBar progressBar;
    final TextView priceTextView;
    final Button payButton;
    /**
     * Created in setup, so the listener setters below can run at any time after construction.
     */
    private Adapter adapter;

    /**
     * The Activity must already have its content view set, because every view is looked up by id
     * here and nothing checks the results for null.
     */
    public AddParkingPresenter(Activity context) {
        this.context = context;
        navBackButton = (ImageButton) context.findViewById(R.id.navBackButton);
        titleTextView = (TextView) context.findViewById(R.id.titleTextView);
        recyclerView = (RecyclerView) context.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) context.findViewById(R.id.progressBar);
        priceTextView = (TextView) context.findViewById(R.id.priceTextView);
        payButton = (Button) context.findViewById(R.id.payButton);

        setup();
    }

    private void setup() {
        // Row heights vary by type, so the list is not marked fixed-size.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fires for a tap on any row that has a known descriptor type, with that row's descriptor as
     * the argument.
     */
    public void setOnSelectCellStyleListener(OnSelectCellStyleListener<Adapter.CellStyle> onSelectCellStyleListener) {
        adapter.onSelectCellStyleListener = onSelectCellStyleListener;
    }

    /**
     * Passed to the car-number row's holder on every bind; it may still be null if it was never
     * set.
     */
    public void setOnCarNoUpdateListener(OnTextUpdateListener onCarNoUpdateListener) {
        adapter.onCarNoUpdateListener = onCarNoUpdateListener;
    }

    /**
     * Hides the list rather than removing it, so the layout keeps its space while loading.
     */
    public void onShowProgress() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds every row from the state and shows the state's total price text after a yuan sign.
     */
    public void onRefreshUI(AddParkingActivity.State state) {
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        updateRecyclerViewWithState(state);
        priceTextView.setText("￥ " + state.getTotalPriceText());
    }

    /**
     * Picks the add title when isAdd is true and the renewal title otherwise; a null isAdd would
     * fail on unboxing.
     */
    public void onUpdateTitle(Boolean isAdd) {
        titleTextView.setText(isAdd ? "月卡办理" : "月卡续费");
    }

    /**
     * Replaces the whole row list on each call; nothing is diffed against the rows already shown.
     */
    private void updateRecyclerViewWithState(AddParkingActivity.State state) {
        List<Adapter.CellStyle> cellStyles = new ArrayList<>();
        // With no price options, or an empty list, the list is cleared and the screen shows no
        // rows, not even the car section.
        if (state.composedPriceOptions != null && !state.composedPriceOptions.parkPriceOptions.isEmpty()) {
            // 车辆信息
            cellStyles.add(new Adapter.SectionHeader("车辆信息"));
            // In renewal mode the known car number is filled in and the brand and type rows show
            // no arrow; in add mode the number starts empty and both rows show an arrow.
            if (!state.isAdd) {
                cellStyles.add(new Adapter.CarNo(state.carNo));
                cellStyles.add(new Adapter.CarBrand(state.brand, false));
                cellStyles.add(new Adapter.CarType(state.carType, false));
            } else {
                cellStyles.add(new Adapter.CarNo(null));
                cellStyles.add(new Adapter.CarBrand(state.brand, true));
                cellStyles.add(new Adapter.CarType(state.carType, true));
            }

            // 期限
            cellStyles.add(new Adapter.SectionHeader("期限"));
            Log.d("~~~~", "priceOptionSelectedIndex: " + state.priceOptionSelectedIndex);
            // Price rows follow the list order. For example, with three options and a selected
            // index of 1, the list has 8 rows: header, number, brand, type, header and three
            // options, and only the second option is marked selected.
            for (int i = 0; i < state.composedPriceOptions.parkPriceOptions.size(); i++) {
                ParkPriceOptionsResponse.ParkPriceOption option = state.composedPriceOptions.parkPriceOptions.get(i);
                Boolean isSelected = state.priceOptionSelectedIndex == i;
                cellStyles.add(new Adapter.PriceOption(option, isSelected));
            }
        }
        Log.d("~~~~", "cellStyles " + cellStyles.size());
        // notifyDataSetChanged makes the list rebind every row, which also resets each row's click
        // listener.
        adapter.cellStyles = cellStyles;
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides both the spinner and the list, so after an error only the toast and the empty screen
     * remain.
     */
    public void onGetComposedPriceOptionsError(Throwable error) {
        Toast.makeText(context, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * The chosen entry is passed back as text; the caller decides what to do with it.
     */
    public void onTriggerSelectCarType(OnTextUpdateListener onTextUpdateListener) {
        final CharSequence[] carTypes = CarTypeUtil.carTypes();
        new AlertDialog.Builder(context)
                .setTitle("选择车型")
                .setItems(carTypes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item, so it always falls inside
                        // carTypes.
                        onTextUpdateListener.onTextUpdate(carTypes[which].toString());
                    }
                })
                .show();
    }

    /**
     * Reports a Boolean rather than the label text.
     */
    public void onTriggerSelectCarIsNewEnergy(OnSelectItemListener<Boolean> onSelectIsNewEnergyListener) {
        final CharSequence[] items = {"否", "是"};
        new AlertDialog.Builder(context)
                .setTitle("选择是否新能源")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // true only when the second item was picked; the first maps to false.
                        onSelectIsNewEnergyListener.onSelect(items[which].equals("是"));
                    }
                })
                .show();
    }

    public void onShowToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public void onShowDialog(String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setNegativeButton("好", new DialogInterface.OnClickListener() {
                    // Left empty because AlertDialog buttons dismiss the dialog on their own.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * The given expiry time is put into the message text as it is; confirm and cancel are handled
     * by the listener.
     */
    public void onShowParkRenewDialog(String expireTime, ConfirmDialog.OnConfirmEvent listener) {
        ConfirmDialog dialog = new ConfirmDialog(context, listener);
        dialog.show();

        dialog.setTitleText("提示");
        dialog.setContentText("该车牌已存在月卡，本次将自动为您续费，续费后，截止日期 " + expireTime);
        dialog.setCancelText("取消");
        dialog.setOkText("确认");
    }

    /**
     * Renders a heterogeneous list of descriptor objects, with each descriptor class tied to one
     * view type.
     */
    static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * These values must match the literals returned by getItemViewType, which uses the numbers
         * directly.
         */
        private static final int SECTION_HEADER = 0;
        private static final int CAR_NO = 1;
        private static final int CARD_BRAND = 2;
        private static final int CAR_TYPE = 3;
        private static final int PRICE_OPTION = 4;

        OnSelectCellStyleListener<CellStyle> onSelectCellStyleListener;
        OnTextUpdateListener onCarNoUpdateListener;

        /**
         * Replaced wholesale by the presenter; the adapter itself never changes it.
         */
        List<CellStyle> cellStyles = new ArrayList<>();

        public int getItemViewType(int position) {
            CellStyle cellStyle = cellStyles.get(position);
            // Order of the checks does not matter, since each descriptor implements only
            // CellStyle. A class outside these five gets 10000, which onCreateViewHolder has no
            // branch for.
            return cellStyle instanceof SectionHeader ? 0 :
                    cellStyle instanceof CarNo ? 1 :
                            cellStyle instanceof CarBrand ? 2 :
                                    cellStyle instanceof CarType ? 3 :
                                            cellStyle instanceof PriceOption ? 4 : 10000;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RxViewHolder viewHolder = null;
            if (viewType == SECTION_HEADER) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_section_header, parent, false);
                viewHolder = new SectionHeaderViewHolder(itemView, parent.getContext());
            } else if (viewType == CAR_NO) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_park_car_no, parent, false);
                viewHolder = new ParkCarNoViewHolder(itemView, parent.getContext());
            } else if (viewType == CARD_BRAND) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_select_property, parent, false);
                viewHolder = new SelectPropertyViewHolder(itemView, parent.getContext());
            } else if (viewType == CAR_TYPE) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_select_property, parent, false);
                viewHolder = new SelectPropertyViewHolder(itemView, parent.getContext());
            } else if (viewType == PRICE_OPTION) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_price_option, parent, false);
                viewHolder = new PriceOptionViewHolder(itemView, parent.getContext());
            }
            return viewHolder;
        }

        /**
         * The holder is cast by descriptor class, which is safe only while getItemViewType and
         * onCreateViewHolder stay in step with these branches.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CellStyle cellStyle = cellStyles.get(position);
            if (cellStyle instanceof SectionHeader) {
                ((SectionHeaderViewHolder) holder).bind(((SectionHeader) cellStyle).title);
            } else if (cellStyle instanceof CarNo) {
                ((ParkCarNoViewHolder) holder).bind(onCarNoUpdateListener, ((CarNo) cellStyle).carNo);
            } else if (cellStyle instanceof CarBrand) {
                ((SelectPropertyViewHolder) holder).bindCarBrand(((CarBrand) cellStyle).brand, ((CarBrand) cellStyle).showRightArrow);
            } else if (cellStyle instanceof CarType) {
                ((SelectPropertyViewHolder) holder).bindCarType(((CarType) cellStyle).carType, ((CarType) cellStyle).showRightArrow);
            } else if (cellStyle instanceof PriceOption) {
                ((PriceOptionViewHolder) holder).bind(((PriceOption) cellStyle).option, ((PriceOption) cellStyle).isSelected);
            } else {
                // An unknown descriptor gets no click listener.
                return;
            }

            // The listener captures this position's descriptor, so a recycled holder gets a new
            // listener on each bind; the null check lets rows render before a listener is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSelectCellStyleListener != null)
                        onSelectCellStyleListener.onSelect(cellStyle);
                }
            });
        }

        @Override
        public int getItemCount() {
            return cellStyles.size();
        }

        /**
         * Marker type with no methods; each row's kind is told apart only by its class.
         */
        interface CellStyle {
        }

        static class SectionHeader implements CellStyle {
            final String title;

            SectionHeader(String title) {
                this.title = title;
            }
        }

        static class CarNo implements CellStyle {
            final String carNo;

            CarNo(String carNo) {
                this.carNo = carNo;
            }
        }

        static class CarBrand implements CellStyle {
            final String brand;
            /**
             * Set to true only for add mode by the presenter.
             */
            final Boolean showRightArrow;

            CarBrand(String brand, Boolean showRightArrow) {
                this.brand = brand;
                this.showRightArrow = showRightArrow;
            }
        }

        static class CarType implements CellStyle {
            final String carType;
            final Boolean showRightArrow;


            CarType(String carType, Boolean showRightArrow) {
                this.carType = carType;
                this.showRightArrow = showRightArrow;
            }
        }

        static class PriceOption implements CellStyle {
            final ParkPriceOptionsResponse.ParkPriceOption option;
            /**
             * Computed by the presenter from the selected index, so at most one price row in a
             * list has it true.
             */
            final Boolean isSelected;

            PriceOption(ParkPriceOptionsResponse.ParkPriceOption option, Boolean isSelected) {
                this.option = option;
                this.isSelected = isSelected;
            }
        }
    }
}
