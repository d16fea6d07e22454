/*
 * Robolectric shadow of AssetManager's native listing for SDK 34 and later. It reduces the full
 * paths that Robolectric returns to their first segment, so listing a folder gives the names
 * directly inside it.
 */
package club.daltelio.host;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * The host's asset listing: Android lists the entries directly in a folder of the apk's assets (files and
 * sub-folders by name), where Robolectric lists the paths of every file below it ("raw/x.ttf" for "raw").
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class HostAssetDirs extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // A null result, for a folder that does not exist, is passed on unchanged.
        String[] paths = ShadowArscAssetManager14.nativeList(ptr, path);
        if (paths == null) {
            return null;
        }
        // A LinkedHashSet keeps first-seen order and drops repeats: ["a/x.ttf", "a/y.ttf",
        // "b.txt"] becomes ["a", "b.txt"].
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String name : paths) {
            names.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
        }
        return names.toArray(new String[0]);
    }
}
