/*
 * Posts form fields to the server's add-verse script on a background thread and hands the raw
 * response text to the verse screen. onPreExecute fills the server address into the URL template.
 * doInBackground builds a URL-encoded form from the parameter map, sends it and reads the body
 * line by line. onPostExecute then passes the text to addVerseSuccess. The template is formatted
 * in place, and an AsyncTask instance can be executed only once.
 */
package com.valneren.jang.ennasb.wordpress;

import static com.valneren.jang.ennasb.settings.AppConstants.WORDPRESS_SERVER_URL;

import android.os.AsyncTask;
import android.util.Log;

import com.valneren.jang.ennasb.VerseActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AddVerse extends AsyncTask<Void, Void, String> {
	
	private static final String TAG = FetchVerse.class.getSimpleName();
	private Map<String,String> postParameters = new HashMap<String,String>();
	/**
	 * Holds a %s template until onPreExecute replaces it with the full URL, which happens before
	 * doInBackground reads it.
	 */
	private String WORDPRESS_FETCH_ADD_VERSE = "%saddverse.php";
	private VerseActivity verseActivity;
	
	public AddVerse(VerseActivity vActivity, Map<String,String> postParameters) {
		this.postParameters = postParameters;
		verseActivity = vActivity;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		HttpClient client;
		HttpPost request = null;
		client = new DefaultHttpClient();

		try {
			request = new HttpPost(WORDPRESS_FETCH_ADD_VERSE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String responseResult="";
		// With a null or empty map, the POST is sent with no body.
		if (postParameters != null && !postParameters.isEmpty()) {
			List<NameValuePair> name_value_pair = new ArrayList<NameValuePair>(postParameters.size() );
			// Each map entry becomes one form field, in the map's iteration order.
			for(Iterator<String> it_key = postParameters.keySet().iterator();it_key.hasNext();) {
				String k = it_key.next();
				String v = postParameters.get(k);
				name_value_pair.add(new BasicNameValuePair(k,v));
			}
			UrlEncodedFormEntity enc = null;
			try {
				enc = new UrlEncodedFormEntity(name_value_pair);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
		
			}
			request.setEntity(enc);
		}

		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			
			// The status is only logged. A non-200 body is still read and returned just like a
			// success.
			int status= response.getStatusLine().getStatusCode();
			Log.i(TAG, status+"");
			
			Log.i(TAG, "------------------------------------------------" );
			InputStream input = null;
			try {
				input = entity.getContent();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(input)
						);
				StringBuilder builder = new StringBuilder();
				String line;
				while( (line=reader.readLine())!=null){
					// Each line read gets a newline appended, so non-empty text always ends with
					// one.
					builder.append(line+"\n");
				}

				responseResult = builder.toString();
				Log.i(TAG, "response: " + responseResult );

			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} finally {
				// Closed also when reading fails, which releases the connection.
				if (input != null) {
					input.close();
				}
			}
		} catch (Exception e) {
			// Any failure in executing or reading ends up here. The caller gets an empty string
			// unless the whole body was read first.
			Log.e("log_tag", "Error in http connection "+responseResult);

		}
		return responseResult;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// Runs on the UI thread. The result is never null; it is empty when the request failed.
		verseActivity.addVerseSuccess(result);
  }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The server address is substituted here, on the UI thread, before doInBackground runs.
		WORDPRESS_FETCH_ADD_VERSE = String.format(WORDPRESS_FETCH_ADD_VERSE, WORDPRESS_SERVER_URL);
	}
}
