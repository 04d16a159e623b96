/*
 * onStartCommand reads both extras on the calling thread, then a new worker thread runs download
 * and builds the installer intent, so the HTTP work never blocks the caller. The saved file is
 * exposed through FileProvider under the authority made of the package name plus ".fileprovider",
 * so the installer receives a content URI rather than a file path. stopSelf runs after both
 * success and failure, and START_NOT_STICKY keeps the system from restarting the service on its
 * own.
 */
package com.mitabex.dartbotcar2;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version from Key_Down_Url into "Key_App_Name.apk" in the app's own files on a
 * background thread, then opens the package installer on it and stops. A failed download only
 * logs.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String appName = intent.getStringExtra("Key_App_Name");
		final String downUrl = intent.getStringExtra("Key_Down_Url");
		new Thread() {
			public void run() {
				try {
					// The file name is the Key_App_Name extra plus ".apk", placed in
					// getFilesDir().
					File apk = download(downUrl, new File(getFilesDir(), appName + ".apk"));
					Uri uri = FileProvider.getUriForFile(UpdateService.this,
							getPackageName() + ".fileprovider", apk);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(uri, "application/vnd.android.package-archive");
					// NEW_TASK is needed to start an activity from a Service context; READ_URI
					// lets the installer open a file that lives in the app's private storage.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(install);
				} catch (Exception e) {
					Log.e("zhang", "下载失败" + e.toString());
				}
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	private File download(String downUrl, File file) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(downUrl).openConnection();
		try {
			// Any status other than 200, such as a 404, throws before the FileOutputStream is
			// created, so no file is written and the installer step is skipped.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			// Copies the body in 4096-byte chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} finally {
			connection.disconnect();
		}
		return file;
	}
}
