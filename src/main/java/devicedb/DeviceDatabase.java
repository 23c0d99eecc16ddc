/*
 * Read-only lookup of device names. The constructor copies the asset into the app's databases
 * folder only when no file exists there yet, then opens that copy read-only. Once copied, later
 * runs reuse the existing file. queryDevice fetches one matching row, and close releases the
 * database.
 */
package devicedb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import deviceinfo.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The device-name database the app may ship as the asset android-devices.db (table devices:
 * manufacturer, name, codename, model); opening it fails when the app has none.
 */
public final class DeviceDatabase implements AutoCloseable {
    private static final String NAME = "android-devices.db";
    private final SQLiteDatabase database;

    public DeviceDatabase(Context context) throws IOException {
        File file = context.getDatabasePath(NAME);
        if (!file.isFile()) {
            file.getParentFile().mkdirs();
            // The asset is opened before the output file, so a missing asset throws IOException
            // without creating an empty file.
            try (InputStream in = context.getAssets().open(NAME); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /** The device with that code name (and model, when given), or null. */
    public DeviceInfo queryDevice(String codename, String model) {
        // Values go in as ? arguments rather than being spliced into the SQL; a null model drops
        // the model condition.
        String where = model == null ? "codename = ?" : "codename = ? AND model = ?";
        String[] args = model == null ? new String[]{codename} : new String[]{codename, model};
        try (Cursor cursor = database.query("devices", new String[]{"manufacturer", "name", "codename", "model"},
                where, args, null, null, null)) {
            // With several matches only the first row is used, in whatever order SQLite returns
            // without an ORDER BY.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new DeviceInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
        }
    }

    @Override
    public void close() {
        database.close();
    }
}
