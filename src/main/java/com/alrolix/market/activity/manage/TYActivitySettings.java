/*
 * A settings screen that shows a fixed list of toggle rows, each bound to one boolean preference.
 * onCreate hides the search and download buttons in the shared header, sets the title, makes the
 * left header button close the screen and attaches SettingsAdapter. For each position,
 * SettingsAdapter.getView picks a row and sets its texts. It installs a listener that writes the
 * row's preference key when toggled, then sets the switch from the stored value. onResume and
 * onPause forward the lifecycle to CountUtils and MobclickAgent.
 */
package com.alrolix.market.activity.manage;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.util.CountUtils;
import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.util.UpdateUtil;
import com.alrolix.market.view.FullScreenTheme;
import com.alrolix.market.view.ManagementImageButton;
import com.alrolix.market.view.SearchImageButton;
import com.umeng.analytics.MobclickAgent;
import com.zcw.togglebutton.ToggleButton;

public class TYActivitySettings extends ListActivity{
    private static final String TAG = TYActivitySettings.class.getSimpleName();    
	/**
	 * Row positions that getView compares against, so list order follows these values, not the
	 * order of the branches in getView. For example, WLAN leisure sits at 2 and the update tip at
	 * 3. Each must be distinct and below LIST_COUNT.
	 */
	private int ID_WLAN_ONLY = 0;
	private int ID_SAVE_DATA_FLOW = 1;
	private int ID_WLAN_LEISURE_DOWNLOAD = 2;
    private int ID_UPDATE_TIP = 3;
    private int ID_DELETE_APK = 4;
    /**
     * getCount returns this value. A position with no matching ID above falls through every branch
     * in getView and keeps whatever texts and switch state the reused view already held.
     */
    private int LIST_COUNT = 5;
        
    private SettingsAdapter mSettingsAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ty_settings);
        FullScreenTheme.initBar(this);
        GlobalUtil.setStartFromActivity();
        
        SearchImageButton sim = (SearchImageButton) findViewById(R.id.banner_start_search);
        sim.setVisibility(View.GONE);
        ManagementImageButton mib = (ManagementImageButton) findViewById(R.id.download_tips);
        mib.setVisibility(View.GONE);
        
        ((TextView) findViewById(R.id.header_title_tv)).setText(R.string.menu_setting);
        
        // The left header area acts as a back button and simply finishes the activity.
        RelativeLayout mBackImgBtn = (RelativeLayout) findViewById(R.id.header_left_btn);
        mBackImgBtn.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSettingsAdapter = new SettingsAdapter();
        setListAdapter(mSettingsAdapter);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
        CountUtils.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
        // CountUtils is called before super.onPause and MobclickAgent after it, mirroring their
        // calls in onResume.
        CountUtils.onPause(this);
		super.onPause();
		MobclickAgent.onPause(this);		
	}
	
    /**
     * Only delegates to the superclass. Rows change settings through their switch listeners, not
     * through list item clicks.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    }
    
	/**
	 * Builds each row from its position alone; there is no backing item list.
	 */
	class SettingsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public SettingsAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return LIST_COUNT;
        }
        
        /**
         * Always null, because row content comes from the position constants, not from an item
         * object.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Every row is enabled, so the white list selector set in getView can show its pressed
         * state on any row.
         */
        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Holder pattern: a new row is inflated once and its child views are cached in the
            // tag. A recycled convertView reuses that holder instead of calling findViewById
            // again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.ty_settings_adapter, parent, false);
                viewHolder.tyswitch = (ToggleButton) convertView.findViewById(R.id.id_switch);
                viewHolder.descriptor = (TextView)convertView.findViewById(R.id.id_descriptor);
                viewHolder.detailDescriptor = (TextView)convertView.findViewById(R.id.id_detailDescriptor);
                viewHolder.redIv = (ImageView) convertView.findViewById(R.id.id_redIv);
                viewHolder.title = (TextView) convertView.findViewById(R.id.id_title);
                convertView.setBackgroundResource(R.drawable.list_selector_white);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            
            // Each branch sets the visibility of all four child views, because a recycled view may
            // come from a row that left them in another state.
            if(position == ID_WLAN_ONLY){
                viewHolder.tyswitch.setVisibility(View.VISIBLE);
                viewHolder.descriptor.setVisibility(View.VISIBLE);
                viewHolder.detailDescriptor.setVisibility(View.GONE);
                viewHolder.redIv.setVisibility(View.GONE);
                
                viewHolder.title.setText(R.string.only_wifi_download_title);
                viewHolder.descriptor.setText(R.string.only_wifi_download_content);
                // The default is true, so this row shows on when the key has never been stored.
                boolean isChecked = PreferenceUtil.getBoolean(TYActivitySettings.this, "checkbox_download_only_wifi", true);
                
                Log.i(TAG, "ID_WLAN_ONLY isChecked:"+isChecked);
                
                // The listener is replaced on every bind. A recycled switch therefore writes only
                // the key of the row it currently shows.
                viewHolder.tyswitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {//监听改变
        			@Override
        			public void onToggle(boolean on) {
        				PreferenceUtil.putBoolean(TYActivitySettings.this, "checkbox_download_only_wifi", on);
        			}
                });
                // The switch is set from the stored value on every bind, so a row scrolled back
                // into view shows the current preference.
                if(isChecked)
                	viewHolder.tyswitch.setToggleOn();
                else
                	viewHolder.tyswitch.setToggleOff();
               
            }else if(position == ID_SAVE_DATA_FLOW){
                viewHolder.tyswitch.setVisibility(View.VISIBLE);
                viewHolder.descriptor.setVisibility(View.VISIBLE);
                viewHolder.detailDescriptor.setVisibility(View.GONE);
                viewHolder.redIv.setVisibility(View.GONE);
                
                viewHolder.title.setText(R.string.save_data_mode);
                viewHolder.descriptor.setText(R.string.save_data_mode_tip);
                viewHolder.tyswitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {//监听改变
        			@Override
        			public void onToggle(boolean on) {
        				PreferenceUtil.putBoolean(TYActivitySettings.this, "checkbox_display_icons", on);
        			}
                });
                // Unlike the other keys read here, this one defaults to false, so the row starts
                // off until the user enables it.
                if(PreferenceUtil.getBoolean(TYActivitySettings.this, "checkbox_display_icons", false))
                	viewHolder.tyswitch.setToggleOn();
                else
                	viewHolder.tyswitch.setToggleOff();
                	
            }else if(position == ID_UPDATE_TIP){
                viewHolder.title.setText(R.string.update_available_notify_title);
                viewHolder.tyswitch.setVisibility(View.VISIBLE);
                viewHolder.descriptor.setVisibility(View.VISIBLE);
                viewHolder.detailDescriptor.setVisibility(View.GONE);
                viewHolder.redIv.setVisibility(View.GONE);
                
                viewHolder.descriptor.setText(R.string.upadte_tip);
                
                viewHolder.tyswitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {//监听改变
        			@Override
        			public void onToggle(boolean on) {
        				PreferenceUtil.putBoolean(TYActivitySettings.this, "checkbox_push_update_available", on);
        				// Besides storing the new value, the listener passes it to
        				// UpdateUtil.updateIgnoredSuperscript.
        				UpdateUtil.updateIgnoredSuperscript(TYActivitySettings.this, on);
        			}
                });
                // The default is true, so the update tip shows on when the key is unset.
                if(PreferenceUtil.getBoolean(TYActivitySettings.this, "checkbox_push_update_available", true))
                	viewHolder.tyswitch.setToggleOn();
                else
                	viewHolder.tyswitch.setToggleOff();
            }else if(position == ID_WLAN_LEISURE_DOWNLOAD){
                viewHolder.tyswitch.setVisibility(View.VISIBLE);
                viewHolder.descriptor.setVisibility(View.VISIBLE);
                viewHolder.detailDescriptor.setVisibility(View.GONE);
                viewHolder.redIv.setVisibility(View.GONE);
                
                viewHolder.title.setText(R.string.wlan_leisure_title);
                viewHolder.descriptor.setText(R.string.wlan_leisure_content);
                viewHolder.tyswitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {//监听改变
        			@Override
        			public void onToggle(boolean on) {
        				PreferenceUtil.putBoolean(TYActivitySettings.this, "checkbox_wlan_leisure", on);
        				// Records a separate event for switching on and for switching off.
        				if (on) {
        				    CountUtils.onEvent(TYActivitySettings.this, "KEY_SETTING_WLAN_LEISURE_ON");
        				} else {
        				    CountUtils.onEvent(TYActivitySettings.this, "KEY_SETTING_WLAN_LEISURE_OFF");
        				}
        			}
                });
                // The initial state comes from UpdateUtil.isWlanLeisureSwitchOpen, not from a
                // direct read of the checkbox_wlan_leisure key that the listener writes.
                if(UpdateUtil.isWlanLeisureSwitchOpen(TYActivitySettings.this))
                    viewHolder.tyswitch.setToggleOn();
                else
                    viewHolder.tyswitch.setToggleOff();
            }else if(position == ID_DELETE_APK){
                viewHolder.tyswitch.setVisibility(View.VISIBLE);
                viewHolder.descriptor.setVisibility(View.VISIBLE);
                viewHolder.detailDescriptor.setVisibility(View.GONE);
                viewHolder.redIv.setVisibility(View.GONE);
                
                viewHolder.title.setText(R.string.install_complete_auto_delete);
                viewHolder.descriptor.setText(R.string.auto_delete_on);
                viewHolder.tyswitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {//监听改变
                    @Override
                    public void onToggle(boolean on) {
                        PreferenceUtil.putBoolean(TYActivitySettings.this, "checkbox_install_complete_auto_delete", on);
                    }
                });
                // The default is true, so auto-delete shows on when the key is unset.
                if(PreferenceUtil.getBoolean(TYActivitySettings.this, "checkbox_install_complete_auto_delete", true))
                    viewHolder.tyswitch.setToggleOn();
                else
                    viewHolder.tyswitch.setToggleOff();
            }
             
            // The same view is returned whether it was freshly inflated or recycled.
            return convertView;
        }
	}
	
	/**
	 * Caches the child views of one inflated row. In every branch of getView, detailDescriptor and
	 * redIv are set to GONE.
	 */
	class ViewHolder {
		public TextView title;
		public ToggleButton tyswitch;
		public TextView descriptor;
		public TextView detailDescriptor;
		public ImageView redIv;
	}
	
	/**
	 * A ProgressDialog with a custom layout. Both constructors keep the context they receive in a
	 * field, and the theme variant also passes the theme to the superclass.
	 */
	class UmengUpdateProgressDialog extends ProgressDialog {			
		Context context;

		public UmengUpdateProgressDialog(Context context) {
			super(context);
			this.context = context;
		}

		public UmengUpdateProgressDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The custom layout is set after super.onCreate, so it takes the place of the default
			// progress content.
			setContentView(R.layout.ty_umeng_update_progress_ialog);
		}
	}
}
