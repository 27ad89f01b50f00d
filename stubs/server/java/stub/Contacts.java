package stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.StaleDataException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts, which Robolectric lacks: contacts (_id, display_name,
 * sort_key) and their phone numbers (contact_id, data1 the number, data2 the type: 1 home, 2
 * mobile) held in memory, as Shared and SharedClient read them:
 * content://com.android.contacts/contacts (sorted by the sort order's column),
 * content://com.android.contacts/data/phones (selection "contact_id = ?" with "data2 in (1,2)" or
 * "data2 = ?"), and the old content://contacts/people (_id, name, number: the first number).
 * insert adds a contact (display_name) or a number (contact_id, data1, data2). Registered with
 * Robolectric.setupContentProvider(Contacts.class, "com.android.contacts;contacts"). Like the
 * phone's, its cursors throw when moved after close; allClosed tells whether every cursor it
 * handed out was closed.
 */
public class Contacts extends ContentProvider {
	private final List<Object[]> contacts = new ArrayList<Object[]>();
	private final List<Object[]> phones = new ArrayList<Object[]>();
	private final List<Cursor> handedOut = new ArrayList<Cursor>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String path = uri.getPath();
		if (path.startsWith("/data/phones")) {
			String sel = selection == null ? "" : selection.replace(" ", "").toLowerCase();
			MatrixCursor cursor = cursor(projection != null ? projection : new String[] { "contact_id", "data1", "data2" });
			for (Object[] phone : phones) {
				boolean type = sel.contains("data2in(1,2)") ? "1".equals(phone[2]) || "2".equals(phone[2])
						: !sel.contains("data2=?") || phone[2].equals(selectionArgs[1]);
				if ((!sel.contains("contact_id=?") || phone[0].equals(selectionArgs[0])) && type) {
					cursor.addRow(pick(projection, "contact_id", phone[0], "data1", phone[1], "data2", phone[2]));
				}
			}
			return cursor;
		}
		List<Object[]> sorted = new ArrayList<Object[]>(contacts);
		sorted.sort((a, b) -> ((String) a[1]).compareTo((String) b[1]));
		if (path.startsWith("/people")) {
			MatrixCursor cursor = cursor(new String[] { "_id", "name", "number" });
			for (Object[] c : sorted) {
				cursor.addRow(new Object[] { c[0], c[1], firstNumber((String) c[0]) });
			}
			return cursor;
		}
		MatrixCursor cursor = cursor(new String[] { "_id", "display_name", "sort_key" });
		for (Object[] c : sorted) {
			cursor.addRow(new Object[] { c[0], c[1], c[1] });
		}
		return cursor;
	}

	/** A cursor that, closed, throws on a move as a cursor from another process does. */
	private MatrixCursor cursor(String[] columns) {
		MatrixCursor cursor = new MatrixCursor(columns) {
			@Override
			public int getCount() {
				if (isClosed()) {
					throw new StaleDataException("Attempted to access a cursor after it has been closed.");
				}
				return super.getCount();
			}
		};
		handedOut.add(cursor);
		return cursor;
	}

	/** Whether every cursor query handed out has been closed. */
	public synchronized boolean allClosed() {
		for (Cursor cursor : handedOut) {
			if (!cursor.isClosed()) {
				return false;
			}
		}
		return true;
	}

	private String firstNumber(String id) {
		for (Object[] phone : phones) {
			if (phone[0].equals(id)) {
				return (String) phone[1];
			}
		}
		return null;
	}

	private static Object[] pick(String[] projection, Object... columnValue) {
		if (projection == null) {
			return new Object[] { columnValue[1], columnValue[3], columnValue[5] };
		}
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			for (int j = 0; j < columnValue.length; j += 2) {
				if (columnValue[j].equals(projection[i])) {
					row[i] = columnValue[j + 1];
				}
			}
		}
		return row;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		if (uri.getPath().startsWith("/data/phones")) {
			phones.add(new Object[] { values.getAsString("contact_id"), values.getAsString("data1"), values.getAsString("data2") });
			return ContentUris.withAppendedId(uri, phones.size());
		}
		String id = String.valueOf(contacts.size() + 1);
		contacts.add(new Object[] { id, values.getAsString("display_name") });
		return ContentUris.withAppendedId(uri, contacts.size());
	}

	@Override
	public String getType(Uri uri) {
		return null;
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
