package com.miletec.corners.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Stream and bitmap helpers shared by the loaders and the board view.
 */
public final class Util {
    /**
     * While set, every bitmap loaded through loadBitmap is added here so its owner can recycle it.
     */
    private static ArrayList<Bitmap> bitmapsStore = null;

    /**
     * Reads the whole stream as UTF-8 text; the caller closes the stream.
     */
    public static String streamToString(final InputStream stream) throws IOException {
        final ByteArrayOutputStream result = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            result.write(buffer, 0, read);
        }
        // Decoding once at the end keeps multi-byte UTF-8 characters whole when a read splits them
        // between buffers.
        return result.toString("UTF-8");
    }

    /**
     * Passing null stops collecting; the list passed in receives every later loaded bitmap until
     * it is replaced.
     */
    public static void setBitmapsStore(final ArrayList<Bitmap> store) {
        bitmapsStore = store;
    }

    /**
     * Bitmaps decoded while no store is set are recorded nowhere, so their caller has to recycle
     * them.
     */
    public static Bitmap loadBitmap(final Resources resources, final int resourceId) {
        final Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
        if (null != bitmapsStore) {
            bitmapsStore.add(bitmap);
        }
        return bitmap;
    }
}
