package com.melvodor.client.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.model.EaseDefaultEmojiconDatas;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu;
import com.melvodor.client.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The comment bar under a feed: a text box, an emoji button that opens an emoji panel below, and
 * a send button that hands the text to the ChatInputMenuListener. cleanEdit empties the box and
 * shows in its hint whom the next comment answers.
 */
public class FeedInputLayout extends LinearLayout implements View.OnClickListener {

	private EditText edit_content;
	private ImageView btn_face;
	private ImageView btn_send;
	private FrameLayout emojicon_menu_container;
	private EaseEmojiconMenu emojiconMenu;
	private ChatInputMenuListener listener;
	private InputMethodManager inputManager;
	private boolean inited;

	public FeedInputLayout(Context context) {
		super(context);
		init(context);
	}

	public FeedInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.feed_input_layout, this, true);
		edit_content = (EditText) findViewById(R.id.edit_content);
		btn_face = (ImageView) findViewById(R.id.btn_face);
		btn_send = (ImageView) findViewById(R.id.btn_send);
		emojicon_menu_container = (FrameLayout) findViewById(R.id.emojicon_menu_container);
		btn_face.setOnClickListener(this);
		// FeedDetailAct sets the send button's click listener to itself, so the send is taken
		// from the button's touch: a tap on it hands the text to the listener.
		btn_send.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && listener != null
						&& event.getX() >= 0 && event.getX() < v.getWidth()
						&& event.getY() >= 0 && event.getY() < v.getHeight()) {
					listener.onSendMessage(edit_content.getText().toString());
				}
				return false;
			}
		});
		// Typing again closes the emoji panel.
		edit_content.setOnClickListener(this);
	}

	/**
	 * Builds the emoji panel from groups, or from the default emojis when groups is null. Only the
	 * first call has an effect.
	 */
	public void init(List<EaseEmojiconGroupEntity> groups) {
		if (inited) {
			return;
		}
		if (groups == null) {
			groups = new ArrayList<EaseEmojiconGroupEntity>();
			groups.add(new EaseEmojiconGroupEntity(R.drawable.ee_1,
					Arrays.asList(EaseDefaultEmojiconDatas.getData())));
		}
		emojiconMenu = (EaseEmojiconMenu) LayoutInflater.from(getContext())
				.inflate(R.layout.ease_layout_emojicon_menu, null);
		emojiconMenu.init(groups);
		emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenu.EaseEmojiconMenuListener() {
			@Override
			public void onExpressionClicked(EaseEmojicon emojicon) {
				if (emojicon.getType() == EaseEmojicon.Type.BIG_EXPRESSION) {
					if (listener != null) {
						listener.onBigExpressionClicked(emojicon);
					}
				} else if (emojicon.getEmojiText() != null) {
					edit_content.append(EaseSmileUtils.getSmiledText(getContext(), emojicon.getEmojiText()));
				}
			}

			@Override
			public void onDeleteImageClicked() {
				Editable text = edit_content.getText();
				int end = edit_content.getSelectionEnd();
				if (end > 0) {
					text.delete(end - 1, end);
				}
			}
		});
		emojicon_menu_container.addView(emojiconMenu);
		inited = true;
	}

	public void setChatInputMenuListener(ChatInputMenuListener listener) {
		this.listener = listener;
	}

	/**
	 * Empties the text box. With a name the hint reads as an answer to that member, otherwise as
	 * a plain comment; type 1 also puts the cursor in the box for the answer.
	 */
	public void cleanEdit(int type, String name) {
		edit_content.setText("");
		if (TextUtils.isEmpty(name)) {
			edit_content.setHint(getResources().getString(R.string.makerstar_circle_write_comment));
		} else {
			edit_content.setHint("回复 " + name);
		}
		if (type == 1) {
			edit_content.requestFocus();
		}
		emojicon_menu_container.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_face) {
			if (emojicon_menu_container.getVisibility() == View.VISIBLE) {
				emojicon_menu_container.setVisibility(View.GONE);
			} else {
				inputManager.hideSoftInputFromWindow(edit_content.getWindowToken(), 0);
				emojicon_menu_container.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.edit_content) {
			emojicon_menu_container.setVisibility(View.GONE);
		}
	}

	public interface ChatInputMenuListener {
		void onSendMessage(String content);

		void onBigExpressionClicked(EaseEmojicon emojicon);

		boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
	}
}
