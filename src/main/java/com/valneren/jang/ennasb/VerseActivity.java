/*
 * Shows a list of verses with up and down voting, plus a form for adding one verse per day, along
 * with a banner ad and an interstitial ad. onCreate shows a spinner and starts a FetchVerse task
 * when the network is connected. renderVerse builds one row per verse it is given, and the add
 * form starts AddVerse, whose success lands in addVerseSuccess. The preferences file named by
 * PREFS_NAME holds per-date add flags and per-verse vote states. Helper.verseMode is set before an
 * interstitial is shown so the ad's close callback knows whether to navigate up afterwards.
 */
package com.valneren.jang.ennasb;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valneren.jang.ennasb.cmn.Verse;
import com.valneren.jang.ennasb.interfaces.Shareable;
import com.valneren.jang.ennasb.network.NetworkManager;
import com.valneren.jang.ennasb.offline.ManagerOffline;
import com.valneren.jang.ennasb.util.AdsUtil;
import com.valneren.jang.ennasb.util.Helper;
import com.valneren.jang.ennasb.wordpress.AddVerse;
import com.valneren.jang.ennasb.wordpress.FetchVerse;
import com.valneren.jang.ennasb.wordpress.Vote;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerseActivity extends SherlockFragmentActivity implements Shareable {
	/**
	 * Name of the shared preferences file. Its keys are a yyyy-MM-dd date mapped to "added", that
	 * date plus a verse id mapped to "owned", and "thumb" plus a verse id mapped to "up", "down"
	 * or "".
	 */
	private String PREFS_NAME = "verse";
	private LinearLayout mNewsContainer;
	private ProgressDialog progress;
	/**
	 * Requested here and again after every close, so a loaded ad can be ready when a back action
	 * or a successful add asks for one.
	 */
	private InterstitialAd mInterstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_verse);

        // Create an ad.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.admob_interstitial_id));
        
        mInterstitialAd.setAdListener(new AdListener() {
            // Back paths skip their own navigation while the ad shows, so the up navigation
            // happens here. addVerseSuccess clears verseMode first, so closing its ad stays on
            // this screen.
            public void onAdClosed() {
            	requestNewInterstitial();
            	if(Helper.verseMode.equals("headerback") || Helper.verseMode.equals("deviceback")){
            		NavUtils.navigateUpFromSameTask(VerseActivity.this);
            	}
            }
        });
		
		AdView admobView = (AdView) this.findViewById(R.id.home_screen_admob);
		admobView.setVisibility(View.VISIBLE);

		// Requests from the device named by test_device_id get test ads; the same builder setup is
		// repeated in requestNewInterstitial.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(this.getResources().getString(R.string.test_device_id))
		.build();
		
		admobView.loadAd(adRequest);
		requestNewInterstitial();
		
    	getActionBar().setDisplayHomeAsUpEnabled(true);
		// Not cancelable, so the spinner stays until hideLoadingProgress runs. It is shown before
		// the network check so that either branch can dismiss it.
		progress = new ProgressDialog(this, R.style.CenterSpinner);
		progress.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
		progress.setCancelable(false);
		this.showLoadingProgress();
		if(NetworkManager.isNetworkConnected(this)){
			new FetchVerse(this).execute();
		}
		else{
			this.hideLoadingProgress();
			ManagerOffline.loadErrorActivity(this);
		}
		
		// Keyed by today's date in yyyy-MM-dd form. The form is hidden only on a day for which
		// addVerseSuccess stored "added"; on the next day the key differs and the form shows
		// again.
		SharedPreferences sharedPref = MainActivity.getMainActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    String strDate = dateFormat.format(new Date());
	    if(sharedPref.getString(strDate, "").equals("added")){
	    	Button addVerse = (Button) this.findViewById(R.id.addVerse);
	    	addVerse.setVisibility(View.GONE);
	    	EditText fromUser = (EditText) this.findViewById(R.id.fromUser);
	    	fromUser.setVisibility(View.GONE);
	    	EditText editVerse = (EditText) this.findViewById(R.id.editVerse);
	    	editVerse.setVisibility(View.GONE);
	    }
	    else{
	    	Button addVerse = (Button) this.findViewById(R.id.addVerse);
	    	addVerse.setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			Map<String, String> params = new HashMap<String, String>();
	    			EditText fromUser = (EditText) VerseActivity.this.findViewById(R.id.fromUser);
	    			EditText editVerse = (EditText) VerseActivity.this.findViewById(R.id.editVerse);
	    			fromUser.clearFocus();
	    			editVerse.clearFocus();
	    			String fromUserStr = fromUser.getText().toString();
	    			// Names longer than 100 characters are cut with substring(0, 99); for example,
	    			// a 150-character name keeps its first 99 characters.
	    			if(fromUserStr.length() > 100){
	    				fromUserStr = fromUserStr.substring(0, 99);
	    			}
	    			// Wrapped as a SpannableString so that Html.toHtml below can turn the field's
	    			// styling spans into HTML for the "verse" parameter.
	    			SpannableString editVerseStr = new SpannableString(editVerse.getText());
	    			// The name is checked before the verse. Focus and the soft keyboard go to
	    			// whichever field failed, and nothing is sent.
	    			if(fromUserStr == null || fromUserStr.equals("")){
	    				Helper.showToast(VerseActivity.this, "Please fill your name.");
	    				fromUser.requestFocus();
	    				InputMethodManager imm = (InputMethodManager)VerseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    				imm.showSoftInput(fromUser, InputMethodManager.SHOW_IMPLICIT);
	    			}
	    			else if(editVerse.getText() == null || editVerse.getText().toString().equals("")){
	    				Helper.showToast(VerseActivity.this, "Please fill your verse.");
	    				editVerse.requestFocus();
	    				InputMethodManager imm = (InputMethodManager)VerseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    				imm.showSoftInput(editVerse, InputMethodManager.SHOW_IMPLICIT);
	    			}
	    			else{
	    				// The spinner stays up until addVerseSuccess hides it.
	    				VerseActivity.this.showLoadingProgress();
	    				params.put("fromuser", fromUserStr);
	    				params.put("verse", Html.toHtml(editVerseStr));
	    				new AddVerse(VerseActivity.this, params).execute();
	    			}
	    		}
	    	});
	    }
	}
	
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(this.getResources().getString(R.string.test_device_id))
		.build();
		
		mInterstitialAd.loadAd(adRequest);
	}
	
	public void hideLoadingProgress(){
		progress.dismiss();
	}
	public void showLoadingProgress(){
		progress.show();
	}
	/**
	 * Takes the id of the newly added verse. Storing date to "added" makes onCreate hide the form
	 * for the rest of the day, and date plus id to "owned" tags the verse.
	 */
	public void addVerseSuccess(String verseId){
		SharedPreferences sharedPref = MainActivity.getMainActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPref.edit();

	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    String strDate = dateFormat.format(new Date());
	    editor.putString(strDate, "added");
	    editor.putString(strDate + verseId, "owned");
	    Helper.showToast(VerseActivity.this, "Added! You can add 1 verse per day.");
	    // commit writes the flags synchronously, so they are stored before the form is hidden.
	    editor.commit();
    	Button addVerse = (Button) VerseActivity.this.findViewById(R.id.addVerse);
    	addVerse.setVisibility(View.GONE);
    	EditText fromUser = (EditText) VerseActivity.this.findViewById(R.id.fromUser);
    	fromUser.setVisibility(View.GONE);
    	EditText editVerse = (EditText) VerseActivity.this.findViewById(R.id.editVerse);
    	editVerse.setVisibility(View.GONE);
    	
		// Refetches so the new verse appears. The spinner is hidden right after the fetch starts,
		// so the list is redrawn without it.
		new FetchVerse(this).execute();
		this.hideLoadingProgress();
		
		// Cleared so that onAdClosed does not navigate away after this ad.
		Helper.verseMode = "";
	    if(mInterstitialAd.isLoaded() && AdsUtil.shouldShowAds()){
	    	AdsUtil.resetAdsTime();
	    	mInterstitialAd.show();
	    }
	}

	/**
	 * A null or empty list is treated like a failed load: the spinner goes and the error screen
	 * opens instead of an empty container.
	 */
	public void renderVerse(final List<Verse> verses) {
		if (verses != null && !verses.isEmpty()) {
			mNewsContainer = (LinearLayout) this.findViewById(R.id.verse_container);
			// Clearing old rows lets a later call, such as the one after a refetch, redraw the
			// list without duplicates.
			mNewsContainer.removeAllViews();
			
			for (final Verse verse : verses) {

				RelativeLayout cellItem =  (RelativeLayout) getInflater().inflate(R.layout.list_item_verse_screen, null);
				
				// Set the title
				TextView title = (TextView) cellItem.findViewById(R.id.list_item_main_screen_title);
				title.setText(verse.getUsername());
			
				// Set the content
				TextView content = (TextView) cellItem.findViewById(R.id.list_item_main_screen_content);
				content.setText(verse.getVerseDescription().trim());

				final TextView thumbUpNumber = (TextView) cellItem.findViewById(R.id.thumbupNumber);
				// The vote counts are stored as text, and the thumb handlers later parse that text
				// back to integers.
				thumbUpNumber.setText(verse.getVoteUp());
				
				final TextView thumbDownNumber = (TextView) cellItem.findViewById(R.id.thumbdownNumber);
				thumbDownNumber.setText(verse.getVoteDown());
				
				final ImageView thumbUp = (ImageView) cellItem.findViewById(R.id.thumbup);
				final ImageView thumbDown = (ImageView) cellItem.findViewById(R.id.thumbdown);
				SharedPreferences sharedPref = MainActivity.getMainActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				
				// The stored vote state colors one thumb: "up" turns the up icon blue and "down"
				// turns the down icon black, while "" keeps both defaults.
				String thumbToggle = sharedPref.getString("thumb" + verse.getVerseId(), "");
				
				if(thumbToggle != null && thumbToggle.equals("up")){
					thumbUp.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thumbup_blue));
				}
				else if(thumbToggle != null && thumbToggle.equals("down")){
					thumbDown.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thumbdown_black));
				}
				
				thumbUp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences sharedPref = MainActivity.getMainActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
						String thumbupToggle = sharedPref.getString("thumb" + verse.getVerseId(), "");
						Editor editor = sharedPref.edit();
						
						// This reads as empty or "down": a first vote and a switch from down both
						// vote up. Any other state is "up", and the click withdraws it. Example:
						// with state "down" and counts 3 up and 5 down, a click gives 4 up, 4 down
						// and state "up".
						if(thumbupToggle != null && thumbupToggle.equals("") || thumbupToggle.equals("down")){
							thumbUp.setImageDrawable(ContextCompat.getDrawable(VerseActivity.this, R.drawable.thumbup_blue));
							thumbUpPlus(thumbUpNumber, verse);
							editor.putString("thumb" + verse.getVerseId(), "up");
							
							if(thumbupToggle.equals("down")){
								thumbDownMinus(thumbDownNumber, verse);
							}
						}
						else{
							thumbUp.setImageDrawable(ContextCompat.getDrawable(VerseActivity.this, R.drawable.thumbup));
							thumbUpMinus(thumbUpNumber, verse);
							editor.putString("thumb" + verse.getVerseId(), "");
						}

						// The down icon is reset on every branch, because after this click the
						// state is never "down".
						thumbDown.setImageDrawable(ContextCompat.getDrawable(VerseActivity.this, R.drawable.thumbdown));
						editor.commit();
					}
				});
				
				thumbDown.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences sharedPref = MainActivity.getMainActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
						String thumbupToggle = sharedPref.getString("thumb" + verse.getVerseId(), "");
						Editor editor = sharedPref.edit();
						
						// Mirrors the up handler: empty or "up" votes down and undoes a previous
						// up vote, while "down" withdraws the vote. Example: with state "up" and
						// counts 4 up and 4 down, a click gives 3 up, 5 down and state "down".
						if(thumbupToggle != null && thumbupToggle.equals("") || thumbupToggle.equals("up")){
							thumbDown.setImageDrawable(ContextCompat.getDrawable(VerseActivity.this, R.drawable.thumbdown_black));
							thumbDownPlus(thumbDownNumber, verse);
							editor.putString("thumb" + verse.getVerseId(), "down");
							
							if(thumbupToggle.equals("up")){
								thumbUpMinus(thumbUpNumber, verse);
							}
						}
						else{
							thumbDown.setImageDrawable(ContextCompat.getDrawable(VerseActivity.this, R.drawable.thumbdown));
							thumbDownMinus(thumbDownNumber, verse);
							editor.putString("thumb" + verse.getVerseId(), "");
						}
						
						// The up icon is reset on every branch, because after this click the state
						// is never "up".
						thumbUp.setImageDrawable(ContextCompat.getDrawable(VerseActivity.this, R.drawable.thumbup));
						editor.commit();
					}
				});

				mNewsContainer.addView(cellItem);
			}
			mNewsContainer.requestLayout();
			// The spinner shown in onCreate is dismissed here, when an add completes, or when the
			// error screen opens instead.
			this.hideLoadingProgress();
		}
		else{
			this.hideLoadingProgress();
			ManagerOffline.loadErrorActivity(this);
		}
	}
	
	/**
	 * The shown count is changed locally from its own text rather than reread. parseInt throws
	 * NumberFormatException if the text is not an integer. Vote gets the verse id with mode "-1",
	 * and its first argument picks the up count.
	 */
	private void thumbUpMinus(TextView thumbUpNumber, Verse verse){
		Map<String, String> params = new HashMap<String, String>();
		params.put("verseid", "" + verse.getVerseId());
		params.put("mode", "-1");
		
		thumbUpNumber.setText("" + (Integer.parseInt(thumbUpNumber.getText().toString()) - 1));
		new Vote("up", params).execute();
	}
	
	/**
	 * Same as thumbUpMinus with mode "+1"; for example, a shown "3" becomes "4".
	 */
	private void thumbUpPlus(TextView thumbUpNumber, Verse verse){
		Map<String, String> params = new HashMap<String, String>();
		params.put("verseid", "" + verse.getVerseId());
		params.put("mode", "+1");
		
		thumbUpNumber.setText("" + (Integer.parseInt(thumbUpNumber.getText().toString()) + 1));
		new Vote("up", params).execute();
	}
	
	/**
	 * Down-count version of thumbUpMinus: it sends mode "-1" with "down" as the kind.
	 */
	private void thumbDownMinus(TextView thumbDownNumber, Verse verse){
		Map<String, String> params = new HashMap<String, String>();
		params.put("verseid", "" + verse.getVerseId());
		params.put("mode", "-1");
		
		thumbDownNumber.setText("" + (Integer.parseInt(thumbDownNumber.getText().toString()) - 1));
		new Vote("down", params).execute();
	}
	
	/**
	 * Down-count version of thumbUpPlus: it sends mode "+1" with "down" as the kind.
	 */
	private void thumbDownPlus(TextView thumbDownNumber, Verse verse){
		Map<String, String> params = new HashMap<String, String>();
		params.put("verseid", "" + verse.getVerseId());
		params.put("mode", "+1");
		
		thumbDownNumber.setText("" + (Integer.parseInt(thumbDownNumber.getText().toString()) + 1));
		new Vote("down", params).execute();
	}
	
	 /**
	  * Used by renderVerse to inflate each verse row.
	  */
	 public LayoutInflater getInflater() {
		return (LayoutInflater) this.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
          // Up button: if an ad is loaded and AdsUtil allows one, the ad is shown and onAdClosed
          // navigates up. Otherwise navigation happens at once.
          case android.R.id.home:
        	  Helper.verseMode = "headerback";
        	  if(mInterstitialAd.isLoaded() && AdsUtil.shouldShowAds()){
        		  AdsUtil.resetAdsTime();
        		  mInterstitialAd.show();
        	  }
        	  else{
        		  NavUtils.navigateUpFromSameTask(this);
        	  }
        	  result = true;
            break;
          default:
        	  result = super.onOptionsItemSelected(item);
        	  break;
        }
        return result;
    }

	/**
	 * The Shareable methods do nothing on this screen.
	 */
	@Override
	public void shareViaMail(int postIndex) {
		return;
	}

	@Override
	public void shareViaFacebook(int postIndex) {
		return;
	}

	@Override
	public void shareViaTwitter(int postIndex) {
		return;
	}
	
	 @Override
	public void onBackPressed() {
	    // When the ad is shown, the later navigation comes from onAdClosed as an up navigation to
	    // the parent, not from super.onBackPressed.
	    Helper.verseMode = "deviceback";
		if(mInterstitialAd.isLoaded() && AdsUtil.shouldShowAds()){
	    	AdsUtil.resetAdsTime();
	    	mInterstitialAd.show();
	    }
	    else{
	    	super.onBackPressed();
	    }
	}
}
