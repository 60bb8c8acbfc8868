/*
 * Builds the self-update dialog through DialogHandler from the update message, URL and forced flag
 * set on MarketApplication. It then checks the count of showings kept in preferences, the message
 * shown, and that the second button of a forced update finishes the activity.
 */
package com.alrolix.market.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alrolix.game.R;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class DialogHandlerTest {

	/** Each showing of the upgrade prompt counts toward the three automatic ones; a forced one's other button exits. */
	@Test
	public void upgradePromptCountsShowingsAndForcedOneExits() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MarketApplication app = (MarketApplication) activity.getApplication();
		app.setSelfUpdateMessage("新版本 1.1");
		app.setSelfUpdateUrl("http://127.0.0.1:18765/apk/market.apk");
		app.setSelfUpdateMust(true);
		DialogHandler handler = new DialogHandler(activity);
		Dialog dialog = handler.createDialog(DialogHandler.DIALOG_UPGRADE);
		handler.prepareDialog(DialogHandler.DIALOG_UPGRADE, dialog);
		dialog.show();
		// prepareDialog is called a second time, after show, so the count covers both calls.
		handler.prepareDialog(DialogHandler.DIALOG_UPGRADE, dialog);
		// Starting from the default 0, two prepareDialog calls with one show between them leave
		// update_time at 2.
		assertEquals(2, PreferenceUtil.getInt(activity, "update_time", 0));
		assertEquals("新版本 1.1", ((TextView) dialog.findViewById(R.id.dlg_msg)).getText().toString());

		TextView cancel = (TextView) dialog.findViewById(R.id.dlg_btn_2);
		// Because the update is forced, the second button reads as exit rather than cancel.
		assertEquals(activity.getString(R.string.upgrade_exit), cancel.getText().toString());
		cancel.performClick();
		assertTrue(activity.isFinishing());
	}
}
