/*
 * Runs the one-to-one chat screen. It rebuilds the other party from the launch intent into a
 * ChatState and lets ChatPresenter own the views. Every load and send goes through
 * MessageNetworking, and each callback first updates the shared state, then asks the presenter to
 * redraw all rows from it and scroll. Images come from the gallery or the camera through
 * onActivityResult, are uploaded with QiNiuNetworking, and are sent as messages that carry the
 * upload key. Push events from MyJPushMessageReceiver fetch newer messages for the open
 * conversation. ChatPresenter looks up views in its constructor, so the layout set in initView
 * must exist before initData runs.
 */
package com.melvodor.client.android.ui.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxBaseAct;
import com.melvodor.client.android.lambdainterface.OnSelectItemListener;
import com.melvodor.client.android.lambdainterface.OnTextUpdateListener;
import com.melvodor.client.android.networking.MessageNetworking;
import com.melvodor.client.android.networking.QiNiuNetworking;
import com.melvodor.client.android.networking.data.ConversationMessagesResponse;
import com.melvodor.client.android.networking.data.ConversationsResponse;
import com.melvodor.client.android.networking.data.MessageFileType;
import com.melvodor.client.android.receiver.MyJPushMessageReceiver;
import com.melvodor.client.android.state.ChatState;
import com.melvodor.client.android.util.QnTool;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.stfalcon.frescoimageviewer.ImageViewer;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Relies on RxBaseAct for the initView, initData, initEvent and setupRx hooks, and for the
 * disposables and TAG members used below.
 */
public class ChatActivity extends RxBaseAct {

    /**
     * Puts the bean into the intent as a Gson JSON string, so any field Gson can serialize reaches
     * initData. That includes conversation_id, which decides in initEvent whether a conversation
     * must be created first.
     */
    public static void showChat(Activity context, ConversationsResponse.Conversations.UserBean userBean) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("userBean", new Gson().toJson(userBean));
        context.startActivity(intent);
    }

    /**
     * Both are created in initData. The presenter holds the views and the adapter; the state holds
     * the user bean, the loaded messages and the loading flags read by every trigger method.
     */
    private ChatPresenter presenter;
    private ChatState state;

    /**
     * Must run before initData, because ChatPresenter's constructor finds its views in this
     * layout.
     */
    @Override protected void initView() {
        setContentView(R.layout.activity_chat);
    }

    @Override protected void initData() {
        // Reverses the JSON written by showChat. The extra key and target class must match what
        // showChat puts in. Callers that send "userId" (the other member), "nick" and "avater"
        // instead get a bean built from those, with no conversation until initEvent opens it.
        ConversationsResponse.Conversations.UserBean userBean = new Gson().fromJson(getIntent().getStringExtra("userBean"), ConversationsResponse.Conversations.UserBean.class);
        // When the extra is absent, getStringExtra yields null and Gson.fromJson returns null for
        // it, which is how a launch without showChat is detected.
        if (userBean == null) {
            userBean = new ConversationsResponse.Conversations.UserBean();
            userBean.sendName = getIntent().getStringExtra("nick");
            userBean.sendPhoto = getIntent().getStringExtra("avater");
        }
        // ChatState wraps the bean; its conversationId() is what initEvent tests.
        state = new ChatState(userBean);
        presenter = new ChatPresenter(this);

    }

    /**
     * Wires all listeners first, then starts the first page load. A chat opened with a member
     * ("userId") first opens the conversation with that member, as WebFragment does.
     */
    @Override protected void initEvent() {
        setupRx();

        // A null conversation id means no conversation exists yet. The UI is drawn once, so the
        // title shows sendName while createConversation runs. On success the returned bean
        // replaces the one built in initData and the first page loads; on failure only a toast
        // appears and the list stays empty.
        if (state.conversationId() == null) {
            presenter.onRefreshUI(state);
            MessageNetworking.createConversation(this, getIntent().getStringExtra("userId")).subscribe(new Consumer<ConversationsResponse.Conversations.UserBean>() {
                @Override
                public void accept(ConversationsResponse.Conversations.UserBean user) throws Exception {
                    state.userBean = user;
                    onTriggerGetMessage();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    presenter.onShowToast(throwable.getLocalizedMessage());
                }
            });
            // Returning here keeps the first load from running with a null conversation id; the
            // load starts from the success callback instead.
            return;
        }
        onTriggerGetMessage();

    }


    @Override protected void setupRx() {

        presenter.navBackButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        // canScrollVertically(-1) is false once the list is at its top. This callback fires on
        // every scroll state change there, such as the start and the end of one drag, so repeated
        // calls rely on the guard in onTriggerGetOlderMessage.
        presenter.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(-1)) {
                    onTriggerGetOlderMessage();
                }
            }
        });

        presenter.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports the chosen item's label, so these two strings must equal the
                // items array in ChatPresenter.onTriggerSelectSendOption exactly. The first label
                // opens the camera and the second the gallery; any other text does nothing.
                presenter.onTriggerSelectSendOption(new OnTextUpdateListener() {
                    @Override public void onTextUpdate(String text) {
                        if (text.equals("拍照")) {
                            onRouteToCamera();
                        } else if (text.equals("从相册选择")){
                            onRouteToImageChooser();
                        }
                    }
                });
            }
        });

        presenter.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is not sent, but whitespace-only text is, because the content is not
                // trimmed. The field is cleared only after the send has already captured the
                // content.
                String content = presenter.contentText();

                if (!content.isEmpty()) {
                    onTriggerSendTextMessage(content);
                    presenter.onClearContentEditText();
                }
            }
        });


        // Adding these subscriptions to disposables leaves their lifetime to whatever RxBaseAct
        // does with that collection.
        disposables.addAll(
                RxTextView.textChanges(presenter.messageEditText).subscribe(new Consumer<CharSequence>() {
                    @Override public void accept(CharSequence s) throws Exception {

                        String content = s.toString();
                        presenter.onToggleShowAddButton(content.isEmpty());

                        Log.d(TAG, "textChanges: " + content);
                    }
                }),
                MyJPushMessageReceiver.onConversationRecivePushMessage.subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String conversationId) throws Exception {
                        // A push for another conversation is ignored. A match fetches the messages
                        // that follow the last loaded one.
                        if (conversationId.equals(state.conversationId()))
                        onTriggerGetNewerMessages();
                    }
                })
        );


        presenter.setOnSelectImageListener(new OnSelectItemListener<ConversationMessagesResponse.Message>() {
            @Override public void onSelect(ConversationMessagesResponse.Message message) {
                // Only image cells receive this listener from their holders. The message's href
                // goes through QnTool.pathFormText and is shown alone in Fresco's image viewer.
                List<String> images = Arrays.asList(QnTool.pathFormText(message.image.href));
                new ImageViewer.Builder<>(ChatActivity.this, images).show();
            }
        });
    }

    /**
     * Loads the first page and is skipped while state.triggerGetMessage is set. It passes null for
     * both direction and anchor id, unlike the older and newer loads. The UI is redrawn before the
     * request, so whatever state.onTriggerGetOlderMessage changed is visible while it runs. After
     * success the list jumps to the bottom without animation.
     */
    private void onTriggerGetMessage() {

        if (!state.triggerGetMessage) {
            state.onTriggerGetOlderMessage();
            presenter.onRefreshUI(state);

            MessageNetworking.conversationMessages(this, state.userBean.conversation_id, null, null).subscribe(new Consumer<List<ConversationMessagesResponse.Message>>() {
                @Override
                public void accept(List<ConversationMessagesResponse.Message> messages) throws Exception {
                    state.onGetMessagesSuccess(messages);
                    presenter.onRefreshUI(state);
                    presenter.scrollRecycleViewToBottom(false);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    state.onGetMessagesError(throwable);
                    presenter.onShowToast(throwable.getLocalizedMessage());
                }
            });
        }
    }


    private void onTriggerGetOlderMessage() {

        // Runs only when triggerGetMessage is clear and hasMore is set. The anchor is the id of
        // state.messages.get(0), the first loaded message, and true is passed where
        // onTriggerGetNewerMessages passes false.
        if (!state.triggerGetMessage && state.hasMore) {
            state.onTriggerGetOlderMessage();

            MessageNetworking.conversationMessages(this, state.userBean.conversation_id, true, state.messages.get(0).id).subscribe(new Consumer<List<ConversationMessagesResponse.Message>>() {
                @Override
                public void accept(List<ConversationMessagesResponse.Message> messages) throws Exception {
                    state.onGetMessagesSuccess(messages);
                    presenter.onRefreshUI(state);
                    // Positions count rows, not messages. For example, when 20 older messages
                    // arrive, row 20 is placed at the top edge, near the message the user was
                    // reading, shifted by any spinner and time rows before it.
                    presenter.scrollToPosition(messages.size(), false);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    state.onGetMessagesError(throwable);
                    presenter.onShowToast(throwable.getLocalizedMessage());
                    // Row 1 is placed at the top, which pushes row 0 (the spinner when hasMore is
                    // set) just off screen, so the user must scroll up again to retry.
                    presenter.scrollToPosition(1, false);
                }
            });
        }
    }

    /**
     * Decodes the gallery image at full size from its content Uri before uploading. Decoding
     * errors are reported the same way as failed sends.
     */
    private void onTriggerSendImageMessage(Uri imageUri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            onTriggerSendImageBitmap(bitmap);
        } catch (IOException throwable) {
            throwable.printStackTrace();
            state.onSendMessageError(throwable);
            presenter.onShowToast(throwable.getLocalizedMessage());
        }
    }

    /**
     * Dimensions are read up front and sent with the message as strings. The upload stream may
     * emit several events, but only an UploadComplete sends a message, with the uploaded key as
     * its content.
     */
    private void onTriggerSendImageBitmap(Bitmap bitmap) {
        final String imageWidth = String.valueOf(bitmap.getWidth());
        final String imageHeight = String.valueOf(bitmap.getHeight());

        QiNiuNetworking.uploadBitmap(ChatActivity.this, bitmap).subscribe(new Consumer<QnTool.UploadEvent>() {
            @Override
            public void accept(QnTool.UploadEvent uploadEvent) throws Exception {
                if (uploadEvent instanceof QnTool.UploadComplete) {
                    QnTool.UploadComplete uploadComplete = (QnTool.UploadComplete) uploadEvent;
                    onTriggerSendMessage(MessageFileType.IMAGE, uploadComplete.key, imageWidth, imageHeight);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                state.onSendMessageError(throwable);
                presenter.onShowToast(throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Text messages have no dimensions, so both are null.
     */
    private void onTriggerSendTextMessage(String content) {
        onTriggerSendMessage(MessageFileType.TEXT, content, null, null);
    }

    /**
     * Shared by text and image sends. The server is given the last loaded message id and returns a
     * list of messages, which state.onSendMessageSuccess takes in; the list then redraws and
     * scrolls smoothly to the bottom. For example, an 800 by 600 image sends IMAGE with its upload
     * key, "800" and "600".
     */
    private void onTriggerSendMessage(MessageFileType fileType, String content, String imageWidth, String imageHeight) {
        state.onTriggerSendMessage();

        MessageNetworking.composeSendMessage(this, state.conversationId(), fileType, content, imageWidth, imageHeight, state.lastMessageId()).subscribe(new Consumer<List<ConversationMessagesResponse.Message>>() {
            @Override
            public void accept(List<ConversationMessagesResponse.Message> messages) throws Exception {
                state.onSendMessageSuccess(messages);
                presenter.onRefreshUI(state);
                presenter.scrollRecycleViewToBottom(true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                state.onSendMessageError(throwable);
                presenter.onShowToast(throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Called from push events. It runs the same ChatState calls, redraw and smooth scroll as a
     * send, but it fetches with false and the last loaded message id instead of posting content.
     */
    private void onTriggerGetNewerMessages() {
        state.onTriggerSendMessage();

        MessageNetworking.conversationMessages(this, state.conversationId(), false, state.lastMessageId()).subscribe(new Consumer<List<ConversationMessagesResponse.Message>>() {
            @Override
            public void accept(List<ConversationMessagesResponse.Message> messages) throws Exception {
                state.onSendMessageSuccess(messages);
                presenter.onRefreshUI(state);
                presenter.scrollRecycleViewToBottom(true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                state.onSendMessageError(throwable);
                presenter.onShowToast(throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Distinct request codes let onActivityResult tell a gallery pick from a camera shot.
     */
    private static final int PICK_IMAGE_REQUEST = 0;
    private static final int OPEN_CAMERA_REQUEST = 1;
    private void onRouteToImageChooser() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    private void onRouteToCamera() {
        // No output Uri is given, so the camera app returns only a small bitmap in the result's
        // "data" extra.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent, OPEN_CAMERA_REQUEST);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult requestCode: " + requestCode);

        // Only RESULT_OK is handled, so a cancelled pick or shot does nothing. Gallery results
        // arrive as a Uri and camera results as the bitmap read below.
        if (requestCode == PICK_IMAGE_REQUEST  && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            onTriggerSendImageMessage(imageUri);
            Log.d(TAG, "onActivityResult imageUri: " + imageUri);
        } else if (requestCode == OPEN_CAMERA_REQUEST && resultCode == RESULT_OK) {
            Log.d(TAG, "onActivityResult getExtras: " + data.getExtras());
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");

            onTriggerSendImageBitmap(bitmap);

        }
    }
}
