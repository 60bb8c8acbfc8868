/*
 * Shows a list of sub-categories parsed from a JSON string passed in the launch intent, under a
 * header with a title and a back button. onCreate reads the extras first, then builds the views,
 * then parses the JSON into Category items with JsonUtils and binds them through
 * CategoryDataAdapter. Tapping a row opens the app list screen for that category's id and name.
 */
package com.alrolix.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.imageloader.ImageDownloader;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.activity.feature.ActivityListApp;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.Category;
import com.alrolix.market.util.GlobalUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ActivitySubCategory extends Activity {
	/**
	 * Raw category JSON from the "json" extra; when it is empty or missing, handleJson shows a
	 * toast and finishes.
	 */
	String mJson;
	String mTitle;
	/**
	 * From the "index" extra, 1 when absent, and passed unchanged to JsonUtils.getTYCategoryList
	 * together with the JSON.
	 */
	int index;
	ArrayList<Category> mDatas;
	ImageDownloader mImageDownloader;
	
	CategoryDataAdapter mAdapter;
	ListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MarketApplication mApplication = (MarketApplication)getApplicationContext();
        mImageDownloader = mApplication.getImageDownloader();
        // Must run before initViews, because initHeader reads mTitle, and before handleJson, which
        // reads mJson and index.
        handleIntent();
		setContentView(R.layout.ty_sub_category_layout);
		initViews();
		// Runs after initViews because it sets the adapter on mListView.
		handleJson(mJson);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	private void handleJson(String json){
		// Checks and parses the mJson field, not the json parameter; onCreate passes the same
		// value. When parsing returns null, no adapter is set and the list stays empty.
		if(TextUtils.isEmpty(mJson)){
			GlobalUtil.shortToast(this, "参数不正确");
			finish();
		}else{
			mDatas = JsonUtils.getTYCategoryList(mJson, index);
			if(mDatas != null){
				mAdapter = new CategoryDataAdapter(mDatas);
				mListView.setAdapter(mAdapter);
			}
		}
			
	}
	
	private void initViews(){
		initHeader();
		mListView = (ListView) findViewById(R.id.ty_sub_category_listview);
	}
	
	private void initHeader()
	{
	    RelativeLayout left = (RelativeLayout) findViewById(R.id.header_left_btn);
	    left.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View view)
	        {
	            finish();
	        }
	    });
	    TextView title = (TextView) findViewById(R.id.header_title_tv);
	    // A missing title shows an empty header instead of null text.
	    title.setText(mTitle == null ? "" : mTitle);
	}
	
	private void handleIntent(){
		Intent intent = getIntent();
		if(intent != null){
			mJson = intent.getStringExtra("json");
			mTitle = intent.getStringExtra("title");
			index = intent.getIntExtra("index", 1);
		}else{
			GlobalUtil.shortToast(this, "参数不正确");
			finish();
		}
	}
	
	/**
	 * Holds a row's views in the view's tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		RelativeLayout asset_category;
		ImageView icon;
		TextView title;
		ImageView arrow_right;
	}
	
	public class CategoryDataAdapter extends BaseAdapter{
		LayoutInflater inflater;
		ArrayList<Category> categorys;
		public CategoryDataAdapter(ArrayList<Category> datas) {
			categorys = datas;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		}

		@Override
		public int getCount() {
			return categorys.size();
		}

		@Override
		public Object getItem(int position) {
			return categorys.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only a new row is inflated and gets a holder; a recycled row reuses the holder
			// stored in its tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.category_list_item_ty, parent, false);
				holder.asset_category = (RelativeLayout)convertView.findViewById(R.id.category_asset_item);
				holder.icon = (ImageView)convertView.findViewById(R.id.category_listitem_icon);
				holder.title = (TextView)convertView.findViewById(R.id.category_listitem_title);
				holder.arrow_right = (ImageView)convertView.findViewById(R.id.category_listitem_arrow);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final Category category = categorys.get(position);
			// Each bind sets a fresh icon request and a new click listener, so a recycled row
			// shows and opens the category now at its position.
			mImageDownloader.download(category.iconUrl, holder.icon, 0);
			holder.title.setText(category.name);
			holder.asset_category.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivitySubCategory.this, ActivityListApp.class);
					intent.putExtra("list_type", "app.list.category.ty");
					intent.putExtra("ty_category_id", category.id);
					intent.putExtra("ty_title", category.name);
					startActivity(intent);
				}
				
			});
			
			
			// The selector background is set on every bind, for new and recycled rows alike.
			convertView.setBackgroundResource(R.drawable.list_selector_white);
			
			return convertView;
		}
		
	}

}
