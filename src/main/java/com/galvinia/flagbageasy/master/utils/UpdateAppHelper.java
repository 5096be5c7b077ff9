/*
 * Downloads an APK from the URL passed as the first execute argument into the app's external cache
 * as "_temp.apk" while a horizontal progress dialog shows the percentage, then asks Android to
 * install it. onPreExecute builds and shows the dialog on the UI thread. doInBackground checks
 * connectivity, streams the file and publishes percentages, which onProgressUpdate writes into the
 * dialog. onPostExecute dismisses the dialog and calls onSuccess when a filename came back,
 * otherwise onFailure. The fields size and downloaded carry state through the copy loop.
 */
package com.galvinia.flagbageasy.master.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAppHelper extends AsyncTask<String, Integer, String> {

	private static final int MAX_BUFFER_SIZE = 1024;

	private int size = 0;
	private int downloaded = 0;
	private InputStream stream;
	private HttpURLConnection connection=null;

	private ProgressDialog progressDialog;

	private Context context;
	
	public UpdateAppHelper(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Downloading latest App...");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... url) {
		String filename = null;
		try {
			// Returning null sends onPostExecute into onFailure, so being offline shows the same
			// error dialog as a failed download.
			if (!isOnline())
				return null;

			URL downloadUrl = new URL(url[0]);
			File fileDownload = new File(context.getExternalCacheDir().toString(), "_temp.apk");
			// Deleting any earlier file makes the download start from an empty file.
			if (fileDownload.exists()) {
				fileDownload.delete();
			}
			
			// filename is set only once the path is known, so the catch block deletes a partial
			// file only when one could exist.
			filename = fileDownload.getName();
			Log.v("DownloadFileTask", "Starting download from URL: "	+ downloadUrl);
			
			connection = (HttpURLConnection) downloadUrl.openConnection();
			size = connection.getContentLength();
			connection.connect();
			stream = connection.getInputStream();
		
			FileOutputStream out = new FileOutputStream(fileDownload);
			int bytesRead = 0;
			byte buffer[] = new byte[MAX_BUFFER_SIZE];

			while ((bytesRead = stream.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
				downloaded += bytesRead;
				// The 100L makes the product a long before dividing, so large files cannot
				// overflow an int: 30,000,000 bytes of 60,000,000 gives 3,000,000,000 / 60,000,000
				// = 50.
				publishProgress((int) (100L*downloaded / size));
			}
			publishProgress(100);
			out.close();
		} catch (Exception e) { // any failure.
			Log.e("DownloadFileTask", "doInBackground failed", e);
			if (filename != null) {
				try {
					new File(context.getExternalCacheDir(), filename).delete();
				} catch (Exception e2) {
				}
			}
			return null;
		}
		// Only the bare name is returned, not the full path.
		return filename;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		progressDialog.setProgress(progress[0].intValue());
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled task shows the same error dialog as a failed download.
		onFailure();
	}

	@Override
	protected void onPostExecute(String filename) {
		progressDialog.dismiss();
		if (filename != null) {
			onSuccess(filename);
		} else {
			onFailure();
		}
	}

	/**
	 * Is there any form of Internet connection.
	 */
	public boolean isOnline() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
				if (netInfo != null) {
					// A network that is still connecting also counts as online.
					return netInfo.isConnectedOrConnecting();
				}
			}
		} catch (Exception e) {
			Log.e("DownloadFileTask", "isOnline failed", e);
		}
		return false;
	}

	public void onFailure() {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Error!");
		alertDialog.setMessage("Could not complete download.");
		alertDialog.show();
	}

	public void onSuccess(String filename) {
		// The path is rebuilt from the cache directory and the fixed name, and the filename
		// argument is not used.
		File file = new File(context.getExternalCacheDir().toString(), "_temp.apk");
		if (file.exists()) {
			Log.e("atest", "file size " + file.length());
		}
		Intent promptInstall = new Intent(Intent.ACTION_VIEW);
		// This MIME type makes the view intent open the package installer for the file.
		promptInstall.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(promptInstall);
	}
}
