/*
 * Loads typefaces from the app's assets by name and keeps each one after its first load, so later
 * lookups of the same name reuse one Typeface object. The fixed name list is what callers offer
 * for choosing a font.
 */
package com.calnodor.image.uptechteam.utils;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts in assets/fonts. The order is fixed because the chosen font is saved by its index.
 */
public class FontProvider {

    private static final List<String> FONT_NAMES = Arrays.asList(
            "LiberationMono-Bold",
            "LiberationMono-Regular",
            "LiberationSansNarrow-Bold",
            "LiberationSansNarrow-Regular",
            "LiberationMono-Italic",
            "LiberationSansNarrow-Italic",
            "LiberationSans-Bold",
            "LiberationSans-Regular",
            "LiberationSerif-Italic",
            "LiberationSerif-Regular");

    private final Map<String, Typeface> typefaces = new HashMap<>();
    private final Resources resources;

    public FontProvider(Resources resources) {
        this.resources = resources;
    }

    /**
     * Returns the shared list itself; Arrays.asList blocks add and remove but allows set, and any
     * reordering would shift saved indexes.
     */
    public List<String> getFontNames() {
        return FONT_NAMES;
    }

    public Typeface getTypeface(String typefaceName) {
        Typeface typeface = typefaces.get(typefaceName);
        if (typeface == null) {
            // A name maps to fonts/<name>.ttf, for example "LiberationSans-Bold" to
            // fonts/LiberationSans-Bold.ttf; createFromAsset throws if no such asset exists.
            typeface = Typeface.createFromAsset(resources.getAssets(), "fonts/" + typefaceName + ".ttf");
            typefaces.put(typefaceName, typeface);
        }
        return typeface;
    }
}
