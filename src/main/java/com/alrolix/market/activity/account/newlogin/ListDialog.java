/*
 * Shows a string array as a list in a transparent-themed dialog. setItems fills the list and sets
 * its tap handler, and each call replaces both the adapter and the listener.
 */
package com.alrolix.market.activity.account.newlogin;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alrolix.game.R;

/**
 * A dialog listing choices; a tap closes it and hands the position to the listener.
 */
public class ListDialog extends Dialog {
	private ListView mListView;

	public interface onItemClickListener {
		void onClick(int which);
	}

	public ListDialog(Context context) {
		super(context, R.style.Theme_Transparent);
		setContentView(R.layout.activity_account_widget_dialog_list);
		mListView = (ListView) findViewById(R.id.list);
	}

	public void setItems(String[] items, final onItemClickListener listener) {
		mListView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.activity_widget_dialog_list_itemcontent, items));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the listener runs; position is the tapped entry's
				// index into items.
				dismiss();
				listener.onClick(position);
			}
		});
	}
}
