/*
 * Decodes a picture in two passes, each over a fresh stream from the ContentResolver. The first
 * pass reads only the bounds. The second decodes with a power-of-two sample size chosen so both
 * sides fit the limits. A failed decode becomes an IOException, which ImageLoadTask turns into
 * null.
 */
package com.mm.miaoome.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Reads a picture through the ContentResolver, sampled down to fit maxWidth x maxHeight. */
public class ImageLoader {
    private final Uri uri;
    private final int maxWidth, maxHeight;
    private final Context context;

    public ImageLoader(Uri uri, int maxWidth, int maxHeight, Context context) {
        this.uri = uri;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.context = context;
    }

    public ImageLoader(Uri uri, int maxSide, Context context) {
        this(uri, maxSide, maxSide, context);
    }

    public Bitmap getBitmap() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        options.inSampleSize = 1;
        // Example: a 3000x2000 picture with limits of 1024 doubles the sample size to 2, then to
        // 4, where 3000 ≤ 4096. It then decodes at about 750x500.
        while (options.outWidth > maxWidth * options.inSampleSize || options.outHeight > maxHeight * options.inSampleSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return bitmap;
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // A new stream is opened on each call because the bounds pass consumes the previous one.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
