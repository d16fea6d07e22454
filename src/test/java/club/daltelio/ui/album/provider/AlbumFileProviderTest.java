/*
 * Writes three bytes to the cache directory, turns the file into a content URI through
 * FileProvider under the app's authority, and reads back the URI, the MIME type and the openable
 * name and size through the content resolver.
 */
package club.daltelio.ui.album.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** AlbumFileProvider hands other apps (camera, share targets) a content URI for the app's photo files. */
@RunWith(RobolectricTestRunner.class)
public class AlbumFileProviderTest {

    @Test
    public void aPhotoFileIsHandedOutByContentUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "camera_temp.jpg");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        Uri uri = FileProvider.getUriForFile(app, "club.daltelio.fileprovider", file);
        // The cache directory is expected under the "cache" path segment, followed by the file
        // name.
        assertEquals("content://club.daltelio.fileprovider/cache/camera_temp.jpg", uri.toString());

        // The type comes from the .jpg extension; the bytes written are not a real image.
        assertEquals("image/jpeg", app.getContentResolver().getType(uri));
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("camera_temp.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // SIZE is the file's length, the three bytes written above.
            assertEquals(3, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
