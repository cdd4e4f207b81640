/*
 * Downloads an image on a background thread and stores it in the task's drawable field as a new
 * BitmapDrawable. A thumbnail flag picks between ImageUtil's thumbnail builder and scaling the
 * URL's content stream to the given screen width.
 */
package com.valneren.jang.ennasb.wordpress;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.valneren.jang.ennasb.util.ImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FetchImageByUrl extends AsyncTask<String, Void, Bitmap> {

	private boolean mIsThumbnail;
	private Drawable mDrawable;
	private int mScreenWidth;
	
	public FetchImageByUrl( Drawable drawable, int screenWidth, boolean isThumbnail )
	{
		mDrawable	  = drawable;
		mScreenWidth   = screenWidth;
		mIsThumbnail = isThumbnail;
	}
	
	protected Bitmap doInBackground(String... params) 
	{
	    // Only the first argument is used as the URL.
	    String url = params[0];
	    Bitmap bitmap = null;
	    
	    try 
	    {	    	
	    	if( mIsThumbnail )
	    	{
	    		bitmap = ImageUtil.createThumbBitmapFromUrl( url );
	    	}
	    	else
	    	{
		        // The cast assumes getContent yields a stream. Any other type throws
		        // ClassCastException, which the last catch turns into a null bitmap.
		        InputStream inputstream = (InputStream) new URL( url ).getContent();
		        bitmap = ImageUtil.fixBitmapForSpecificScreen( inputstream, mScreenWidth, url );
	    	}
	    } 
	    catch (MalformedURLException e) 
	    {
	        e.printStackTrace();
	    } 
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	    }
	    catch( Exception e )
	    {
	    	e.printStackTrace();
	    }
	    // Null when any step in the try failed.
	    return bitmap;
	}
	
	protected void onPostExecute(Bitmap result) 
	{		
		super.onPostExecute(result);
		mDrawable = new BitmapDrawable( result );
	}
}
