package com.alrolix.market.iu.util;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.alrolix.market.model.account.MessageContent;

/**
 * The messages the server sent this account (system inbox type 1, personal type 2, ...), kept by
 * the provider below. Columns: id (the server's), title, type, start, end, details, seen (0/1).
 */
public class MessageUtil {

	public static final Uri CONTENT_URI = Uri.parse("content://com.alrolix.game.message/message");

	public static MessageContent queryMessageContent(Context context, String selection, String[] selectionArgs) {
		Cursor c = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, "id DESC");
		if (c == null) {
			return null;
		}
		MessageContent content = new MessageContent();
		try {
			while (c.moveToNext()) {
				MessageContent.SubInboxMessageContent m = content.createSubNews();
				m.id = c.getInt(c.getColumnIndexOrThrow("id"));
				m.title = c.getString(c.getColumnIndexOrThrow("title"));
				m.type = c.getInt(c.getColumnIndexOrThrow("type"));
				m.start = c.getString(c.getColumnIndexOrThrow("start"));
				m.end = c.getString(c.getColumnIndexOrThrow("end"));
				m.details = c.getString(c.getColumnIndexOrThrow("details"));
				m.isSeen = c.getInt(c.getColumnIndexOrThrow("seen")) != 0;
				content.addSubNews(m);
			}
		} finally {
			c.close();
		}
		content.total = content.getSubNewsList().size();
		return content;
	}

	/** How many messages are not seen yet. */
	public static int queryWarningContent(Context context) {
		Cursor c = context.getContentResolver().query(CONTENT_URI, new String[] { "count(*)" }, "seen=0", null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The highest server id held for a type, 0 when none: the server sends only newer ones. */
	public static int getCursorMaxId(Context context, int type) {
		Cursor c = context.getContentResolver().query(CONTENT_URI, new String[] { "max(id)" }, "type=?",
				new String[] { String.valueOf(type) }, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Keeps the messages the server sent, not seen yet. */
	public static void addMessageContent(Context context, MessageContent content) {
		for (MessageContent.SubInboxMessageContent m : content.getSubNewsList()) {
			ContentValues values = new ContentValues();
			values.put("id", m.id);
			values.put("title", m.title);
			values.put("type", m.type);
			values.put("start", m.start);
			values.put("end", m.end);
			values.put("details", m.details);
			context.getContentResolver().insert(CONTENT_URI, values);
		}
	}

	public static void deleteMessage(ContentResolver cr, String where) {
		cr.delete(CONTENT_URI, where, null);
	}

	public static void deleteAllMessage(ContentResolver cr) {
		cr.delete(CONTENT_URI, null, null);
	}

	/** Stores the messages in message.db. */
	public static class Provider extends ContentProvider {

		private SQLiteOpenHelper mHelper;

		@Override
		public boolean onCreate() {
			mHelper = new SQLiteOpenHelper(getContext(), "message.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER,"
							+ " title TEXT, type INTEGER, start TEXT, end TEXT, details TEXT, seen INTEGER DEFAULT 0)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return mHelper.getReadableDatabase().query("message", projection, selection, selectionArgs, null, null,
					sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = mHelper.getWritableDatabase().insert("message", null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.withAppendedPath(uri, String.valueOf(id));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			int n = mHelper.getWritableDatabase().update("message", values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return n;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			int n = mHelper.getWritableDatabase().delete("message", selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return n;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
