/*
 * Horizontally scrolling tab bar kept in step with a ViewPager. setViewPager builds one tab per
 * adapter page inside a SlidingTabStrip, splitting each page title at ':' into a label and an icon
 * id. It then registers an internal page listener that updates the strip, scrolls the bar and
 * swaps active and inactive colors and icons; any listener set through setOnPageChangeListener
 * runs after that work. Tab clicks go the other way and set the pager's current item. It also puts
 * a badge on the history tab and hands a ViewUpdater to RecentListFragment and MainActivity so
 * they can show or hide the unread count.
 */
package com.sb.app.application;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.sb.app.recent.RecentListFragment;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sbsoftphonesdk.R;

public class SlidingTabLayoutView extends HorizontalScrollView {

	/**
	 * Descriptions are only applied while populateTabStrip runs, so they must be set before
	 * setViewPager to take effect. Keys are tab indexes.
	 */
	public void setContentDescription(int i, String description) {
		mContentDescriptions.put(i, description);
	}

	/**
	 * Allows complete control over the colors drawn in the tab layout. Set with
	 * {@link #setCustomTabColorizer(TabColorizer)}.
	 */
	public interface TabColorizer {

		int getIndicatorColor(int position);
	}

	/**
	 * Indexed by tab position. Only indexes 0 to 2 are read, by activateTabStripChild and
	 * inactivateTabStripChild.
	 */
	private int[] activeTabIcons;
	private int[] inactiveTabIcons;

	private static final int TITLE_OFFSET_DIPS = 6;
	private static final int TAB_VIEW_PADDING_DIPS = 6;
	private static final int TAB_VIEW_TEXT_SIZE_SP = 4;

	/**
	 * TITLE_OFFSET_DIPS converted to pixels; for example, at density 2.0 it is 12 px. scrollToTab
	 * subtracts it so the tab is not flush with the left edge.
	 */
	private int mTitleOffset;

	private int mTabViewLayoutId;
	private int mTabViewTextViewId;

	private boolean mDistributeEvenly;
	/**
	 * Result of the latest parseTitleIcon call. It is overwritten for each tab: index 0 is the
	 * label and index 1 is the icon resource id.
	 */
	private String TitleIconCounterPair[];
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
	private InternalViewPagerListener mInternalViewPagerListener;

	private SparseArray<String> mContentDescriptions = new SparseArray<String>();

	private final SlidingTabStrip mTabStrip;

	private TextView textView;
	private BadgeView historyBadge;

	private static final String TAG = "SlidingTabLayoutView";

	private Context context;

	private TextView messageTextView;
	private BadgeView messageBadge;

	private SlidingTabLayoutView slidingTabLayoutView;
	
	public SlidingTabLayoutView(Context context) {
		this(context, null);
	}

	public SlidingTabLayoutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayoutView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Icon arrays are loaded first because later tab activation indexes into them.
		laodActiveTabIcons();
		loadInActiveTabIcons();
		// Disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);
		// Make sure that the Tab Strips fills this View
		setFillViewport(true);

		mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources()
				.getDisplayMetrics().density);

		mTabStrip = new SlidingTabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		this.context = context;

	}

	private void laodActiveTabIcons() {
		// getResourceId returns -1 for an entry that is not a resource reference. recycle releases
		// the TypedArray once the ids are copied out.
		TypedArray activeTabicons = getResources().obtainTypedArray(
				R.array.active_tab_icons);
		activeTabIcons = new int[activeTabicons.length()];
		for (int i = 0; i < activeTabicons.length(); i++) {
			activeTabIcons[i] = activeTabicons.getResourceId(i, -1);
		}
		activeTabicons.recycle();
	}

	private void loadInActiveTabIcons() {
		TypedArray inActiveTabicons = getResources().obtainTypedArray(
				R.array.inactive_tab_icons);
		inactiveTabIcons = new int[inActiveTabicons.length()];
		for (int i = 0; i < inActiveTabicons.length(); i++) {
			inactiveTabIcons[i] = inActiveTabicons.getResourceId(i, -1);
		}
		inActiveTabicons.recycle();
	}

	/**
	 * Set the custom {@link TabColorizer} to be used.
	 * 
	 * If you only require simple custmisation then you can use
	 * {@link #setSelectedIndicatorColors(int...)} to achieve similar effects.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mTabStrip.setCustomTabColorizer(tabColorizer);
	}

	/**
	 * Only read in populateTabStrip, so it must be set before setViewPager.
	 */
	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	/**
	 * Sets the colors to be used for indicating the selected tab.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		mTabStrip.setSelectedIndicatorColors(colors);
	}

	/**
	 * Set the {@link ViewPager.OnPageChangeListener}. When using
	 * {@link SlidingTabLayoutView} you are required to set any
	 * {@link ViewPager.OnPageChangeListener} through this method. This is so
	 * that the layout can update it's scroll position correctly.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		
		// Not registered with the pager itself. InternalViewPagerListener forwards every callback
		// here after updating the tabs.
		mViewPagerPageChangeListener = listener;
	}

	/**
	 * Set the layout id and text view id to be used for tabs.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	/**
	 * Clearing the strip first stops repeated calls from duplicating tabs. The listener from a
	 * previous call is removed before a new one is registered.
	 */
	public void setViewPager(ViewPager viewPager) {
		// Remove all the existing Tabs
		mTabStrip.removeAllViews();
		if (mViewPager != null && mInternalViewPagerListener != null) {
			mViewPager.removeOnPageChangeListener(mInternalViewPagerListener);
		}
		mViewPager = viewPager;

		if (viewPager != null) {
			// Set out Page Change Listener
			mInternalViewPagerListener = new InternalViewPagerListener();
			viewPager.addOnPageChangeListener(mInternalViewPagerListener);
			// The pager's adapter must already be set, since populateTabStrip reads its count and
			// page titles without a null check.
			populateTabStrip();
		}
	}

	/**
	 * Create a default view to be used for tabs.
	 */
	protected LinearLayout createDefaultTabView(Context context) {
		// The click listener goes on the outer LinearLayout, so the view passed to onClick is the
		// strip child itself, which TabClickListener compares against.
		TabClickListener tabClickListener = new TabClickListener();

		// LinearLayout.LayoutParams are required because populateTabStrip casts the tab's params
		// to that type to set weight when distributing evenly.
		LinearLayout.LayoutParams plm = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TypedValue outValue = new TypedValue();
		LinearLayout nlayout = new LinearLayout(context);
		nlayout.setLayoutParams(plm);
		nlayout.setGravity(Gravity.CENTER);

		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		// The constant is applied in dip units. populateTabStrip later resets the size to 12 dip.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TAB_VIEW_TEXT_SIZE_SP);
		if (SkylarVersion.type == SkylarVersionType.GODIRECT
				|| SkylarVersion.type == SkylarVersionType.FALCONTALK) {
			tv.setTypeface(Typeface.DEFAULT_BOLD);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params);
		// setting background
		tv.setBackgroundResource(outValue.resourceId);
		// this code is applied to change the Tab text to upper case for
		// GoDirect and FalconTalk
		if (SkylarVersion.type == SkylarVersionType.GODIRECT
				|| SkylarVersion.type == SkylarVersionType.FALCONTALK) {
			tv.setAllCaps(true);
		}
		tv.setGravity(Gravity.CENTER);

		nlayout.addView(tv);

		nlayout.setOnClickListener(tabClickListener);

		return nlayout;
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();

		// One tab per adapter page. Tabs are added in order, so strip child i is tab i, which the
		// activate and inactivate helpers rely on.
		for (int i = 0; i < adapter.getCount(); i++) {
			
			LinearLayout tabView = createDefaultTabView(getContext());
			TextView tabTitleView = null;

			if (TextView.class.isInstance(tabView.getChildAt(0))) {
				// Use the Text View of the Tab View, if any
				tabTitleView = (TextView) tabView.getChildAt(0);
			}

			if (mDistributeEvenly) {
				final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView
						.getLayoutParams();
				// Zero width with weight 1 makes every tab take an equal share of the strip width.
				layoutParams.width = 0;
				layoutParams.weight = 1;
				
			}
			
			// Every page title must contain a colon followed by an integer; otherwise index 1 is
			// missing or parseInt throws. For example, Calls:123 gives the label Calls and icon id
			// 123.
			String pageTitle = adapter.getPageTitle(i).toString();

			parseTitleIcon(pageTitle);

			if (tabTitleView != null) {
				tabTitleView.setText(TitleIconCounterPair[0]);
				tabTitleView.setTextColor(getResources().getColor(
						R.color.tab_text_inactive));

				// If no tab index matches the history tab, historyBadge stays null and the
				// ViewUpdater does nothing.
				if (i == TabConfig.getHistoryTabIndex()) {
					// Create Badge View of History Tab
					historyBadge = new BadgeView(getContext(), tabTitleView);
					historyBadge.setWidth(dipToPixel(20));
					historyBadge.setHeight(dipToPixel(20));
					historyBadge.setGravity(Gravity.CENTER);
					historyBadge.setBackground(getResources().getDrawable(R.drawable.badge_background));
					historyBadge.setTextSize(
							TypedValue.COMPLEX_UNIT_DIP, 10);
					historyBadge.setBadgeMargin(0, 3);
					
					if (SkylarVersion.type == SkylarVersionType.GODIRECT
							|| SkylarVersion.type == SkylarVersionType.FALCONTALK) {
						historyBadge.setTypeface(Typeface.DEFAULT_BOLD);
					}
				}

				// The second part of the page title is the icon resource id
				tabTitleView.setCompoundDrawablesWithIntrinsicBounds(0,
						Integer.parseInt(TitleIconCounterPair[1]), 0, 0);

				// Set the Tab Content Description if set
				CharSequence contentDesc = mContentDescriptions.get(i, null);
				if (contentDesc != null) {
					
					tabView.setContentDescription(contentDesc);
				}

				// The tab must be in the strip before activating or inactivating it, because those
				// helpers fetch it with mTabStrip.getChildAt(i).
				mTabStrip.addView(tabView);
				if (i == mViewPager.getCurrentItem()) {
					tabView.setSelected(true);
					tabView.setBackgroundColor(getResources().getColor(
							R.color.tabs_selected_bg_color));
					// For indexes 0 to 2 this replaces the icon parsed from the title with the
					// active or inactive icon. Higher indexes keep the title icon.
					activateTabStripChild(i);
				} else {
					inactivateTabStripChild(i);
				}
				tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}
		}
		
		// One updater instance is shared through static setters on RecentListFragment and
		// MainActivity. It acts on whichever historyBadge the latest populateTabStrip created.
		viewupdater = new ViewUpdater() {

			@Override
			public void updateView(boolean retVal, int recentNotificationCounter) {
				
				if (historyBadge != null) {
					// At 10 or more the badge widens to 23 dip to fit two digits. Below 10 it
					// returns to 20 dip.
					if (retVal == true && recentNotificationCounter > 0) {// Show Badge
						if (recentNotificationCounter >= 10) {
							historyBadge.setWidth(dipToPixel(23));
							historyBadge.setHeight(dipToPixel(23));
						} else {
							historyBadge.setWidth(dipToPixel(20));
							historyBadge.setHeight(dipToPixel(20));
						}
						historyBadge.setText(String
								.valueOf(recentNotificationCounter));
						historyBadge.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
						historyBadge.show();
					} else {
						// Reached when val is false or the counter is 0 or less. The counter is
						// saved and the badge hidden; for example, updateView(true, 0) stores 0
						// and hides it, while updateView(true, 12) shows 12 in a 23 dip badge.
						AppSharedPreferences
								.setRecentNotificationBadgeCounter(recentNotificationCounter);
						historyBadge.hide();
					}
				}
			}

			@Override
			public void updateMsgView(boolean retVal, int recentNotificationCounter) {
			}
		};
		RecentListFragment.setViewUpdater(viewupdater);
		MainActivity.setViewUpdater(viewupdater);

	}

	ViewUpdater viewupdater;

	private void parseTitleIcon(String combinedTitleIcon) {
		
		TitleIconCounterPair = combinedTitleIcon.split(":");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Aligns the bar with the pager's current page once this view is attached.
		if (mViewPager != null) {
			scrollToTab(mViewPager.getCurrentItem(), 0);
		}
	}

	private class InternalViewPagerListener implements
			ViewPager.OnPageChangeListener {
		/**
		 * Latest pager scroll state, read by onPageSelected.
		 */
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
			final int tabStripChildCount = mTabStrip.getChildCount();
			// Ignores positions that have no tab, for example while the strip is empty.
			if ((tabStripChildCount == 0) || (position < 0)
					|| (position >= tabStripChildCount)) {
				return;
			}

			mTabStrip.onViewPagerPageChanged(position, positionOffset);

			View selectedTitle = mTabStrip.getChildAt(position);
			// Adds the swiped fraction of the current tab's width. For example, at position 1 with
			// offset 0.5 and a 200 px tab, the bar scrolls to tab 1's left edge + 100 −
			// mTitleOffset.
			int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle
					.getWidth()) : 0;
			scrollToTab(position, extraOffset);

			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position,
						positionOffset, positionOffsetPixels);
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;

			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			
			// The selected position is persisted on every selection, whether it came from a swipe
			// or a tab click.
			AppSharedPreferences.setLastSelectedTabPosition(position);
			// While a drag or settle is in progress, onPageScrolled already moves the bar. Only an
			// idle selection snaps it here.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}

			for (int i = 0; i < mTabStrip.getChildCount(); i++) {

				// Only the chosen tab is flagged selected here. The other tabs' selected flag
				// is cleared.
				mTabStrip.getChildAt(i).setSelected(position == i);
				if (position == i) {
					activateTabStripChild(i);

				} else {
					inactivateTabStripChild(i);
				}
			}

			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}

		}

	}

	private class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Sets the pager to the clicked tab and updates colors and icons directly for every
			// tab.
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				// To Change the Color of Tab Text when corresponding Tab Strip
				// Changed
				if (v == mTabStrip.getChildAt(i)) {
					mViewPager.setCurrentItem(i);
					activateTabStripChild(i);
				} else {
					inactivateTabStripChild(i);
				}
			}
		}

	}

	/**
	 * Scrolls the tab strip to the given tab
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		// Reset the selected Message History Item
		AppConstants.isMsgHistoryListItemSelected = 0;
		// The message-history flag is reset before the range check, so it is cleared even when the
		// index has no tab.
		final int tabStripChildCount = mTabStrip.getChildCount();
		if ((tabStripChildCount == 0) || (tabIndex < 0)
				|| (tabIndex >= tabStripChildCount)) {
			return;
		}

		View selectedChild = mTabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			// For example, a tab with left 300 and offset 0 scrolls to 300 − mTitleOffset. Tab 0
			// with offset 0 scrolls to exactly 0.
			int targetScrollX = selectedChild.getLeft() + positionOffset;

			if (tabIndex > 0 || positionOffset > 0) {
				// If we're not at the first child and are mid-scroll, make sure
				// we obey the offset
				targetScrollX -= mTitleOffset;
			}

			scrollTo(targetScrollX, 0);
		}
	}

	private void activateTabStripChild(int childIndex) {

		// Assumes a tab exists at childIndex; a missing child causes a NullPointerException.
		ViewGroup mLinearLayout = (ViewGroup) mTabStrip
				.getChildAt(childIndex);

		// Non-GoDirect, non-FalconTalk builds get a flat selected color; those two builds get a
		// selector drawable.
		if (SkylarVersion.type != SkylarVersionType.GODIRECT
				&& SkylarVersion.type != SkylarVersionType.FALCONTALK) {
			mLinearLayout.setBackgroundColor(getResources().getColor(
					R.color.tabs_selected_bg_color));
		} else {
			mLinearLayout.setBackground(getResources().getDrawable(
					R.drawable.tab_selector_bg));

		}
		TextView clicked_tab;

		// Child 0 is either the text view or a FrameLayout holding it. The BadgeView attached to
		// the history tab can wrap its target this way.
		if (mLinearLayout.getChildAt(0) instanceof FrameLayout) {
			FrameLayout frap = (FrameLayout) mLinearLayout.getChildAt(0);
			clicked_tab = (TextView) frap.getChildAt(0);
		} else {
			clicked_tab = (TextView) mLinearLayout.getChildAt(0);
		}
		clicked_tab.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));

		// Only tabs 0 to 2 get icons from the arrays. Other indexes keep their current icon.
		switch (childIndex) {
		case 0:
			clicked_tab
					.setCompoundDrawablesWithIntrinsicBounds(0,
							activeTabIcons[0], 0, 0);
			break;
		case 1:
			clicked_tab
					.setCompoundDrawablesWithIntrinsicBounds(0,
							activeTabIcons[1], 0, 0);
			break;

		case 2:
			clicked_tab
					.setCompoundDrawablesWithIntrinsicBounds(0,
							activeTabIcons[2], 0, 0);
			break;

		}

	}

	/**
	 * Mirror of activateTabStripChild with inactive colors and icons, applied to every tab for all
	 * builds.
	 */
	private void inactivateTabStripChild(int childIndex) {
		ViewGroup mLinearLayout = (ViewGroup) mTabStrip
				.getChildAt(childIndex);
		mLinearLayout.setBackgroundColor(getResources().getColor(
				R.color.tabs_bg_color));

		TextView clicked_tab;
		if (mLinearLayout.getChildAt(0) instanceof FrameLayout) {
			FrameLayout frap = (FrameLayout) mLinearLayout.getChildAt(0);
			clicked_tab = (TextView) frap.getChildAt(0);
		} else {
			clicked_tab = (TextView) mLinearLayout.getChildAt(0);
		}
		clicked_tab.setTextColor(getResources().getColor(
				R.color.tab_text_color_inactive));
		switch (childIndex) {
		case 0:
			clicked_tab.setCompoundDrawablesWithIntrinsicBounds(0,
					inactiveTabIcons[0], 0, 0);
			break;
		case 1:
			clicked_tab.setCompoundDrawablesWithIntrinsicBounds(0,
					inactiveTabIcons[1], 0, 0);
			break;
		case 2:
			clicked_tab.setCompoundDrawablesWithIntrinsicBounds(0,
					inactiveTabIcons[2], 0, 0);
			break;

		}
	}

	/**
	 * Converts dip to pixels using the display density; for example, 20 dip at density 2.0 gives
	 * 40 px.
	 */
	private int dipToPixel(int dips) {
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dips, metrics);
	}

	/**
	 * Callback for the unread count. val true with a positive counter shows the count on the
	 * history badge; any other combination hides it.
	 */
	public interface ViewUpdater {
		public void updateMsgView(boolean val, int recentNotificationCounter);

		public void updateView(boolean val, int recentNotificationCounter);

	}

}
