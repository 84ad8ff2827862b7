package com.melvodor.client.android.rxfeedback;

import io.reactivex.Observable;

/**
 * Feedback loop from a stream of states to a stream of events.
 */
public interface FeedbackLoop<State, Event> {
    /**
     * @param state is a current state as a **ReplaySubject** with 1 buffer. This is a circular dependency
     *              between **BiFunction<State, Event, State>** of **RxFeedback.system(initialState, reduce, ...)**,
     *              and this **Observable<State>** of **feedback** method.
     */
    Observable<Event> feedback(Observable<State> state);
}
