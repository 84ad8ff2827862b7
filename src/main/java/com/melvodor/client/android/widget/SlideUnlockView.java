/*
 * A slide-to-unlock control: the inflated layout holds a shimmering label, a SeekBar whose thumb
 * is dragged, and a clip-drawable fill that grows with progress. Releasing at progress 100 calls
 * OnUnlockListener.onUnlock; releasing earlier plays a snap-back animation and resets to 0. A
 * touch filter lets only drags that start on the thumb reach the SeekBar.
 */
package com.melvodor.client.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;

public class SlideUnlockView extends RelativeLayout {
	private SeekBar seekbar;
	private int thumbWidth;
	private Drawable track;
	private ShimmerTextView label;
	private Resources res;
	private OnUnlockListener listener;
	private View background;
	private ImageView slider_bg_2;
	private boolean mInvalidMove;
	private boolean doAnimation = true;

	private Context mContext;

	public SlideUnlockView(Context context) {
		super(context);
		init(context, null);
	}

	public SlideUnlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SlideUnlockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public void setOnUnlockListener(OnUnlockListener listener) {
		this.listener = listener;
	}

	/**
	 * Setting progress to 0 also runs onProgressChanged, which empties the fill and restores the
	 * gray, opaque label.
	 */
	public void reset() {
		seekbar.setProgress(0);
	}

	public void setLabelText(String s) {
		if (StringUtil.isNotEmpty(s)) {
			if (label != null) {
				label.setText(s);
			}
		}
	}

	private void init(final Context context, AttributeSet attrs) {
		mContext = context;
		// Skipped in the layout editor, so the child views stay null there.
		if (!isInEditMode()) {
			res = getResources();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.slide_unlock_lt, this, true);
			label = (ShimmerTextView) this.findViewById(R.id.slider_label);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Shimmer shimmer = new Shimmer();
				shimmer.start(label);
			}

			seekbar = (SeekBar) findViewById(R.id.slider_seekbar);
			background = findViewById(R.id.slider_bg);
			slider_bg_2 = (ImageView) findViewById(R.id.slider_bg_2);
			// The fill starts fully clipped; ClipDrawable levels run from 0 (hidden) to 10000
			// (full).
			ClipDrawable d = (ClipDrawable) slider_bg_2.getBackground();
			d.setLevel(0);

			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideUnlockView);
			String inner_text = a.getString(R.styleable.SlideUnlockView_innerText);
			Drawable thumb = a.getDrawable(R.styleable.SlideUnlockView_thumb);
			if (thumb == null) {
				thumb = getResources().getDrawable(R.drawable.slide_unlock_ico);
			}
			track = a.getDrawable(R.styleable.SlideUnlockView_track);
			a.recycle();

			// The thumb's intrinsic width is the limit for where a touch may start.
			thumbWidth = thumb.getIntrinsicWidth();

			if (track != null) {
				background.setBackgroundDrawable(track);
			}
			if (inner_text != null)
				label.setText(inner_text);

			// The offset is read before setThumb and restored after, because a new thumb can
			// change it.
			int offset = seekbar.getThumbOffset();
			seekbar.setThumb(thumb);
			seekbar.setThumbOffset(offset);

			seekbar.setOnTouchListener(new View.OnTouchListener() {
				private boolean isInvalidMove;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean retVal = true;
					// While the snap-back runs, mInvalidMove is true and every event is consumed,
					// so the thumb can't be grabbed mid-animation.
					if (!mInvalidMove) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:

							// Returning true keeps the event from the SeekBar: a press past the
							// thumb width (x = 200 with a 120 px thumb) is swallowed with its
							// moves and release, while a press on the thumb returns false and the
							// SeekBar drags normally.
							isInvalidMove = (event.getX() > thumbWidth);
							retVal = isInvalidMove;
							break;
						case MotionEvent.ACTION_MOVE:

							retVal = isInvalidMove;
							break;
						case MotionEvent.ACTION_UP:
							retVal = isInvalidMove;
							break;
						default:
							retVal = false;
							break;
						}
					}
					return retVal;
				}
			});

			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					ClipDrawable d = (ClipDrawable) slider_bg_2.getBackground();
					// Progress × 100 maps onto the 0–10000 level range: progress 50 reveals half
					// the fill, 100 all of it.
					d.setLevel(progress * 100);
					if (progress < 100) {
						label.setTextColor(res.getColor(R.color.darker_gray));
						// The label fades as the thumb moves: progress 25 gives alpha 0.5,
						// progress 50 gives 0; at 100 it turns white and opaque.
						label.setAlpha(1 - ((float) progress * 0.02f));
					} else {
						label.setAlpha(1f);
						label.setTextColor(res.getColor(R.color.white));
					}
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
					// If the previous snap-back is still running, this release resets at once
					// instead of starting a second animation.
					Animation historyAnim = seekBar.getAnimation();
					if (historyAnim != null && !historyAnim.hasEnded())
						doAnimation = false;
					else
						doAnimation = true;
				}

				@SuppressLint("NewApi")
				public void onStopTrackingTouch(final SeekBar seekBar) {
					if (!doAnimation) {
						reset();
					} else {
						if (seekBar.getProgress() < 100) {
							// Slides the whole SeekBar left by the thumb's left bound so the thumb
							// appears to return home; fillAfter holds that until onAnimationEnd
							// clears it and resets progress.
							TranslateAnimation anim = new TranslateAnimation(0, -seekBar.getThumb().getBounds().left, 0, 0);

							anim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
							anim.setFillAfter(true);

							anim.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									// Animation started
									mInvalidMove = true;
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									seekBar.clearAnimation();
									mInvalidMove = false;
									reset();
								}
							});
							seekBar.startAnimation(anim);
						} else {
							// Progress stays at 100 after unlocking; the listener or a later
							// reset() must move it back.
							if (listener != null) {
								listener.onUnlock(SlideUnlockView.this);
							}
						}
					}
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (isInEditMode()) {
		}
	}

	public static interface OnUnlockListener {
		public void onUnlock(View v);
	}

	/**
	 * Converts dp to pixels with the display density, truncating: 10 dp at density 2.75 gives 27.
	 */
	public int fromDpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public ShimmerTextView getShimmerTextView() {
		return label;
	}

	/**
	 * Passing true disables the SeekBar, shows the slide_enable track and thumb and makes a tap on
	 * the track show a no-permission toast; false re-enables sliding, restores the white track and
	 * default thumb and removes the tap listener.
	 */
	public void setEnable(final Context context, boolean enable) {
		seekbar.setEnabled(!enable);
		background.setBackgroundDrawable(enable ? getResources().getDrawable(R.drawable.slide_enable) : getResources().getDrawable(R.drawable.slide_white));
		seekbar.setThumb(enable ? getResources().getDrawable(R.drawable.slide_unlock_enable) : getResources().getDrawable(R.drawable.slide_unlock_ico));
		seekbar.setThumbOffset(AppUtil.dip2px(context, 15));
		if (enable) {
			background.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastUtil.show(context, "您暂无使用该门禁的权限");

				}
			});
		} else {
			background.setOnClickListener(null);
		}

	}

}
