/*
 * Sends an up or down vote as a URL-encoded form POST to one of two server scripts on a background
 * thread. onPreExecute fills the server address into both templates before doInBackground picks
 * one by mode. The response text is read and logged, but onPostExecute does nothing further with
 * it.
 */
package com.valneren.jang.ennasb.wordpress;

import static com.valneren.jang.ennasb.settings.AppConstants.WORDPRESS_SERVER_URL;

import android.os.AsyncTask;
import android.util.Log;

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

public class Vote extends AsyncTask<Void, Void, String> {
	
	private static final String TAG = FetchVerse.class.getSimpleName();
	private Map<String,String> postParameters = new HashMap<String,String>();
	private String WORDPRESS_FETCH_VOTE_UP = "%svoteup.php";
	private String WORDPRESS_FETCH_VOTE_DOWN = "%svotedown.php";
	/**
	 * Compared with equals in doInBackground, so a null mode throws a NullPointerException there.
	 */
	private String mode;
	
	public Vote(String mode, Map<String,String> postParameters) {
		this.postParameters = postParameters;
		this.mode = mode;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		HttpClient client;
		HttpPost request = null;
		client = new DefaultHttpClient();
		String url = "";
		// For example, "up" posts to the up-vote script, while "Up", "down" or any other value
		// posts to the down-vote script.
		if(mode.equals("up")) {
			url = WORDPRESS_FETCH_VOTE_UP;
		} else {
			url = WORDPRESS_FETCH_VOTE_DOWN;
		}
		try {
			request = new HttpPost(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String responseResult="";
		// With a null or empty map, the POST goes out with no body.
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
			
			// The status is only logged, and the body is read whatever the code.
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
					// A newline is appended after every line read.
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
			// Failures are only logged here. The result stays empty unless the whole body was
			// read.
			Log.e("log_tag", "Error in http connection "+responseResult);

		}
		return responseResult;
	}

	@Override
	protected void onPostExecute(String result) {
		// The response is not passed on, so callers get no signal of success or failure.
		super.onPostExecute(result);
  }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Both templates are formatted, so either mode finds a full URL when doInBackground runs.
		WORDPRESS_FETCH_VOTE_UP = String.format(WORDPRESS_FETCH_VOTE_UP, WORDPRESS_SERVER_URL);
		WORDPRESS_FETCH_VOTE_DOWN = String.format(WORDPRESS_FETCH_VOTE_DOWN, WORDPRESS_SERVER_URL);
	}
}
