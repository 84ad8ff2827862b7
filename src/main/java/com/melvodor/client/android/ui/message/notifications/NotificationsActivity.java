/*
 * Shows the messages of one system conversation. A caller starts the screen with
 * showNotifications, which passes the conversation bean as Gson JSON in the intent. initData reads
 * that JSON back into a NotificationsState and builds the presenter over the layout. initEvent
 * wires the back button and the scroll listener, then fetches the first batch. Both fetches go
 * through MessageNetworking.conversationMessages, feed the result or the error into the shared
 * state, and ask the presenter to redraw from that state.
 */
package com.melvodor.client.android.ui.message.notifications;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxBaseAct;
import com.melvodor.client.android.lambdainterface.OnSelectItemListener;
import com.melvodor.client.android.networking.MessageNetworking;
import com.melvodor.client.android.networking.data.ConversationMessagesResponse;
import com.melvodor.client.android.networking.data.ConversationsResponse;
import com.melvodor.client.android.state.NotificationsState;

import io.reactivex.functions.Consumer;

import java.util.List;

public class NotificationsActivity extends RxBaseAct {

    private NotificationsPresenter presenter;
    private NotificationsState state;

    /**
     * The extra key "systemBean" must match the key initData reads, and the bean travels as a JSON
     * string.
     */
    public static void showNotifications(Activity context, ConversationsResponse.Conversations.SystemBean systemBean) {
        Intent intent = new Intent(context, NotificationsActivity.class);
        intent.putExtra("systemBean", new Gson().toJson(systemBean));
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_notifications);
    }

    @Override
    protected void initData() {
        // Rebuilds the bean from the JSON written by showNotifications. The state and presenter
        // created here are used by every later handler.
        ConversationsResponse.Conversations.SystemBean systemBean = new Gson().fromJson(
                getIntent().getStringExtra("systemBean"),
                ConversationsResponse.Conversations.SystemBean.class);
        this.state = new NotificationsState(systemBean);
        this.presenter = new NotificationsPresenter(this);
    }

    @Override
    protected void initEvent() {
        // Listeners are attached before the first fetch. Both steps use the presenter and state
        // created in initData.
        setupRx();
        onTriggerGetMessage();
    }

    @Override
    protected void setupRx() {
        presenter.navBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        presenter.setOnSelectCellStyleListener(new OnSelectItemListener<NotificationsPresenter.Adapter.CellStyle>() {
            @Override
            public void onSelect(NotificationsPresenter.Adapter.CellStyle cellStyle) {
            }
        });
        presenter.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(-1) is false once the list sits at its top, so each
                // scroll-state change there asks for more messages. The guards in
                // onTriggerGetMoreMessage drop repeat requests.
                if (!recyclerView.canScrollVertically(-1)) {
                    onTriggerGetMoreMessage();
                }
            }
        });
    }

    private void onTriggerGetMessage() {
        // Does nothing while state.triggerGetMessage is true. Otherwise it marks the trigger on
        // the state and redraws before the request, then requests with null paging arguments. On
        // success it redraws and jumps to the last row. On failure it records the error and shows
        // the error's message as a toast.
        if (this.state.triggerGetMessage == true) {
            return;
        }
        this.state.onTriggerGetMoreMessage();
        presenter.onRefreshUI(this.state);
        MessageNetworking.conversationMessages(
                this, state.systemBean.conversation_id, null, null)
                .subscribe(new Consumer<List<ConversationMessagesResponse.Message>>() {
                    @Override
                    public void accept(List<ConversationMessagesResponse.Message> messages) throws Exception {
                        state.onGetMessages(messages);
                        presenter.onRefreshUI(state);
                        presenter.scrollRecycleViewToBottom();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        NotificationsActivity.this.state.onGetMessagesError(throwable);
                        presenter.onShowToast(throwable.getLocalizedMessage());
                    }
                });
    }

    private void onTriggerGetMoreMessage() {
        // Loads nothing while a fetch is flagged or while the state reports no more messages.
        if (state.triggerGetMessage == true || state.hasMore == false) {
            return;
        }
        this.state.onTriggerGetMoreMessage();
        // Pages from the id of state.messages.get(0), so at least one message must already be
        // loaded. true is passed as the first paging argument.
        MessageNetworking.conversationMessages(
                this, state.systemBean.conversation_id, true, state.messages.get(0).id)
                .subscribe(new Consumer<List<ConversationMessagesResponse.Message>>() {
                    @Override
                    public void accept(List<ConversationMessagesResponse.Message> messages) throws Exception {
                        state.onGetMessages(messages);
                        presenter.onRefreshUI(state);
                        // Scrolls to the row index equal to the number of messages just fetched,
                        // so 20 fetched messages give row 20 with zero offset from the top.
                        presenter.scrollToPosition(messages.size());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        NotificationsActivity.this.state.onGetMessagesError(throwable);
                        presenter.onShowToast(throwable.getLocalizedMessage());
                        // Row 1 is the row after the first one, and the first row is the spinner
                        // whenever hasMore held at the last redraw.
                        presenter.scrollToPosition(1);
                    }
                });
    }

}
