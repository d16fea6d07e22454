/*
 * Replaces SoLoader.init so that each call switches SoLoader into its test mode and ignores the
 * context and the flags.
 */
package club.daltelio.host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for SoLoader: Robolectric's JVM has no native libraries and no native library folder,
 * so SoLoader starts in its own test mode (libraries loaded through System.loadLibrary).
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
        // Runs on every init call; nothing else from the real init is done.
        SoLoader.setInTestMode();
    }
}
