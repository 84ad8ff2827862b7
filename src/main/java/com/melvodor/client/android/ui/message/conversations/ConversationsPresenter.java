/*
 * Owns the conversation list's views: a RecyclerView with a vertical LinearLayoutManager and a
 * progress bar, each shown while the other is hidden. onRefreshUI flattens a ConversationsState
 * into one list of cell styles: a section marker and the system entries, then another marker and
 * the user entries, each group only when it is non-empty. The nested Adapter maps each cell style
 * to a view type and holder. It forwards row taps to the listener the fragment sets through
 * setOnSelectCellStyleListener.
 */
package com.melvodor.client.android.ui.message.conversations;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxContextViewHolder;
import com.melvodor.client.android.lambdainterface.OnSelectItemListener;
import com.melvodor.client.android.networking.data.ConversationsResponse;
import com.melvodor.client.android.state.ConversationsState;

import java.util.ArrayList;
import java.util.List;

public class ConversationsPresenter {
    final Activity context;
    final RecyclerView recyclerView;
    final ProgressBar progressBar;
    private Adapter adapter;

    public ConversationsPresenter(Activity context, View contentView) {
        this.context = context;
        this.recyclerView = contentView.findViewById(R.id.recyclerView);
        this.progressBar = contentView.findViewById(R.id.progressBar);
        setup();
    }

    private void setup() {
        // false tells RecyclerView that its own size may change as the content changes.
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
    }

    public void setOnSelectCellStyleListener(OnSelectItemListener<Adapter.CellStyle> onSelectCellStyleListener) {
        adapter.onSelectCellStyleListener = onSelectCellStyleListener;
    }

    /**
     * The list is made INVISIBLE rather than GONE, so it keeps its layout space; onRefreshUI
     * reverses both settings.
     */
    public void onShowProgress() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    public void onShowToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void onRefreshUI(ConversationsState state) {
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        updateRecyclerViewWithState(state);
    }

    private void updateRecyclerViewWithState(ConversationsState state) {
        // When the state has no conversations, the adapter keeps the list it last showed.
        if (state.conversations != null) {
            List<Adapter.CellStyle> cellStyles = new ArrayList<>();
            // Example: 2 system and 3 user entries give Section, System, System, Section, User,
            // User, User, which is 7 cells. With no system entries the list is Section and three
            // User cells. With both groups empty it is an empty list.
            if (!state.conversations.system.isEmpty()) {
                cellStyles.add(new Adapter.Section());
                for (ConversationsResponse.Conversations.SystemBean systemBean : state.conversations.system) {
                    cellStyles.add(new Adapter.System(systemBean));
                }
            }
            if (!state.conversations.user.isEmpty()) {
                cellStyles.add(new Adapter.Section());
                for (ConversationsResponse.Conversations.UserBean userBean : state.conversations.user) {
                    cellStyles.add(new Adapter.User(userBean));
                }
            }
            Log.d("~~~~", "cellStyles " + cellStyles.size());
            // The whole list is replaced, and notifyDataSetChanged rebinds every visible row.
            adapter.cellStyles = cellStyles;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * cellStyles is read for every position, so it must hold exactly getItemCount items; it only
     * changes by being replaced in updateRecyclerViewWithState.
     */
    static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final static int SECTION = 0;
        private final static int SYSTEM = 1;
        private final static int USER = 2;

        /**
         * Marker type for the three kinds of row. A row's kind comes from its class through
         * instanceof checks, not from a field.
         */
        interface CellStyle {
        }

        static class Section implements CellStyle {
        }

        static class System implements CellStyle {
            final ConversationsResponse.Conversations.SystemBean systemBean;

            System(ConversationsResponse.Conversations.SystemBean systemBean) {
                this.systemBean = systemBean;
            }
        }

        static class User implements CellStyle {
            final ConversationsResponse.Conversations.UserBean userBean;

            User(ConversationsResponse.Conversations.UserBean userBean) {
                this.userBean = userBean;
            }
        }

        List<CellStyle> cellStyles = new ArrayList<>();
        OnSelectItemListener<CellStyle> onSelectCellStyleListener;

        @Override
        public int getItemViewType(int position) {
            CellStyle cellStyle = cellStyles.get(position);
            // Any other CellStyle implementation gets 10_000, which matches no branch in
            // onCreateViewHolder.
            return (cellStyle instanceof Section) ? SECTION :
                    (cellStyle instanceof System) ? SYSTEM :
                            (cellStyle instanceof User) ? USER : 10_000;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each type inflates its own layout with the parent's context and attachToRoot false,
            // because RecyclerView attaches the item view itself.
            RxContextViewHolder holder = null;
            if (viewType == SECTION) {
                int layoutId = R.layout.item_message_user_section;
                holder = new MessageUserSectionViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), parent.getContext());
            } else if (viewType == SYSTEM) {
                int layoutId = R.layout.item_message_system;
                holder = new MessageSystemViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), parent.getContext());
            } else if (viewType == USER) {
                int layoutId = R.layout.item_message_user;
                holder = new MessageUserViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), parent.getContext());
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Section rows are not bound, since their holder has no bind method. They still get
            // the click listener below.
            CellStyle cellStyle = cellStyles.get(position);
            if (cellStyle instanceof System) {
                ((MessageSystemViewHolder) holder).bind(((System) cellStyle).systemBean);
            } else if (cellStyle instanceof User) {
                ((MessageUserViewHolder) holder).bind(((User) cellStyle).userBean);
            }
            // The listener is set again on every bind and keeps the cell style bound at that
            // moment. onSelectCellStyleListener is read only at click time, so a listener set
            // after binding still takes effect.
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
    }
}
