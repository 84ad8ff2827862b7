package com.melvodor.client.android.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.UMengAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import de.greenrobot.event.EventBus;
import io.reactivex.subjects.PublishSubject;

/**
 * The application. It holds the state shared by every screen: the signed-in user and token, the
 * screen size, the activity stack, the two event buses, the location and a few one-shot flags.
 */
public class App extends Application {

	private static App instance;

	/**
	 * Bus for data shared between pages and fragments; subscribers register themselves.
	 */
	public static final EventBus EVENTBUS = new EventBus();

	/**
	 * Bus on which every BaseAct is registered while it exists.
	 */
	public static final EventBus EVENTBUS_ACTIVITY = new EventBus();

	/**
	 * Page trace: entries of the form "Name|time,".
	 */
	public static StringBuffer stringBuffer = new StringBuffer();

	/**
	 * Last known position; 0 while unknown.
	 */
	public static double lat;
	public static double lng;
	public static String city;
	public static String address;

	/**
	 * Set when the user asks for an update from the settings page; the update check clears it.
	 */
	public static boolean IS_UPDATE = false;

	/**
	 * The advert dialog is shown once per run: its first completed load clears this flag.
	 */
	public static boolean isDialogShow = true;

	/**
	 * Paths a payment result sends to the web page.
	 */
	public static PublishSubject<String> requestUrl = PublishSubject.create();

	public User user;

	public String token;

	public AppData appData = new AppData();

	/**
	 * Open pages by slot; activityStackIndex is the next free slot.
	 */
	public SparseArray<Activity> activityStack = new SparseArray<Activity>();

	public int activityStackIndex = 0;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Request and image addresses must be set before Constant is first read.
		Config.initConfig();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		UMengAnalytics.setup(this);

		// The saved user is restored; without one an empty User stands for a logged-out user.
		User saved = new Gson().fromJson(LoginAction.getPreferences(this)
				.getString(LoginAction.PRE_USER_INFO_KEY, null), User.class);
		user = saved != null ? saved : new User();
		token = user.getToken();
	}

	/**
	 * Deletes everything in the app's cache directory.
	 */
	public void deleteCache(Context context) {
		deleteFiles(context.getCacheDir());
	}

	private void deleteFiles(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFiles(file);
			}
			file.delete();
		}
	}

	/**
	 * Screen size in pixels, filled by AppUtil.getScreenSize.
	 */
	public static class AppData {
		private int width;
		private int height;

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		/**
		 * Side of the square QR scanning frame: two thirds of the screen width.
		 */
		public int getQrScanerWidth() {
			return width * 2 / 3;
		}
	}
}
