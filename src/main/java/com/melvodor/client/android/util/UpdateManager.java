/*
 * Offers, downloads and launches installation of a newer app package, with a background download
 * thread reporting to UI callbacks through a Handler. doUpdate posts a check-completed message,
 * and its callback builds an UpdateConfirmDialog and shows it from a WebViewAct or SettingAct
 * while App.IS_UPDATE is set. Confirming starts downloadPackage. Its thread streams the package
 * into a temporary file and posts progress, error, completion or cancellation messages, which
 * drive the dialog and the install intent. The volatile flags canceled and downloadComplete are
 * shared between the thread and the UI, and cancelDownload only sets the flag that the read loop
 * polls.
 */
package com.melvodor.client.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.ui.app.SettingAct;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.widget.CommonProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 应用程序更新工具包
 * 
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	// 获取版本号的服务地址
	public static final String UPDATE_CHECKURL = Config.FANJIAN_HOME_PRE + "app/appManager/getDownLoadInfo_V101";
	private static final String FILE_PATH = "apk";
	private static final String FILE_NAME = "fanjhome.apk";
	private static final String TEMP_FILE_NAME = "android.temp";
	private static final String MIME_TYPE = "application/vnd.android.package-archive";

	/**
	 * Message codes for updateHandler; each code is routed to one UpdateCallback method.
	 */
	private static final int UPDATE_CHECKCOMPLETED = 1;// 检查更新完成
	private static final int UPDATE_DOWNLOADING = 2;// 下载中
	private static final int UPDATE_DOWNLOAD_ERROR = 3;// 下载出错
	private static final int UPDATE_DOWNLOAD_COMPLETED = 4;// 下载完成
	private static final int UPDATE_DOWNLOAD_CANCELED = 5;// 用户取消下载
	private static boolean is_update = false;

	private Context mContext;

	private CommonProgressDialog progressDialog;// 下载进度条对话框

	private RemoteViews mRemoteViews;
	private Notification mNotification;
	private NotificationManager mNfManager;
	private String savefolder = null;// 下载缓存目录

	private String newVersionName;
	private String dialogTitle;
	private String dialogContent;
	private String appName;
	private boolean hasNewVersion;
	private String mDownloadUrl;

	/**
	 * When true, a check that reports no update shows a toast.
	 */
	private boolean mShowToast = true; 

	// 是否强制更新
	private boolean force_update;
	// 强制更新对话框
	private UpdateConfirmDialog updateConfirmDialog;

	/**
	 * Set by the handler on the first progress message and cleared on error, completion or cancel;
	 * onConfirm reads it so a second tap does not start another download.
	 */
	public boolean downloading;
	/**
	 * 是否已经下载完毕
	 */
	private volatile boolean downloadComplete;
	/**
	 * 用户是否取消了下载
	 */
	private volatile boolean canceled;

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that constructs this manager; the download thread posts here so callbacks can touch views.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case UPDATE_CHECKCOMPLETED: {
				appUpdateCallback.checkUpdateCompleted(hasNewVersion);
				break;
			}
			case UPDATE_DOWNLOADING: {
				downloading = true;
				// The dismiss listener is cleared first because it cancels the download; otherwise
				// hiding the waiting dialog once bytes arrive would stop the transfer. Later
				// progress is drawn in the confirm dialog instead.
				progressDialog.setOnDismissListener(null);
				progressDialog.dismiss();
				// 更新进度到对话框
				appUpdateCallback.downloadProgressChanged(msg.arg1);
				break;
			}
			case UPDATE_DOWNLOAD_ERROR: {
				downloading = false;
				// msg.obj carries the failure text, which every error message posted by the
				// download thread sets.
				appUpdateCallback.downloadCompleted(false,
						msg.obj.toString());
				break;
			}
			case UPDATE_DOWNLOAD_COMPLETED: {
				downloading = false;
				appUpdateCallback.downloadCompleted(true, "");
				break;
			}
			case UPDATE_DOWNLOAD_CANCELED: {
				downloading = false;
				appUpdateCallback.downloadCanceled();
				break;
			}
			}
		}
	};

	/**
	 * 应用程序更新回调接口
	 */
	private interface UpdateCallback {
		/**
		 * 检查更新完成
		 * 
		 * @param hasUpdate
		 */
		public void checkUpdateCompleted(Boolean hasUpdate);

		/**
		 * 下载中
		 */
		public void downloadProgressChanged(int progress);

		/**
		 * 下载完成
		 * 
		 * @param sucess
		 */
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg);

		/**
		 * 用户取消下载
		 */
		public void downloadCanceled();

	}

	public interface CheckVersionListener {
		public void hasNewVersion();

		public void noNewVersion();
	}

	private UpdateCallback appUpdateCallback = new UpdateCallback() {
		@Override
		public void downloadProgressChanged(int progress) {
			if (updateConfirmDialog != null) {
				updateConfirmDialog.refreshProgress(progress);
			}
		}

		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			if (sucess) {
				LogUtil.i(TAG, "download complete and set pending intent.");
				// Clears notification 0 and hands the finished file to the package installer.
				mNfManager.cancel(0);
				mContext.startActivity(getInstallIntent());
			} else {
				if (progressDialog != null)
					progressDialog.dismiss();
				ToastUtil.show(mContext, R.string.makerstar_update_download_fail);
				mNfManager.cancel(0);
			}
		}

		@Override
		public void downloadCanceled() {
			LogUtil.i(TAG, "用户取消下载");
		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate) {
			if (hasUpdate) {
				updateConfirmDialog = new UpdateConfirmDialog(mContext,
						new UpdateConfirmDialog.OnConfirmListener() {
							@Override
							public void onConfirm() {
								if (force_update) {
									LogUtil.i(TAG, "强制更新APP");
								}
								// A finished package is installed directly instead of being
								// downloaded again; while a transfer runs, repeated taps only log.
								if (downloadComplete) {
									mContext.startActivity(getInstallIntent());
								} else {
									if (downloading) {
										LogUtil.i(TAG, "正在下载");
									} else {
										// Reset so that a download stopped earlier by cancel can
										// start again, since the read loop exits as soon as
										// canceled is true.
										canceled = false;
										progressDialog.show();
										progressDialog
												.setCanceledOnTouchOutside(false);

										// Dismissing the waiting dialog cancels the download and,
										// under forced update, finishes the hosting WebViewAct.
										progressDialog
												.setOnDismissListener(new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(
															DialogInterface dialogInterface) {
														cancelDownload();
														if (force_update
																&& mContext instanceof WebViewAct) {
															((WebViewAct) mContext)
																	.finish();
														}
													}
												});
										downloadPackage();
									}
								}
							}

							@Override
							public void onCancel() {
								LogUtil.i(TAG, "user cancel update");
								cancelDownload();
								if (force_update
										&& mContext instanceof WebViewAct) {
									((WebViewAct) mContext).finish();
								}
							}
						}, force_update);

				// The dialog is shown only from a WebViewAct that is not finishing, or from
				// SettingAct, and only while App.IS_UPDATE is true, which showing resets to false.
				// show() comes before setContentText because the text view is bound in onCreate,
				// which runs on the first show.
				if (mContext instanceof WebViewAct
						&& mContext instanceof Activity) {
					if (((Activity) mContext).isFinishing()) {

					} else {
						if (App.IS_UPDATE == true) {
							updateConfirmDialog.show();
							updateConfirmDialog.setTitle(dialogTitle);
							updateConfirmDialog.setContentText(dialogContent);
							App.IS_UPDATE = false;
						}
					}
				}

				if (mContext instanceof SettingAct) {
					if (App.IS_UPDATE == true) {
						updateConfirmDialog.show();
						updateConfirmDialog.setTitle(dialogTitle);
						updateConfirmDialog.setContentText(dialogContent);
						App.IS_UPDATE = false;
					}
				}
			} else {
				if (mShowToast) {
					ToastUtil.show(mContext, R.string.makerstar_update_new_version);
				}
			}
		}
	};

	/**
	 * Needs a Context that can host dialogs, since the progress dialog is created here. savefolder
	 * is the app-private directory from getDir and holds both the temporary and final package
	 * files.
	 */
	public UpdateManager(Context context) {
		mContext = context;
		canceled = false;
		mNfManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		savefolder = context.getDir(FILE_PATH, Context.MODE_PRIVATE).getPath();
		progressDialog = new CommonProgressDialog(mContext);
	}

	public String getNewVersionName() {
		return newVersionName;
	}

	public boolean hasNewVersion() {
		return hasNewVersion;
	}

	/**
	 * Does nothing unless hasNewVersion is true; otherwise the dialog flow runs on the handler's
	 * thread, not the caller's.
	 */
	public void doUpdate() {
		if (!hasNewVersion) {
			return;
		} else {
			Message msg = updateHandler.obtainMessage(UPDATE_CHECKCOMPLETED);
			msg.sendToTarget();
		}
	}

	/**
	 * 下载安装包到本地
	 */
	private void downloadPackage() {
		Thread downLoadThread = new Thread() {
			public void run() {
				LogUtil.e(TAG, "1111======");
				int length;
				URL url;
				HttpURLConnection conn;
				InputStream is = null;
				FileOutputStream fos = null;
				// The package gets its final name only when the temporary file is renamed after a
				// full read, so an existing final file marks a finished download.
				File apkFile = new File(savefolder, FILE_NAME);
				try {
					url = new URL(mDownloadUrl);
					conn = (HttpURLConnection) url.openConnection();
					// 60-second read timeout; a longer stall throws IOException and is reported as
					// a download error.
					conn.setReadTimeout(60000);
					conn.setDoInput(true);
					conn.connect();
					length = conn.getContentLength();
					LogUtil.i(TAG, "file size is " + length);
					is = conn.getInputStream();
					File tempFile = new File(savefolder, TEMP_FILE_NAME);
					// When an earlier run finished and the file is still present, the opened
					// connection goes unread and completion is reported after one second.
					if (downloadComplete && apkFile.exists()) {
						LogUtil.e(TAG, "1111=========");
						updateHandler.sendEmptyMessageDelayed(
								UPDATE_DOWNLOAD_COMPLETED, 1000);
					} else {
						// Old temporary and final files are deleted so that new bytes never mix
						// with an older package.
						if (tempFile.exists()) {
							tempFile.delete();
						}
						if (apkFile.exists()) {
							apkFile.delete();
						}
						tempFile.createNewFile();
						ViewHelper.chmodPermission(tempFile.getAbsolutePath());
						fos = new FileOutputStream(tempFile);
						int count = 0;
						byte[] buf = new byte[512];
						int numread;
						int times = 0;
						do {
							numread = is.read(buf);
							// End of stream counts as success when the byte total equals
							// Content-Length or the length is unknown (-1). For example, with
							// length 102400 a count of 102400 succeeds, while a count of 80000
							// posts an error.
							if (numread <= 0) {
								if (count == length || length < 0) {
									Message msg = updateHandler
											.obtainMessage(UPDATE_DOWNLOADING);
									// 100 is sent before the delayed completion so the bar shows
									// full for a second before the installer opens.
									msg.arg1 = 100;
									msg.sendToTarget();
									updateHandler.sendEmptyMessageDelayed(
											UPDATE_DOWNLOAD_COMPLETED, 1000);
									LogUtil.i(TAG, "numread " + numread
											+ " success");
									tempFile.renameTo(apkFile);
									downloadComplete = true;
									LogUtil.i(TAG, "download complete");
								} else {
									LogUtil.i(TAG,
											"download error, downloaded size is "
													+ count);
									updateHandler
											.sendMessage(updateHandler.obtainMessage(
													UPDATE_DOWNLOAD_ERROR,
													mContext.getResources().getString(
															R.string.makerstar_update_download_fail)));
								}
								break;
							}
							count += numread;
							fos.write(buf, 0, numread);
							// Percent of the reported length, e.g. 25600 of 102400 bytes gives 25.
							int progress = (int) (((float) count / length) * 100);
							// Throttles UI updates: a message goes out when times reaches 512 and
							// the counter then restarts, so updates come about every 512 reads, at
							// most about 256 KB apart with this 512-byte buffer.
							if (times >= 512) {
								Message msg = updateHandler
										.obtainMessage(UPDATE_DOWNLOADING);
								msg.arg1 = progress;
								msg.sendToTarget();
								times = 0;
							}
							times++;
						} while (!canceled && !downloadComplete);
						// A cancelled transfer leaves the partial temporary file, which the next
						// attempt deletes before writing.
						if (canceled) {
							updateHandler
									.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					updateHandler
							.sendMessage(updateHandler.obtainMessage(
									UPDATE_DOWNLOAD_ERROR,
									mContext.getResources().getString(
											R.string.makerstar_update_download_fail)));
				} catch (IOException e) {
					e.printStackTrace();
					updateHandler
							.sendMessage(updateHandler.obtainMessage(
									UPDATE_DOWNLOAD_ERROR,
									mContext.getResources().getString(
											R.string.makerstar_update_download_fail)));
				} finally {
					// Both streams are closed on every path, and close failures are only logged so
					// they do not replace the result already posted.
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							LogUtil.w(TAG, e.getMessage(), e);
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							LogUtil.w(TAG, e.getMessage(), e);
						}
					}
				}
			}
		};
		downLoadThread.start();
	}

	/**
	 * Takes effect only between reads in the download loop; a read that is blocked keeps waiting
	 * until it returns or times out.
	 */
	public void cancelDownload() {
		canceled = true;
	}

	private void showDownloadNotification() {
		mNotification = new Notification();
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.icon = R.drawable.ic_launcher2;
		mNotification.when = System.currentTimeMillis();
		PendingIntent tempPendingIntent = PendingIntent.getActivity(mContext,
				0, new Intent(), 0);
		mNotification.contentIntent = tempPendingIntent;
		mRemoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.notification_update);
		mRemoteViews.setTextViewText(R.id.notification_title, appName);
	}

	/**
	 * 安装
	 * 
	 * @return intent
	 */
	private Intent getInstallIntent() {
		// FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context. The URI names the
		// final file in savefolder, which exists only after the rename at the end of a download.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File apkFile = new File(savefolder, FILE_NAME);
		intent.setDataAndType(Uri.fromFile(apkFile), MIME_TYPE);
		LogUtil.i(TAG, "安装apk:" + apkFile.getAbsolutePath());
		return intent;
	}

	/**
	 * 更新通知栏进度条
	 * 
	 * @param progress
	 */
	private void refreshNotification(int progress) {
		mRemoteViews.setProgressBar(R.id.notification_progress, 100, progress,
				false);
		mNotification.contentView = mRemoteViews;
		if (progress < 100) {
			mRemoteViews.setTextViewText(R.id.notification_percent, progress
					+ "%");
		} else {
			mRemoteViews.setTextViewText(
					R.id.notification_percent,
					mContext.getResources().getString(
							R.string.makerstar_update_install));
		}
		mNfManager.notify(0, mNotification);
	}

	// 强制更新对话框
	static class UpdateConfirmDialog extends Dialog implements View.OnClickListener {
		private TextView dialog_confirm_text;
		private ImageView iv_upgrade_progress;
		private TextView tv_upgrade_ok;
		private boolean force_update;
		private Resources res;

		private OnConfirmListener mListener;

		/**
		 * force_update is kept for onCreate, where it makes the dialog non-cancelable.
		 */
		public UpdateConfirmDialog(Context context, OnConfirmListener listener,
				boolean force_update) {
			super(context);
			this.mListener = listener;
			this.force_update = force_update;
			res = context.getResources();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_update_confirm);
			Window window = getWindow();
			window.setBackgroundDrawableResource(R.color.transparent);
			// 根据屏幕尺寸，确定对话框的大小
			int w = (int) (App.getInstance().appData.getWidth() * 0.8);
			int h = (int) (App.getInstance().appData.getHeight() * 0.65);
			window.setLayout(w, h);
			window.getAttributes().gravity = Gravity.CENTER_VERTICAL;
			setCanceledOnTouchOutside(false);

			dialog_confirm_text = ((TextView) findViewById(R.id.dialog_confirm_text));

			findViewById(R.id.iv_upgrade_close).setOnClickListener(this);
			findViewById(R.id.fr_upgrade_ok).setOnClickListener(this);

			if (force_update) {
				setCancelable(false);
			}
			// The bar's background is a ClipDrawable whose level runs from 0 to 10000; it starts
			// at 10000, fully drawn, until the first progress update.
			iv_upgrade_progress = (ImageView) findViewById(R.id.iv_upgrade_progress);
			tv_upgrade_ok = (TextView) findViewById(R.id.tv_upgrade_ok);
			((ClipDrawable) iv_upgrade_progress.getBackground())
					.setLevel(10000);
		}

		/**
		 * Maps 0 to 100 percent onto ClipDrawable levels: 45 gives level 4500 and the text "45%"
		 * in gray, and at 100 the text turns white. Valid only after onCreate has bound the views.
		 */
		public void refreshProgress(int progress) {
			ClipDrawable clipDrawable = (ClipDrawable) iv_upgrade_progress
					.getBackground();
			clipDrawable.setLevel(progress * 100);

			tv_upgrade_ok.setText(progress + "%");
			if (progress < 100) {
				tv_upgrade_ok.setTextColor(res.getColor(R.color.text_666));
			} else {
				tv_upgrade_ok.setTextColor(res.getColor(R.color.white));
			}
		}

		// 对话框title设为不显示
		@Override
		public void setTitle(CharSequence title) {
		}

		/**
		 * Valid only after the dialog has been shown once, since the text view is bound in
		 * onCreate.
		 */
		public void setContentText(CharSequence text) {
			dialog_confirm_text.setText(text);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_upgrade_close:
				// Close dismisses the dialog and then notifies onCancel, unless
				// AppUtil.isFastClick reports a rapid repeat tap.
				if (!AppUtil.isFastClick()) {
					dismiss();
					if (mListener != null) {
						mListener.onCancel();
					}
				}
				break;
			case R.id.fr_upgrade_ok:
				// Confirm does not dismiss, so the dialog stays up to show download progress; taps
				// for which AppUtil.isLongClick returns true are ignored.
				if (!AppUtil.isLongClick()) {
					LogUtil.e(TAG, "checkUpdate=================");
					if (mListener != null) {
						mListener.onConfirm();
					}
				}
				break;
			default:
				break;
			}
		}

		public interface OnConfirmListener {
			public void onConfirm();

			public void onCancel();
		}

	}

}
