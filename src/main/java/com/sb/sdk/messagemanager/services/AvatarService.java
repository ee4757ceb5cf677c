package com.sb.sdk.messagemanager.services;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.LruCache;

import com.sb.sdk.messagemanager.entities.BuddyItem;

/**
 * <h2>AvatarService</h2>
 * <p>Draws a buddy's picture when it has no photo: the first letter of its name on a colour
 * taken from the name. Pictures are kept in a small cache.</p>
 */
public class AvatarService {

    private static final int[] COLORS = {0xffe91e63, 0xff9c27b0, 0xff3f51b5, 0xff03a9f4,
            0xff009688, 0xff8bc34a, 0xffff9800, 0xff795548};
    private final LruCache<String, Bitmap> cache = new LruCache<>(64);

    /**
     * A size x size picture; with cachedOnly only a cached one is returned (else null).
     */
    public Bitmap get(BuddyItem item, int size, boolean cachedOnly) {
        String name = item.getDisplayName() == null || item.getDisplayName().isEmpty() ? "?" : item.getDisplayName();
        String key = name + "#" + size;
        Bitmap bitmap = cache.get(key);
        if (bitmap != null || cachedOnly) {
            return bitmap;
        }
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(COLORS[(name.hashCode() & 0x7fffffff) % COLORS.length]);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size * 0.6f);
        String letter = name.substring(0, 1).toUpperCase();
        Rect bounds = new Rect();
        paint.getTextBounds(letter, 0, 1, bounds);
        canvas.drawText(letter, (size - bounds.width()) / 2f - bounds.left, (size + bounds.height()) / 2f - bounds.bottom, paint);
        cache.put(key, bitmap);
        return bitmap;
    }
}
