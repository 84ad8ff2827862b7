// Stand-in for com.chinaums.pppay.d.PayStateManager (ChinaUMS pay SDK, not served): holds the known states and the current one.
package com.chinaums.pppay.d;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay states known to a screen and the one it is in. Moves go through stateListener.
 */
public class PayStateManager {
    public final StateListener stateListener = new StateListener(this);

    private final List<PayState> states = new ArrayList<>();
    private PayState currentState;

    public void addState(PayState state) {
        states.add(state);
    }

    public void setInitialState(PayState state) {
        currentState = state;
    }

    public PayState getCurrentState() {
        return currentState;
    }

    /**
     * Makes the added state with this code current; a code never added becomes a new state.
     */
    void moveTo(int code) {
        for (PayState state : states) {
            if (state.getCode() == code) {
                currentState = state;
                return;
            }
        }
        currentState = new PayState(code);
    }
}
