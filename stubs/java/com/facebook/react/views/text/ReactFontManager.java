// Stand-in for React Native's ReactFontManager (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.views.text;

import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * The font families React text uses, cached by family name. The app fills mFontCache by
 * reflection, so the field and FontFamily keep these names.
 */
public class ReactFontManager {

    private static ReactFontManager sReactFontManagerInstance;

    /**
     * Nothing in this stub reads or fills the cache; React Native's getTypeface looks a family up
     * here and loads it from assets when it is missing.
     */
    private final Map<String, FontFamily> mFontCache = new HashMap<>();

    private ReactFontManager() {
    }

    public static synchronized ReactFontManager getInstance() {
        if (sReactFontManagerInstance == null) {
            sReactFontManagerInstance = new ReactFontManager();
        }
        return sReactFontManagerInstance;
    }

    public static class FontFamily {

        private final SparseArray<Typeface> mTypefaceSparseArray = new SparseArray<>(4);

        private FontFamily() {
        }

        public Typeface getTypeface(int style) {
            return mTypefaceSparseArray.get(style);
        }

        public void setTypeface(int style, Typeface typeface) {
            mTypefaceSparseArray.put(style, typeface);
        }
    }
}
