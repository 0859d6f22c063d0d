package com.mm.miaoome;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the blend picture (BLEND_FILE) half transparent over the background, scaled to its size.
 */
public class BlendActivity extends EditActivity {
    private Bitmap blend;

    @Override
    protected void loaded(Bitmap bitmap) {
        // The background comes first, then the blend picture.
        if (background == null) {
            background = bitmap;
            load(getIntent().getStringExtra("BLEND_FILE"));
        } else {
            blend = bitmap;
            show();
        }
    }

    @Override
    protected Bitmap compose() {
        Bitmap bitmap = background.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(128);
        new Canvas(bitmap).drawBitmap(blend, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        return bitmap;
    }
}
