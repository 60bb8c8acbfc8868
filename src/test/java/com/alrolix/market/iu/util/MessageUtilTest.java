/*
 * Seeds the message provider through add() with ids 3, 5 and 9, types 1, 1 and 2, and only id 3
 * marked seen, then checks MessageUtil's numbers: two unseen, a highest id of 5 for type 1 and 9
 * for type 2. Deleting type 2 leaves 0 as its highest id, one unseen message and two in total.
 */
package com.alrolix.market.iu.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageUtilTest {

	/** The main screen's warning counts unseen messages; the inbox asks only for ids above the highest kept of its type. */
	@Test
	public void unseenCountAndHighestIdPerType() {
		Context context = RuntimeEnvironment.getApplication();
		add(context, 3, 1, 1);
		add(context, 5, 1, 0);
		add(context, 9, 2, 0);
		assertEquals(2, MessageUtil.queryWarningContent(context));
		assertEquals(5, MessageUtil.getCursorMaxId(context, 1));
		assertEquals(9, MessageUtil.getCursorMaxId(context, 2));

		MessageUtil.deleteMessage(context.getContentResolver(), "type=2");
		// A type with no rows gives 0 instead of failing, so the inbox then asks for every id
		// above 0.
		assertEquals(0, MessageUtil.getCursorMaxId(context, 2));
		assertEquals(1, MessageUtil.queryWarningContent(context));
		assertEquals(2, MessageUtil.queryMessageContent(context, null, null).total);
	}

	private static void add(Context context, int id, int type, int seen) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("type", type);
		values.put("seen", seen);
		context.getContentResolver().insert(MessageUtil.CONTENT_URI, values);
	}
}
