/*
 * Shows short and long toasts through one Toast created lazily from the application context and
 * kept in static fields. Its custom view is inflated only when that shared Toast is first made, so
 * whichever of show or showLong runs first decides the layout both reuse. The gravity and offsets
 * read right after creation are saved and reapplied by show, undoing showLong's top placement.
 * showPointToast instead builds a fresh centered Toast on each call from App.getInstance().
 */
package com.melvodor.client.android.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;

/**
 * Toast工具类
 *
 */
public class ToastUtil
{

	private static Toast mToast;

	private static TextView tv;

	private static int sDefaultGravity, sDefaultX, sDefaultY;

	/**
	 * Must run right after the Toast is created and before any setGravity, or the saved defaults
	 * would be showLong's offsets.
	 */
	private static void saveDefaultPosition()
	{
		sDefaultGravity = mToast.getGravity();
		sDefaultX = mToast.getXOffset();
		sDefaultY = mToast.getYOffset();
	}

	public static void show(Context ctx, int textResId)
	{
		show(ctx, ctx.getString(textResId));
	}

	public static void show(Context ctx, final String text)
	{
		View v;

		if (ctx == null)
		{
			LogUtil.i("ToastUtil", "context is null");
			return;
		}

		if (mToast == null)
		{
			mToast = new Toast(ctx.getApplicationContext());
			saveDefaultPosition();
			v = LayoutInflater.from(ctx.getApplicationContext()).inflate(R.layout.toast_layout, null);
			mToast.setView(v);
		} else
		{
			v = mToast.getView();
		}

		tv = (TextView) v.findViewById(R.id.tv_toast_text);

		if (ctx != null)
		{
			// new Handler() binds to the calling thread's Looper, so show needs a thread with one;
			// text, duration and default position are applied in the posted Runnable.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					tv.setText(text);
					mToast.setDuration(Toast.LENGTH_SHORT);
					mToast.setGravity(sDefaultGravity, sDefaultX, sDefaultY);
					mToast.show();
				}
			}, 0);
		}

	}
    public static void showLong(Context ctx, final String text, int width)
    {
        View v;

        if (ctx == null)
        {
            LogUtil.i("ToastUtil", "context is null");
            return;
        }

        if (mToast == null)
        {
            mToast = new Toast(ctx.getApplicationContext());
            saveDefaultPosition();
            v = LayoutInflater.from(ctx.getApplicationContext()).inflate(R.layout.toast_layout1, null);
            mToast.setView(v);
        } else
        {
            v = mToast.getView();
        }

        TextView tv = (TextView) v.findViewById(R.id.tv_toast_text);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The width, in pixels, stays on the shared text view, so later show calls keep it.
        tv.setLayoutParams(layoutParams);
        tv.setText(text);
        // Gravity and duration are set before show(); show() restores the defaults for plain toasts.
        mToast.setGravity(Gravity.TOP, DensityUtil.dip2px(ctx, 0), DensityUtil.dip2px(ctx, 335));
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.show();

    }

    /**
     * 奖励积分的Toast
     * pointType：文本提示类型
     * pointCount：积分数量

     */
    public static void showPointToast(String pointType, int pointCount)
    {
        Context ctx = App.getInstance();
        View v;
        ctx.getResources().getDimensionPixelSize(R.dimen.toast_buttom_hight);
        Toast toast = new Toast(ctx);
       v = LayoutInflater.from(ctx).inflate(R.layout.dialog_point_toast, null);
        toast.setView(v);
        TextView tv_point_count = (TextView)v.findViewById(R.id.tv_point_count);
        tv_point_count.setText("+" + pointCount);

        toast.setGravity( Gravity.CENTER,0, 0);

        toast.show();
    }

}
