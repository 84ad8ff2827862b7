// Stand-in for com.parkingwang.keyboard.KeyboardInputController (vehicle plate keyboard library, not served): applies key presses to the input view.
package com.parkingwang.keyboard;

import android.view.View;
import android.widget.Button;

import com.parkingwang.keyboard.view.InputView;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies key presses to the attached InputView and tells the listeners. A bound lock-type
 * button switches between ordinary (7 character) and new-energy (8 character) plates.
 */
public class KeyboardInputController {
    private final List<OnInputChangedListener> listeners = new ArrayList<>();
    private InputView inputView;

    void attach(InputView inputView) {
        this.inputView = inputView;
    }

    public KeyboardInputController bindLockTypeProxy(final ButtonProxyImpl proxy) {
        // Setting a click listener makes a view clickable; the button keeps the clickable state
        // its owner gave it.
        boolean clickable = proxy.button.isClickable();
        proxy.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputView != null) {
                    boolean newEnergy = !inputView.is8thVisible();
                    inputView.set8thVisibility(newEnergy);
                    proxy.onNumberTypeChanged(newEnergy);
                    notifyChanged();
                }
            }
        });
        proxy.button.setClickable(clickable);
        return this;
    }

    public KeyboardInputController addOnInputChangedListener(OnInputChangedListener listener) {
        listeners.add(listener);
        return this;
    }

    void onCharacter(String character) {
        if (inputView.isCompleted()) {
            return;
        }
        inputView.updateNumber(inputView.getNumber() + character);
        notifyChanged();
        if (inputView.isCompleted()) {
            for (OnInputChangedListener listener : new ArrayList<>(listeners)) {
                listener.onCompleted(inputView.getNumber(), true);
            }
        }
    }

    void onDelete() {
        String number = inputView.getNumber();
        if (number.isEmpty()) {
            return;
        }
        inputView.updateNumber(number.substring(0, number.offsetByCodePoints(number.length(), -1)));
        notifyChanged();
    }

    void onOK() {
        for (OnInputChangedListener listener : new ArrayList<>(listeners)) {
            listener.onCompleted(inputView.getNumber(), false);
        }
    }

    private void notifyChanged() {
        for (OnInputChangedListener listener : new ArrayList<>(listeners)) {
            listener.onChanged(inputView.getNumber(), inputView.isCompleted());
        }
    }

    /**
     * A button that switches the plate type; told when the type changes.
     */
    public static class ButtonProxyImpl {
        final Button button;

        public ButtonProxyImpl(Button button) {
            this.button = button;
        }

        /**
         * Marks the button selected while the new-energy type is on.
         */
        public void onNumberTypeChanged(boolean isNewEnergyType) {
            button.setSelected(isNewEnergyType);
        }
    }
}
