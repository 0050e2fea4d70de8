/*
 * Decides at startup whether to offer an update or go on to mainActivity.initSDK. checkUpdate
 * reads url and versionCode from the JSON at the update_url resource on a worker thread, with
 * 5-second connect and read timeouts. It then posts the decision to the main thread through
 * mHandler, because the dialog and initSDK must run there. A remote versionCode above the
 * installed one shows the notice. Otherwise initSDK runs, including after any failure that leaves
 * versionCode at 0. mContext must be a mainActivity, since both paths cast it.
 */
package net.calleto.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.calleto.ttzsj.baiduDK.R;
import net.calleto.ttzsj.baiduDK.mainActivity;

import org.json.JSONObject;

/**
 * 检查软件更新：在后台线程读取 update_url 的 JSON（versionCode、url），
 * 有新版本时提示更新，否则（或检查失败时）进入游戏。
 */
public class UpdateManager {
	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int versionCode = 0;
				String url = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(mContext.getString(R.string.update_url)).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
					in.close();
					JSONObject info = new JSONObject(out.toString("UTF-8"));
					url = info.getString("url");
					// url is read first. If versionCode is missing or malformed, url is already
					// set but versionCode stays 0, so no update is offered.
					versionCode = info.getInt("versionCode");
				} catch (Exception e) {
					// 检查失败时当作没有新版本
					e.printStackTrace();
				}
				final int newVersion = versionCode;
				final String downloadUrl = url;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (newVersion > getVersionCode()) {
							showNoticeDialog(downloadUrl);
						} else {
							((mainActivity) mContext).initSDK();
						}
					}
				});
			}
		}).start();
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// Because 0 stands for an unreadable installed version, any positive remote
			// versionCode then counts as newer.
			return 0;
		}
	}

	// 提示更新：更新打开下载地址并关闭启动画面，以后再说进入游戏
	private void showNoticeDialog(final String downloadUrl) {
		new AlertDialog.Builder(mContext)
			.setTitle(R.string.update_title)
			.setMessage(R.string.update_message)
			.setCancelable(false)
			.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This path finishes mainActivity without calling initSDK, so the game does
					// not start in this run.
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					((mainActivity) mContext).finish();
				}
			})
			.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((mainActivity) mContext).initSDK();
				}
			})
			.show();
	}
}
