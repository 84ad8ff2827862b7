/*
 * Shows a car plate number in a row and offers a popup keyboard for typing it. bind stores the
 * update listener and fills the view, then builds the keyboard only on the first bind of this
 * holder; later binds reuse that keyboard. Keyboard callbacks read the stored listener field, so
 * each rebind redirects input updates without attaching a new keyboard. The detail text shows
 * Chinese "yes" or "no" for whether the plate is of the new-energy type.
 */
package com.melvodor.client.android.ui.parking.viewholders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.melvodor.client.android.lambdainterface.OnTextUpdateListener;
import com.parkingwang.keyboard.KeyboardInputController;
import com.parkingwang.keyboard.OnInputChangedListener;
import com.parkingwang.keyboard.PopupKeyboard;
import com.parkingwang.keyboard.view.InputView;

public class ParkCarNoViewHolder extends RxViewHolder {

    private Context context;

    private InputView inputView;
    private Button okButton;
    private TextView detailTextView;
    private PopupKeyboard keyboard;
    /**
     * Reassigned on every bind. The keyboard callbacks read this field instead of capturing the
     * bind parameter, so they always reach the listener from the latest bind.
     */
    private OnTextUpdateListener onTextUpdateListener;

    public ParkCarNoViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        this.inputView = itemView.findViewById(R.id.inputView);
        this.okButton = itemView.findViewById(R.id.okButton);
        this.detailTextView = itemView.findViewById(R.id.detailTextView);
    }

    public void bind(OnTextUpdateListener onTextUpdateListener, String carNo) {
        // Casting assumes the holder was built with an Activity context; the keyboard needs one to
        // attach and dismiss.
        Activity activity = (Activity) context;
        this.onTextUpdateListener = onTextUpdateListener;

        if (carNo != null) {
            // Counts code points, not chars, so each character of the plate counts once. A plate
            // of 8 code points is treated as new-energy and shows the eighth input cell; 7 code
            // points hides it.
            Boolean isNewEnergy = carNo.codePointCount(0, carNo.length()) == 8;
            detailTextView.setText(isNewEnergy ? "是" : "否");
            inputView.set8thVisibility(isNewEnergy);

            inputView.updateNumber(carNo);
            // A preset plate is shown read-only: the whole input view tree is disabled and the OK
            // button stops taking clicks.
            enableDisableView(inputView, false);
            okButton.setClickable(false);
        }

        // The keyboard and its listeners are wired only once per holder, so later binds stop here
        // after updating the display and the listener.
        if (keyboard != null) {
            return;
        }

        keyboard = new PopupKeyboard(activity);
        keyboard.attach(inputView, activity);
        keyboard.getKeyboardEngine().setHideOKKey(true);
        // The button proxy links the OK button to plate type changes; the override also sets the
        // yes/no detail text and clears the OK button label on each change.
        keyboard.getController()
                .bindLockTypeProxy(
                        new KeyboardInputController.ButtonProxyImpl(okButton) {
                            @Override
                            public void onNumberTypeChanged(boolean isNewEnergyType) {
                                super.onNumberTypeChanged(isNewEnergyType);
                                detailTextView.setText(isNewEnergyType ? "是" : "否");
                                okButton.setText("");
                            }
                        })
                .addOnInputChangedListener(
                        new OnInputChangedListener() {
                            @Override
                            public void onChanged(String number, boolean isCompleted) {
                                // Every partial number is forwarded, not only completed ones, so
                                // the listener sees each keystroke.
                                ParkCarNoViewHolder.this.onTextUpdateListener.onTextUpdate(number);

                                if (isCompleted) {
                                    keyboard.dismiss(activity);
                                }
                            }

                            @Override
                            public void onCompleted(String number, boolean isAutoCompleted) {
                                keyboard.dismiss(activity);
                            }
                        });
    }

    /**
     * Works depth-first: it sets the enabled state on the view and then on every descendant of
     * each nested ViewGroup.
     */
    public static void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if ( view instanceof ViewGroup ) {
            ViewGroup group = (ViewGroup)view;

            for ( int idx = 0 ; idx < group.getChildCount() ; idx++ ) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }
}
