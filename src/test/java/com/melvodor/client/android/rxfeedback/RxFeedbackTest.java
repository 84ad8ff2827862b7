/*
 * Tests RxFeedback.system, which starts from an initial state, maps each state to a request for
 * each feedback loop, runs the effect for that request, and folds the effect's events into the
 * next state with a reducer. The trampoline scheduler runs the whole loop synchronously inside
 * test(), so the emitted states can be checked at once.
 */
package com.melvodor.client.android.rxfeedback;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

import org.junit.Test;

public class RxFeedbackTest {

    /**
     * Reducer: the new state is the old state plus the event.
     */
    private static final BiFunction<Integer, Integer, Integer> ADD = new BiFunction<Integer, Integer, Integer>() {
        @Override
        public Integer apply(@NonNull Integer state, @NonNull Integer event) {
            return state + event;
        }
    };

    /** Each request becomes one event of +1, except "done", which ends the loop's work. */
    private static final Function<String, Observable<Integer>> STEP = new Function<String, Observable<Integer>>() {
        @Override
        public Observable<Integer> apply(@NonNull String request) {
            return request.equals("done") ? Observable.<Integer>empty() : Observable.just(1);
        }
    };

    @Test
    public void eachNewRequestRunsItsEffectAndTheEventsReduceTheState() {
        FeedbackLoop<Integer, Integer> countToThree = RxFeedback.reactWhenNotEqual(new Function<Integer, String>() {
            @Override
            public String apply(@NonNull Integer state) {
                return state < 3 ? "step " + state : "done";
            }
        }, STEP);

        // Trace: state 0 gives "step 0", whose effect emits 1. State 1 gives a different request,
        // leading to state 2, then state 3. At 3 the request is "done" and its effect is empty, so
        // no further state follows. The initial state is emitted first.
        TestObserver<Integer> states = RxFeedback.system(0, ADD, Schedulers.trampoline(), Collections.singletonList(countToThree)).test();

        states.assertValues(0, 1, 2, 3);
        states.dispose();
    }

    @Test
    public void aNotNullRequestRunsItsEffectOnceWhileItStaysNotNull() {
        // Here a change in the request text alone starts no new effect; only a change from null to
        // non-null does.
        FeedbackLoop<Integer, Integer> untilOne = RxFeedback.reactWhenNotNull(new Function<Integer, String>() {
            @Override
            public String apply(@NonNull Integer state) {
                return "step " + state;
            }
        }, STEP);

        TestObserver<Integer> states = RxFeedback.system(0, ADD, Schedulers.trampoline(), Collections.singletonList(untilOne)).test();

        // "step 1" is as non-null as "step 0", so it runs no effect.
        states.assertValues(0, 1);
        states.dispose();
    }
}
