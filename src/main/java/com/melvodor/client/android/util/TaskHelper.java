/*
 * Helpers that clear the app's activity history. toNewTask starts an intent as the root of a new,
 * empty task. finishAffinity closes the current activities, through ActivityCompat on Jelly Bean
 * and later or otherwise by finishing every entry in App's activityStack, and then starts the
 * given intent if there is one.
 */
package com.melvodor.client.android.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;

public class TaskHelper {
	/**
	 * 在新任务中打开页面，并清空原有任务栈
	 */
	public static void toNewTask(Activity activity, Intent intent){
		// FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK, so both flags
		// are set.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		// The custom transition is applied right after startActivity so that it is used for this
		// switch.
		activity.overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
	}

	public static void finishAffinity(Activity activity, Intent intent){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityCompat.finishAffinity(activity);
		}else {
			closeActivityStack();
		}
		// A null intent only closes the activities and starts nothing.
		if (intent != null){
			activity.startActivity(intent);
		}
	}
	/**
	 * This overload always uses App's own stack, whatever the API level.
	 */
	public static void finishAffinity(){
		closeActivityStack();
	}

	private static void closeActivityStack(){
		SparseArray<Activity> stack = App.getInstance().activityStack;
		// Visits indices 0 to activityStackIndex inclusive. Empty slots and activities already
		// finishing are skipped, so calling this twice does not finish anything a second time.
		int size = App.getInstance().activityStackIndex + 1;
		for (int i = 0; i < size; i++){
			Activity act = stack.get(i);
			if (act != null && ! act.isFinishing()){
				act.finish();
			}
		}
	}
}
