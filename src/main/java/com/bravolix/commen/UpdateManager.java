/*
 * Asks the server for the newest version code and, if it is higher than the installed one,
 * downloads and opens the new APK. getUpdateManager returns one shared instance and binds it to
 * the caller's context, which every later step uses. The check must come first because it sets
 * apkUrl, which the download reads. A newer version sets the flag, shows the marker on the main
 * screen and opens the update dialog. Accepting starts a download on a background thread that
 * posts its progress to the main thread, then passes the file to the package installer.
 */
package com.bravolix.commen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velriro.bravolix.R;
import com.bravolix.activity.MainActivity;
import com.bravolix.activity.MainHomeActivity;
import com.bravolix.net.AsyncHttpClient;
import com.bravolix.net.AsyncHttpResponseHandler;
import com.bravolix.net.RequestParams;
import com.bravolix.utils.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 版本更新：检测新版本，提示并下载安装包
 */
public class UpdateManager {

	private static final String VERSION_URL = "http://op.parking.example/interface/app/index.php?m=Api&c=Index&a=version";
	private static UpdateManager updateManager;
	private Context mContext;
	private boolean hasNewVersion;
	private String apkUrl;

	public static UpdateManager getUpdateManager(Context context) {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		// Replaced on every call, so dialogs and the marker go to the most recent caller's
		// context.
		updateManager.mContext = context;
		return updateManager;
	}

	public boolean hasNewVersion() {
		return hasNewVersion;
	}

	/**
	 * 获取服务器上的版本信息，有新版本时提示更新
	 */
	public void onGetUpdateInfo() {
		new AsyncHttpClient().post(VERSION_URL, new RequestParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					// Any status other than "1" leaves hasNewVersion unchanged and shows nothing.
					if (!json.getString("status").equals("1")) {
						return;
					}
					JSONObject data = json.getJSONObject("data");
					int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// Compared with the installed versionCode: a server value of "12" against
					// installed 11 prompts, "11" does not. A versionCode that isn't a number goes
					// to the catch and is only logged.
					if (Integer.parseInt(data.getString("versionCode")) > versionCode) {
						hasNewVersion = true;
						apkUrl = data.getString("url");
						showNoticeDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showNoticeDialog() {
		// The context is cast to Activity below, so it must be an Activity; the marker is only set
		// on the two main screens.
		if (mContext instanceof MainActivity) {
			((MainActivity) mContext).iv_has_new_version.setVisibility(View.VISIBLE);
		} else if (mContext instanceof MainHomeActivity) {
			((MainHomeActivity) mContext).iv_has_new_version.setVisibility(View.VISIBLE);
		}
		UIHelper.showAlertDialog((Activity) mContext, "软件版本更新", "快停有新版本啦！", "立即更新", "以后再说",
				new UIHelper.KTAlertDialogOnClickListener() {
					@Override
					public void onClick(AlertDialog dialog, View v) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}, new UIHelper.KTAlertDialogOnClickListener() {
					@Override
					public void onClick(AlertDialog dialog, View v) {
						dialog.dismiss();
					}
				}, false);
	}

	/**
	 * 下载新版本安装包，显示进度，完成后交给系统安装
	 */
	public void showDownloadDialog() {
		// Taken once so the thread and its posted runnables keep the context that was current when
		// the download started.
		final Context context = mContext;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_progress, null);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		final TextView progressText = (TextView) view.findViewById(R.id.update_progress_text);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("正在下载新版本").setView(view).create();
		dialog.show();
		// Views can only be changed on the main thread, so the download thread posts every UI
		// change through this handler.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					File dir = context.getExternalFilesDir(null);
					// Uses the cache dir when there is no external files dir; each download
					// overwrites the same file name.
					final File apk = new File(dir != null ? dir : context.getCacheDir(), "bravolix.apk");
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// Is -1 when the server sends no length, and then progress stays at 0.
					long length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[4096];
					long count = 0;
					int n, last = -1;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						count += n;
						// Percent of bytes so far: 2048 of 8192 gives 25. A value is posted only
						// when it changes, so at most 101 updates are posted.
						final int progress = length > 0 ? (int) (count * 100 / length) : 0;
						if (progress != last) {
							last = progress;
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setProgress(progress);
									progressText.setText(progress + "%");
								}
							});
						}
					}
					out.close();
					in.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// Lets startActivity work even when the context is not an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including an unset or bad apkUrl, closes the dialog and shows a
					// toast.
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							UIHelper.ToastMessage(context, "下载失败");
						}
					});
				}
			}
		}.start();
	}
}
