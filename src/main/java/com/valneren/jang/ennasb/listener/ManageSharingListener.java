package com.valneren.jang.ennasb.listener;

import android.view.View;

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
        if (mContextShareMenuItem.getTag().equals("share_via_mail")) {
            mDelegate.shareViaMail(mPostIndex);
        } else if (mContextShareMenuItem.getTag().equals("share_via_face")) {
            mDelegate.shareViaFacebook(mPostIndex);
        } else if (mContextShareMenuItem.getTag().equals("share_via_twitter")) {
            mDelegate.shareViaTwitter(mPostIndex);
        }
    }
}
