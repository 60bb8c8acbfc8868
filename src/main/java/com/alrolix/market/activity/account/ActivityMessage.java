/*
 * On every resume it rebuilds the list from MessageUtil.queryMessageContent(this, null, null), one
 * two-line row of title and details per sub-message. The empty view shows when there are no rows.
 * Then it marks unseen messages as seen.
 */
package com.alrolix.market.activity.account;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.iu.util.MessageUtil;
import com.alrolix.market.model.account.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the messages that MessageUtil keeps.
 */
public class ActivityMessage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		((TextView) findViewById(R.id.header_title_tv)).setText(R.string.all_message);
		findViewById(R.id.header_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding in onResume rather than onCreate lets a return to the screen show messages
		// that arrived meanwhile; a null content gives no rows, so empty_lay shows.
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		MessageContent content = MessageUtil.queryMessageContent(this, null, null);
		if (content != null) {
			for (MessageContent.SubInboxMessageContent sub : content.getSubNewsList()) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("title", sub.title);
				row.put("details", sub.details);
				rows.add(row);
			}
		}
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[] { "title", "details" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		lv.setEmptyView(findViewById(R.id.empty_lay));
		// listed means seen: the badges count the unseen ones
		ContentValues seen = new ContentValues();
		seen.put("seen", 1);
		// The update sets seen=1 on every row where seen=0, not only on the rows just listed; it
		// runs after the adapter is set.
		getContentResolver().update(MessageUtil.CONTENT_URI, seen, "seen=0", null);
	}
}
