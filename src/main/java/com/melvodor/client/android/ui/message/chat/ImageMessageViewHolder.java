/*
 * Binds one image chat message into a row. The sender's avatar loads into one button and the
 * message image into a second, which is sized to fit a square box half the screen wide. Taps on
 * the second button go to a listener the caller supplies. The inflated size of the content button
 * is saved once at construction, so a recycled row sized for an earlier image can be reset when a
 * later message has no dimensions.
 */
package com.melvodor.client.android.ui.message.chat;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.RxContextViewHolder;
import com.melvodor.client.android.lambdainterface.OnSelectItemListener;
import com.melvodor.client.android.networking.data.ConversationMessagesResponse;
import com.melvodor.client.android.util.QnTool;

class ImageMessageViewHolder extends RxContextViewHolder {
    final ImageButton imageButton;
    final ImageButton contentImageButton;
    /**
     * The width and height are read before any bind changes the layout params, so they keep the
     * sizes from the layout file for the life of this holder.
     */
    private final int defaultContentWidth;
    private final int defaultContentHeight;

    public ImageMessageViewHolder(View itemView, Context context) {
        super(itemView, context);
        imageButton = itemView.findViewById(R.id.imageButton);
        contentImageButton = itemView.findViewById(R.id.contentImageButton);
        defaultContentWidth = contentImageButton.getLayoutParams().width;
        defaultContentHeight = contentImageButton.getLayoutParams().height;
    }

    public void bind(ConversationMessagesResponse.Message message, OnSelectItemListener<ConversationMessagesResponse.Message> onSelectImageListener) {
        // The avatar path goes through QnTool.pathFormText before Glide loads it, the same as in
        // the text message rows.
        Glide.with(context).load(QnTool.pathFormText(message.sendPhoto)).into(imageButton);

        // A new listener is set on every bind and replaces the old one, so a recycled row reports
        // the message bound now. A null listener makes taps do nothing.
        contentImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectImageListener != null) {
                    onSelectImageListener.onSelect(message);
                }
            }
        });

        // Sizing needs both dimensions. If either is missing, the button's layout params are
        // restored to their inflated values.
        if (message.image != null && message.image.width != null && message.image.height != null) {
            int screenWidthPx = App.getInstance().appData.getWidth();
            int boxWidthPx = screenWidthPx / 2;

            // Both dimensions arrive as strings, and Double.parseDouble throws
            // NumberFormatException if either is not a number.
            double imageWidth = Double.parseDouble(message.image.width);
            double imageHeight = Double.parseDouble(message.image.height);

            double aspectRatio = imageWidth / imageHeight;
            double width, height;
            // The longer side fills the box. With a 1080 px screen the box is 540. An 800x400
            // image has ratio 2 and becomes 540x270. A 400x800 image has ratio 0.5 and becomes
            // 270x540. A square image has ratio 1, takes the else branch and becomes 540x540.
            if (aspectRatio > 1) {
                width = boxWidthPx;
                height = (width / aspectRatio);
            } else {
                height = boxWidthPx;
                width = (height * aspectRatio);
            }

            Log.d("ImageMessageViewHolder", "screenWidthPx: " + screenWidthPx);
            Log.d("ImageMessageViewHolder", "boxWidthPx: " + boxWidthPx);
            Log.d("ImageMessageViewHolder", "imageWidth: " + imageWidth);
            Log.d("ImageMessageViewHolder", "imageHeight: " + imageHeight);
            Log.d("ImageMessageViewHolder", "aspectRatio: " + aspectRatio);
            Log.d("ImageMessageViewHolder", "width: " + width);
            Log.d("ImageMessageViewHolder", "height: " + height);

            ViewGroup.LayoutParams layoutParams = contentImageButton.getLayoutParams();
            // The int casts drop the fraction. For example, 540 / 1.7 = 317.6 becomes 317.
            layoutParams.width = (int) width;
            layoutParams.height = (int) height;
            contentImageButton.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = contentImageButton.getLayoutParams();
            layoutParams.width = defaultContentWidth;
            layoutParams.height = defaultContentHeight;
            contentImageButton.setLayoutParams(layoutParams);
        }
        // The image loads whenever one is present, even with missing dimensions, and then fills
        // the default-sized button. centerCrop scales it to cover the button's bounds and crops
        // the overflow.
        if (message.image != null) {
            Glide.with(context).load(QnTool.pathFormText(message.image.href)).centerCrop().into(contentImageButton);
        }
    }
}
