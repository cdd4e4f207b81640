/*
 * Turns an HTML string into styled text, after turning non-breaking spaces and object-replacement
 * characters into plain spaces and trimming.
 */
package com.valneren.jang.ennasb.util;

import android.text.Html;
import android.text.Spanned;

public class HTMLUtil {
	
	public static Spanned parseHTMLTextWithLinks( String sourceHTML ) 
	{
		String source = sourceHTML.replace('\u00A0', ' ');
		source = source.replace('\uFFFC', ' ');
		source = source.trim();
		return  Html.fromHtml( source );	
	}

}
