// Stand-in for com.chinaums.pppay.d.StateListener (ChinaUMS pay SDK, not served): applies state moves and reports them.
package com.chinaums.pppay.d;

/**
 * Dispatches state moves: a PayState.StateTransition moves the owning manager to its target
 * state, then the callback hears of it.
 */
public class StateListener {
    private final PayStateManager manager;
    private Callback callback;

    StateListener(PayStateManager manager) {
        this.manager = manager;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void dispatch(Object event) {
        if (event instanceof PayState.StateTransition) {
            manager.moveTo(((PayState.StateTransition) event).toState);
        }
        if (callback != null) {
            callback.onStateChanged(event);
        }
    }

    public interface Callback {
        void onStateChanged(Object event);
    }
}
