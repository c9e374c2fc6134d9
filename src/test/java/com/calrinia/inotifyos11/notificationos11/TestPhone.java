package com.calrinia.inotifyos11.notificationos11;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the service tests give the app as a phone would: provider rows, and a clean broadcast bus. */
public final class TestPhone {

    /**
     * LocalBroadcastManager is a process-wide singleton that outlives each test's application:
     * without a fresh one, receivers of services left running by other tests answer this test's
     * broadcasts (and this test's answer theirs).
     */
    public static void freshLocalBroadcasts() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Serves tables named by the URI's last segment; a selection "column = ?" filters on that column.
     * A table it was not given gets no cursor (null), as from a provider that cannot answer.
     */
    public static class Provider extends ContentProvider {
        private final Map<String, List<String>> columns = new HashMap<>();
        private final Map<String, List<String[]>> rows = new HashMap<>();
        public final List<Cursor> served = new ArrayList<>();

        public Provider table(String name, String... tableColumns) {
            columns.put(name, Arrays.asList(tableColumns));
            rows.put(name, new ArrayList<String[]>());
            return this;
        }

        public Provider row(String table, String... values) {
            rows.get(table).add(values);
            return this;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> tableColumns = columns.get(uri.getLastPathSegment());
            if (tableColumns == null) {
                return null;
            }
            String[] names = projection != null ? projection : tableColumns.toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(names);
            for (String[] row : rows.get(uri.getLastPathSegment())) {
                if (selection == null || row[tableColumns.indexOf(selection.split(" ")[0])].equals(args[0])) {
                    Object[] values = new Object[names.length];
                    for (int i = 0; i < names.length; i++) {
                        values[i] = row[tableColumns.indexOf(names[i])];
                    }
                    cursor.addRow(values);
                }
            }
            served.add(cursor);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
