/*
 * Shows a centered toast whose custom layout displays the given points prefixed with "+", through
 * one shared instance created on first use. Each call builds a new Toast from the App context and
 * shows it. It then reaches into the toast's hidden fields by reflection to set the window
 * animation to R.style.anim_view.
 */
package com.melvodor.client.android.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;

import java.lang.reflect.Field;

public class MiuiToast {
	private Toast toast = null;
	private static MiuiToast instance = null;
	private TextView text;

    private MiuiToast() {

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static MiuiToast createToast() {
        if(instance == null)
            instance = new MiuiToast();
        return instance;
    }

    /**
     * Returns the shown toast, e.g. points "20" displays "+20"; during is passed to setDuration
     * unchanged.
     */
    public Toast showToast(Context context, final String points, int during) {
        App app = App.getInstance();
        toast = null;
        int animationsId = R.style.anim_view;
        if (null == toast) {
            toast = new Toast(app);
            View view = LayoutInflater.from(app).inflate(R.layout.dialog_point_toast, null);
            toast.setView(view);
            TextView tv_point_count = (TextView) view.findViewById(R.id.tv_point_count);
            tv_point_count.setText("+" + points);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(during);
            toast.show();
        } else {
            text.setText("+" + points);
            toast.show();
        }

        // Replace the toast's window animation through its hidden fields
        try {
            // If either hidden field is missing or cannot be read, the exception is printed and
            // the toast keeps its default animation.
            Object mTN = getField(toast, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                if (mParams != null
                        && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.windowAnimations = animationsId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toast;
    }

	private static Object getField(Object object, String name)
			throws NoSuchFieldException, IllegalAccessException {
		// getDeclaredField looks only at the object's own class, not its superclasses, and throws
		// NoSuchFieldException when the name is absent.
		Field field = object.getClass().getDeclaredField(name);
		Object out = null;
		if (field != null) {
			// setAccessible lets a private field be read.
			field.setAccessible(true);
			out = field.get(object);
		}
		return out;
	}
}
