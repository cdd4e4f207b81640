package com.valneren.jang.ennasb.listener;

import android.view.View;
import android.widget.LinearLayout;

import com.valneren.jang.ennasb.MainActivity;

/**
 * Opens a share dialog, or closes it when open, first hiding any other dialog already open so
 * only one shows at a time.
 */
public class ShareDialogListener implements View.OnClickListener {

	MainActivity mDelegate;
	LinearLayout mShareDialogToOpen;

	public ShareDialogListener(MainActivity delegate, LinearLayout shareDialogToOpen) {
		this.mDelegate = delegate;
		this.mShareDialogToOpen = shareDialogToOpen;
	}
	@Override
	public void onClick(View v) {
        // Hide must run before the new dialog is recorded, or the new dialog would be the one
        // hidden. A dialog that is already open is not hidden here: showShareDialog closes it.
        if (mShareDialogToOpen.getVisibility() != View.VISIBLE) {
            mDelegate.hideOpenedContextShareDialog();
        }
        mDelegate.setOpenedContextShareDialog(mShareDialogToOpen);
        mDelegate.showShareDialog();
	}

}
