/*
 * Loads a Typeface from a font file path inside the app's assets.
 */
package club.daltelio.system;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtil {
    public static Typeface createTypeface(Context context, String asset) {
        return Typeface.createFromAsset(context.getAssets(), asset);
    }
}
