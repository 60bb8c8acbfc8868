/*
 * Hosts a one-tab rank screen whose content is the app list activity showing the weekly game
 * ranking. onCreate builds the list intent, inflates the tab label, adds the tab, and reports "14"
 * as the screen type through ICountInfo, which also becomes the list's parent_type.
 */
package com.alrolix.market.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.activity.feature.ActivityListApp;
import com.alrolix.market.util.ICountInfo;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ResourceAsColor")
public class ActivityTab2Rank extends TabActivity implements OnTabChangeListener,ICountInfo
{
	private TabHost tabHost;
    private Intent mIntentGameHot;
    private String parentType;
    TextView tagLabel1,tagLabel2;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_rank);
        // Initialize a TabSpec for each tab and add it to the TabHost  
        this.tabHost = this.getTabHost();
        // Must be set before getActivityType is called for the parent_type extra; if it were left
        // null, the concatenation would give "null14".
        parentType = "";
        LayoutInflater  mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        mIntentGameHot = new Intent(this, ActivityListApp.class);
        mIntentGameHot.putExtra("list_type", "app.list.rank");
        mIntentGameHot.putExtra("rank_period", "week");
        mIntentGameHot.putExtra("from_page", "Rank");
        mIntentGameHot.putExtra("rank_type", "game");
        mIntentGameHot.putExtra("parent_type", getActivityType());
        
        tagLabel2 = (TextView)mInflater.inflate(R.layout.tab_rank_indicator, null);
        tagLabel2.setBackgroundResource(R.drawable.ty_subtab2_right_focused);
        // Only this one tab is added. The TabHost starts ActivityListApp from mIntentGameHot as
        // the tab's content.
        this.tabHost.addTab(this.tabHost.newTabSpec("tabTwo").setIndicator(tagLabel2).setContent(mIntentGameHot));
        tagLabel2.setTextColor(getResources().getColor(R.color.black));
        // Alpha 0 makes the indicator's background drawable invisible while its black text stays
        // visible.
        tagLabel2.getBackground().setAlpha(0);
    }

    @Override
    public void onTabChanged(String tabId)
    {
    }
    
    @Override
    public String getActivityName()
    {
        return null;
    }

    @Override
    public String getActivityType()
    {
        // With parentType set to "", this returns "14".
        return parentType + "14";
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

}
