/*
 * Builds a toolbar of four image buttons over a frame that holds an emoji panel, and passes user
 * actions to a single ToolBarListener. Every button click first hides the soft keyboard; the emoji
 * button then shows or hides the panel, while the other three buttons are forwarded to the
 * listener. The panel is built only when init() or init(groups) is called after construction, and
 * its taps reach the listener as converted emoji text or as a delete event. The context must be an
 * Activity, since hiding the keyboard casts it.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.model.EaseDefaultEmojiconDatas;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenuBase;
import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FeedInputToolBar extends LinearLayout implements View.OnClickListener {


    /**
     * Kept from the constructor for Glide loads, emoji text conversion and the Activity casts in
     * hideKeyboard.
     */
    private Context context;
    private ImageView btn_image;
    private ImageView btn_at;
    private ImageView btn_emoji;
    private ImageView btn_circle;

    private FrameLayout emojiconMenuContainer;
    protected EaseEmojiconMenuBase emojiconMenu;

    protected InputMethodManager inputManager;
    protected LayoutInflater layoutInflater;

    /**
     * Guards init(groups) so the panel is added to the container and wired only once; later calls
     * return without effect.
     */
    private boolean inited;
    public ToolBarListener mListener;

    public FeedInputToolBar(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Shared by all constructors: inflates the toolbar layout into this view and binds the four
     * buttons to this click handler. attrs is received but not read, and the emoji panel itself is
     * not created here.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        layoutInflater = LayoutInflater.from(context);

        layoutInflater.inflate(R.layout.feed_tool_bar_layout, this);
        btn_image = (ImageView) findViewById(R.id.btn_image);
        btn_at = (ImageView) findViewById(R.id.btn_at);
        btn_emoji = (ImageView) findViewById(R.id.btn_emoji);
        btn_circle = (ImageView) findViewById(R.id.btn_circle);

        btn_image.setOnClickListener(this);
        btn_at.setOnClickListener(this);
        btn_emoji.setOnClickListener(this);
        btn_circle.setOnClickListener(this);

        emojiconMenuContainer = (FrameLayout) findViewById(R.id.emojicon_menu_container);

    }

    public FeedInputToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public FeedInputToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context, attrs);

    }

    public void setBtnImageVisibility(int visibility) {
        btn_image.setVisibility(visibility);
    }

    /**
     * Loads the icon from Config.IMG_URL_PRE followed by urlStr, cropped to a circle. The same
     * drawable is shown while loading and on error, the source image is kept in the disk cache,
     * and the image cross-fades in over 1000 ms.
     */
    public void setBtnCirleIcon(String urlStr) {
        if (context != null)
            Glide.with(context).load(Config.IMG_URL_PRE + urlStr).placeholder(R.drawable.img_default01)
                    .error(R.drawable.img_default01)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .crossFade(1000).into(btn_circle);
    }

    public void setBtnAtVisibility(int visibility) {
        btn_at.setVisibility(visibility);
    }

    public void setBtnEmojiVisibility(int visibility) {
        btn_emoji.setVisibility(visibility);
    }

    public void setBtnCircleVisibility(int visibility) {
        btn_circle.setVisibility(visibility);
    }

    /**
     * A menu already in emojiconMenu is reused and groups is ignored. Otherwise a menu is inflated
     * and initialised with groups, or with a single default group under the ee_1 icon when groups
     * is null.
     */
    public void init(List<EaseEmojiconGroupEntity> groups) {

        if (!inited) {
            if (emojiconMenu == null) {
                emojiconMenu = (EaseEmojiconMenu) layoutInflater
                        .inflate(R.layout.ease_layout_emojicon_menu, null);
                if (groups == null) {
                    groups = new ArrayList<EaseEmojiconGroupEntity>();
                    EaseEmojiconGroupEntity group = new EaseEmojiconGroupEntity(
                            R.drawable.ee_1, Arrays.asList(EaseDefaultEmojiconDatas.getData()));
                    groups.add(group);
                }
                ((EaseEmojiconMenu) emojiconMenu).init(groups);
            }
            emojiconMenuContainer.addView(emojiconMenu);

            processChatMenu();

            inited = true;
        }
    }

    public void init() {
        init(null);
    }

    /**
     * Big expressions and emojis without text produce no event. Other taps send the emoji text,
     * converted by EaseSmileUtils into a CharSequence, to the listener; with no listener set, taps
     * are dropped.
     */
    protected void processChatMenu() {
        emojiconMenu
                .setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {
                    @Override
                    public void onExpressionClicked(EaseEmojicon emojicon) {
                        if (emojicon.getType() != EaseEmojicon.Type.BIG_EXPRESSION) {
                            if (emojicon.getEmojiText() != null) {
                                if (mListener != null)
                                    mListener.onEmojiconInputEvent(EaseSmileUtils
                                            .getSmiledText(
                                                    FeedInputToolBar.this.context,
                                                    emojicon.getEmojiText()));
                            }

                        }
                    }

                    @Override
                    public void onDeleteImageClicked() {

                        if (mListener != null)
                            mListener.onEmojiconDeleteEvent();
                    }

                });

    }

    public void setToolBarListener(ToolBarListener listener) {
        this.mListener = listener;
    }

    /**
     * Uses GONE, so the hidden panel takes no layout space.
     */
    public void hintEmojiView() {
        if (emojiconMenuContainer != null) {
            emojiconMenuContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Runs for every button, including the emoji toggle, so the keyboard is closed whenever
        // the panel is opened.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.btn_circle:
                if (mListener != null) mListener.onCircleClick();
                break;
            case R.id.btn_image:
                if (mListener != null) mListener.onImageClick();
                break;
            case R.id.btn_at:
                if (mListener != null) mListener.onAtClick();
                break;
            case R.id.btn_emoji:
                // Toggle: a visible panel becomes GONE; any other state, including INVISIBLE,
                // makes it VISIBLE.
                if (emojiconMenuContainer.getVisibility() == View.VISIBLE) {
                    emojiconMenuContainer.setVisibility(View.GONE);
                } else {
                    emojiconMenuContainer.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Compares the whole softInputMode with SOFT_INPUT_STATE_HIDDEN, so only that exact value
     * skips hiding. With no focused view nothing is hidden, and HIDE_NOT_ALWAYS leaves a keyboard
     * shown with SHOW_FORCED open.
     */
    public void hideKeyboard() {
        if (((Activity) context).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (((Activity) context).getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(((Activity) context)
                        .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Callbacks for the host. Every call site checks for a null listener, so a host may leave it
     * unset.
     */
    public interface ToolBarListener {
        void onImageClick();

        void onAtClick();

        void onCircleClick();

        void onEmojiconInputEvent(CharSequence txt);

        void onEmojiconDeleteEvent();

    }
}
