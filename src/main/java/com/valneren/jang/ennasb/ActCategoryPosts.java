package com.valneren.jang.ennasb;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.valneren.jang.ennasb.fragment.FraCategoryPosts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Shows the posts near the one chosen on the main screen, one page each, in FraCategoryPosts.
 */
public class ActCategoryPosts extends SherlockFragmentActivity {

	private FraCategoryPosts mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_category_posts);
		mFragment = (FraCategoryPosts) getSupportFragmentManager().findFragmentById(R.id.fra_category_posts);
		mFragment.setDownloadFileAsync(new DownloadFileAsync());
	}

	@Override
	public void onBackPressed() {
		// The fragment closes its share dialog first; only when none was open does back leave.
		if (mFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * Saves an mp3 as "title.mp3" in the app's music folder: params are the URL and the title.
	 */
	private class DownloadFileAsync extends AsyncTask<String, String, String> {

		private ProgressDialog mProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A task runs once, so the next download gets a fresh one.
			mFragment.setDownloadFileAsync(new DownloadFileAsync());
			mProgress = new ProgressDialog(ActCategoryPosts.this);
			mProgress.setMessage("Downloading file...");
			mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgress.setMax(100);
			mProgress.setCancelable(false);
			mProgress.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				URLConnection connection = new URL(params[0]).openConnection();
				int length = connection.getContentLength();
				File folder = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
				folder.mkdirs();
				File file = new File(folder, params[1] + ".mp3");
				InputStream input = connection.getInputStream();
				OutputStream output = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long total = 0;
				int count;
				while ((count = input.read(buffer)) != -1) {
					total += count;
					if (length > 0) {
						publishProgress("" + (int) (total * 100 / length));
					}
					output.write(buffer, 0, count);
				}
				output.close();
				input.close();
				return file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mProgress.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String path) {
			mProgress.dismiss();
			Toast.makeText(ActCategoryPosts.this, path != null ? "Saved to " + path : "Download failed.",
					Toast.LENGTH_LONG).show();
		}
	}
}
