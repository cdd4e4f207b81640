package com.valneren.jang.ennasb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneren.jang.ennasb.offline.ErrorActivity;

import org.robolectric.Robolectric;

import standin.Device;

/**
 * Starts the site stand-in (through Device) before any app class reads its address.
 */
public abstract class AppTestCase {

    static {
        Device.waitFor(() -> true);
    }

    /** The activity started the error screen, which shows the no-connection message. */
    protected static void assertErrorScreenOpened(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), intent.getComponent().getClassName());
        Activity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        TextView message = (TextView) ((ViewGroup) error.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(error.getString(R.string.no_internet_connectivity), message.getText().toString());
    }
}
