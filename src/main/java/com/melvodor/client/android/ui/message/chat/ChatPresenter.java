/*
 * Turns a ChatState into the chat screen's rows and handles the screen's other view work: the
 * title, switching between the send and add buttons, the photo source dialog, toasts and
 * scrolling. onRefreshUI rebuilds the whole row list on each call. The list holds an optional
 * spinner row, then for each message an optional time row and a cell chosen by sender side and
 * file type. The nested Adapter maps each row class to a view type, inflates the matching layout
 * and binds the holder by casting, so those three steps must stay in step. The constructor looks
 * up views, so the activity's content view must already be set.
 */
package com.melvodor.client.android.ui.message.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.melvodor.client.android.lambdainterface.OnSelectItemListener;
import com.melvodor.client.android.lambdainterface.OnTextUpdateListener;
import com.melvodor.client.android.networking.data.ConversationMessagesResponse;
import com.melvodor.client.android.networking.data.ConversationsResponse;
import com.melvodor.client.android.networking.data.MessageFileType;
import com.melvodor.client.android.state.ChatState;
import com.melvodor.client.android.ui.message.viewholders.MessageSpinnerViewHolder;
import com.melvodor.client.android.ui.message.viewholders.MessageTimeViewHolder;
import com.melvodor.client.android.util.DateFormater;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatPresenter {

    /**
     * Package-private so ChatActivity can attach its listeners to these views directly.
     */
    final Activity context;
    final RecyclerView recyclerView;
    final TextView titleTextView;
    final ImageButton navBackButton;
    final EditText messageEditText;
    final ImageButton addButton;
    final Button sendButton;

    /**
     * setup runs last because it needs recyclerView. It also creates the adapter, so the listener
     * setters work only after construction.
     */
    ChatPresenter(Activity context) {
        this.context = context;
        recyclerView = context.findViewById(R.id.recyclerView);
        titleTextView = context.findViewById(R.id.titleTextView);
        navBackButton = context.findViewById(R.id.navBackButton);
        messageEditText = context.findViewById(R.id.messageEditText);
        addButton = context.findViewById(R.id.addButton);
        sendButton = context.findViewById(R.id.sendButton);

        setup();
    }

    private void setup() {
        recyclerView.setHasFixedSize(false);
        // Kept in a field because scrollToPosition needs scrollToPositionWithOffset, which
        // RecyclerView itself does not offer.
        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
    }

    public String contentText() {
        return messageEditText.getText().toString();
    }

    /**
     * True shows the add button and hides send. INVISIBLE rather than GONE keeps each button's
     * layout space while it is hidden.
     */
    public void onToggleShowAddButton(boolean showAddButton) {
        if (showAddButton) {
            addButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.INVISIBLE);
        } else {
            addButton.setVisibility(View.INVISIBLE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    public void onClearContentEditText() {
        messageEditText.setText("");
    }

    /**
     * Row clicks go to this listener; while it is null, clicks do nothing because of the check in
     * onBindViewHolder.
     */
    public void setOnSelectCellStyleListener(OnSelectItemListener<Adapter.CellStyle> onSelectCellStyleListener) {
        adapter.onSelectCellStyleListener = onSelectCellStyleListener;
    }

    public void setOnSelectImageListener(OnSelectItemListener<ConversationMessagesResponse.Message> onSelectImageListener) {
        adapter.onSelectImageListener = onSelectImageListener;
    }

    public void onTriggerSelectSendOption(OnTextUpdateListener onTextUpdateListener) {
        // The chosen label's text, not its index, is handed back, so ChatActivity matches these
        // exact strings. Reordering them still works, but changing a label breaks the match.
        final CharSequence[] items = {"拍照", "从相册选择"};
        new AlertDialog.Builder(context)
                .setTitle("发送照片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        onTextUpdateListener.onTextUpdate(items[which].toString());
                    }
                })
                .show();
    }

    public void onShowToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Called after every state change. It redraws the title from userBean.sendName and rebuilds
     * all rows instead of updating single rows.
     */
    public void onRefreshUI(ChatState state) {
        onUpdateTitle(state.userBean);
        recyclerView.setVisibility(View.VISIBLE);

        updateRecyclerViewWithState(state);
    }

    private void onUpdateTitle(ConversationsResponse.Conversations.UserBean userBean) {
        titleTextView.setText(userBean.sendName);
    }

    /**
     * For example, with hasMore set and messages at 10:00, 10:05 and 10:20, the rows are: spinner,
     * time 10:00, message, message, time 10:20, message. The five-minute gap adds nothing and the
     * fifteen-minute gap adds a time row.
     */
    private void updateRecyclerViewWithState(ChatState state) {
        Log.d("~~~~", "messages " + state.messages.size());
        List<Adapter.CellStyle> cellStyles = new ArrayList<Adapter.CellStyle>();

        if (state.hasMore) cellStyles.add(new Adapter.Spinner());

        for (int i = 0; i < state.messages.size(); i++) {
            ConversationMessagesResponse.Message lastMessage = i - 1 < 0 ? null : state.messages.get(i - 1);
            ConversationMessagesResponse.Message message = state.messages.get(i);
            Date date = null;

            // A time row goes before the first message and after any gap of more than ten minutes.
            if (lastMessage == null) {
                date = DateFormater.parseTimeString(message.create_time);
            } else {
                Date lastCreateDate = DateFormater.parseTimeString(lastMessage.create_time);
                Date thisCreateDate = DateFormater.parseTimeString(message.create_time);
                // 10*60*1000 is 600000 ms. A gap of exactly ten minutes adds no time row, and
                // neither does a negative gap.
                date = thisCreateDate.getTime() - lastCreateDate.getTime() > (10*60*1000) ? thisCreateDate : null;
            }

            if (date != null) cellStyles.add(new Adapter.Time(date));
            // A message whose fileType is neither text nor image gets no cell, although a time row
            // may already have been added for it.
            Adapter.CellStyle cellStyle = Adapter.create(message);
            if (cellStyle != null) cellStyles.add(cellStyle);
        }
        Log.d("~~~~", "cellStyles " + cellStyles.size());
        // The list is replaced as a whole, and notifyDataSetChanged rebinds every visible row.
        adapter.cellStyles = cellStyles;
        adapter.notifyDataSetChanged();
    }

    private LinearLayoutManager linearLayoutManager;
    /**
     * The last row is getItemCount() - 1, which is -1 when there are no rows.
     */
    void scrollRecycleViewToBottom(boolean smooth) {
        scrollToPosition(adapter.getItemCount() - 1, smooth);
    }

    /**
     * Scrolls smoothly to the row when smooth is set; otherwise places the row at the top edge
     * with zero offset.
     */
    void scrollToPosition(int position, boolean smooth) {
        if (smooth && position >= 0) {
            recyclerView.smoothScrollToPosition(position);
            return;
        }
        linearLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    private Adapter adapter;

    /**
     * Each row is a small CellStyle object. Its class alone picks the view type, layout and
     * holder, and the message rows carry the message to bind.
     */
    static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View-type ids returned by getItemViewType and tested in onCreateViewHolder; each must
         * stay unique.
         */
        private static final int SPINNER = 0;
        private static final int TIME = 1;
        private static final int TEXT_MESSAGE_LEFT = 2;
        private static final int TEXT_MESSAGE_RIGHT = 3;
        private static final int IMAGE_MESSAGE_LEFT = 4;
        private static final int IMAGE_MESSAGE_RIGHT = 5;

        /**
         * A marker with no methods; the code tells rows apart with instanceof.
         */
        interface CellStyle {}
        static class Spinner implements CellStyle {}
        static class Time implements CellStyle {
            final Date time;
            Time(Date time) {this.time = time;}
        }
        static class TextMessageLeft implements CellStyle {
            final ConversationMessagesResponse.Message message;
            TextMessageLeft(ConversationMessagesResponse.Message message) {this.message = message;}
        }
        static class TextMessageRight implements CellStyle {
            final ConversationMessagesResponse.Message message;
            TextMessageRight(ConversationMessagesResponse.Message message) {this.message = message;}
        }
        static class ImageMessageLeft implements CellStyle {
            final ConversationMessagesResponse.Message message;
            ImageMessageLeft(ConversationMessagesResponse.Message message) {this.message = message;}
        }
        static class ImageMessageRight implements CellStyle {
            final ConversationMessagesResponse.Message message;
            ImageMessageRight(ConversationMessagesResponse.Message message) {this.message = message;}
        }

        /**
         * Replaced as a whole by updateRecyclerViewWithState; the empty initial list gives zero
         * rows until the first refresh.
         */
        List<CellStyle> cellStyles = new ArrayList<CellStyle>();
        OnSelectItemListener<Adapter.CellStyle> onSelectCellStyleListener;
        OnSelectItemListener<ConversationMessagesResponse.Message> onSelectImageListener;

        /**
         * Tests the row's class against each CellStyle in the order listed.
         */
        @Override
        public int getItemViewType(int position) {
            CellStyle cellStyle = cellStyles.get(position);

            if (cellStyle instanceof Spinner) return SPINNER;
            else if (cellStyle instanceof Time) return TIME;
            else if (cellStyle instanceof TextMessageLeft) return TEXT_MESSAGE_LEFT;
            else if (cellStyle instanceof TextMessageRight) return TEXT_MESSAGE_RIGHT;
            else if (cellStyle instanceof ImageMessageLeft) return IMAGE_MESSAGE_LEFT;
            else if (cellStyle instanceof ImageMessageRight) return IMAGE_MESSAGE_RIGHT;
            else return 10000;
        }

        /**
         * Inflates the layout without attaching it, because RecyclerView attaches rows itself;
         * each holder also receives the parent's Context.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RxViewHolder rxViewHolder = null;
            if (viewType == SPINNER) {
                int layoutId = R.layout.item_message_spinner;
                View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                rxViewHolder = new MessageSpinnerViewHolder(itemView, parent.getContext());
            } else if (viewType == TIME) {
                int layoutId = R.layout.item_message_time;
                View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                rxViewHolder = new MessageTimeViewHolder(itemView, parent.getContext());
            } else if (viewType == TEXT_MESSAGE_LEFT) {
                int layoutId = R.layout.item_text_message_left;
                View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                rxViewHolder = new TextMessageLeftViewHolder(itemView, parent.getContext());
            } else if (viewType == TEXT_MESSAGE_RIGHT) {
                int layoutId = R.layout.item_text_message_right;
                View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                rxViewHolder = new TextMessageRightViewHolder(itemView, parent.getContext());
            }else if (viewType == IMAGE_MESSAGE_LEFT) {
                int layoutId = R.layout.item_image_message_left;
                View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                rxViewHolder = new ImageMessageLeftViewHolder(itemView, parent.getContext());
            } else if (viewType == IMAGE_MESSAGE_RIGHT) {
                int layoutId = R.layout.item_image_message_right;
                View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                rxViewHolder = new ImageMessageRightViewHolder(itemView, parent.getContext());
            }

            return rxViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final CellStyle cellStyle = cellStyles.get(position);

            // Spinner rows need no data, so they get no bind call and keep the layout as inflated.
            // Only image rows receive onSelectImageListener.
            if (cellStyle instanceof Time) {
                ((MessageTimeViewHolder) holder).bind(((Time) cellStyle).time);
            } else if (cellStyle instanceof TextMessageLeft) {
                ((TextMessageLeftViewHolder) holder).bind(((TextMessageLeft) cellStyle).message);
            } else if (cellStyle instanceof TextMessageRight) {
                ((TextMessageRightViewHolder) holder).bind(((TextMessageRight) cellStyle).message);
            } else if (cellStyle instanceof ImageMessageLeft) {
                ((ImageMessageLeftViewHolder) holder).bind(((ImageMessageLeft) cellStyle).message, onSelectImageListener);
            } else if (cellStyle instanceof ImageMessageRight) {
                ((ImageMessageRightViewHolder) holder).bind(((ImageMessageRight) cellStyle).message, onSelectImageListener);
            }

            // Set on every bind, so a recycled holder reports the row it now shows; cellStyle is
            // captured fresh each time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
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
         * Own messages (myself) go to the right-hand cells and the other party's to the left. For
         * example, myself false with fileType equal to MessageFileType.TEXT.rawValue gives
         * TextMessageLeft. Any other fileType gives null, and the caller then adds no cell.
         */
        static CellStyle create(ConversationMessagesResponse.Message message) {
            boolean myself = message.myself;
            CellStyle result = null;
            if (myself && message.fileType == MessageFileType.TEXT.rawValue) {
                result = new TextMessageRight(message);
            } else if (myself && message.fileType == MessageFileType.IMAGE.rawValue) {
                result = new ImageMessageRight(message);
            } else if (!myself && message.fileType == MessageFileType.TEXT.rawValue) {
                result = new TextMessageLeft(message);
            } else if (!myself && message.fileType == MessageFileType.IMAGE.rawValue) {
                result = new ImageMessageLeft(message);
            }
            return result;
        }
    }
}
