/*
 * Builds Typeface objects from font data and picks the closest match among several font variants
 * for a requested style. The stream and resource loaders share one pattern: obtain a file from
 * e.a, fill it through an e.a overload, create the typeface from its path, then delete the file. A
 * failed step yields null instead of an exception. The cache map is keyed by long and holds family
 * entries.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import androidx.appcompat.app.AppCompatDelegateImpl;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class FontProvider {
    @SuppressLint({"BanConcurrentHashMap"})
    public ConcurrentHashMap<Long, FontFamilyEntry> cache = new ConcurrentHashMap<>();

    public FontVariant selectBestFont(FontVariant[] variants, int style) {
        // Bit 0 of style asks for bold (weight 700 instead of 400) and bit 1 asks for italic.
        int targetWeight = (style & 1) == 0 ? 400 : 700;
        boolean targetItalic = (style & 2) != 0;
        FontVariant best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontVariant variant : variants) {
            // Weight distance counts double and an italic mismatch adds 1, so weight always
            // dominates; for style 3, a 700 upright variant scores 1 and a 400 italic one scores
            // 600.
            int score = (Math.abs(variant.weight - targetWeight) * 2) + (variant.italic == targetItalic ? 0 : 1);
            // The strict comparison keeps the earlier variant on a tie; an empty array returns
            // null.
            if (best == null || bestScore > score) {
                best = variant;
                bestScore = score;
            }
        }
        return best;
    }

    public Typeface loadFromStream(Context context, InputStream inputStream) {
        File tempFile = AppCompatDelegateImpl.e.a(context);
        if (tempFile == null) {
            return null;
        }
        try {
            // Returns null when e.a gives no file or reports false.
            if (!AppCompatDelegateImpl.e.a(tempFile, inputStream)) {
                return null;
            }
            Typeface createFromFile = Typeface.createFromFile(tempFile.getPath());
            return createFromFile;
        } catch (RuntimeException unused) {
            return null;
        } finally {
            // Runs on every path once the file exists, including after a RuntimeException from
            // createFromFile.
            tempFile.delete();
        }
    }

    public Typeface loadFromResource(Context context, Resources resources, int id, String path, int style) {
        File tempFile = AppCompatDelegateImpl.e.a(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!AppCompatDelegateImpl.e.a(tempFile, resources, id)) {
                return null;
            }
            Typeface createFromFile = Typeface.createFromFile(tempFile.getPath());
            return createFromFile;
        } catch (RuntimeException unused) {
            return null;
        } finally {
            // The file is removed whether or not a typeface was built.
            tempFile.delete();
        }
    }

    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontVariant[] variants, int style) {
        throw null;
    }

    public Typeface createFromFamily(Context context, FontFamilyEntry entry, Resources resources, int style) {
        throw null;
    }
}
