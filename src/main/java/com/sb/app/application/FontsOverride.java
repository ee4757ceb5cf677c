/*
 * Replaces Android's built-in default typefaces for the whole process with fonts loaded from the
 * app's assets, by writing Typeface's static fields through reflection. setDefaultFont stores the
 * context in a static field and then calls setDefaultFonts, which swaps the public DEFAULT,
 * DEFAULT_BOLD, SANS_SERIF, SERIF and MONOSPACE fields and the sDefaults style array. On API 16
 * and above, three more helpers each load a four-style set and pass it to setTypeFaceDefaults,
 * which stores it in the sTypefaceCache map under a family key. The context must be set before any
 * helper runs, because every helper reads assets through it. Any exception stops the sequence
 * partway and is only logged.
 */
package com.sb.app.application;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.util.LongSparseArray;

import java.lang.reflect.Field;

/**
 * Overrides application fonts
 */
public class FontsOverride {

    /**
     * Shared by every helper below for getAssets(); it is assigned at the start of setDefaultFont,
     * so calling a helper before that would dereference null.
     */
    private static Context context;

    /**
     * Asset paths are relative to the app's assets folder, as Typeface.createFromAsset expects;
     * the regular (medium) file also serves for sans, serif and monospace.
     */
    private static final String DEFAULT_NORMAL_NORMAL_FONT_FILENAME = "font/HoneywellSans-Medium.otf";

    private static final String DEFAULT_NORMAL_ITALIC_FONT_FILENAME = "font/HoneywellSans-MediumItalic.otf";

    private static final String DEFAULT_NORMAL_BOLD_FONT_FILENAME = "font/HoneywellSans-Bold.otf";

    private static final String DEFAULT_NORMAL_BOLD_ITALIC_FONT_FILENAME = "font/HoneywellSans-BoldItalic.otf";

    private static final int normal_idx = 0;
    /**
     * Keys under which setTypeFaceDefaults stores a family's style set in sTypefaceCache: sans 1,
     * serif 2, monospace 3.
     */
    private static final int sans_idx = 1;
    private static final int serif_idx = 2;
    private static final int monospace_idx = 3;


    /**
     * Steps run in a fixed order and share one try block, so an exception in a later step leaves
     * the fields already replaced by earlier steps in place.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String defaultFontNameToOverride) {
        FontsOverride.context = context;

        try {
            setDefaultFonts();
            // JELLY_BEAN is API level 16; the per-family cache entries are written only from that
            // level upward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setDefaultFontForTypeFaceSans();
                setDefaultFontForTypeFaceSerif();
                setDefaultFontForTypeFaceMonospace();
            }
        } catch (final NoSuchFieldException e) {
            logFontError(e);
        } catch (final IllegalAccessException e) {
            logFontError(e);
        } catch (final Throwable e) {
            // Catches anything else thrown by asset loading or reflection, so a font failure is
            // logged instead of crashing the caller.
            logFontError(e);
        }
    }

    /**
     * Loads the four style variants once and writes them into Typeface's static fields; each write
     * makes the private field accessible before calling set(null, ...), where null is the receiver
     * for a static field.
     */
    private static void setDefaultFonts() throws NoSuchFieldException, IllegalAccessException {

        Typeface medium = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_NORMAL_FONT_FILENAME);
        Typeface mediumItalic = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_ITALIC_FONT_FILENAME);
        Typeface bold = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_BOLD_FONT_FILENAME);
        Typeface boldItalic = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_BOLD_ITALIC_FONT_FILENAME);

        final Field defaultField = Typeface.class.getDeclaredField("DEFAULT");
        defaultField.setAccessible(true);
        defaultField.set(null, medium);

        final Field defaultBoldField = Typeface.class.getDeclaredField("DEFAULT_BOLD");
        defaultBoldField.setAccessible(true);
        defaultBoldField.set(null, bold);

        // Array order follows the Typeface style constants NORMAL 0, BOLD 1, ITALIC 2, BOLD_ITALIC
        // 3, so indexing by style gives, for example, mediumItalic at index 2.
        final Field sDefaults = Typeface.class.getDeclaredField("sDefaults");
        sDefaults.setAccessible(true);
        sDefaults.set(null, new Typeface[]{
                medium, bold, mediumItalic, boldItalic
        });

        // Each createFromAsset call builds a new Typeface object, so SANS_SERIF, SERIF and
        // MONOSPACE get separate instances of the same regular font.
        Typeface sans = Typeface.createFromAsset(context.getAssets(), DEFAULT_NORMAL_NORMAL_FONT_FILENAME);
        final Field sansSerif = Typeface.class.getDeclaredField("SANS_SERIF");
        sansSerif.setAccessible(true);
        sansSerif.set(null, sans);

        Typeface serif = Typeface.createFromAsset(context.getAssets(), DEFAULT_NORMAL_NORMAL_FONT_FILENAME);
        final Field serifSerif = Typeface.class.getDeclaredField("SERIF");
        serifSerif.setAccessible(true);
        serifSerif.set(null, serif);

        // We're overriding "monospace" always.
        Typeface mono = Typeface.createFromAsset(context.getAssets(), DEFAULT_NORMAL_NORMAL_FONT_FILENAME);
        final Field monoSpace = Typeface.class.getDeclaredField("MONOSPACE");
        monoSpace.setAccessible(true);
        monoSpace.set(null, mono);

    }

    /**
     * Loads a fresh set of the four styles and stores it under cache key 1; the serif and
     * monospace helpers differ only in the key they pass (2 and 3).
     */
    private static void setDefaultFontForTypeFaceSans() throws NoSuchFieldException,
            IllegalAccessException {

        Typeface bold = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_BOLD_FONT_FILENAME);
        Typeface italic = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_ITALIC_FONT_FILENAME);
        Typeface boldItalic = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_BOLD_ITALIC_FONT_FILENAME);
        Typeface regular = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_NORMAL_FONT_FILENAME);

        setTypeFaceDefaults(regular, bold, italic, boldItalic, sans_idx);

    }

    private static void setDefaultFontForTypeFaceSerif() throws NoSuchFieldException,
            IllegalAccessException {

        Typeface bold = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_BOLD_FONT_FILENAME);
        Typeface italic = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_ITALIC_FONT_FILENAME);
        Typeface boldItalic = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_BOLD_ITALIC_FONT_FILENAME);
        Typeface regular = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_NORMAL_FONT_FILENAME);

        setTypeFaceDefaults(regular, bold, italic, boldItalic, serif_idx);

    }


    private static void setDefaultFontForTypeFaceMonospace() throws NoSuchFieldException,
            IllegalAccessException {

        Typeface bold = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_BOLD_FONT_FILENAME);
        Typeface italic = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_ITALIC_FONT_FILENAME);
        Typeface boldItalic = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_BOLD_ITALIC_FONT_FILENAME);
        Typeface regular = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_NORMAL_FONT_FILENAME);

        setTypeFaceDefaults(regular, bold, italic, boldItalic, monospace_idx);

    }

    // Puts one family entry holding the four styles into the typeface cache, keeping other entries.
    private static void setTypeFaceDefaults(Typeface regular, Typeface bold, Typeface italic,
                                            Typeface boldItalic, int familyIndex)
            throws NoSuchFieldException, IllegalAccessException {
        // sTypefaceCache maps a family key to a second map from style to Typeface; the cast on the
        // next line is unchecked, so a different runtime type surfaces later as a
        // ClassCastException, which the caller's Throwable handler logs.
        final Field familyField = Typeface.class.getDeclaredField("sTypefaceCache");
        familyField.setAccessible(true);
        final LongSparseArray<LongSparseArray<Typeface>> existingCache =
                (LongSparseArray<LongSparseArray<Typeface>>) familyField.get(null);
        // When the cache field is null, a new map with room for the three families is created;
        // otherwise the existing map is changed in place.
        final LongSparseArray<LongSparseArray<Typeface>> familyCache = existingCache != null
                ? existingCache : new LongSparseArray<LongSparseArray<Typeface>>(3);
        final LongSparseArray<Typeface> styleSet = new LongSparseArray<Typeface>(4);
        // Style ints become long keys, so this inner map holds keys 0 to 3, matching the order of
        // sDefaults.
        styleSet.put(Typeface.NORMAL, regular);
        styleSet.put(Typeface.BOLD, bold);
        styleSet.put(Typeface.ITALIC, italic);
        styleSet.put(Typeface.BOLD_ITALIC, boldItalic);

        // put replaces any earlier set stored under the same family key, so calling a helper twice
        // keeps only the latest fonts.
        familyCache.put(familyIndex, styleSet);
        // Writing the field back is what installs a newly created map; for an existing map it
        // stores the same object again.
        familyField.set(null, familyCache);
    }

    /**
     * Logs at error level under the tag "font_override" with the full stack trace.
     */
    private static void logFontError(Throwable e) {
        Log.e("font_override", "Error overriding font", e);
    }
}
