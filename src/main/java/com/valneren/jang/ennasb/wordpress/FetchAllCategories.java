/*
 * Fetches the blog's category index over HTTP on a background thread and keeps only categories
 * whose titles aren't forbidden. Back on the main thread it either sorts them and hands them to
 * the main activity's sliding menu, or opens the error screen. The request URL is filled in
 * onPreExecute, which runs before doInBackground, and a null list is the only failure signal
 * passed between the two halves.
 */
package com.valneren.jang.ennasb.wordpress;

import static com.valneren.jang.ennasb.settings.AppConstants.FORBIDDEN_CATEGORY_TITLES;
import static com.valneren.jang.ennasb.settings.AppConstants.WORDPRESS_SERVER_URL;

import android.os.AsyncTask;
import android.util.Log;

import com.valneren.jang.ennasb.MainActivity;
import com.valneren.jang.ennasb.cmn.Category;
import com.valneren.jang.ennasb.offline.ManagerOffline;
import com.valneren.jang.ennasb.util.CategoryIndexComparator;
import com.valneren.jang.ennasb.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the blog's categories, without the forbidden ones, and hands them to the main activity.
 */
public class FetchAllCategories extends AsyncTask<Void, Void, ArrayList<Category>> {

	private static final String TAG = FetchAllCategories.class.getSimpleName();
	/**
	 * Holds a format pattern until onPreExecute replaces it with the finished URL, so a server
	 * value S gives S?json=get_category_index.
	 */
	private String WORDPRESS_FETCH_CATEGORIES_URL = "%s?json=get_category_index";

	private MainActivity mResponseActivity;

	public FetchAllCategories(MainActivity responseActivity) {
		mResponseActivity = responseActivity;
	}

	@Override
	protected ArrayList<Category> doInBackground(Void... params)
	{
		ArrayList<Category> categories = null;
		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(WORDPRESS_FETCH_CATEGORIES_URL));
			StatusLine statusLine = response.getStatusLine();
			if(statusLine.getStatusCode() == 200)
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();

				JSONArray items = JsonUtil.parseJson(out.toString()).getJSONArray("categories");

				// Created only after the body parses, so a bad body gives null while a body with
				// no allowed categories gives an empty list.
				categories = new ArrayList<Category>();

				for(int i = 0; i < items.length(); i++)
				{
					Category category = new Category(items.getJSONObject(i));
					if(!FORBIDDEN_CATEGORY_TITLES.contains(category.getTitle())) {
						categories.add(category);
					}
				}
			}
			else
			{
				// Closing the content releases the response; the IOException then lands in the
				// catch below and leaves categories null.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		}
		catch(IOException e)
		{
			Log.i(TAG, "Throw IOException while parsing Category objects ");
		}
		catch(JSONException e)
		{
			Log.i(TAG, "Throw JSONException while parsing Category objects ");
		}

		// Null on any failure or non-200 status.
		return categories;
	}

	@Override
	protected void onPostExecute(ArrayList<Category> result) {
		super.onPostExecute(result);

		// Null opens the error screen and clears the menu's loading view; an empty list still goes
		// to fillSlidingMenu.
		if(result == null) {
			ManagerOffline.loadErrorActivity(mResponseActivity);
			mResponseActivity.removeSlidingLoadingView();
		} else {
			// Sorted here on the main thread with CategoryIndexComparator, before the menu is
			// filled.
			Collections.sort(result, new CategoryIndexComparator());
			mResponseActivity.fillSlidingMenu(result);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		WORDPRESS_FETCH_CATEGORIES_URL = String.format(WORDPRESS_FETCH_CATEGORIES_URL, WORDPRESS_SERVER_URL);
	}
}
