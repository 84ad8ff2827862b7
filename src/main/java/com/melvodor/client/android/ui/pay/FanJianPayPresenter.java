/*
 * Keeps the two choices made on the checkout screen, an amount tile index and a pay-kind index, in
 * BehaviorRelays that start at 0 and 1, and shows them on views handed in by the activity. The
 * constructor stores the views and installs click listeners that push fixed indexes into the
 * relays. bindUI repaints the tiles and the pay-kind marks whenever a relay changes, and getAmount
 * and getPayKind turn the same indexes into the amount and the pay-kind string used for payment.
 * updateWithBusinessKind and updateWithPrice set the parts that do not follow the relays: which
 * price section is visible and the formatted bill price.
 */
package com.melvodor.client.android.ui.pay;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.LogUtil;
import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.core.Arrays;


public class FanJianPayPresenter {
    private static final String TAG = "FanJianPayPresenter";

    // UI
    final Context context;

    final TextView billPriceLabel;
    final ConstraintLayout billPriceContentView;

    final LinearLayout priceLayout0;
    final LinearLayout priceLayout1;
    final LinearLayout priceLayout2;
    final LinearLayout priceLayout3;

    final LinearLayout chargePriceContentView;

    final ConstraintLayout wechatLayout;
    final ConstraintLayout alipayLayout;
    final ConstraintLayout unionLayout;

    // rx
    private final BehaviorRelay<Integer> _amountIndex;
    /**
     * _amountIndex holds 0 to 3 for priceLayout0 to priceLayout3, and _payKindIndex holds 0 to 2
     * for wechatLayout, alipayLayout and unionLayout. As BehaviorRelays they replay their current
     * value to each new subscriber, which getAmount, getPayKind and bindUI rely on.
     */
    private final BehaviorRelay<Integer> _payKindIndex;

    FanJianPayPresenter(Context in_context, TextView in_billPriceLabel,
                        ConstraintLayout in_billPriceContentView,
                        LinearLayout in_priceLayout0,
                        LinearLayout in_priceLayout1,
                        LinearLayout in_priceLayout2,
                        LinearLayout in_priceLayout3,
                        LinearLayout in_chargePriceContentView,
                        ConstraintLayout in_wechatLayout,
                        ConstraintLayout in_alipayLayout,
                        ConstraintLayout in_unionLayout
    ) {
        context = in_context;

        billPriceLabel = in_billPriceLabel;
        billPriceContentView = in_billPriceContentView;

        priceLayout0 = in_priceLayout0;
        priceLayout1 = in_priceLayout1;
        priceLayout2 = in_priceLayout2;
        priceLayout3 = in_priceLayout3;

        chargePriceContentView = in_chargePriceContentView;

        wechatLayout = in_wechatLayout;
        alipayLayout = in_alipayLayout;
        unionLayout = in_unionLayout;

        // rx
        _amountIndex = BehaviorRelay.createDefault(0);
        // With these defaults, a fresh screen has the first tile (100.0) and alipayLayout (pay
        // kind "1") selected before any tap.
        _payKindIndex = BehaviorRelay.createDefault(1);

        // Every view argument must be non-null, because setup sets a listener on each tile and
        // pay-kind layout.
        setup();
    }

    // region inputs

    Observable<Double> getAmount() {
        // Maps the index to an amount by position: 0 gives 100.0, 1 gives 50.0, 2 gives 20.0 and 3
        // gives 10.0. An index outside 0 to 3 would throw, but only the four tile listeners push
        // values.
        return _amountIndex.map(new Function<Integer, Double>() {
            @Override
            public Double apply(@NonNull Integer integer) throws Exception {
                return
                        Arrays
                                .asList(
                                        new Double(100),
                                        new Double(50),
                                        new Double(20),
                                        new Double(10)
                                )
                                .get(integer);
            }
        });
    }

    Observable<String> getPayKind() {
        return _payKindIndex.map(new Function<Integer, String>() {
            @Override
            public String apply(@NonNull Integer integer) throws Exception {
                // The pay kind sent is the index itself as text. For example, 2 becomes "2", which
                // FanJianPayHelper maps to its CLOUD_PAY channel.
                return integer.toString();
            }
        });
    }

    // endregion

    // region setup

    private void setup() {

        // Each listener only pushes an index. Repainting happens in bindUI's subscriptions, so
        // taps change nothing visible until bindUI has been subscribed.
        priceLayout0.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _amountIndex.accept(0);
                    }
                }
        );

        priceLayout1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _amountIndex.accept(1);
                    }
                }
        );

        priceLayout2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _amountIndex.accept(2);
                    }
                }
        );

        priceLayout3.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _amountIndex.accept(3);
                    }
                }
        );

        wechatLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _payKindIndex.accept(0);
                    }
                }
        );

        alipayLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _payKindIndex.accept(1);
                    }
                }
        );

        unionLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _payKindIndex.accept(2);
                    }
                });

    }

    // endregion 

    // region UI

    void updateWithBusinessKind(String businessKind) {
        // Throws NumberFormatException for a null or non-numeric kind. Kind 1 shows
        // chargePriceContentView and hides the bill price; every other number does the reverse.
        Integer kind = Integer.parseInt(businessKind);
        Boolean isCharge = kind == 1;

        billPriceContentView.setVisibility(isCharge ? View.GONE : View.VISIBLE);
        chargePriceContentView.setVisibility(isCharge ? View.VISIBLE : View.GONE);
    }

    void updateWithPrice(String price) {
        billPriceLabel.setText(priceText(price));
    }

    Disposable bindUI() {
        // Both subscriptions go into one CompositeDisposable so the caller can end them together.
        // Because the relays replay their value, each subscription paints the current selection at
        // once.
        CompositeDisposable disposables = new CompositeDisposable();

        disposables.add(_amountIndex.subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer amountIndex) throws Exception {
                List<LinearLayout> layouts = Arrays
                        .asList(
                                priceLayout0,
                                priceLayout1,
                                priceLayout2,
                                priceLayout3
                        );

                // Only the layout whose position equals the index is marked selected, and the
                // others are reset. For example, index 2 highlights priceLayout2 only.
                for (int i = 0; i < layouts.size(); i++) {
                    LinearLayout layout = layouts.get(i);
                    setPriceSelected(layout, i == amountIndex);
                }
            }
        }));


        disposables.add(_payKindIndex.subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer payKindIndex) throws Exception {
                List<ConstraintLayout> payKindlayouts = Arrays.asList(
                        wechatLayout,
                        alipayLayout,
                        unionLayout
                );

                // Pay kinds use the same scheme: index 1 marks alipayLayout and clears
                // wechatLayout and unionLayout.
                for (int i = 0; i < payKindlayouts.size(); i++) {
                    ConstraintLayout layout = payKindlayouts.get(i);
                    setPayKindSelected(layout, i == payKindIndex);
                }


            }
        }));

        return disposables;
    }

    // endregion

    // region helper

    private String priceText(String pricens) {
        // A null or empty input yields the literal text "null" for the label.
        String price = "null";
        if (!(pricens == null || pricens.isEmpty())) {
            // Non-numeric text throws NumberFormatException here.
            Double PriceD = Double.parseDouble(pricens);
            // Formats with the Locale.CHINA currency format. substring(1) then drops the first
            // character of the result and U+00A5 is put before the rest, so if the output starts
            // with its currency sign, "12.5" ends as "¥12.50".
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.CHINA);
            price = numberFormat.format(PriceD);
            if (price.isEmpty()) {
                price = "null";
            } else {
                price = "\u00A5" + price.substring(1, price.length());
            }
        }

        return price;
    }

    private void setPriceSelected(LinearLayout view, Boolean selected) {

        LogUtil.d(TAG, "setPriceSelected: " + selected.toString());

        // Each tile must contain views with ids priceNumberLabel and yuanLabel. Their text color
        // and the tile background switch together on the selected flag.
        TextView priceLabel = (TextView) view.findViewById(R.id.priceNumberLabel);
        TextView yuanLabel = (TextView) view.findViewById(R.id.yuanLabel);

        int backgroundId = selected ? R.drawable.shape_pay_price_selected : R.drawable.shape_pay_price_unselected;
        int textColor = selected ? R.color.color_1fb6b5 : R.color.text_333;

        view.setBackground(context.getResources().getDrawable(backgroundId));
        priceLabel.setTextColor(context.getResources().getColor(textColor));
        yuanLabel.setTextColor(context.getResources().getColor(textColor));
    }

    private void setPayKindSelected(ConstraintLayout view, Boolean selected){

        LogUtil.d(TAG, "setPayKindSelected" + selected.toString());

        // Only the selectImageView icon inside the layout changes, between the selected and
        // unselected drawables.
        int iconId = selected ? R.drawable.icon_select_p : R.drawable.icon_select_d;
        ImageView selectImageView = (ImageView) view.findViewById(R.id.selectImageView);
        selectImageView.setImageDrawable(context.getResources().getDrawable(iconId));
    }

    // endregion
}
