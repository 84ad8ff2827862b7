/*
 * Shows the logged-in user's conversation list and opens a notifications screen or a chat screen
 * when a row is tapped. initData builds the state and the presenter. initEvent then wires the tap
 * listener and asks for conversations, and onStart asks again. A request is skipped while the
 * state's triggerGetConversations flag is set. Results and errors are both written to the state,
 * and the presenter redraws from it. Pending requests sit in a CompositeDisposable that is cleared
 * when the view is destroyed.
 */
package com.melvodor.client.android.ui.message.conversations;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxFragment;
import com.melvodor.client.android.lambdainterface.OnSelectItemListener;
import com.melvodor.client.android.networking.MessageNetworking;
import com.melvodor.client.android.networking.data.ConversationsResponse;
import com.melvodor.client.android.state.ConversationsState;
import com.melvodor.client.android.ui.message.chat.ChatActivity;
import com.melvodor.client.android.ui.message.notifications.NotificationsActivity;
import com.melvodor.client.android.util.LoginAction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ConversationsFragment extends RxFragment {
    private ConversationsState state;
    private ConversationsPresenter presenter;
    private final CompositeDisposable conversationsDisposables = new CompositeDisposable();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversations, container, false);
    }

    @Override
    protected void initData() {
        state = new ConversationsState();
        // The presenter looks up its widgets in getView(), so it must be built once the fragment's
        // view exists. setupRx and onTriggerGetConversations both use the presenter and state
        // created here.
        presenter = new ConversationsPresenter(getActivity(), getView());
    }

    @Override
    protected void initEvent() {
        Log.d(TAG, "initEvent");
        setupRx();
        onTriggerGetConversations();
    }

    @Override
    protected void setupRx() {
        Log.d(TAG, "setupRx");
        presenter.setOnSelectCellStyleListener(new OnSelectItemListener<ConversationsPresenter.Adapter.CellStyle>() {
            @Override
            public void onSelect(ConversationsPresenter.Adapter.CellStyle item) {
                // A section header row matches neither branch, so tapping it does nothing.
                if (item instanceof ConversationsPresenter.Adapter.System) {
                    NotificationsActivity.showNotifications(getActivity(), ((ConversationsPresenter.Adapter.System) item).systemBean);
                } else if (item instanceof ConversationsPresenter.Adapter.User) {
                    ChatActivity.showChat(getActivity(), ((ConversationsPresenter.Adapter.User) item).userBean);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // On first show, both initEvent and onStart call this. The flag check in
        // onTriggerGetConversations decides whether the second call starts another request.
        onTriggerGetConversations();
    }

    @Override
    public void onDestroyView() {
        // Clearing disposes pending requests, so no callback reaches the presenter's views after
        // they are gone. clear, unlike dispose, leaves the container usable for a later view.
        conversationsDisposables.clear();
        super.onDestroyView();
    }

    private void onTriggerGetConversations() {
        Log.d(TAG, "onTriggerGetConversations");
        // Nothing happens when the user is not logged in or when the state's trigger flag is
        // already set.
        if (LoginAction.isLogin(getContext()) && !state.triggerGetConversations) {
            // The spinner is shown only when no conversations have loaded yet; later refreshes
            // keep the current list on screen.
            if (state.conversations == null) {
                presenter.onShowProgress();
            }
            state.onTriggerGetConversations();
            // delaySubscription waits one second on the main thread before subscribing, so the
            // network call starts a second after the trigger.
            conversationsDisposables.add(MessageNetworking.getConversations(getContext())
                .delaySubscription(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ConversationsResponse.Conversations>() {
                    @Override
                    public void accept(ConversationsResponse.Conversations conversations) throws Exception {
                        Log.d(TAG, "onTriggerGetConversations getConversations: " + conversations);
                        state.onGetConversations(conversations);
                        presenter.onRefreshUI(state);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "onTriggerGetConversations error: " +
                                throwable.getLocalizedMessage());
                        // Errors update the state, then the presenter refreshes from it.
                        state.onGetConversationsError(throwable);
                        presenter.onRefreshUI(state);
                    }
                }));
        }
    }
}
