package com.melvodor.client.android.rxfeedback;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.BiPredicate;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.ReplaySubject;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Helpers for building feedback-loop state machines.
 */
public class RxFeedback {
    /**
     * System to execute multiple feedback loops: stream of state and stream of events.
     * <p>
     * The current state and events produce new state using a reduction.
     * State is being produced as an emitted **Observable**.
     * **Each observer creates a new system execution loop.**
     * <p>
     *
     * @param initialState initial state
     * @param reduce       a bi function with accumulates state: **(Accumulate, Value) -> Accumulate**
     * @param scheduler    the scheduler on which is made *reduce* sequentially
     * @param feedback     the rest of feedback loops (functions: State -> Event)
     * @return Observable<State> that emits as Stream.iterate(seed, f) and starts with initial State.
     */
    public static <State, Event> Observable<State> system(
            final State initialState,
            BiFunction<State, Event, State> reduce,
            final Scheduler scheduler,
            List<FeedbackLoop<State, Event>> feedback
    ) {
        // defer builds a fresh subject and reduction per subscriber, so two observers never share
        // state.
        return Observable.defer(new Callable<ObservableSource<? extends State>>() {
            @Override
            public ObservableSource<? extends State> call() throws Exception {
                // Buffer of 1 means a feedback loop subscribing later sees only the latest state,
                // never the history.
                final ReplaySubject<State> replaySubject = ReplaySubject.createWithSize(1);
                // With an empty feedback list this completes at once, so the system completes
                // right after its initial emissions.
                final Observable<Event> events = Observable
                        .<Event>merge(Observable.fromIterable(feedback).map(
                                new Function<FeedbackLoop<State, Event>, ObservableSource<? extends Event>>() {
                                    @Override
                                    public ObservableSource<? extends Event> apply(@NonNull FeedbackLoop<State, Event> feedbackLoop) throws Exception {
                                        return feedbackLoop.feedback(replaySubject);
                                    }
                                }))
                        .observeOn(scheduler);

                // Each reduced state is pushed back into the subject. That is the only path from
                // reduce back to the feedback loops.
                return events
                        .scan(initialState, reduce)
                        .skip(1)
                        .doOnNext(new Consumer<State>() {
                            @Override
                            public void accept(State state) throws Exception {
                                replaySubject.onNext(state);
                            }
                        })
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // Seeds the subject on subscription so feedback loops have a state
                                // to derive their first events from.
                                replaySubject.onNext(initialState);
                            }
                        })
                        .subscribeOn(scheduler)
                        .startWith(initialState)
                        .observeOn(scheduler);
            }
        });
    }

    /**
     * Uses observables to drive mutations.
     * Feedback loop from "state" stream to "event" stream.
     * <p>
     * effects is a React like function (request -> Observable<event>)
     * request creates request from state
     * <p>
     * A request is passed on only when it changes between null and non-null;
     * effects run only for a non-null request.
     * <p>
     * It will stop effects as previous requests that haven't finished
     */
    public static <State, Event, Request> FeedbackLoop<State, Event> reactWhenNotNull(
            final Function<State, Request> request,
            final Function<Request, Observable<Event>> effects
    ) {
        return new FeedbackLoop<State, Event>() {
            @Override
            public Observable<Event> feedback(Observable<State> state) {
                // Requests are compared only by null-ness. Changing from one non-null request to
                // another non-null one does not restart the effects.
                return state
                        .map(request)
                        .distinctUntilChanged(new Function<Request, Boolean>() {
                            @Override
                            public Boolean apply(@NonNull Request request) throws Exception {
                                return request != null;
                            }
                        })
                        .switchMap(new Function<Request, ObservableSource<Event>>() {
                            @Override
                            public ObservableSource<Event> apply(@NonNull Request request) throws Exception {
                                return request == null ? Observable.<Event>empty() : effects.apply(request);
                            }
                        });
            }
        };
    }

    /**
     * Uses observables to drive mutations.
     * Feedback loop from "state" stream to "event" stream.
     * <p>
     * effects is a React like function (request -> Observable<event>)
     * request creates request from state
     * <p>
     * It will only effect if:
     * 1. request is NOT null
     * 2. distinct request between previous and current
     * <p>
     * It will stop effects as previous requests that haven't finished
     */
    public static <State, Event, Request> FeedbackLoop<State, Event> reactWhenNotEqual(
            final Function<State, Request> request,
            final Function<Request, Observable<Event>> effects
    ) {
        return new FeedbackLoop<State, Event>() {
            @Override
            public Observable<Event> feedback(Observable<State> state) {
                // Uses the request's equals, so Request types need a value-based equals or every
                // emission restarts the effects.
                return state
                        .map(request)
                        .distinctUntilChanged(new BiPredicate<Request, Request>() {
                            @Override
                            public boolean test(@NonNull Request request, @NonNull Request request2) throws Exception {
                                return request.equals(request2);
                            }
                        })
                        .switchMap(new Function<Request, ObservableSource<Event>>() {
                            @Override
                            public ObservableSource<Event> apply(@NonNull Request request) throws Exception {
                                return request == null ? Observable.<Event>empty() : effects.apply(request);
                            }
                        });
            }
        };
    }

    /**
     * Creates {@link FeedbackLoop} from a set of {@link RxFeedback.Bindings},
     * ideally suited for UI and UI related loops.
     * The subscriptions of the bindings are disposed when the loop is disposed.
     */
    public static <State, Event> FeedbackLoop<State, Event> bind(final Function<Observable<State>, Bindings<Event>> bindings) {
        // using ties the bindings to the subscription: they are created on subscribe and disposed
        // when it ends.
        return new FeedbackLoop<State, Event>() {
            @Override
            public Observable<Event> feedback(final Observable<State> state) {
                Callable<Bindings<Event>> resourceFactory = new Callable<Bindings<Event>>() {
                    @Override
                    public Bindings<Event> call() throws Exception {
                        return bindings.apply(state);
                    }
                };

                Function<Bindings<Event>, ObservableSource<? extends Event>> observableFactory = new Function<Bindings<Event>, ObservableSource<? extends Event>>() {
                    @Override
                    public ObservableSource<? extends Event> apply(@NonNull Bindings<Event> eventBindings) throws Exception {
                        // never keeps the stream open after every event source completes.
                        // Otherwise completion would dispose the bindings early, and an empty
                        // events list would end the loop at once.
                        return Observable.merge(eventBindings.events).concatWith(Observable.<Event>never());
                    }
                };

                Consumer<Bindings<Event>> resourceDisposer = new Consumer<Bindings<Event>>() {
                    @Override
                    public void accept(Bindings<Event> eventBindings) throws Exception {
                        eventBindings.dispose();
                    }
                };

                return Observable.using(
                        resourceFactory,
                        observableFactory,
                        resourceDisposer
                );
            }
        };
    }

    /**
     * Only the subscriptions are disposed. The event observables end when the loop's subscription
     * is disposed.
     */
    public static class Bindings<Event> implements Disposable {
        final List<Disposable> subscriptions;
        final List<Observable<Event>> events;

        public Bindings(@NonNull List<Disposable> subscriptions, @NonNull List<Observable<Event>> events) {
            this.subscriptions = subscriptions;
            this.events = events;
        }

        @Override
        public void dispose() {
            for (Disposable subscription : this.subscriptions) {
                subscription.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return false;
        }
    }
}
