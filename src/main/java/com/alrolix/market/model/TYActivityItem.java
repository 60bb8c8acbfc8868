/*
 * Value for one activity: the constructor sets every field once and only getters follow, so a
 * changed state needs a new item.
 */
package com.alrolix.market.model;

/** A market activity (campaign): its button state is 0 join, 1 joined, 2 drawing, 3 winners. */
public class TYActivityItem {
	private int mTYActivityId = -1;
	private String mTitle;
	private String mContent;
	private String mImageUrl;
	private long mEndDate;
	private int mNum;
	/**
	 * Holds whatever the constructor was given; nothing checks that it lies between 0 and 3.
	 */
	private int mButtonState;

	public TYActivityItem(int id, String title, String content, String imageUrl, long endDate, int num, int buttonState) {
		mTYActivityId = id;
		mTitle = title;
		mContent = content;
		mImageUrl = imageUrl;
		mEndDate = endDate;
		mNum = num;
		mButtonState = buttonState;
	}

	public int getTYActivityId() {
		return mTYActivityId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContent() {
		return mContent;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	/** End of the activity, epoch milliseconds. */
	public long getEndDate() {
		return mEndDate;
	}

	public int getNum() {
		return mNum;
	}

	public int getButtonState() {
		return mButtonState;
	}
}
