/*
 * Shows a swipeable pager of posts, one scrolling page per post, opened at the index and with the
 * post list carried by the hosting activity's intent extras. Each page renders the post's HTML
 * content, first image, read/unread toggle and font-size picker. When the content embeds an audio
 * link between two markers, the page also gets play/pause, seek and download controls, all driving
 * one player shared through MediaManager. A share panel, toggled from the options menu, sends the
 * current post to Facebook, Twitter or mail. A banner ad hides while scrolling down, and an
 * interstitial may show on page changes, pauses and back presses when AdsUtil allows; read state
 * and per-category read counts live in default SharedPreferences.
 */
package com.valneren.jang.ennasb.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valneren.jang.ennasb.MainActivity;
import com.valneren.jang.ennasb.R;
import com.valneren.jang.ennasb.application.NewsApplication;
import com.valneren.jang.ennasb.cmn.Attachment;
import com.valneren.jang.ennasb.cmn.AttachmentType;
import com.valneren.jang.ennasb.cmn.Post;
import com.valneren.jang.ennasb.custom.FixedTextView;
import com.valneren.jang.ennasb.custom.horizontalscroll.CustomScrollView;
import com.valneren.jang.ennasb.interfaces.ScrollViewMovable;
import com.valneren.jang.ennasb.interfaces.Shareable;
import com.valneren.jang.ennasb.listener.ManageSharingListener;
import com.valneren.jang.ennasb.share.MailManager;
import com.valneren.jang.ennasb.util.AdsUtil;
import com.valneren.jang.ennasb.util.Helper;
import com.valneren.jang.ennasb.util.MediaManager;
import com.valneren.jang.ennasb.util.URLImageParser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements ScrollViewMovable so each page's CustomScrollView can report scrolls to
 * onScrollChanged, and Shareable so the share panel's listeners can call the three shareVia
 * methods.
 */
public class FraCategoryPosts extends SherlockFragment implements ScrollViewMovable, Shareable {

    /**
     * Posts shown by the pager, taken from the activity's intent extras; index i is page i.
     */
    private List<Post>            mPosts;
    /**
     * Index of the page now shown; onPageSelected updates it and the share methods read it.
     */
    private int                   mPosition;
    private ViewPager             mPostPager;
    private CirclePageIndicator   mIndicator;
    private LayoutInflater        mInflater;
    /**
     * Screen width from the intent extras, used to choose which attachment size to display.
     */
    private int                   mScreenWidth;
    private PostPagerAdapter      mPostAdapter;
    private LinearLayout          mDotsContainer;
    private DisplayImageOptions   mImageOptions;
    private LinearLayout          mShareDialogFace;
    private LinearLayout          mShareDialogMail;
    private LinearLayout          mShareDialogTwitter;
    private RelativeLayout        mParentView;
    private RelativeLayout        mRelativeShareDay;
    /**
     * Task that downloads an audio post's file, given from outside through setDownloadFileAsync;
     * each audio page's download button runs it with the mp3 URL and the post title.
     */
    private AsyncTask<String, String, String> downloadFileAsync;
    /**
     * Play button of each audio page, keyed by page position, so a page being left can have its
     * icon put back to play.
     */
    private final Map<Integer, ImageButton> imageButtonMap = new HashMap<Integer, ImageButton>();
    /**
     * Whether each page built so far is an audio page, keyed by page position; filled in
     * instantiateItem and read when a page is left.
     */
    private final Map<Integer, Boolean> audioModeMap = new HashMap<Integer, Boolean>();
    AdView mAdmobView;
    InterstitialAd mInterstitialAd;

	public void setDownloadFileAsync(
			AsyncTask<String, String, String> downloadFileAsync) {
		this.downloadFileAsync = downloadFileAsync;
	}
	
    /**
     * Flips the read flag stored under the key categoryId+postId; int plus String concatenates, so
     * category 12 and post "345" give "12345". A stored 0, or no entry, becomes 1 with a "Marked
     * as read" toast; any other value is decremented, so 1 becomes 0.
     */
    private void toggleMarkRead(int categoryId, String postId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        int isRead = sharedPref.getInt(categoryId+postId, 0);
    	SharedPreferences.Editor editor = sharedPref.edit();
        if (isRead == 0){
        	editor.putInt((categoryId+postId), ++isRead);
        	Helper.showToast(this.getActivity(), "Marked as read");

        }else{
        	editor.putInt((categoryId+postId), --isRead);
        	Helper.showToast(this.getActivity(), "Marked as unread");

        }
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();
    }
    /**
     * Raises the per-category count stored under the category id as a string, e.g. "12"; a missing
     * entry counts as 0, so the first call stores 1.
     */
    private void addPostCount(int categoryId){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        int readCount = sharedPref.getInt(""+categoryId, 0);
        readCount++;
    	SharedPreferences.Editor editor = sharedPref.edit();
    	editor.putInt(""+categoryId, readCount);
    	editor.commit();

    }
    /**
     * Lowers the same per-category count; no lower bound is applied, so a missing or 0 entry
     * becomes -1.
     */
    private void minusPostCount(int categoryId){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        int readCount = sharedPref.getInt(""+categoryId, 0);
        readCount--;
    	SharedPreferences.Editor editor = sharedPref.edit();
    	editor.putInt(""+categoryId, readCount);
    	editor.commit();

    }
    
    /**
     * Closes the share panel if it is showing. The field stays null until
     * initFacebookFriendsDialogViews runs, and the null check makes the call harmless before then.
     */
    public void hideOpenedContextShareDialog() {
    	if (mRelativeShareDay != null && mRelativeShareDay.getVisibility() == View.VISIBLE) {
			mRelativeShareDay.setVisibility(View.GONE);
    	}
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: initExtras reads the start index only while mPosts is still null, then
        // setUpPagerAndAdapter fills mPosts and moves the pager to that index, and the share panel
        // is wired last with the position as it then stands. getView() is already set here because
        // onCreateView has run.
        initExtras();
        setUpPagerAndAdapter();
        setUpDotsContainer();
        initFacebookFriendsDialogViews();
        initAdmobIfHaveto();
    }

    /**
     * Called by the host on back. Returns true when the fragment may finish, or false when the
     * press only closed an open share panel. In both cases the shared player is reset, an
     * interstitial may show, and MainActivity is asked to refill its data with all posts.
     */
    public boolean onBackPressed() {
    	boolean shouldFinish = false;
    	// Any audio still playing stops before the page is left.
    	MediaManager.getInstance().getMediaPlayer().reset();
    	
        // Shows only if an ad has finished loading and AdsUtil's timing allows it; resetting the
        // time first restarts that interval.
        if (mInterstitialAd.isLoaded() && AdsUtil.shouldShowAds()) {
      		AdsUtil.resetAdsTime();
     		mInterstitialAd.show();
        }
        
        MainActivity mainAct = MainActivity.getMainActivity();
        
        // getMainActivity() may return null, and the refill is then skipped.
        if (mainAct != null) {
	        mainAct.defineAndFillData(mainAct.getAllPost(), false);    	
        }
        if (mRelativeShareDay != null && mRelativeShareDay.getVisibility() == View.VISIBLE) {
			mRelativeShareDay.setVisibility(View.GONE);
    	}
    	else {
    		shouldFinish = true;
    	}
    	
    	return shouldFinish;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // posts_menu supplies the share item that onOptionsItemSelected toggles.
        inflater.inflate(R.menu.posts_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept for the pager adapter and the dot views, which are built later,
        // outside this call.
        setInflater(inflater);
        setHasOptionsMenu(true);
        // On re-creation this object and its fields survive, which initExtras relies on to keep
        // the page the reader moved to.
        setRetainInstance(true);
        // The hosting activity's intent must carry extras with the screen width, start position
        // and posts; getExtras() returns null otherwise.
        setScreenWidth(getActivity().getIntent().getExtras().getInt(MainActivity.KEY_SCREEN_WIDTH));
        mParentView = (RelativeLayout) inflater.inflate(R.layout.fra_category_posts_admob, null);
        
        // Banner ad, loaded once here; onScrollChanged shows or hides it afterwards.
        mAdmobView = (AdView) mParentView.findViewById(R.id.single_post_admob);
		mAdmobView.setVisibility(View.VISIBLE);
		// Requests from the device whose id is in resources receive test ads.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(getResources().getString(R.string.test_device_id))
		.build();
		mAdmobView.loadAd(adRequest);
		
		// A new interstitial loads each time one is closed, so a later show call can find an ad
		// ready.
		mInterstitialAd = new InterstitialAd(getActivity());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				 requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	        
        // A tap anywhere on the background closes the share panel.
        mParentView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	hideOpenedContextShareDialog();
            }
        });
        return mParentView;
    }
    /**
     * Guarded by isAdded because getResources() needs the fragment attached, and onAdClosed can
     * arrive after the fragment has left its activity.
     */
    private void requestNewInterstitial() {
		if (isAdded()) {
	        AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice(getResources().getString(R.string.test_device_id))
	        .build();
	        mInterstitialAd.loadAd(adRequest);
		}		
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share item toggles the panel; every item, this one included, is still passed to
        // super.
        if (item.getItemId() == R.id.single_post_share) {
        	if(mRelativeShareDay.getVisibility() == View.VISIBLE){
        		mRelativeShareDay.setVisibility(View.GONE);
        	}
        	else{
        		mRelativeShareDay.setVisibility(View.VISIBLE);
        	}
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by each page's CustomScrollView, which got this fragment through setMovable.
     * Scrolling down (vertical offset growing, e.g. 120 after 80) hides the banner; any other
     * change, including a purely horizontal one, shows it. The banner is looked up again on every
     * call.
     */
    @Override
    public void onScrollChanged(int currentHorizontal, int currentVertical, int previousHorizontal, int previousVertical) {
    	
		AdView admobView = (AdView) mParentView.findViewById(R.id.single_post_admob);
		if(currentVertical>previousVertical){
			admobView.setVisibility(View.GONE);
		}
		else{
			admobView.setVisibility(View.VISIBLE);
		}
    }

    public void setActiveDotForSlider(int position) {

    }

    /**
     * Shares the post at mPosition, the page now shown; with no active network it only shows a
     * toast. Otherwise it lists every activity that accepts a plain-text ACTION_SEND and launches
     * the first whose class name contains "facebook", sending the title as subject and the URL as
     * text. With no match, a toast says no Facebook app is installed.
     */
    @Override
    public void shareViaFacebook(int postIndex) {
    	hideOpenedContextShareDialog();
    	if (isNetworkConnected()) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, mPosts.get(mPosition).getTitle());
            shareIntent.putExtra(Intent.EXTRA_TEXT, mPosts.get(mPosition).getUrl());

            PackageManager pm = getActivity().getPackageManager();
            List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

            boolean hasFacebookApp = false;
            for (final ResolveInfo app : activityList) {

                if (app.activityInfo.name.contains("facebook")) {
                    final ActivityInfo activity = app.activityInfo;
                    final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // The intent is aimed at that one component, so no chooser appears; NEW_TASK
                    // starts it in its own task.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    shareIntent.setComponent(name);
                    getActivity().startActivity(shareIntent);
                    hasFacebookApp = true;
                    break;
                }
            }

            if (!hasFacebookApp) {
                Toast.makeText(getActivity(), "There is no Facebook app installed.", Toast.LENGTH_SHORT).show();
            }
        }else{
        	Toast.makeText(getActivity(), getResources().getString(R.string.no_internet_connectivity), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a single text from the title, "... Read more: " and the URL, then sends it the way
     * shareViaFacebook does, to the first activity whose class name contains "twitter".
     */
    @Override
    public void shareViaTwitter(int postIndex) {
    	hideOpenedContextShareDialog();
    	String message;
    	if (isNetworkConnected()) {
            // A title over 70 characters is cut to its first 71, so a 100-character title keeps
            // characters 0 to 70. A 70-character title is kept whole, and "..." is added in both
            // cases: title "Rain" with URL u gives "Rain... Read more: u".
            if (mPosts.get(mPosition).getTitle().length() > 70) {
            	message = mPosts.get(mPosition).getTitle().substring(0,71)+ "... Read more: " + mPosts.get(mPosition).getUrl();
            }
            else {
            	message = mPosts.get(mPosition).getTitle()+ "... Read more: " + mPosts.get(mPosition).getUrl();
            }
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            PackageManager pm = getActivity().getPackageManager();
            List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
            boolean hasTwitterApp = false;
            for (int i = 0; i < activityList.size(); i++) {
                ResolveInfo app = activityList.get(i);
                if (app.activityInfo.name.contains("twitter")) {
                	ActivityInfo activity = app.activityInfo;
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    shareIntent.setComponent(name);
                    getActivity().startActivity(shareIntent);
                    hasTwitterApp = true;
                    break;
                }
            }
            
            if (!hasTwitterApp) {
                Toast.makeText(getActivity(), "There is no Twitter app installed.", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
        	Toast.makeText(getActivity(), getResources().getString(R.string.no_internet_connectivity), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the title and the content text of the post at mPosition to MailManager; unlike the
     * other two share methods, no network check is made.
     */
    @Override
    public void shareViaMail(int postIndex) {
    	hideOpenedContextShareDialog();
     	MailManager.openMailIntent(getActivity(), mPosts.get(mPosition).getTitle(), mPosts.get(mPosition).getContent().toString());
    }

    /**
     * Adds one dot view per post to mDotsContainer, drawing the dot at mPosition red; each dot
     * gets 5 px margins on its left and right.
     */
    private void fillDotsContainer() {
        for (int i = 0; i < mPosts.size(); i++) {
            ImageView unselectedDot = (ImageView) mInflater.inflate(R.layout.slider_dot, null);

            if (i == mPosition) {
                unselectedDot.setImageResource(R.drawable.red_dot);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(5, 0, 5, 0);
            unselectedDot.setLayoutParams(lp);

            mDotsContainer.addView(unselectedDot);
        }
    }

    private void initAdmobIfHaveto() {
    

    }

    /**
     * Reads the start page and builds the display options used for post images.
     */
    private void initExtras() {
        // A retained instance (its posts already set) keeps the page the reader moved to.
        if (mPosts == null) {
            mPosition = getActivity().getIntent().getExtras().getInt(MainActivity.KEY_SELECTED_POSITION);
        }
        mImageOptions = NewsApplication.buildImageOptions(ImageScaleType.EXACTLY_STRETCHED, true, false);
    }

    /**
     * Finds the share panel and its three entries in the fragment's view. Each entry is tagged
     * with its MainActivity share tag and given a ManageSharingListener that holds this fragment,
     * the entry and mPosition as it is now. The int is copied, so later page changes don't reach
     * the listener, while the shareVia methods read mPosition again.
     */
    private void initFacebookFriendsDialogViews() {
        mRelativeShareDay = (RelativeLayout) getView().findViewById(R.id.fra_category_post_facebook_dialog);
        mShareDialogMail = (LinearLayout) getView().findViewById(R.id.ll_share_day_mail);
        mShareDialogTwitter = (LinearLayout) getView().findViewById(R.id.ll_share_day_twitter);
        mShareDialogFace = (LinearLayout) getView().findViewById(R.id.ll_share_day_face);

        mShareDialogMail.setTag(MainActivity.TAG_SHARE_MAIL);
        mShareDialogTwitter.setTag(MainActivity.TAG_SHARE_TWITTER);
        mShareDialogFace.setTag(MainActivity.TAG_SHARE_FACE);

        mShareDialogMail.setOnClickListener(new ManageSharingListener(this, mShareDialogMail, mPosition));
        mShareDialogTwitter.setOnClickListener(new ManageSharingListener(this, mShareDialogTwitter, mPosition));
        mShareDialogFace.setOnClickListener(new ManageSharingListener(this, mShareDialogFace, mPosition));
    }

    /**
     * True whenever the system reports an active network; whether that network is connected is not
     * read.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        return (ni != null);
    }

    /**
     * Called after setAdapter, so the pager already has the pages to move to.
     */
    private void setCurrentPostPosition() {
        mPostPager.setCurrentItem(mPosition);
    }

    private void setInflater(LayoutInflater inflater) {
        mInflater = inflater;
    }

    private void setPosts(List<Post> posts) {
        mPosts = posts;
    }

    private void setScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
    }

    private void setUpDotsContainer() {
    }

    /**
     * Builds the pager from the posts in the intent extras, links the circle indicator, moves to
     * mPosition, and wires page changes and the two arrow buttons. Leaving an audio page, by swipe
     * or by arrow, puts its play icon back and resets the shared player, so its playback stops.
     */
    private void setUpPagerAndAdapter() {

        // The extra must hold a serializable ArrayList of Post, or the cast fails.
        setPosts((ArrayList<Post>) getActivity().getIntent().getExtras().getSerializable(MainActivity.KEY_SELECTED_POSTS));

        mPostAdapter = new PostPagerAdapter(mPosts, mInflater);
        mPostPager = (ViewPager) getView().findViewById(R.id.fra_category_posts_viewpager);
        mPostPager.setAdapter(mPostAdapter);
        
        mIndicator = (CirclePageIndicator)getView().findViewById(R.id.indicator);        
        // 6 dp converted to pixels with the display density, e.g. 18 px at density 3.
        mIndicator.setRadius(6 * getResources().getDisplayMetrics().density);  
        mIndicator.setFillColor(getResources().getColor(R.color.act_main_cell_date_text_color));
        mIndicator.setPageColor(Color.WHITE);
        // From here the indicator listens to the pager and forwards page events to the listener
        // set on it below.
        mIndicator.setViewPager(mPostPager);
       
        setCurrentPostPosition();
        
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	
            @Override
            public void onPageScrollStateChanged(int arg0) {
            	

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
               
            }

            @Override
            public void onPageSelected(int selectedPage) {
            	
        		if (audioModeMap.get(mPosition)) {
        			ImageButton playButton = imageButtonMap.get(mPosition);
        			if(playButton != null) {
	      				playButton.setImageResource(R.drawable.button_play);
        			}
	      			MediaManager.getInstance().getMediaPlayer().reset();
        		}
        		
            	setActiveDotForSlider(selectedPage);
            	mPosition = selectedPage;
       			// Each page change can also show an interstitial when AdsUtil's timer allows.
       			if (mInterstitialAd.isLoaded() && AdsUtil.shouldShowAds()) {
          			AdsUtil.resetAdsTime();
         			mInterstitialAd.show();
       			}
            }
        });
        
        ImageView leftArrow = (ImageView)getView().findViewById(R.id.fra_category_post_navigate_left);
        ImageView rightArrow = (ImageView)getView().findViewById(R.id.fra_category_post_navigate_right);
        
        // Steps one page back; on the first page nothing happens.
        leftArrow.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if (mPostPager.getCurrentItem() > 0) {
        			if (audioModeMap.get(mPostPager.getCurrentItem())) {
		      			ImageButton playButton = imageButtonMap.get(mPostPager.getCurrentItem());
		      			if(playButton != null) {
		      				playButton.setImageResource(R.drawable.button_play);
	        			}
		      			MediaManager.getInstance().getMediaPlayer().reset();
        			}
        			mPostPager.setCurrentItem(mPostPager.getCurrentItem() - 1);
        		}
        	}
        });
        rightArrow.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Stops at the last page: with 5 posts, page 4 does not move.
        		if (mPostPager.getCurrentItem() < mPosts.size() - 1) {
        			if (audioModeMap.get(mPostPager.getCurrentItem())) {
        			ImageButton playButton = imageButtonMap.get(mPostPager.getCurrentItem());
        			if(playButton != null) {
      				playButton.setImageResource(R.drawable.button_play);
        			}
        			MediaManager.getInstance().getMediaPlayer().reset();
        			}
        			mPostPager.setCurrentItem(mPostPager.getCurrentItem() + 1);
        		}
        	}
        });
    }

    
 

    /**
     * Builds one scrolling page view per post. isPrepared and currentDuration belong to the
     * adapter, not to a single page, just as all pages share one player.
     */
    private class PostPagerAdapter extends PagerAdapter {
        private List<Post> posts;
        private LayoutInflater inflater;
        /**
         * True once the shared player has prepared the source set last; set back to false whenever
         * a new source starts preparing or an audio page is built.
         */
        private boolean isPrepared;
        /**
         * Playback position in milliseconds saved at the last pause, used when playback resumes.
         */
        private int  currentDuration;

        public PostPagerAdapter(List<Post> postList, LayoutInflater inflater) {
            posts = postList;
            this.inflater = inflater;
        }

        /**
         * Removes the view added by instantiateItem; the page's entries in the two maps stay.
         */
        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((ScrollView) view);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Page views are CustomScrollViews that report their scrolling to this fragment's
            // onScrollChanged.
            final CustomScrollView singlePostView = (CustomScrollView) inflater.inflate(R.layout.single_new, null);
            singlePostView.setMovable(FraCategoryPosts.this);
            singlePostView.requestFocus();
            final LinearLayout loadingContainer = (LinearLayout)singlePostView.findViewById(R.id.loading_ll);
            final TextView titleText = (TextView) singlePostView.findViewById(R.id.title_text);
            titleText.requestFocus();
            final TextView dateText = (TextView) singlePostView.findViewById(R.id.single_new_date);
            final TextView dateImageText = (TextView)singlePostView.findViewById(R.id.single_new_date_label);
            final ImageView image = (ImageView)singlePostView.findViewById(R.id.single_new_main_image);
            ImageView fontSizeControl = (ImageView)singlePostView.findViewById(R.id.font_size_icon_control);
            final ImageView downloadButton = (ImageView)singlePostView.findViewById(R.id.download);
            final ImageView markReadButton = (ImageView)singlePostView.findViewById(R.id.markasread);
            // Uses the post's first category, so each post needs at least one; the same id keys
            // both the read flag and the category count.
            final int categoryId =  posts.get(position).getCategories().get(0).getId();
            final String postId = posts.get(position).getId();

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // A stored 1 means read, and the icon and tag switch to the read icon; any other value
            // leaves the layout's icon and no tag.
            int isRead = sharedPref.getInt(categoryId+postId, 0);
            if (isRead == 1) {
				markReadButton.setImageDrawable(ContextCompat.getDrawable(
						getActivity(), R.drawable.readicon));
				markReadButton.setTag(Integer.valueOf(R.drawable.readicon));
            }
            
            // A post is treated as audio when its content holds text between two "&#8212;"
            // markers. The first captured group becomes the mp3 URL. The match is greedy, so it
            // spans from the first marker to the last one.
            String pattern = "&#8212;(.+)&#8212;";
            Pattern compiled = Pattern.compile(pattern);
            String contentStr = posts.get(position).getContentString();
            Matcher matcher = compiled.matcher(contentStr);
            String tempUrl = "";
            
            if (matcher.find()) {
            	tempUrl = matcher.group(1);
            	// The markers and the URL between them are removed from the text that is
            	// displayed.
            	contentStr = contentStr.replaceAll(pattern, "");
            }
            final String mp3Url = tempUrl;
            boolean audioMode = false;
            // .+ captures at least one character, so a found match always turns audio mode on.
            if (!mp3Url.equals("")) {
            	audioMode = true;
            }
 
            // Recorded for every page, audio or not, so leaving any built page can look it up.
            audioModeMap.put(position, audioMode);
            final ImageButton playButton = (ImageButton)singlePostView.findViewById(R.id.ButtonPlayPause);
            final SeekBar seekBarProgress = (SeekBar)singlePostView.findViewById(R.id.SeekBarPlay);
            
            if (audioMode) {
            	imageButtonMap.put(position, playButton);
            	isPrepared = false;
            	// All pages share one MediaManager player. It is reset whenever an audio page is
            	// built; its data source and listeners are set when this page's play is tapped.
            	MediaManager.getInstance().getMediaPlayer().reset();
      			playButton.setImageResource(R.drawable.button_play);
      			
      			seekBarProgress.setMax(99); // 100% (0~99)
      			// Created on the main thread while the page is built; the progress updater posts
      			// its repeats to it.
      			final Handler handler = new Handler();
      			seekBarProgress.setOnTouchListener(new OnTouchListener() {
      				@Override
      				public boolean onTouch(View v, MotionEvent event) {
      					// Seeks only while playing. The target is duration/100 times progress: a
      					// 180000 ms track at progress 50 gives 1800 * 50 = 90000 ms. Returning
      					// false lets the SeekBar still handle the touch and move its thumb.
      					if (MediaManager.getInstance().getMediaPlayer().isPlaying()) {
      						SeekBar sb = (SeekBar)v;
      						int playPositionInMilliseconds = (MediaManager.getInstance().getMediaPlayer().getDuration() / 100) * sb.getProgress();
      						MediaManager.getInstance().getMediaPlayer().seekTo(playPositionInMilliseconds);
      					}
      					return false;
      				}
      			});
      			
               // The first tap sets the source and starts async preparation; onPrepared then
               // starts playback and the progress updates. Later taps pause, or resume from
               // currentDuration.
               playButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// The shared player reports buffering and the end to the page whose play was
                    	// tapped.
                    	MediaManager.getInstance().getMediaPlayer().setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                    		@Override
                    		public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    			seekBarProgress.setSecondaryProgress(percent);
                    		}
                    	});

                    	MediaManager.getInstance().getMediaPlayer().setOnCompletionListener(new OnCompletionListener() {
                    	    @Override
                    	    public void onCompletion(MediaPlayer mp) {
                    	    	playButton.setImageResource(R.drawable.button_play);
                    	    }
                    	});
                    	
                    	// An address that can't be opened is reported and the button stays as it
                    	// was. Other exceptions from setDataSource or prepareAsync (a paused player
                    	// keeps its source) are printed, and the play/pause logic below still runs.
                    	try { 
                           	MediaManager.getInstance().getMediaPlayer().setDataSource(mp3Url);
                           	// A new source is preparing, whatever page was prepared before.
                           	isPrepared = false;
                           	MediaManager.getInstance().getMediaPlayer().setOnPreparedListener(new OnPreparedListener() {
                           	    public void onPrepared(MediaPlayer player) {
                                	if (!MediaManager.getInstance().getMediaPlayer().isPlaying()) {
                                		MediaManager.getInstance().getMediaPlayer().start();
                                	}
                           	        isPrepared = true;
                           	     	playButton.setVisibility(View.VISIBLE);
               	         			dateImageText.setText("Listen Audio");
            	         			primarySeekBarProgressUpdater(seekBarProgress,handler,MediaManager.getInstance().getMediaPlayer().getDuration());                           	        
                           	    }
                           	});
                           	// prepareAsync returns at once; the listener above runs once the
                           	// stream is ready.
                           	MediaManager.getInstance().getMediaPlayer().prepareAsync();
                        } catch (IOException | IllegalArgumentException e) {
                        	e.printStackTrace();
                        	Toast.makeText(getActivity(), "The audio can't be loaded.", Toast.LENGTH_SHORT).show();
                        	return;
                        } catch (Exception e) { 
                        	e.printStackTrace();
                        }                             
                    	
                        if (!MediaManager.getInstance().getMediaPlayer().isPlaying()) {
                 			playButton.setImageResource(R.drawable.button_pause);
                        	// isPrepared is false while a new source prepares: then the button is
                        	// hidden and "Loading" is shown until onPrepared runs.
                        	if (isPrepared) {
                         		playButton.setVisibility(View.VISIBLE);
                               	// Resumes where the last pause left off; currentDuration is shared
                               	// by all pages.
                               	MediaManager.getInstance().getMediaPlayer().seekTo(currentDuration);
                              	MediaManager.getInstance().getMediaPlayer().start();
                     			dateImageText.setText("Listen Audio");
                  	         	primarySeekBarProgressUpdater(seekBarProgress,handler,MediaManager.getInstance().getMediaPlayer().getDuration());
                        	} else {
                 			dateImageText.setText("Loading");
                          		playButton.setVisibility(View.GONE);
                        	}
                        } else {
                          	// The position is saved so the next resume can seek back to it; a
                          	// pause may also show an interstitial.
                          	MediaManager.getInstance().getMediaPlayer().pause();
                            	currentDuration = MediaManager.getInstance().getMediaPlayer().getCurrentPosition();
                  			if (mInterstitialAd.isLoaded() && AdsUtil.shouldShowAds()) {
                   				AdsUtil.resetAdsTime();
                  				mInterstitialAd.show();
                  			}
                   			playButton.setImageResource(R.drawable.button_play);
                        }
                    }
                });
               // The post title is the file name handed to the download task.
               String fileName = posts.get(position).getTitle();
              	downloadButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) { 
						// An AsyncTask instance can run only once, and the button is hidden after
						// its first tap.
						downloadFileAsync.execute(mp3Url, fileName);
						downloadButton.setVisibility(View.GONE);
					}
               	});
            } else {
           		// Pages without audio hide every audio control and are labelled Reading.
           		playButton.setVisibility(View.GONE);
              	seekBarProgress.setVisibility(View.GONE);
           		dateImageText.setText("Reading");
           		downloadButton.setVisibility(View.GONE);
            }
            
            // The tag, not the shown drawable, holds the state. With the read tag, a tap switches
            // to unread, lowers the category count and flips the stored flag. With the unread tag
            // or no tag, it switches to read, raises the count and flips the flag. A never-read
            // post has no tag, so its first tap marks it read and stores 1.
            markReadButton.setOnClickListener(new OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		Integer integer = (Integer)markReadButton.getTag();
            		switch(integer == null ? 0 : integer.intValue()) {
            			case R.drawable.readicon:
            				markReadButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.unreadicon));
							markReadButton.setTag(Integer.valueOf(R.drawable.unreadicon));
            				minusPostCount(categoryId);
            				toggleMarkRead(categoryId, postId);
            				break;
            			case R.drawable.unreadicon:
            				markReadButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.readicon));
							markReadButton.setTag(Integer.valueOf(R.drawable.readicon));
							addPostCount(categoryId);
							toggleMarkRead(categoryId, postId);
            				break;
            			default:
            				markReadButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.readicon));
							markReadButton.setTag(Integer.valueOf(R.drawable.readicon));
							addPostCount(categoryId);
							toggleMarkRead(categoryId, postId);
            				break;
            		}
            	}
            });
             
            final FixedTextView contentText = (FixedTextView)singlePostView.findViewById(R.id.single_new_content);
            final LinearLayout dialogFontSize = (LinearLayout)singlePostView.findViewById(R.id.ll_font_size_dialog);
            ImageView fontImageSmallest = (ImageView)dialogFontSize.findViewById(R.id.image_smallest);
            ImageView fontImageSmaller = (ImageView)dialogFontSize.findViewById(R.id.image_smaller);
            ImageView fontImageLarger= (ImageView)dialogFontSize.findViewById(R.id.image_larger);
            ImageView fontImageLargest = (ImageView)dialogFontSize.findViewById(R.id.image_largest);              
            
            fontSizeControl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					hideOpenedContextShareDialog();
					if (dialogFontSize.getVisibility() == View.VISIBLE) {
						dialogFontSize.setVisibility(View.GONE);
					}
					else {
						dialogFontSize.setVisibility(View.VISIBLE);
					}
				}
			});
            // The page joins the pager here, before its title, image and text are filled in.
            collection.addView(singlePostView, 0);
            titleText.setText(posts.get(position).getTitle());
            dateText.setText("");
            
            // Only the first attachment is used, in the size giveMeBestAttachmentForWidth picks
            // for the screen width; with no attachment the loading view hides at once.
            if (posts.get(position).getAttachments().size() > 0) {
            	Attachment attachment = posts.get(position).getAttachments().get(0);
            	AttachmentType attachmentType = attachment.giveMeBestAttachmentForWidth(mScreenWidth);
            	// An attachment that is no image (the mp3 of an audio post, say) has no size to show.
            	if (attachmentType != null) {
            		String url = attachmentType.getUrl();
            		ImageLoader.getInstance().displayImage(url, image, mImageOptions);
            	}
            }else{
            	loadingContainer.setVisibility(View.GONE);
            }
            
            // A long press with no selection (both ends -1) is consumed. Otherwise the selected
            // text is printed and false is returned, so the normal long-click handling still runs.
            contentText.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
				     int start = contentText.getSelectionStart();
				     int end = contentText.getSelectionEnd();
				     
				     if (start == -1 && end == -1) {
				    	 return true;
				     }
				     
				     // A selection made backwards starts after its end.
				     String selectedText = ((TextView) v).getText().toString().substring(Math.min(start, end), Math.max(start, end));

				     System.out.println(selectedText);

				     return false;
				}
			});
            final URLImageParser htmlParser = new URLImageParser(contentText, getActivity());
            // No-break spaces and U+FFFC object-replacement characters become plain spaces before
            // trimming; URLImageParser supplies the drawables for img tags.
            contentText.setText(Html.fromHtml(contentStr.replace('\u00A0',' ').replace('\uFFFC', ' ').trim(), htmlParser, null));
            // Makes links in the content respond to taps.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            // Read after the content is set; it is in pixels, the unit all four size buttons use.
            final float defaultFontSize = contentText.getTextSize();
            // The four buttons set fixed offsets from this default, not steps from the current
            // size: with a default of 42 px they give 39, 42, 45 and 48 px. Each one marks only
            // its own icon as selected.
            fontImageSmallest.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					float size = defaultFontSize - 3;
					contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
					fontImageSmallest.setImageResource(R.drawable.font_size_smallest_selected);
					fontImageSmaller.setImageResource(R.drawable.font_size_smaller);
					fontImageLarger.setImageResource(R.drawable.font_size_larger);
					fontImageLargest.setImageResource(R.drawable.font_size_largest);
				}
			});
            fontImageSmaller.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					float size = defaultFontSize;
					contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
					fontImageSmallest.setImageResource(R.drawable.font_size_smallest);
					fontImageSmaller.setImageResource(R.drawable.font_size_smaller_selected);
					fontImageLarger.setImageResource(R.drawable.font_size_larger);
					fontImageLargest.setImageResource(R.drawable.font_size_largest);

				}
			});
            
            fontImageLarger.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					float size = defaultFontSize + 3;
					contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
					fontImageSmallest.setImageResource(R.drawable.font_size_smallest);
					fontImageSmaller.setImageResource(R.drawable.font_size_smaller);
					fontImageLarger.setImageResource(R.drawable.font_size_larger_selected);
					fontImageLargest.setImageResource(R.drawable.font_size_largest);
				}
			});
            
            fontImageLargest.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					float size = defaultFontSize + 6;
					contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
					fontImageSmallest.setImageResource(R.drawable.font_size_smallest);
					fontImageSmaller.setImageResource(R.drawable.font_size_smaller);
					fontImageLarger.setImageResource(R.drawable.font_size_larger);
					fontImageLargest.setImageResource(R.drawable.font_size_largest_selected);
				}
			});
            // Runs once the image view's queue reaches it, after the page is attached; the loading
            // view then hides without waiting for ImageLoader's result.
            image.post(new Runnable() {
				
				@Override
				public void run() {
					loadingContainer.setVisibility(View.GONE);
					
				}
			});
            // Taps on the content and on the image close both the share panel and the font dialog;
            // taps on the date, title and label close only the font dialog.
            contentText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideOpenedContextShareDialog();
					
					if(dialogFontSize != null && dialogFontSize.getVisibility() == View.VISIBLE) {
					    dialogFontSize.setVisibility(View.GONE);
					 }
				}
			});
            
            image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideOpenedContextShareDialog();
					
					if(dialogFontSize != null && dialogFontSize.getVisibility() == View.VISIBLE) {
					   dialogFontSize.setVisibility(View.GONE);
					 }
				}
			});
            dateText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dialogFontSize != null && dialogFontSize.getVisibility() == View.VISIBLE) {
					    dialogFontSize.setVisibility(View.GONE);
					 }
				}
			});
            
            titleText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(dialogFontSize != null && dialogFontSize.getVisibility() == View.VISIBLE) {
					    dialogFontSize.setVisibility(View.GONE);
					 }
				}
			});
            
            dateImageText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dialogFontSize != null && dialogFontSize.getVisibility() == View.VISIBLE) {
					    dialogFontSize.setVisibility(View.GONE);
					 }
				}
			});
            // The view itself is the page key, which isViewFromObject compares against.
            return singlePostView;
        }
        
        /**
         * Sets the progress from the player's position and, while it plays, reposts itself every
         * 1000 ms through the page's handler; once playback pauses or ends, the next run ends the
         * loop. E.g. 45000 ms into a 180000 ms track gives 0.25 * 100 = 25.
         */
        private void primarySeekBarProgressUpdater(final SeekBar seekBarProgress, final Handler handler, final int mediaFileLengthInMilliseconds) {
        	seekBarProgress.setProgress((int) (((float)MediaManager.getInstance().getMediaPlayer().getCurrentPosition()/mediaFileLengthInMilliseconds)*100)); // This math construction give a percentage of "was playing"/"song length"
      			if (MediaManager.getInstance().getMediaPlayer().isPlaying()) {
      				Runnable notification = new Runnable() {
      					@Override
      					public void run() {
      						primarySeekBarProgressUpdater(seekBarProgress, handler,mediaFileLengthInMilliseconds);
      					}
      				}; 
      				handler.postDelayed(notification,1000);
      		}
      	}

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable p, ClassLoader c) {
        }

        /**
         * Returns null, so the adapter keeps no state of its own across saves, and pages are
         * rebuilt from the posts.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

        }

        @Override
        public void startUpdate(ViewGroup container) {
        }
    }

}
