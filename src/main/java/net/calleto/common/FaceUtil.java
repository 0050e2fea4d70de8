/*
 * Lets the user pick an image, saves a copy in the app's private files and uploads it. The upload
 * is a multipart/form-data POST sent from a background thread, and the outcome goes to
 * GameHelper.onFaceDialogResult. onCreate reads url and username from the launching intent and
 * opens the picker at once. onActivityResult handles that one answer and finishes the activity
 * without waiting for the upload. The callback code is 1 for a cancelled or empty pick, 2 when
 * copying the picture fails, and otherwise whatever upload returns.
 */
package net.calleto.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 头像选择：让用户从相册选一张图片，存为应用的文件，
 * 在后台线程以 multipart/form-data POST 上传到 url（附带 username），
 * 再用 GameHelper.onFaceDialogResult 返回结果（0 为成功）。
 */
public class FaceUtil extends Activity {
	private static final int REQUEST_PICK = 1;
	/**
	 * The request header and every part delimiter in the body must use this same string; inside
	 * the body it is written after two dashes.
	 */
	private static final String BOUNDARY = "----FaceUtilBoundary";
	private String mUrl;
	private String mUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getIntent().getStringExtra("url");
		mUserName = getIntent().getStringExtra("username");
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			// 用户取消
			GameHelper.onFaceDialogResult(1, "", mUrl);
			finish();
			return;
		}
		// The name is always username plus .jpg, whatever the picked image's real format. It is
		// also the upload filename and the callback's second argument, so username tom gives
		// tom.jpg.
		final File file = new File(getFilesDir(), mUserName + ".jpg");
		final byte[] bytes;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream picture = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies in 4096-byte chunks and stops when read returns 0 or -1.
			for (int n; (n = in.read(buf)) > 0; ) {
				picture.write(buf, 0, n);
			}
			in.close();
			OutputStream out = new FileOutputStream(file);
			out.write(picture.toByteArray());
			out.close();
			// Assigned only after the file write succeeds, so a failed copy reports 2 and no
			// upload thread starts.
			bytes = picture.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			GameHelper.onFaceDialogResult(2, "", mUrl);
			finish();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The callback runs on this background thread, not on the main thread.
				GameHelper.onFaceDialogResult(upload(file.getName(), bytes), file.getName(), mUrl);
			}
		}).start();
		// The activity closes at once while the thread keeps using mUrl and mUserName from this
		// instance.
		finish();
	}

	// 上传成功返回 0，否则返回 HTTP 状态码，连接失败返回 -1
	private int upload(String filename, byte[] bytes) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"username\"\r\n\r\n"
					+ mUserName + "\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ filename + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			out.write(bytes);
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// Only 200 maps to 0; any other status, including other 2xx codes, is passed back
			// unchanged.
			return code == HttpURLConnection.HTTP_OK ? 0 : code;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
