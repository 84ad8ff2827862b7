/*
 * Draws one parking monthly card row. It reads the card's status, end_time, car_no and name to
 * pick the background, the validity label and the texts, and it wires the pay (renewal) and
 * records buttons to callbacks that receive the card. bind calls prepareForReuse before it adds
 * the new click subscriptions.
 */
package com.melvodor.client.android.ui.parking.viewholders;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.melvodor.client.android.lambdainterface.OnSelectItemListener;
import com.melvodor.client.android.networking.data.ParkRespose;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

public class ParkCardViewHolder extends RxViewHolder {
    private Context context;
    
    private ConstraintLayout contentView;
    private Button payButton;
    private TextView cardNoTextView;
    private TextView subtitleTextView;
    private TextView validDateTextView;
    private Button recordsButton;

    public ParkCardViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        this.contentView = itemView.findViewById(R.id.contentView);
        this.payButton = itemView.findViewById(R.id.payButton);
        this.cardNoTextView = itemView.findViewById(R.id.cardNoTextView);
        this.subtitleTextView = itemView.findViewById(R.id.subtitleTextView);
        this.validDateTextView = itemView.findViewById(R.id.validDateTextView);
        this.recordsButton = itemView.findViewById(R.id.recordsButton);
    }

    public void bind(
            ParkRespose.ParkCard card,
            OnSelectItemListener<ParkRespose.ParkCard> onCarRenuewalClickListener,
            OnSelectItemListener<ParkRespose.ParkCard> onShowCarBillClickListener
    ) {
        prepareForReuse();

        // Only status "2" counts as expired. Any other value, "3" included, gets the valid
        // background and the Chinese "in use" label. status must be non-null.
        Boolean isValid = !card.status.equals("2");
        // Keeps the text before the first run of whitespace, so the time part is dropped; a value
        // with no whitespace is kept whole. end_time must be non-null, and leading whitespace
        // gives an empty date.
        String validDate = card.end_time.split("\\s+")[0];
        String validText = !isValid ? "（已失效）" : "（使用中）";
        int backgroundId = isValid? R.drawable.img_card_valid: R.drawable.img_card_invalid;
        contentView.setBackground(context.getResources().getDrawable(backgroundId));
        // Status "3" hides the pay button with INVISIBLE, so the layout keeps its space.
        payButton.setVisibility(card.status.equals("3") ? View.INVISIBLE: View.VISIBLE);

        cardNoTextView.setText(card.car_no);
        // The card name is followed by the Chinese words for "parking lot monthly card".
        subtitleTextView.setText(card.name + "停车场月卡");
        // Reads as "valid until" plus the date plus the label in brackets.
        validDateTextView.setText("有效期至：" + validDate + validText);

        // Both click handlers pass the same card object captured by this bind.
        disposables.addAll(
                RxView.clicks(payButton).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onCarRenuewalClickListener.onSelect(card);
                    }
                }),
                RxView.clicks(recordsButton).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onShowCarBillClickListener.onSelect(card);
                    }
                })
        );

    }
}
