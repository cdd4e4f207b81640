package com.valneren.jang.ennasb.listener;

import android.view.View;

import com.valneren.jang.ennasb.MainActivity;
import com.valneren.jang.ennasb.interfaces.Shareable;

/**
 * Listener, which is activated when user hits one of the share buttons
 * of a post, dispatching by the tag of the menu item.
 *
 */
public class ManageSharingListener implements View.OnClickListener {

    /**
     * Dispatches on the tag of the stored menu item view, not on the clicked view v.
     */
    private Shareable mDelegate;
    private View mContextShareMenuItem;
    private int mPostIndex;

    public ManageSharingListener(Shareable delegate, View contextShareMenuItem, int postIndex) {
        this.mDelegate = delegate;
        this.mContextShareMenuItem = contextShareMenuItem;
        this.mPostIndex = postIndex;
    }
    @Override
    public void onClick(View v) {
        // The tag must be non-null, or equals throws; unknown tags do nothing.
        if (mContextShareMenuItem.getTag().equals(MainActivity.TAG_SHARE_MAIL)) {
            mDelegate.shareViaMail(mPostIndex);
        } else if (mContextShareMenuItem.getTag().equals(MainActivity.TAG_SHARE_FACE)) {
            mDelegate.shareViaFacebook(mPostIndex);
        } else if (mContextShareMenuItem.getTag().equals(MainActivity.TAG_SHARE_TWITTER)) {
            mDelegate.shareViaTwitter(mPostIndex);
        }
    }
}
