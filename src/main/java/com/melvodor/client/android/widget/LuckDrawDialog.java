/*
 * Shows a centered coupon dialog made of three layers. layer1 is the closed state, and the open
 * button hides it and reveals layer2 and layer3, which hold the details setData filled in. setData
 * needs the views found in onCreate, so it must run after the dialog has been shown. Both close
 * buttons dismiss and call onCancel; next_single dismisses and calls onConfirm with the enterprise
 * id that setData stored in its tag.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.LuckDrawEntity;
import com.melvodor.client.android.util.ViewHelper;

public class LuckDrawDialog extends Dialog implements View.OnClickListener {


    /**
     * May be null; every callback is guarded, so the dialog still dismisses without one.
     */
    private OnConfirmEvent mListener;

    View layer1;
    View layer2;
    View layer3;

    Button open;
    ImageView close1;
    ImageView close2;
    TextView next_single;
    TextView money;
    TextView rule;
    TextView date;
    TextView info;
    TextView show;
    Context mContext;

    public LuckDrawDialog(Context context, OnConfirmEvent listener) {
        super(context);
        this.mListener = listener;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_luck_draw);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setBackgroundDrawableResource(R.color.transparent);

        // Outside taps do not close it, so the buttons handled in onClick are how the user leaves
        // and how the listener learns the choice.
        setCanceledOnTouchOutside(false);
        layer1 = findViewById(R.id.layer1);
        layer2 = findViewById(R.id.layer2);
        layer3 = findViewById(R.id.layer3);

        open = (Button) findViewById(R.id.open);
        close1 = (ImageView) findViewById(R.id.close1);
        close2 = (ImageView) findViewById(R.id.close2);
        next_single = (TextView) findViewById(R.id.next_single);
        money = (TextView) findViewById(R.id.money);
        rule = (TextView) findViewById(R.id.rule);
        date = (TextView) findViewById(R.id.date);
        info = (TextView) findViewById(R.id.info);
        show = (TextView) findViewById(R.id.show);

        open.setOnClickListener(this);
        close1.setOnClickListener(this);
        close2.setOnClickListener(this);
        next_single.setOnClickListener(this);
    }

    public void setData(LuckDrawEntity entity) {
        // Resets a dialog reused after "open" back to the closed layer before showing new data.
        if (layer1.getVisibility() == View.GONE) {
            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
            layer3.setVisibility(View.GONE);
        }
        if (entity != null) {
            // The tag carries the enterprise id to onClick, which reads it back with a String
            // cast.
            next_single.setTag(entity.getEnterprise_id());
            String availableFormat = mContext.getResources().getString(R.string.makerstar_coupon_avaiable2);
            String ruleText = String.format(availableFormat,
                    "" + entity.getFull_use_money());
            rule.setText(ruleText);
            // use_end_time needs at least ten characters. Its date part has dashes turned into
            // slashes, so "yyyy-MM-dd HH:mm" becomes "yyyy/MM/dd".
            String time = entity.getUse_end_time().substring(0, 10).replace("-", "/");
            date.setText(mContext.getResources().getString(R.string.makerstar_coupon_receive_use_date) + "：" + time);
            info.setText(mContext.getResources().getString(R.string.makerstar_get) + entity.getEnterprise_name() + "\n" + mContext.getResources().getString(R.string.makerstar_counpon_sum));
            // Coupon type 1 shows show and formats the amount through ViewHelper.getShowPrice. Any
            // other type hides show and appends a suffix to the raw amount.
            if (entity.getCoupon_type().intValue() == 1) {
                show.setVisibility(View.VISIBLE);
                money.setText(ViewHelper.getShowPrice(entity.getAmount()));
            } else {
                show.setVisibility(View.GONE);
                money.setText(entity.getAmount() + "折");
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open:
                // Only reveals the details; the listener is notified later, by the close or
                // next_single buttons.
                layer1.setVisibility(View.GONE);
                layer2.setVisibility(View.VISIBLE);
                layer3.setVisibility(View.VISIBLE);
                break;

            case R.id.close1:
                dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
                break;
            case R.id.next_single:
                dismiss();
                if (mListener != null) {
                    // Dismisses first, then passes the enterprise id set by setData, which is null
                    // if setData never ran with an entity.
                    mListener.onConfirm((String) next_single.getTag());
                }
                break;
            case R.id.close2:
                dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
                break;

        }

    }

    /**
     * Callback for the two ways the dialog ends. onConfirm receives the id stored by setData.
     */
    public interface OnConfirmEvent {
        void onConfirm(String enterprise_id);

        void onCancel();
    }


}
