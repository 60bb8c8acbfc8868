/*
 * Base for tab screens built on an ActivityGroup, whose TabHost is backed by the
 * LocalActivityManager. In onCreate the subclass sets up the cursor, the pager and then the tabs,
 * in that order. The current page index is then posted to mPagerHandler, whose loadPage starts
 * that page's real activity through the manager and swaps its view into the pager list. The cursor
 * image follows pager scrolling, any step set through setStep runs on every resume, and dialogs
 * are handed to DialogHandler.
 */
package com.alrolix.market.activity;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.activity.account.TYActivityAccountCenter;
import com.alrolix.market.activity.manage.ActivityManageTools;
import com.alrolix.market.view.CustomViewPager;
import com.alrolix.market.widget.DialogHandler;

import java.util.List;

/**
 * 带Tab和ViewPager的主界面基类: 每页是LocalActivityManager里的一个Activity,
 * 页面第一次显示时才换上getCurrentTabIntent给出的内容.
 */
public abstract class AbsActivityTabs extends ActivityGroup implements TabHost.OnTabChangeListener {

	/**
	 * Static, so one step is shared by every subclass instance; it stays null until setStep is
	 * called, and it runs in every onResume.
	 */
	private static ActivityManageTools.UpdateNumStep mStep;

	protected CustomViewPager mPager;
	protected List<View> mListViews;
	protected CustomPagerAdapter pagerAdapter;
	protected TabHost mTabHost;
	protected List<TextView> mTabViews;
	// false: 页面已由滑动切换, setCurrentTab不再移动ViewPager
	protected boolean isInit = true;

	private ImageView mCursor;
	private int mCursorWidth;
	private DialogHandler mDialogHandler;

	/**
	 * msg.what is a page index; posting it runs loadPage only after the current main-thread work,
	 * such as onCreate, has returned.
	 */
	protected Handler mPagerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadPage(msg.what);
		}
	};

	public static void setStep(ActivityManageTools.UpdateNumStep step) {
		mStep = step;
	}

	protected abstract void initImageCursorView();

	protected abstract void initViewPager();

	protected abstract void initTabs();

	/**
	 * The header's manage button also starts getCurrentTabIntent(3), so id 3 has to give the
	 * manage screen's intent.
	 */
	protected abstract Intent getCurrentTabIntent(int id);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tab_layout);
		mDialogHandler = new DialogHandler(this);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Passing the LocalActivityManager lets tabs created later in initTabs carry activity
		// intents as their content.
		mTabHost.setup(getLocalActivityManager());
		View.OnClickListener headerClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 搜索按钮进入搜索, 管理按钮进入管理页 (getCurrentTabIntent(3))
				startActivity(v.getId() == R.id.banner_start_search
						? new Intent(AbsActivityTabs.this, ActivityTab4Search.class) : getCurrentTabIntent(3));
			}
		};
		findViewById(R.id.banner_start_search).setOnClickListener(headerClick);
		findViewById(R.id.download_tips).setOnClickListener(headerClick);
		// 头像进入个人中心
		findViewById(R.id.id_thumbnail_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AbsActivityTabs.this, TYActivityAccountCenter.class));
			}
		});
		// initViewPager has to assign mPager, because the post below reads its current item.
		initImageCursorView();
		initViewPager();
		initTabs();
		mPagerHandler.sendEmptyMessage(mPager.getCurrentItem());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mStep != null) {
			mStep.update();
		}
	}

	/**
	 * Starting an id the manager already runs with an equal intent gives back the running
	 * activity, so loadPage can compare views by identity.
	 */
	protected View getView(String id, Intent intent) {
		return getLocalActivityManager().startActivity(id, intent).getDecorView();
	}

	/**
	 * The pager moves only when isInit is true and it is on another page; isInit is set back to
	 * true afterwards, so a false value suppresses just one call. Only the chosen tab's text view
	 * is marked selected.
	 */
	protected void setCurrentTab(int index) {
		if (isInit && mPager.getCurrentItem() != index) {
			mPager.setCurrentItem(index);
		}
		isInit = true;
		mTabHost.setCurrentTab(index);
		for (int i = 0; i < mTabViews.size(); i++) {
			mTabViews.get(i).setSelected(i == index);
		}
	}

	/** 显示的页是当前(resumed)的Activity; 第一次显示时把临时页换成该页真正的Activity */
	private void loadPage(int position) {
		// A message for a page that is no longer the current tab is dropped.
		if (mTabHost.getCurrentTab() != position) {
			return;
		}
		View page = getView(mTabHost.getCurrentTabTag(), getCurrentTabIntent(position));
		// On first show the started view differs from the placeholder in the list and replaces it.
		// Re-setting the adapter rebuilds the pager's pages, and setCurrentItem with false jumps
		// back without animation. If the view is already in the list, nothing changes.
		if (page != mListViews.get(position)) {
			mListViews.set(position, page);
			mPager.setAdapter(pagerAdapter);
			mPager.setCurrentItem(position, false);
		}
	}

	protected void initCursorView(int tabCount, int index) {
		mCursor = (ImageView) findViewById(R.id.tab_cursor);
		// The cursor takes an even share of the screen: 720 px over 4 tabs gives 180 px, and index
		// 2 starts it at 360 px.
		mCursorWidth = getResources().getDisplayMetrics().widthPixels / tabCount;
		mCursor.getLayoutParams().width = mCursorWidth;
		mCursor.setTranslationX(index * mCursorWidth);
	}

	protected void updateCursorOnPageScrolled(int position, int offsetPixels) {
		// It moves by the scrolled fraction of a page: width 180, position 1 and an offset of 360
		// px in a 720 px pager give 180 + 90 = 270.
		mCursor.setTranslationX(mCursorWidth * position + (float) mCursorWidth * offsetPixels / mPager.getWidth());
	}

	protected void setTabTextSize(TextView tab) {
		tab.setTextSize(16);
	}

	/** flag 1: 有未读的提醒, 管理按钮显示提示 */
	protected void showWarningView(int flag) {
		((ImageView) findViewById(R.id.download_tips)).setImageResource(flag == 1 ? R.drawable.btn_manage_on_normal
				: R.drawable.btn_manage_normal);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// DialogHandler gets the first chance; if it returns null, Activity's own handling is
		// used.
		Dialog dialog = mDialogHandler.createDialog(id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		mDialogHandler.prepareDialog(id, dialog);
	}
}
