/*
 * Loads one page of posts from the server's JSON API, either for a single category or for recent
 * posts overall, and hands them to the main screen. onPreExecute shows loading views for a first
 * page and builds the request URL. doInBackground fetches it, parses the "posts" array into Post
 * objects and skips forbidden ones. onPostExecute sorts the result with PostComparator and passes
 * it to the activity, on a path that depends on the page number.
 */
package com.valneren.jang.ennasb.wordpress;

import static com.valneren.jang.ennasb.settings.AppConstants.WORDPRESS_REQUEST_POSTS_COUNT;
import static com.valneren.jang.ennasb.settings.AppConstants.WORDPRESS_SERVER_URL;

import android.os.AsyncTask;
import android.util.Log;

import com.valneren.jang.ennasb.MainActivity;
import com.valneren.jang.ennasb.cmn.Category;
import com.valneren.jang.ennasb.cmn.Post;
import com.valneren.jang.ennasb.util.JsonUtil;
import com.valneren.jang.ennasb.util.PostComparator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class FetchRecentPostsByCategory extends AsyncTask<Void, Void, ArrayList<Post>> {

	private static final String TAG = FetchRecentPostsByCategory.class.getSimpleName();
	/**
	 * Takes the server, count and page, in that order. It is used only when no category is given.
	 */
	private String WORDPRESS_FETCH_RECENT_POSTS_URL = "%s?json=get_recent_posts&count=%s&page=%s";
	/**
	 * onPreExecute overwrites this with the final URL, whichever template it chose, because
	 * doInBackground reads only this field.
	 */
	private String WORDPRESS_FETCH_POSTS_BY_CAT_URL = "%s?json=get_category_posts&category_id=%s&count=%s&page=%s";
	
	private MainActivity mResponseActivity;
	private Category mCategory;
	/**
	 * A value of 1 or less counts as a first load. Higher values take the appending path in
	 * onPostExecute.
	 */
	private int mPage;
	
	public FetchRecentPostsByCategory(MainActivity responseActivity, Category category, int page) {
		mResponseActivity = responseActivity;
		mCategory = category;
		mPage = page;
	}
	@Override
	protected ArrayList<Post> doInBackground(Void... params) 
	{
		ArrayList<Post> recentPosts = null;
        try 
        {      
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(new HttpGet(WORDPRESS_FETCH_POSTS_BY_CAT_URL));
            StatusLine statusLine = response.getStatusLine();
            // Only 200 is parsed. Any other status goes to the else branch.
            if(statusLine.getStatusCode() == 200) 
            {  
                ByteArrayOutputStream out = new ByteArrayOutputStream();  
                response.getEntity().writeTo(out);  
                out.close();  
                
                // ByteArrayOutputStream.toString() decodes with the platform's default charset.
                String responseString = out.toString();
                
                // getJSONArray throws JSONException when "posts" is missing, and the catch below
                // then leaves the result null.
                JSONArray items = JsonUtil.parseJson(responseString).getJSONArray("posts");
                
                recentPosts = new ArrayList<Post>();
                
                for(int i = 0; i < items.length(); i++) 
                {
    	        	Post currentPost = new Post(items.getJSONObject(i));
    	        	// Posts for which isForbiddenPost is true are skipped, so a page can hold
    	        	// fewer than the requested count.
    	        	if(!(currentPost.isForbiddenPost())) {
    	        		recentPosts.add(currentPost);
    	        	}               	        		
                }     
            }
            else
            {  
            	// Closing the content stream releases the connection before the status is reported
            	// as an IOException.
            	response.getEntity().getContent().close();  
            	// This is caught just below, so a non-200 response returns null like any other
            	// failure.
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
        catch(ParseException e) 
        {        	 
        	Log.i(TAG, "Throw ParseException while parsing Post objects ");   
        }
        catch(Exception e) 
        {        	 
        	Log.i(TAG, "Throw Exception while parsing Post objects ");   
        }
        
        // Null if the request or the "posts" lookup failed. If a later Post fails to parse, the
        // posts collected before it are returned.
        return recentPosts;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Post> result) {
		super.onPostExecute(result);
		
		// Sorting is in place and is skipped for null or empty results.
		if(result != null && (!(result.isEmpty()))) {
			Collections.sort(result, new PostComparator());
		}
		
		// For example, page 2 passes the list with true to both setAllPostsForCategory and
		// fillListPosts, while page 1 goes to defineAndFillData with false. A null result is
		// passed on unchanged.
		if(mPage > 1) {
			mResponseActivity.setAllPostsForCategory(result, true );
			mResponseActivity.fillListPosts(result, true );
		} else {
			mResponseActivity.defineAndFillData(result, false );
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Loading views are shown only for a first-page load.
		if(mPage <= 1) {
			// lock all elements if we don't have data
			mResponseActivity.showSlidingLoadingView();
			mResponseActivity.showNewsListLoading();		
		}
		
		if( mCategory  != null )
        {
			// For example, category id 5 and page 2 give the server address followed by
			// ?json=get_category_posts&category_id=5&count=40&page=2.
			WORDPRESS_FETCH_POSTS_BY_CAT_URL = String.format(WORDPRESS_FETCH_POSTS_BY_CAT_URL, WORDPRESS_SERVER_URL, mCategory.getId(), WORDPRESS_REQUEST_POSTS_COUNT, mPage);
        }
		else
		{
			// The recent-posts template takes the server, count and page, and its result is stored
			// in the category field.
			WORDPRESS_FETCH_POSTS_BY_CAT_URL = String.format(WORDPRESS_FETCH_RECENT_POSTS_URL, WORDPRESS_SERVER_URL, WORDPRESS_REQUEST_POSTS_COUNT, mPage);
		}
	}

}
