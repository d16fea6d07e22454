/*
 * Stands in for MediaStore's provider with an in-memory SQLite database that has one images table
 * and one video table, both with the same columns. addPhoto and addVideo write real files, and
 * index adds one row per file with an increasing date_added. query picks the table from the URI
 * and hands projection, selection, arguments and sort order to SQLite unchanged. install registers
 * a new instance under MediaStore.AUTHORITY, so each test that calls it starts with empty tables.
 */
package club.daltelio.host;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * The device's media store, which Robolectric leaves out: the images and videos tables that MediaStore's
 * content URIs query (an SQLite database, so selections and sort orders work as on a device), filled with
 * the files a test puts on the device.
 */
public final class MediaStoreHost extends QueryProvider {

    /**
     * A null path gives an in-memory database that lives only as long as this instance.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);
    /**
     * The first file indexed gets 1_600_000_000, the second 1_600_000_001, and so on, so files
     * added later sort as newer by date_added.
     */
    private long added = 1_600_000_000L;

    /** Installs an empty media store for this test. */
    public static MediaStoreHost install() {
        MediaStoreHost host = new MediaStoreHost();
        // Replaces whatever provider the media authority had before.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, host);
        return host;
    }

    public MediaStoreHost() {
        // Images get these columns too; their duration is written as 0.
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " date_added INTEGER, _size INTEGER, mime_type TEXT, width INTEGER, height INTEGER, duration INTEGER)");
        }
    }

    /** Writes a JPEG photo of random pixels to dir and indexes it, as the media scanner does. */
    public File addPhoto(File dir, String name, int width, int height) throws IOException {
        File file = writeJpeg(new File(dir, name), width, height);
        index("images", file, "image/jpeg", width, height, 0);
        return file;
    }

    /** Writes a video file of the given size to dir and indexes it with its duration in milliseconds. */
    public File addVideo(File dir, String name, int bytes, long duration) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        byte[] content = new byte[bytes];
        // The random generator is seeded with the size, so the same size always gives the same
        // bytes.
        new Random(bytes).nextBytes(content);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // Videos are always indexed as 1280x720, whatever their bytes are.
        index("video", file, "video/mp4", 1280, 720, duration);
        return file;
    }

    public void index(String table, File file, String mimeType, int width, int height, long duration) {
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        row.put("date_added", added++);
        // Read from disk after the file was written, so _size matches the file's real length.
        row.put("_size", file.length());
        row.put("mime_type", mimeType);
        row.put("width", width);
        row.put("height", height);
        row.put("duration", duration);
        db.insert(table, null, row);
    }

    public static File writeJpeg(File file, int width, int height) throws IOException {
        // The parent folder is created first, so the caller does not need to create it.
        file.getParentFile().mkdirs();
        int[] pixels = new int[width * height];
        // Seeded with the hash of the name, so the same name always gives the same pixels.
        Random random = new Random(file.getName().hashCode());
        for (int i = 0; i < pixels.length; i++) {
            // Opaque alpha combined with a random RGB value below 0xffffff.
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Any URI with a "video" path segment goes to the video table; every other URI, unknown
        // ones included, goes to images. For example, external/video/media reads video.
        String table = uri.getPathSegments().contains("video") ? "video" : "images";
        // A projection that names a column missing from the table makes SQLite throw instead of
        // returning an empty result.
        return db.query(table, projection, selection, args, null, null, order);
    }
}
