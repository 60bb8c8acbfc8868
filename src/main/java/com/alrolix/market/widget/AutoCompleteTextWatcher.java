/*
 * Rebuilds the suggestion dropdown after every edit, pairing the text before the first '@' with
 * each listed domain that starts with the text after it.
 */
package com.alrolix.market.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.alrolix.game.R;

/**
 * Offers the user name completed with each mail domain of R.array.email that starts with what was
 * typed after the "@".
 */
public class AutoCompleteTextWatcher implements TextWatcher {
	private final Context mContext;
	private final AutoCompleteTextView mTextView;
	private final String[] mDomains;

	public AutoCompleteTextWatcher(Context context, AutoCompleteTextView textView) {
		mContext = context;
		mTextView = textView;
		mDomains = context.getResources().getStringArray(R.array.email);
		// A threshold of 1 opens the dropdown once one character is typed.
		mTextView.setThreshold(1);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String input = s.toString();
		int at = input.indexOf('@');
		String name = at < 0 ? input : input.substring(0, at);
		String typed = at < 0 ? "" : input.substring(at + 1);
		List<String> items = new ArrayList<String>();
		if (name.length() > 0) {
			for (String domain : mDomains) {
				// A domain equal to the typed part is left out, so a finished address offers
				// nothing.
				if (domain.startsWith(typed) && !domain.equals(typed)) {
					items.add(name + "@" + domain);
				}
			}
		}
		mTextView.setAdapter(new ArrayAdapter<String>(mContext,
				android.R.layout.simple_dropdown_item_1line, items));
	}
}
