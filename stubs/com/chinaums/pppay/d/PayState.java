// Stand-in for com.chinaums.pppay.d.PayState (ChinaUMS pay SDK, not served): a pay state and a move between two states.
package com.chinaums.pppay.d;

/**
 * One pay state, named by its code (16 no seed, 17 SDK ready, 18 offline, 19 online without HCE,
 * 20 online with HCE, as the pay screen uses them).
 */
public class PayState {
    private final int code;

    public PayState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * A move from one state code to another, with optional extra data.
     */
    public static class StateTransition {
        public final int fromState;
        public final int toState;
        public final Object extra;

        public StateTransition(int fromState, int toState, Object extra) {
            this.fromState = fromState;
            this.toState = toState;
            this.extra = extra;
        }
    }
}
