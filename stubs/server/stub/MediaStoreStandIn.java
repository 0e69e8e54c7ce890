/* Stand-in for the device's media provider (authority "media", MediaStore) as an app targeting
 * SDK 19 meets it: rows are kept as the app inserts them, "_data" (the file path) included.
 * Robolectric's own fake models scoped storage, which refuses "_data" and names files itself.
 * install() puts it in place for the running test; query() gives back every row inserted. */
package stub;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

public class MediaStoreStandIn extends ContentProvider {

	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	public static void install() {
		MediaStoreStandIn provider = new MediaStoreStandIn();
		provider.onCreate();
		ShadowContentResolver.registerProviderInternal("media", provider);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, rows.size());
	}

	/** Every row, with the columns asked for (all of the first row's when null). */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Selection, its arguments and the sort order are ignored, while MediaStore filters and
		// orders rows by them.
		String[] columns = projection != null ? projection
				: rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : rows) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				values[i] = row.get(columns[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Nothing is ever deleted or updated here, while MediaStore removes or changes the
		// matching rows and counts them.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
