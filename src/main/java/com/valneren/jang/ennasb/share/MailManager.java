/*
 * Opens the system chooser with a plain-text send intent that carries the given subject and body,
 * so the user picks which mail or other client sends it.
 */
package com.valneren.jang.ennasb.share;

import android.content.Context;
import android.content.Intent;

public class MailManager 
{
	public static void openMailIntent( Context context, String subject, String body )
	{
		Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND );
	    emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, subject );
	    emailIntent.putExtra( Intent.EXTRA_TEXT, body );
	    emailIntent.setType( "text/plain" );
	    context.startActivity( Intent.createChooser( emailIntent, "Choose your mail client" ) );	
	}
}
