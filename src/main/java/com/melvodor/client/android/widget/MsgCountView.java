/*
 * Badge shown either as a number over a round background or as a plain dot; setMessageCount and
 * hasNewMessage each make the view visible and switch which child is shown.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;

/**
 * 标签消息提示
 */
public class MsgCountView extends FrameLayout {
    private TextView tv;
    private ImageView iv;

    public MsgCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 消息数量，小于10的圆圈背景
        tv = new TextView(context);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        tv.setGravity(Gravity.CENTER);

        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        addView(tv, lp);

        // 无数量，有新消息，加亮点
        iv = new ImageView(context);
        LayoutParams lp1 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER;

        iv.setImageResource(R.drawable.ico_dot1);
        addView(iv, lp);
    }

    // 设置数量
    public void setMessageCount(int count) {
        // The view is made visible first and hidden again for a zero or negative count, so the
        // latest call decides visibility.
        setVisibility(View.VISIBLE);

        tv.setVisibility(View.VISIBLE);
        iv.setVisibility(View.GONE);

        tv.setText(String.valueOf(count));
        if (count <= 0) {
            setVisibility(View.GONE);
        } else if (count < 10) {
            // The background goes on this FrameLayout, not the text: 1–9 use ico_dot2, 10–99
            // ico_dot3, 100 or more ico_dot3 with "99+", so 250 reads "99+".
            setBackgroundResource(R.drawable.ico_dot2);
        } else if (count < 100) {
            setBackgroundResource(R.drawable.ico_dot3);
        } else {
            setBackgroundResource(R.drawable.ico_dot3);
            tv.setText("99+");
        }
    }

    // 设置有新消息
    public void hasNewMessage() {
        // Shows the dot in place of the number, leaving the background from the last
        // setMessageCount in place.
        setVisibility(View.VISIBLE);

        tv.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
    }
}
