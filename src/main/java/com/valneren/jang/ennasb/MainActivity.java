/*
 * Shows a Bible reader's home screen: a drawer of categories with a search filter, a scrolling
 * list that shows either categories with reading progress or one category's posts, and a
 * three-page auto-advancing slider of featured posts. Startup in onCreate finds views, shows a
 * blocking progress dialog and starts the category fetch. Fetched data comes back through the
 * public fill and define methods. Those methods rebuild rows by hand into mNewsContainer and keep
 * the post lists that sharing and post opening later index into. Opening a post or the verse
 * screen may first show an interstitial ad; its close callback then finishes the pending
 * navigation using state stored beforehand.
 */
package com.valneren.jang.ennasb;

import static com.valneren.jang.ennasb.settings.AppConstants.WORDPRESS_SLIDER_MAX_POSTS;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valneren.jang.ennasb.adapter.SlidingMenuAdapter;
import com.valneren.jang.ennasb.application.NewsApplication;
import com.valneren.jang.ennasb.cmn.Attachment;
import com.valneren.jang.ennasb.cmn.AttachmentType;
import com.valneren.jang.ennasb.cmn.Category;
import com.valneren.jang.ennasb.cmn.Post;
import com.valneren.jang.ennasb.custom.horizontalscroll.CustomScrollView;
import com.valneren.jang.ennasb.interfaces.Shareable;
import com.valneren.jang.ennasb.listener.ManageSharingListener;
import com.valneren.jang.ennasb.listener.PostListener;
import com.valneren.jang.ennasb.listener.ShareDialogListener;
import com.valneren.jang.ennasb.network.NetworkManager;
import com.valneren.jang.ennasb.offline.ManagerOffline;
import com.valneren.jang.ennasb.share.MailManager;
import com.valneren.jang.ennasb.util.AdsUtil;
import com.valneren.jang.ennasb.util.AppRater;
import com.valneren.jang.ennasb.util.Helper;
import com.valneren.jang.ennasb.util.ImageUtil;
import com.valneren.jang.ennasb.wordpress.FetchAllCategories;
import com.valneren.jang.ennasb.wordpress.FetchRecentPostsByCategory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shareable is met by the shareVia methods, which all take an index into mListPosts, the same
 * index each list row hands to its ManageSharingListener.
 */
public class MainActivity extends SherlockFragmentActivity implements Shareable {

	/**
	 * Intent extra keys read by the post screen.
	 */
	public static final String KEY_SELECTED_POSTS = "selected_posts";

	public static final String KEY_SCREEN_WIDTH = "screen_width";

	public static final String KEY_SELECTED_POSITION = "selected_post_position";

	/**
	 * View tags set on each row's three share buttons so a shared listener can tell which channel
	 * was tapped.
	 */
	public static final String TAG_SHARE_MAIL = "share_via_mail";

	public static final String TAG_SHARE_TWITTER = "share_via_twitter";

	public static final String TAG_SHARE_FACE = "share_via_face";

	/**
	 * Holds the most recently created instance, set at the start of onCreate, so other classes can
	 * reach the live activity through getMainActivity.
	 */
	private static MainActivity mActivityRef;

	/**
	 * Reference of activity to this current {@link MainActivity}
	 * 
	 * @param activity
	 */
	public static void updateActivity(final MainActivity activity) {
		mActivityRef = activity;
	}

	/**
	 * Get reference of current {@link MainActivity}
	 * 
	 * @return
	 */
	public static MainActivity getMainActivity() {
		return mActivityRef;
	}

	/**
	 * Every post of the current category, slider posts included, in fetch order; openSelectedPost
	 * cuts its window of nearby posts from this list.
	 */
	private ArrayList<Post> mAllPostsForCategory = new ArrayList<Post>();

	/**
	 * Reference of last {@link ViewGroup} which have been opened to share. Used
	 * at {@link MainActivity#onBackPressed()}
	 */
	private LinearLayout mOpenedContextShareDialog;

	/**
	 * Returns the live backing list, not a copy, so callers see later appends and clears.
	 */
	public ArrayList getAllPost() {
		return mAllPostsForCategory;

	}

	private Category mCategory;

	private PostPagerAdapter mPostAdapter;

	private ArrayList<Post> mSliderPosts;

	private LinearLayout mActionBarCustom;

	private LinearLayout mNewsContainer, mSliderLoading, mListNewsLoading;

	private ImageView mViewOpenSlidingMenu;

	private CirclePageIndicator mIndicator;
	private EditText mSearchText;

	private ViewPager mPostPager;

	private ListView mLvCategories;

	private Integer mScreenWidth, mScreenHeight;

	private PullToRefreshScrollView mPullRefreshScrollView;

	/**
	 * Posts shown as list rows, excluding those moved into the slider; row index i and share
	 * indices refer to positions in this list.
	 */
	private ArrayList<Post> mListPosts = new ArrayList<Post>();

	/**
	 * Last page number requested; loadMorePosts pre-increments it and the home button resets it to
	 * 1.
	 */
	private int mPageNumber = 1;

	private DisplayImageOptions mImageOptions;

	private DrawerLayout mMenusSlider;

	private Double mDensityMultiplier;

	/**
	 * Timer for the slider: the handler reposts mSliderThread every 3000 ms until stopSliding
	 * clears its queue.
	 */
	private Handler mSliderHandler;

	private Runnable mSliderThread;
	private ImageView homeImage;
	/**
	 * True while the category list is shown and false once any post list is filled; while it is
	 * true, pull-to-refresh requests no further page.
	 */
	private boolean isCategoriesMode = true;
	/**
	 * Blocking spinner shown in onCreate; hideSlidingLoadingView, removeSlidingLoadingView and the
	 * pager adapter's finishUpdate all dismiss it.
	 */
	ProgressDialog progress;
	/**
	 * Category list kept aside for the drawer; each time the drawer opens it is cloned and the
	 * progress suffix is written into the clone, not into this list.
	 */
	private ArrayList sharedCategoryList;
	// Interstitial ad
	InterstitialAd mInterstitialAd;
	/**
	 * Target of a pending navigation, stored before an interstitial is shown so onAdClosed can
	 * still open the right post.
	 */
	Post mSelectedPost;
	ArrayList<Post> mNearbySelectedPosts;
	
	/**
	 * Updates and fills list of posts. If modifyInPlace has been set true, this
	 * method will add posts in existing list. If it is set false, this method
	 * will create content from scratch.
	 * 
	 * @param posts
	 * @param modifyInPlace
	 */
	public void defineAndFillData(final ArrayList<Post> posts,
			boolean modifyInPlace) {
		// A null result is treated as a failed load: the error screen is opened and the rest of
		// the method runs with an empty list, which clears the rows when not appending.
		ArrayList<Post> postList = posts;
		if (postList == null) {
			postList = new ArrayList<Post>();
			ManagerOffline.loadErrorActivity(MainActivity.this);
		}
		isCategoriesMode = false;
		// The full list is stored before splitting, so the nearby-post window also includes posts
		// that end up in the slider.
		setAllPostsForCategory(postList, modifyInPlace);
		ArrayList<Post> sliderPosts = new ArrayList<Post>();
		ArrayList<Post> listPosts = new ArrayList<Post>();
		// At most the first three posts flagged for the slider go there; later flagged posts fall
		// through to the list. For posts 0 to 4 with 0, 2, 3 and 4 flagged, the slider gets 0, 2
		// and 3 and the list gets 1 and 4.
		for (int i = 0; i < postList.size(); i++) {
			// if post is featured then we should show
			if (postList.get(i).isSliderPost() && sliderPosts.size() < WORDPRESS_SLIDER_MAX_POSTS) {
				sliderPosts.add(postList.get(i));
			} else {
				listPosts.add(postList.get(i));
			}
		}
		fixSliderPostsItems(sliderPosts);
		fillSlider(sliderPosts);
		fillListPosts(listPosts, modifyInPlace);

		// Both branches dismiss the progress dialog; they differ only in name.
		if (sliderPosts.size() > 0) {
			hideSlidingLoadingView();
		} else {
			removeSlidingLoadingView();
		}

	}

	private void fixSliderPostsItems(ArrayList<Post> sliderPosts) {
		for (int i = 0; i < sliderPosts.size(); i++) {
			int j = 0;
			if (j < sliderPosts.get(i).getAttachments().size()) {
				Attachment currentAttachment = sliderPosts.get(i)
						.getAttachments().get(0);
				sliderPosts.get(i).getAttachments()
						.set(0, sliderPosts.get(i).getAttachments().get(j));
				sliderPosts.get(i).getAttachments()
						.set(j, currentAttachment);
			}
		}
	}

	/**
	 * Fills content list with all posts which belong to a category.
	 * 
	 * @param posts
	 */
	public void fillListPosts(final ArrayList<Post> posts, boolean modifyInPlace) {
		isCategoriesMode = false;
		// Appending keeps earlier pages' rows; otherwise the field is pointed at the caller's list
		// itself, so later appends also land in that list.
		if (modifyInPlace) {
			// A page that failed to load (null) opens the error screen, and the next pull asks
			// for it again.
			if (posts == null) {
				ManagerOffline.loadErrorActivity(MainActivity.this);
				mPageNumber--;
			} else {
				mListPosts.addAll(posts);
			}
		} else {
			mListPosts = posts;
		}
		// All rows are rebuilt from scratch on every call, including rows of earlier pages when
		// appending, so the cost grows with the total list length.
		mNewsContainer.removeAllViews();
		for (int i = 0; i < mListPosts.size(); i++) {
			RelativeLayout cellItem = (RelativeLayout) getInflater().inflate(
					R.layout.list_item_main_screen, null);
			// The post id is stored as the row tag and again on the overflow icon so listeners can
			// identify the post from the view alone.
			cellItem.setTag(mListPosts.get(i).getId());
			ImageView image = (ImageView) cellItem
					.findViewById(R.id.list_item_main_screen_image);
			ImageView overflowImage = (ImageView) cellItem
					.findViewById(R.id.list_item_main_cell_overflow);
			overflowImage.setTag(mListPosts.get(i).getId());
			LinearLayout contextShareMenu = (LinearLayout) cellItem
					.findViewById(R.id.ll_main_screen_share);
			LinearLayout shareViaMail = (LinearLayout) contextShareMenu
					.findViewById(R.id.ll_main_screen_share_mail);
			shareViaMail.setTag(TAG_SHARE_MAIL);
			LinearLayout shareViaTwitter = (LinearLayout) contextShareMenu
					.findViewById(R.id.ll_main_screen_share_twitter);
			shareViaTwitter.setTag(TAG_SHARE_TWITTER);
			LinearLayout shareViaFace = (LinearLayout) contextShareMenu
					.findViewById(R.id.ll_main_screen_share_face);
			shareViaFace.setTag(TAG_SHARE_FACE);
			TextView title = (TextView) cellItem
					.findViewById(R.id.list_item_main_screen_title);
			TextView content = (TextView) cellItem
					.findViewById(R.id.list_item_main_screen_content);
			TextView date = (TextView) cellItem
					.findViewById(R.id.list_item_main_date);
			TextView listenAudioText = (TextView) cellItem
					.findViewById(R.id.listenaudiotext);

			// check for available image
			if (mListPosts.get(i).getAttachments().size() > 0) {
				// get right image size
				AttachmentType currentAttachment = mListPosts.get(i)
						.getAttachments().get(0)
						.giveMeBestAttachmentForWidth(mScreenWidth);
				if (currentAttachment != null) {
					// set image size
					image.getLayoutParams().width = ImageUtil.widthForThumbs;
					// The thumbnail keeps a 3:2 ratio; a thumb width of 300 gives a height of 200.
					// The size is set only when a best-fit attachment exists for the screen width.
					image.getLayoutParams().height = (int) ((ImageUtil.widthForThumbs) / 1.5);
					// set image content
					ImageLoader.getInstance().displayImage(
							currentAttachment.getUrl(), image, mImageOptions);
				}
			}
			//set Reading Status
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this);
			
			// The read flag is stored under the first category id and the post id joined as text,
			// so every post must have at least one category or this lookup throws; a stored 1
			// shows "Read", and anything else hides the label.
			int isRead = sharedPref.getInt(""+mListPosts.get(i).getCategories().get(0).getId()+mListPosts.get(i).getId(), 0);
			if(isRead == 1){
				listenAudioText.setText("Read");
			}else{
				listenAudioText.setVisibility(View.GONE);
			}
			
			// set title
			title.setText(mListPosts.get(i).getTitle());
			// set content
			content.setText(Html
					.fromHtml(mListPosts.get(i).getContentString()).toString()
					.replace('\u00A0', ' ').replace('\uFFFC', ' ').trim());
			// set date
			date.setText("");
			// set click listener for opening post
			cellItem.setOnClickListener(new PostListener(this, mListPosts
					.get(i), i, new Handler()));
			
			// The overflow icon toggles this row's own share panel, which onBackPressed and
			// openSelectedPost close if it is still visible.
			overflowImage
					.setOnClickListener(new ShareDialogListener(this,contextShareMenu));
			
			// Index i lets the share methods read title, URL and content from mListPosts at the
			// same position.
			shareViaMail.setOnClickListener(new ManageSharingListener(this,
					shareViaMail, i));
			
			shareViaTwitter.setOnClickListener(new ManageSharingListener(this,
					shareViaTwitter, i));
			
			shareViaFace.setOnClickListener(new ManageSharingListener(this,
					shareViaFace, i));
			// add to list queue
			mNewsContainer.addView(cellItem);
		}
		// Ends by hiding the list spinner and telling the pull-to-refresh view that loading has
		// finished, so its refresh indicator stops.
		mNewsContainer.requestLayout();
		removeNewsListLoading();
		mPullRefreshScrollView.onRefreshComplete();
	}

	// initial Page List Category
	public void fillListCategories(ArrayList<Category> categories) {
		isCategoriesMode = true;
		// set clear cell
		mNewsContainer.removeAllViews();
		// Rebuilds the list with one row per category, reusing the post row layout: title,
		// progress percent in the content line and "read/total" in the date line.
		for (int i = 0; i < categories.size(); i++) {
			// set item Cell layout
			RelativeLayout cellItem = (RelativeLayout) getInflater().inflate(
					R.layout.list_item_main_screen, null);
			cellItem.setTag(categories.get(i).getId());
			TextView title = (TextView) cellItem
					.findViewById(R.id.list_item_main_screen_title);
			TextView content = (TextView) cellItem
					.findViewById(R.id.list_item_main_screen_content);
			TextView date = (TextView) cellItem
					.findViewById(R.id.list_item_main_date);
			// set title
			title.setText(categories.get(i).getTitle());
			TextView listenAudioText = (TextView) cellItem
					.findViewById(R.id.listenaudiotext);
			// Category rows never show the read label.
			listenAudioText.setVisibility(View.GONE);

			// set percent
			content.setText(categories.get(i).getProgressPercent());

			// set post Reading from total Posts
			date.setText(categories.get(i).getProgressPost());
			// set layout post formatting
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The date line gets a 2-pixel left margin and wrap-content size, replacing whatever
			// layout params the row layout gave it.
			params.setMargins(2, 0, 0, 0);
			date.setLayoutParams(params);

			date.setTextColor(getResources().getColor(
					R.color.act_main_cell_subtitle_text_color));

			// Hide Overflow Item
			cellItem.findViewById(R.id.ll_main_screen_share).setVisibility(View.GONE);

			// set on Click event to get List Post for cat
			final Category cat = categories.get(i);
			// Tapping a category starts fetching page 1 of its posts and remembers it as
			// mCategory, so later pull-to-refresh pages come from the same category.
			cellItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Loading Category List
					new FetchRecentPostsByCategory(MainActivity.this, cat,
							1).execute();
					mCategory = cat;
				}
			});

			// add to list queue
			mNewsContainer.addView(cellItem);

		}

		mNewsContainer.requestLayout();
		removeNewsListLoading();
		removeSlidingLoadingView();
	}

	/**
	 * Loads a number of posts to list.
	 */
	public void loadMorePosts() {
		// With no connection the error screen opens and the page counter is left unchanged. Where
		// no page is fetched, the refresh ends at once.
		if (NetworkManager.isNetworkConnected(MainActivity.this)) {
			// The list spinner is stretched to a full screen height while the next page loads.
			mListNewsLoading.setMinimumHeight(mScreenHeight);
			// only full list of categories
			if (!isCategoriesMode) {
				// The counter is incremented before the request, so the first pull after page 1
				// asks for page 2.
				new FetchRecentPostsByCategory(MainActivity.this, mCategory,
						++mPageNumber).execute();
			} else {
				mPullRefreshScrollView.onRefreshComplete();
			}
		} else {
			ManagerOffline.loadErrorActivity(MainActivity.this);
			mPullRefreshScrollView.onRefreshComplete();
		}
	}

	public void fillSlider(ArrayList<Post> posts) {
		// Null or empty input leaves the slider as it was, and auto-sliding is not restarted.
		if (posts != null && posts.size() > 0) {
			// Resetting the position makes the auto-advance start again from the first slider
			// page.
			mPosition = 0;
			setUpPagerAndAdapter(posts);
			mPostPager.removeAllViews();
			mSliderPosts = posts;
			mPostAdapter = new PostPagerAdapter(posts, getInflater());
			mPostPager.setAdapter(mPostAdapter);
			// The click listener on the pager itself is bound to the first slider post; each page
			// also gets its own listeners in instantiateItem.
			mPostPager.setOnClickListener(new PostListener(this, mSliderPosts
					.get(mPosition), mPosition, new Handler()));
			mPostPager.setVisibility(View.VISIBLE);
			if (posts.size() > 0) {
				mPostPager.post(new Runnable() {

					@Override
					public void run() {
						fillDotsContainer(mSliderPosts);
					}

				});
			}
			mPostPager.requestLayout();
			// Restarts the timer, so a refill does not leave two advance loops running.
			enableSliding();
		}
	}

	/**
	 * Appends the read percentage to each category title for the drawer, e.g. 12 of 50 posts read
	 * gives "Title (24%)" and 1 of 3 gives "Title (33.3%)".
	 */
	public void catTitleSlideMenu(ArrayList<Category> result) {
		/* SetProgress Ebadat Bible */
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		DecimalFormat df = new DecimalFormat("####0.#");
		for (Category cat : result) {
			int readCount = sharedPref.getInt(""+cat.getId(), 0);
			// The cast makes this a floating-point division, so a post count of zero yields NaN or
			// infinity rather than throwing.
			double percent = (double) readCount / cat.getPostCount() * 100;

			String catWithProgress = cat.getTitle() + " ("
					+ df.format(percent) + "%)";
			cat.setTitle(catWithProgress);
		}
		/* Set Progress Complete */

	}

	/**
	 * Same progress maths as catTitleSlideMenu, but it stores the values in separate fields for
	 * the home list instead of changing titles, e.g. 12 of 50 gives "24%" and "12/50".
	 */
	public void catTitleMainPage(ArrayList<Category> result) {
		/* SetProgress Ebadat Bible */
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		DecimalFormat df = new DecimalFormat("####0.#");
		for (Category cat : result) {
			int readCount = sharedPref.getInt("" + cat.getId(), 0);
			double percent = (double) readCount / cat.getPostCount() * 100;

			cat.setProgressPercent(df.format(percent) + "%");
			// The read count comes from preferences under the category id as text.
			cat.setProgressPost((readCount) + "/" + cat.getPostCount());
		}
		/* Set Progress Complete */

	}

	/**
	 * Items whose clone throws are logged and skipped, so the returned list can be shorter than
	 * the input.
	 */
	public static ArrayList<Category> cloneList(List<Category> list) {
		ArrayList<Category> clone = new ArrayList<Category>(list.size());
		for (Category item : list) {
			try {
				clone.add((Category) item.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return clone;
	}

	/**
	 * Same as cloneList for posts: a failed clone is logged and left out.
	 */
	public static ArrayList<Post> clonePostList(List<Post> list) {
		ArrayList<Post> clone = new ArrayList<Post>(list.size());
		for (Post item : list) {
			try {
				clone.add((Post) item.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return clone;
	}

	/**
	 * Wires the drawer, the home button and the search box to the fetched categories, then shows
	 * them as the home list when online.
	 */
	public void fillSlidingMenu(final ArrayList<Category> result) {

		/* Make a copy for Filtering */
		sharedCategoryList = cloneList(result);
		final SlidingMenuAdapter slidingAdapter = new SlidingMenuAdapter(this,
				result, mSearchText);
		mLvCategories.setAdapter(slidingAdapter);
		slidingAdapter.notifyDataSetChanged();
		mLvCategories.setTextFilterEnabled(true);

		/************* Main And Home Click ******************/
		// table of contents title
		final ArrayList<Category> catTitleMainPage = cloneList(result);
		catTitleMainPage(catTitleMainPage);

		homeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going home recalculates progress so posts read since startup are counted, then
				// resets paging, category and drawer selection.
				if (NetworkManager.isNetworkConnected(MainActivity.this)) {

					// set percent reading progress
					catTitleMainPage(catTitleMainPage);
					fillListCategories(catTitleMainPage);
					// Main Page (Home) is initialize
					/* close Left Slide Menu */
					closeLeftMenu();
					// Page 1 and a null category mean the next category tap starts fresh.
					setPageNumber(1);
					setCategory(null);
					((SlidingMenuAdapter) mLvCategories.getAdapter())
							.setSelectedCategoryId(-1);
					// Clearing the search text also fires the text watcher, which refilters the
					// drawer with an empty query.
					mSearchText.setText("");

				} else {
					ManagerOffline.loadErrorActivity(MainActivity.this);
				}
			}
		});

		/************* Main And Home Click ******************/

		/************* SearchText Edit Listener to Filter ***************/

		mSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When characters were removed (count smaller than before), the adapter's
				// resetData is called before the new filter is applied.
				// The drawer icon sets a fresh adapter on each opening, so the one shown is filtered.
				SlidingMenuAdapter shownAdapter = (SlidingMenuAdapter) mLvCategories.getAdapter();
				if (count < before)
					shownAdapter.resetData();
				shownAdapter.getFilter().filter(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		/********* Fill Main List Categories *******************************/

		if (result.size() > 0) {
			if (NetworkManager.isNetworkConnected(MainActivity.this)) {

				fillListCategories(catTitleMainPage);
			}
		}
	}

	public LayoutInflater getInflater() {
		return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Closes the last opened share panel if it is showing; does nothing if none was opened.
	 */
	public void hideOpenedContextShareDialog() {
		if (null != mOpenedContextShareDialog
				&& View.VISIBLE == mOpenedContextShareDialog.getVisibility()) {
			mOpenedContextShareDialog.setVisibility(View.GONE);
		}
	}

	/**
	 * Only dismisses the dialog; it does not hide the slider.
	 */
	public void hideSlidingLoadingView() {
		progress.dismiss();
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open share panel; only when none is visible does the
		// activity handle back normally.
		if (null != mOpenedContextShareDialog
				&& View.VISIBLE == mOpenedContextShareDialog.getVisibility()) {
			mOpenedContextShareDialog.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The static reference is set before anything else so listeners created later can reach
		// this instance.
		MainActivity.updateActivity(this);
		listAllFilesInCache();
		initActionbar();
		calculateDensity();
		AppRater.app_launched(this);
		// set sliding menu
		mMenusSlider = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Image options and the loader configuration must be set up before any row or slider image
		// is displayed.
		mImageOptions = NewsApplication.buildImageOptions(
				ImageScaleType.EXACTLY_STRETCHED, true, false);
		ImageLoader.getInstance().init(
				NewsApplication.createImageLoaderConfiguration(this));
		NewsApplication.setCorrectScreenWidths(this);

		// Create the interstitial.
		mInterstitialAd = new InterstitialAd(this);

		mInterstitialAd.setAdUnitId(getResources().getString(
				R.string.admob_interstitial_id));
		// Create ad listener.
		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				// A new ad is requested right after closing so the next navigation may show one
				// again.
				requestNewInterstitial();
				if (Helper.isVerseMode) {
					Intent verseActivity = new Intent(
							getApplicationContext(), VerseActivity.class);
					startActivity(verseActivity);
				} else {
					openSelectedPost();
				}
			}
		});

		// Begin loading your interstitial.
		requestNewInterstitial();
		// initViews must precede initComponents, which sets the minimum height of mListNewsLoading
		// found here.
		initViews();

		// The spinner is shown before the sliding menu views are found and before loadData, so
		// fetch results always have a dialog to dismiss.
		progress = new ProgressDialog(this, R.style.CenterSpinner);
		progress.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
		progress.setCancelable(false);
		progress.show();
		initSlidingMenu();
		initComponents();
		// Both listener setups look up views inside mActionBarCustom, so initActionbar must have
		// run first.
		attachListeners();
		initTalkIconListener();
		loadData();

	}

	private void requestNewInterstitial() {
		// Ad requests mark the device named by the test_device_id resource as a test device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(
						getResources().getString(R.string.test_device_id))
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ((item.getItemId() == android.R.id.home)) {
			System.out.println("");
		}
		return true;
	}

	/**
	 * Open details of post selected by user.
	 * 
	 * @param post
	 * @param postPosition
	 */
	public void openSelectedPost(Post post, int postPosition) {
		// Builds a window of up to 11 posts around the tapped one: position 8 in a 20-post
		// category gives indices 3 to 13; position 3 gives 0 to 10; in a 4-post category the end
		// is cut to 4. Rows and slider pages number only their own posts, so the position is the
		// post's place in the full list.
		int start, end;
		ArrayList<Post> nearbySelectedPosts = new ArrayList<Post>();
		postPosition = mAllPostsForCategory.indexOf(post);
		if (postPosition <= 5)
			start = 0;
		else
			start = postPosition - 5;
		end = start + 11;
		if (end > mAllPostsForCategory.size())
			end = mAllPostsForCategory.size();

		for (Post p : mAllPostsForCategory.subList(start, end)) {
			nearbySelectedPosts.add(p);
		}
		// If a share panel is open, the tap only closes it and no post is opened.
		if (null != mOpenedContextShareDialog
				&& View.VISIBLE == mOpenedContextShareDialog.getVisibility()) {
			mOpenedContextShareDialog.setVisibility(View.GONE);
		} else {
			this.mSelectedPost = post;
			this.mNearbySelectedPosts = nearbySelectedPosts;
			// The target is stored and verse mode cleared before any ad, so onAdClosed continues
			// to this post.
			Helper.isVerseMode = false;
			// An ad is shown only when one has loaded and AdsUtil allows it; showing resets the ad
			// timer, otherwise the post opens at once.
			if (mInterstitialAd.isLoaded() && AdsUtil.shouldShowAds()) {
				AdsUtil.resetAdsTime();
				mInterstitialAd.show();
			} else {
				openSelectedPost();

			}

		}
	}

	/**
	 * Finishes navigation to the post screen using the window and post stored by the public
	 * overload.
	 */
	private void openSelectedPost() {

		Intent selectedPost = new Intent(this, ActCategoryPosts.class);
		selectedPost.putExtra(KEY_SELECTED_POSTS, mNearbySelectedPosts);
		if (null != mNearbySelectedPosts) {
			for (int i = 0; i < mNearbySelectedPosts.size(); i++) {
				// The selected post is located in the window by title; the first equal title wins,
				// and if none matches no position extra is added.
				if (mNearbySelectedPosts.get(i)
						.getTitle().equals(mSelectedPost
									.getTitle())) {
					selectedPost.putExtra(KEY_SELECTED_POSITION, i);
					break;
				}
			}
			selectedPost.putExtra(KEY_SCREEN_WIDTH, mScreenWidth);
			startActivity(selectedPost);
		} else {
			ManagerOffline.loadErrorActivity(MainActivity.this);
		}
	}

	public void removeNewsListLoading() {
		mListNewsLoading.setVisibility(View.GONE);
	}

	public void removeSlidingLoadingView() {

		progress.dismiss();
	}

	public void setActiveDotForSlider(int mPosition) {
	}

	/**
	 * Sets list of posts for a category.
	 * 
	 * @param allPostsForCategory
	 * @param modifyInPlace
	 */
	public void setAllPostsForCategory(
			ArrayList<Post> allPostsForCategory, boolean modifyInPlace) {
		// Passing the field itself is skipped, since clearing it first would empty the source
		// before addAll. A null list with modifyInPlace false just empties the field.
		if (allPostsForCategory != mAllPostsForCategory) {
			if (!modifyInPlace) {
				mAllPostsForCategory.clear();
			}
			if (null != allPostsForCategory) {
				mAllPostsForCategory.addAll(allPostsForCategory);
			}
		}
	}

	/**
	 * set reference of dialog which is opened to share post
	 * 
	 * @param openedContextShareDialog
	 */
	public void setOpenedContextShareDialog(
			LinearLayout openedContextShareDialog) {
		// A null argument is ignored, so the previously opened panel stays referenced.
		if (null != openedContextShareDialog) {
			mOpenedContextShareDialog = openedContextShareDialog;
		}
	}
	
	@Override
	public void shareViaFacebook(int postIndex) {

		if (null != mOpenedContextShareDialog
				&& View.VISIBLE == mOpenedContextShareDialog.getVisibility()) {
			mOpenedContextShareDialog.setVisibility(View.GONE);
		}

		// Shares the post's title as subject and its URL as text with the first app whose activity
		// class name contains "facebook", launched in a new task.
		if (NetworkManager.isNetworkConnected(this)) {
			// Create the new Intent using the 'Send' action.
			Intent share = new Intent(Intent.ACTION_SEND);
			// Set the MIME type
			share.setType("text/plain");
			// Add the relevant extras (EXTRA_SUBJECT can be ignored)
			share.putExtra(Intent.EXTRA_SUBJECT, mListPosts.get(postIndex)
					.getTitle());
			share.putExtra(Intent.EXTRA_TEXT, mListPosts.get(postIndex)
					.getUrl());

			PackageManager pm = getPackageManager();
			// All activities that accept a plain-text send are listed and matched by class name,
			// so no chooser is shown.
			List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
			boolean hasFacebookApp = false;

			for (final ResolveInfo app : activityList) {

				if ((app.activityInfo.name).contains("facebook")) {
					final ActivityInfo activity = app.activityInfo;
					final ComponentName name = new ComponentName(
							activity.applicationInfo.packageName, activity.name);
					share.addCategory(Intent.CATEGORY_LAUNCHER);
					share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					share.setComponent(name);
					startActivity(share);
					hasFacebookApp = true;
					break;
				}
			}
			if (!hasFacebookApp) {
				Toast.makeText(this, "There is no Facebook app installed.",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.no_internet_connectivity),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void shareViaTwitter(int postIndex) {

		if (null != mOpenedContextShareDialog
				&& View.VISIBLE == mOpenedContextShareDialog.getVisibility()) {
			mOpenedContextShareDialog.setVisibility(View.GONE);
		}
		if (NetworkManager.isNetworkConnected(this)) {
			String postTitleUrl;
			// Titles over 70 characters are cut to their first 71, e.g. an 80-character title
			// becomes 71 characters + "... Read more: " + URL; shorter titles are kept whole.
			if (mListPosts.get(postIndex).getTitle().length() > 70) {
				postTitleUrl = mListPosts.get(postIndex).getTitle()
						.substring(0, 71)
						+ "... Read more: "
						+ mListPosts.get(postIndex).getUrl();
			} else {
				postTitleUrl = mListPosts.get(postIndex).getTitle()
						+ "... Read more: "
						+ mListPosts.get(postIndex).getUrl();
			}

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, postTitleUrl);
			PackageManager pm = getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
			boolean hasTwitterApp = false;

			for (final ResolveInfo app : activityList) {
				if ((app.activityInfo.name).contains("twitter")) {
					final ActivityInfo activity = app.activityInfo;
					final ComponentName name = new ComponentName(
							activity.applicationInfo.packageName, activity.name);
					share.addCategory(Intent.CATEGORY_LAUNCHER);
					share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					share.setComponent(name);
					startActivity(share);
					hasTwitterApp = true;
					break;
				}
			}
			if (!hasTwitterApp) {
				Toast.makeText(this, "There is no Twitter app installed.",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.no_internet_connectivity),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void shareViaMail(int postIndex) {

		if (null != mOpenedContextShareDialog
				&& View.VISIBLE == mOpenedContextShareDialog.getVisibility()) {
			mOpenedContextShareDialog.setVisibility(View.GONE);
		}

		// Mail sharing needs no connectivity check here; it passes the title and the content's
		// string form to MailManager.
		MailManager.openMailIntent(this, mListPosts.get(postIndex).getTitle(),
				mListPosts.get(postIndex).getContent().toString());

	}

	public void showNewsListLoading() {
		mListNewsLoading.setVisibility(View.VISIBLE);
	}

	public void showShareDialog() {
		// Assumes a panel was registered earlier; with none this dereferences null. It toggles the
		// panel's visibility.
		if (mOpenedContextShareDialog.getVisibility() == View.VISIBLE) {
			mOpenedContextShareDialog.setVisibility(View.GONE);
		} else {
			setOpenedContextShareDialog(mOpenedContextShareDialog);
			mOpenedContextShareDialog.setVisibility(View.VISIBLE);
		}
	}

	public void showSlidingLoadingView() {
		// The pager is hidden only once an adapter exists, so the first load shows just the
		// dialog.
		if (null != mPostAdapter) {
			mPostPager.setVisibility(View.INVISIBLE);
		}

		progress.show();
	}

	public int getPageNumber() {
		return mPageNumber;
	}

	public void setPageNumber(int mPageNumber) {
		this.mPageNumber = mPageNumber;
	}

	public void closeLeftMenu() {
		mMenusSlider.closeDrawer(Gravity.START);
	}

	private void initTalkIconListener() {

		ImageView mViewTalkIcon = (ImageView) mActionBarCustom
				.findViewById(R.id.versemenu);

		mViewTalkIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Verse mode is set before any ad so onAdClosed opens the verse screen; unlike
				// post opening, the ad timer is not reset here.
				Helper.isVerseMode = true;
				if (mInterstitialAd.isLoaded()
						&& AdsUtil.shouldShowAds()) {
					mInterstitialAd.show();
				} else {
					Intent verseActivity = new Intent(
							getApplicationContext(), VerseActivity.class);
					startActivity(verseActivity);
				}
			}
		});
	}

	private void attachListeners() {

		mViewOpenSlidingMenu = (ImageView) mActionBarCustom
				.findViewById(R.id.actionbar_custom_open_sliding);
		mViewOpenSlidingMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the drawer rebuilds its adapter from a fresh clone with percentages, so
				// progress read since the last opening is shown.
				if (mMenusSlider.isDrawerOpen(Gravity.START)) {
					mMenusSlider.closeDrawer(Gravity.START);
				} else {
					/* Progress bar category */
					ArrayList<Category> catList = cloneList(sharedCategoryList);
					catTitleSlideMenu(catList);
					SlidingMenuAdapter slidingAdapter = new SlidingMenuAdapter(
							MainActivity.this, catList, mSearchText);
					mLvCategories.setAdapter(slidingAdapter);
					slidingAdapter.notifyDataSetChanged();
					mMenusSlider.openDrawer(Gravity.START);
				}
			}
		});

	}

	private void calculateDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Density relative to 160 dpi, e.g. 320 dpi gives 2.0.
		mDensityMultiplier = metrics.densityDpi / 160d;
	}

	private void enableSliding() {
		// Clears callbacks on the old handler before replacing it, so only one advance loop runs.
		stopSliding();
		mSliderHandler = new Handler();
		mSliderThread = new Runnable() {

			@Override
			public void run() {
				// Before the slider is first filled the pager is null, and the loop just
				// reschedules itself without moving the position.
				if (null != mPostPager) {
					mPostPager.setCurrentItem(mPosition, true);
					mIndicator.setCurrentItem(mPosition);
					mPosition++;
				}
				// wrap around after the slider posts
				if (mPosition >= WORDPRESS_SLIDER_MAX_POSTS) {
					mPosition = 0;
				}
				mSliderHandler.postDelayed(this, 3000);
			}
		};
		// The first step runs at once on the calling thread; later steps run every 3000 ms through
		// the handler.
		mSliderThread.run();
	}

	private void fillDotsContainer(ArrayList<Post> posts) {
	}

	private void initActionbar() {
		BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(
				R.drawable.bg_striped);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(bg);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		mActionBarCustom = (LinearLayout) getInflater().inflate(
				R.layout.actionbar_customview, null);
		getSupportActionBar().setCustomView(mActionBarCustom);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

	}

	private void initComponents() {
		// Raw display pixels; for 720 by 1280, the space below a 720/1.77 = 406 pixel slider gives
		// the list spinner a minimum height of 874.
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		int sliderMinHeight = (int) (mScreenWidth / 1.77);
		mListNewsLoading.setMinimumHeight(mScreenHeight - sliderMinHeight);
	}

	private void initSlidingMenu() {
		homeImage = (ImageView) findViewById(R.id.homeImage);
		mSearchText = (EditText) findViewById(R.id.search_text);
		mLvCategories = (ListView) findViewById(R.id.sliding_menu_categories_lv);
	}

	private void initViews() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadMorePosts();

					}
				});
		mNewsContainer = (LinearLayout) findViewById(R.id.main_news_container);
		mSliderLoading = (LinearLayout) findViewById(R.id.slider_loading);
		mListNewsLoading = (LinearLayout) findViewById(R.id.list_news_loading);
		// The slider's own loading view stays hidden; the progress dialog is used instead.
		mSliderLoading.setVisibility(View.GONE);

		// The banner is made visible and loads right away, independent of the interstitial.
		AdView admobView = (AdView) findViewById(R.id.home_screen_admob);
		admobView.setVisibility(View.VISIBLE);
		AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(
							getResources().getString(R.string.test_device_id))
					.build();
		admobView.loadAd(adRequest);

	}

	private void listAllFilesInCache() {
		File[] listOfFiles = getCacheDir().listFiles();

		// Logs the name of each regular file in the app cache directory; subdirectories are
		// skipped.
		for (int i = 0; i < listOfFiles.length; i++) {
			if (listOfFiles[i].isFile()) {
				Log.i("Files in cache", listOfFiles[i].getName());
			}
		}
	}

	private void loadData() {
		// Categories are fetched only when online; otherwise the error screen opens and the
		// progress dialog is dismissed.
		if (NetworkManager.isNetworkConnected(this)) {
			new FetchAllCategories(this).execute();
		} else {
			ManagerOffline.loadErrorActivity(MainActivity.this);
			removeSlidingLoadingView();
		}
	}

	/**
	 * Slider page the timer moves to next; the page-change listener overwrites it when the user
	 * swipes.
	 */
	private int mPosition;

	private void setCurrentPostPosition() {
		mPostPager.setCurrentItem(mPosition);
	}

	private void setPosts(ArrayList<Post> posts) {
		mSliderPosts = posts;
	}

	private void setUpPagerAndAdapter(ArrayList<Post> posts) {
		setPosts(posts);
		mPostAdapter = new PostPagerAdapter(posts, getInflater());
		mPostPager = (ViewPager) findViewById(R.id.slider_posts_viewpager);
		// The pixel width over 1.77 is the pager height in pixels, e.g. 720/1.77 = 406 pixels,
		// the same space initComponents leaves above the list spinner.
		double pagerImageHeight = (mScreenWidth / 1.77);
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, (int) pagerImageHeight,
				getResources().getDisplayMetrics());
		mPostPager.getLayoutParams().height = height;
		mPostPager.setAdapter(mPostAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// An indicator dot radius of 6 dp, converted to pixels.
		mIndicator.setRadius(6 * getResources().getDisplayMetrics().density);
		mIndicator.setFillColor(getResources().getColor(
				R.color.act_main_cell_date_text_color));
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
				// Recording the swiped-to page lets the auto-advance continue from there.
				setActiveDotForSlider(selectedPage);
				mPosition = selectedPage;
			}
		});
	}

	private void stopSliding() {
		// Passing null removes every pending callback and message on this handler.
		if (null != mSliderHandler) {
			mSliderHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sliding stops while the screen is not in the foreground and restarts in onResume, which
		// also runs right after onCreate.
		stopSliding();
	}

	@Override
	protected void onResume() {
		super.onResume();
		enableSliding();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopSliding();
	}

	/**
	 * Pager adapter for paging posts in slider.
	 */
	private class PostPagerAdapter extends PagerAdapter {

		/**
		 * Same list object as mSliderPosts in the normal fill path, so positions match the
		 * listeners built from mSliderPosts.
		 */
		private List<Post> posts;

		private LayoutInflater inflater;

		public PostPagerAdapter(List<Post> posts, LayoutInflater inflater) {
			this.posts = posts;
			this.inflater = inflater;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((ScrollView) view);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			// Any finished pager update dismisses the progress dialog, so the slider appearing
			// also ends the startup spinner.
			progress.dismiss();
		}

		@Override
		public int getCount() {
			return posts.size();
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			CustomScrollView singlePostView = (CustomScrollView) inflater
					.inflate(R.layout.slider_new, null);
			ImageView image = (ImageView) singlePostView
					.findViewById(R.id.main_new_image);
			// A page without attachments shows only its title; the image view keeps its layout
			// default.
			if (posts.get(position).getAttachments().size() > 0) {
				Attachment attachment = posts.get(position).getAttachments()
						.get(0);
				if (attachment != null) {
					AttachmentType attachmentType = attachment
							.giveMeBestAttachmentForWidth(mScreenWidth);
					if (attachmentType != null) {
						ImageLoader.getInstance().displayImage(
								attachmentType.getUrl(), image, mImageOptions);

					}
				}
			}
			TextView text = (TextView) singlePostView
					.findViewById(R.id.cell_slider_item_tv);
			text.setText(posts.get(position).getTitle());
			text.setWidth(mScreenWidth);
			// Title and image open the post at this slider position through PostListener.
			text.setOnClickListener(new PostListener(MainActivity.this,
					mSliderPosts.get(position), position, new Handler()));
			image.setOnClickListener(new PostListener(MainActivity.this,
					mSliderPosts.get(position), position, new Handler()));
			// Pages are inserted at child index 0; the pager matches them to positions through
			// isViewFromObject, not child order.
			collection.addView(singlePostView, 0);
			return singlePostView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the view itself.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so after recreation the slider is rebuilt from new data.
			return null;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}
	}

	public void setCategory(Category category) {
		mCategory = category;
	}

}
