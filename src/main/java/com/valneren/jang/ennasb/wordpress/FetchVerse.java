/*
 * Fetches the verse list from the server's get-verse script on a background thread and passes it
 * to the verse screen. onPreExecute fills the server address into the URL template. doInBackground
 * expects a top-level JSON array and copies six string fields from each object into a Verse.
 * onPostExecute hands the list to renderVerse.
 */
package com.valneren.jang.ennasb.wordpress;

import static com.valneren.jang.ennasb.settings.AppConstants.WORDPRESS_SERVER_URL;

import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.valneren.jang.ennasb.VerseActivity;
import com.valneren.jang.ennasb.cmn.Verse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchVerse extends AsyncTask<Void, Void, ArrayList<Verse>> {

	private static final String TAG = FetchVerse.class.getSimpleName();
	/**
	 * Formatted in place in onPreExecute, so it holds the full URL by the time doInBackground
	 * runs.
	 */
	private String WORDPRESS_FETCH_VERSE = "%sgetverse.php";

	
	private VerseActivity vActivity;
	
	public FetchVerse(VerseActivity vActivity) {
		this.vActivity = vActivity;
	}
	@Override
	protected ArrayList<Verse> doInBackground(Void... params) 
	{
		ArrayList<Verse> recentPosts = null;
        try 
        {      
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(new HttpGet(WORDPRESS_FETCH_VERSE));
            StatusLine statusLine = response.getStatusLine();
            // Only a 200 status is parsed. Any other goes to the else branch.
            if(statusLine.getStatusCode() == 200) 
            {  
                ByteArrayOutputStream out = new ByteArrayOutputStream();  
                response.getEntity().writeTo(out);  
                out.close();  
                
                String responseString = out.toString();
                
                // The body must be a bare JSON array, not an object that wraps one.
                JSONArray items = new JSONArray(responseString);
                
                recentPosts = new ArrayList<Verse>();
                
                for(int i = 0; i < items.length(); i++) 
                {
                	Verse currentVerse = new Verse();
                	JSONObject verseObject = items.getJSONObject(i);
                	// getString throws JSONException when a key is missing. Because the list
                	// already exists, the catch then returns the verses added before the bad
                	// entry.
                	currentVerse.setVerseId(verseObject.getString("id"));
                	// fromHtml followed by toString keeps only the plain text, dropping markup and
                	// turning entities into characters.
                	currentVerse.setVerseDescription(Html.fromHtml(verseObject.getString("verse")).toString());
                	currentVerse.setUsername(verseObject.getString("username"));
                	currentVerse.setCreateDate(verseObject.getString("createdate"));
                	// Vote counts are stored as received, as strings.
                	currentVerse.setVoteUp(verseObject.getString("voteup"));
                	currentVerse.setVoteDown(verseObject.getString("votedown"));
                	recentPosts.add(currentVerse);
                }     
            }
            else
            {  
            	// Closing the content releases the connection before the failure is thrown and
            	// caught below.
            	response.getEntity().getContent().close();  
            	throw new IOException(statusLine.getReasonPhrase());  
            }
            
        }
        catch(IOException e) 
        {  
        	Log.i(TAG, "Throw IOException while parsing Post objects "); 
        }
        catch(JSONException e) 
        {  
        	Log.i(TAG, "Throw JSONException while parsing Post objects ");  
        }  
        catch(Exception e) 
        {        	 
        	Log.i(TAG, "Throw Exception while parsing Post objects ");   
        }
        
        // Null if the request or the array parse failed, and a partial list if an entry failed.
        return recentPosts;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Verse> result) {
		super.onPostExecute(result);
		
		// Runs on the UI thread. renderVerse receives null when the fetch failed.
		vActivity.renderVerse(result);
		
  }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		WORDPRESS_FETCH_VERSE = String.format(WORDPRESS_FETCH_VERSE, WORDPRESS_SERVER_URL);
	}
}
