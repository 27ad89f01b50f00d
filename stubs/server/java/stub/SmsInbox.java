package stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the phone's SMS inbox (content://sms/inbox), which Robolectric lacks: rows with
 * _id, address, body and date held in memory. query honours the selection "date > ?" and the sort
 * "date desc" that SmsUtil passes; insert adds a row (date defaults to now). Registered with
 * Robolectric.setupContentProvider(SmsInbox.class, "sms").
 */
public class SmsInbox extends ContentProvider {
	private static final String[] COLUMNS = { "_id", "address", "body", "date" };

	private final List<Object[]> rows = new ArrayList<Object[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		boolean since = selection != null && selection.replace(" ", "").equalsIgnoreCase("date>?");
		long after = since ? Long.parseLong(selectionArgs[0]) : Long.MIN_VALUE;
		List<Object[]> shown = new ArrayList<Object[]>();
		for (Object[] row : rows) {
			if ((Long) row[3] > after) {
				shown.add(row);
			}
		}
		Comparator<Object[]> byDate = Comparator.comparing(row -> (Long) row[3]);
		Collections.sort(shown, sortOrder != null && sortOrder.toLowerCase().endsWith("desc") ? byDate.reversed() : byDate);
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (Object[] row : shown) {
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = rows.size() + 1;
		Long date = values.getAsLong("date");
		rows.add(new Object[] { id, values.getAsString("address"), values.getAsString("body"),
				date == null ? System.currentTimeMillis() : date });
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/sms";
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
