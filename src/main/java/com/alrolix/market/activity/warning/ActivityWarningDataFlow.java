/*
 * Asks whether mobile data may be used; both buttons go through onClick, and the preference is
 * written only on agreement, so a refusal leaves any earlier value as it was.
 */
package com.alrolix.market.activity.warning;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alrolix.game.R;
import com.alrolix.market.util.PreferenceUtil;

/**
 * 使用数据流量的提示: 同意后记住并返回RESULT_OK, 不同意返回RESULT_CANCELED (启动页随之退出)
 */
public class ActivityWarningDataFlow extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warning_dataflow);
		findViewById(R.id.btn_dataflow_agree).setOnClickListener(this);
		findViewById(R.id.btn_dataflow_refuse).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_dataflow_agree) {
			PreferenceUtil.putBoolean(this, "ty_usingdataflowtip_ifshow", true);
			setResult(RESULT_OK);
		} else {
			// Any other clicked view, which here can only be the refuse button, counts as refusal.
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
