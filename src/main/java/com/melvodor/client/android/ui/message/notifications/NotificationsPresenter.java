/*
 * Drives the views of the notifications screen. It looks up the toolbar, the empty-state text and
 * the list in the activity's layout, and each onRefreshUI call rewrites all of them from a
 * NotificationsState. The list is flattened into cells: an optional spinner on top, then one
 * system-info row per message. A time row goes before the first message and before any message
 * that comes more than ten minutes after the previous one. The nested Adapter maps each cell class
 * to a view type and holder, and reports clicks to the listener the activity sets.
 */
package com.melvodor.client.android.ui.message.notifications;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.melvodor.client.android.lambdainterface.OnSelectItemListener;
import com.melvodor.client.android.networking.data.ConversationMessagesResponse;
import com.melvodor.client.android.networking.data.ConversationsResponse;
import com.melvodor.client.android.networking.data.MessageType;
import com.melvodor.client.android.state.NotificationsState;
import com.melvodor.client.android.ui.message.viewholders.MessageSpinnerViewHolder;
import com.melvodor.client.android.ui.message.viewholders.MessageTimeViewHolder;
import com.melvodor.client.android.util.DateFormater;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationsPresenter {

    final Activity context;
    final ImageButton navBackButton;
    final TextView titleTextView;
    final TextView centerTextView;
    final RecyclerView recyclerView;
    private Adapter adapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * The context must already have the notifications layout set, because every view is looked up
     * by id here and setup needs recyclerView.
     */
    NotificationsPresenter(Activity context) {
        this.context = context;
        navBackButton = context.findViewById(R.id.navBackButton);
        titleTextView = context.findViewById(R.id.titleTextView);
        centerTextView = context.findViewById(R.id.centerTextView);
        recyclerView = context.findViewById(R.id.recyclerView);

        setup();
    }

    private void setup() {
        recyclerView.setHasFixedSize(false);
        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Stores the listener on the adapter. Clicks check for it when they happen, so setting it
     * after rows are bound still works.
     */
    public void setOnSelectCellStyleListener(OnSelectItemListener<Adapter.CellStyle> onSelectCellStyleListener) {
        adapter.onSelectCellStyleListener = onSelectCellStyleListener;
    }

    public void onShowToast(String text) {
        Toast.makeText(this.context, text, Toast.LENGTH_LONG).show();
    }

    public void onRefreshUI(NotificationsState state) {
        onUpdateTitle(state.systemBean);
        onUpdateCenterTextView(state);
        recyclerView.setVisibility(View.VISIBLE);
        updateRecyclerViewWithState(state);
    }

    private void onUpdateTitle(ConversationsResponse.Conversations.SystemBean systemBean) {
        // The title is set only for the SYSTEM and ACCOUNT message types. Any other type keeps the
        // text the view already had.
        if (systemBean.messageType == MessageType.SYSTEM.rawValue) {
            this.titleTextView.setText("系统通知");
        } else if (systemBean.messageType == MessageType.ACCOUNT.rawValue) {
            this.titleTextView.setText("账号通知");
        }
    }

    private void onUpdateCenterTextView(NotificationsState state) {
        boolean show = false;
        // The empty-state text shows only when nothing is loaded, nothing more is available and no
        // fetch is flagged. When hidden it is INVISIBLE, so it keeps its layout space.
        if (state.messages.isEmpty() && !state.hasMore && !state.triggerGetMessage) {
            show = true;
        }
        centerTextView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateRecyclerViewWithState(NotificationsState state) {
        List<Adapter.CellStyle> cellStyles = new ArrayList<>();
        // The spinner cell goes at index 0, above all message cells, while more messages can be
        // loaded.
        if (state.hasMore) {
            cellStyles.add(new Adapter.Spinner());
        }
        for (int i = 0; i < state.messages.size(); i++) {
            ConversationMessagesResponse.Message preMessage = null;
            if (i - 1 >= 0) {
                preMessage = state.messages.get(i - 1);
            }
            ConversationMessagesResponse.Message message = state.messages.get(i);
            Date date = null;
            // The first message always gets a time cell.
            if (preMessage == null) {
                date = DateFormater.parseTimeString(message.create_time);
            } else {
                Date preDate = DateFormater.parseTimeString(preMessage.create_time);
                Date currentDate = DateFormater.parseTimeString(message.create_time);
                long diff = currentDate.getTime() - preDate.getTime();
                long minutes = 10;
                // Ten minutes is 600000 ms. Messages at 10:00, 10:05 and 10:20 give the cells Time
                // 10:00, info, info, Time 10:20, info, because the 5-minute gap is under the limit
                // and the 15-minute gap (900000 ms) is over it. An exact ten-minute gap adds no
                // time cell, since the test is strict.
                long timeThreshold = 1000/*ms*/ * 60/*s*/ * minutes/*m*/;
                if (diff > timeThreshold) {
                    date = currentDate;
                }
            }
            if (date != null) {
                Adapter.Time time = new Adapter.Time(date);
                cellStyles.add(time);
            }
            cellStyles.add(new Adapter.SystemInfo(message));
        }
        Log.d("~~~~", "cellStyles " + cellStyles.size());
        // The whole list is replaced and every row is rebound.
        adapter.cellStyles = cellStyles;
        adapter.notifyDataSetChanged();
    }

    void scrollRecycleViewToBottom() {
        // Targets the last cell, at index getItemCount() - 1, aligned to the top edge by the zero
        // offset.
        linearLayoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    void scrollToPosition(int position) {
        // position is a cell index in adapter.cellStyles. That list also counts spinner and time
        // cells, so it is not a message index.
        linearLayoutManager.scrollToPositionWithOffset(position, 0);
    }


    /**
     * Shows a flat list of CellStyle cells that the presenter replaces as a whole. The class of
     * each cell picks its row type.
     */
    static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int SPINNER = 0;
        private static final int TIME = 1;
        private static final int SYSTEM_INFO = 2;
        OnSelectItemListener<CellStyle> onSelectCellStyleListener;
        List<Adapter.CellStyle> cellStyles = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            CellStyle cellStyle = this.cellStyles.get(position);
            if (cellStyle instanceof Spinner) {
                return SPINNER;
            } else if (cellStyle instanceof Time) {
                return TIME;
            } else if (cellStyle instanceof SystemInfo) {
                return SYSTEM_INFO;
            } else {
                return 10000;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each type inflates its own item layout without attaching it to parent, because
            // RecyclerView attaches rows itself.
            RxViewHolder holder = null;
            if (viewType == SPINNER) {
                int layoutId = R.layout.item_message_spinner;
                View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                holder = new MessageSpinnerViewHolder(view, parent.getContext());
            } else if (viewType == TIME) {
                int layoutId = R.layout.item_message_time;
                View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                holder = new MessageTimeViewHolder(view, parent.getContext());
            } else if (viewType == SYSTEM_INFO) {
                int layoutId = R.layout.item_message_system_info;
                View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                holder = new MessageSystemInfoViewHolder(view, parent.getContext());
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CellStyle cellStyle = cellStyles.get(position);
            // Spinner cells carry no data, so their holder is left as it was created.
            if (cellStyle instanceof Time) {
                ((MessageTimeViewHolder)holder).bind(((Time)cellStyle).time);
            } else if (cellStyle instanceof SystemInfo) {
                ((MessageSystemInfoViewHolder)holder).bind(((SystemInfo)cellStyle).message);
            }
            // The click listener is set on every bind, so a recycled row reports its current cell,
            // held in the final cellStyle.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSelectCellStyleListener != null) {
                        onSelectCellStyleListener.onSelect(cellStyle);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return cellStyles.size();
        }


        /**
         * Marker type for list cells. Cells are told apart only with instanceof.
         */
        interface CellStyle {
        }

        static class Spinner implements CellStyle {

        }

        static class Time implements CellStyle {
            final Date time;

            Time(Date time) {
                this.time = time;
            }
        }

        static class SystemInfo implements CellStyle {
            final ConversationMessagesResponse.Message message;

            SystemInfo(ConversationMessagesResponse.Message message) {
                this.message = message;
            }
        }

    }

}
