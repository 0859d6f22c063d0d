package com.mm.miaoome;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Puts the picture, when one is given, on a plain white card with a margin around it; without a
 * picture the card is blank.
 */
public class EditCardActivity extends EditActivity {
    private static final int MARGIN = 40;

    @Override
    protected void load(String file) {
        if (file == null) {
            show();
        } else {
            super.load(file);
        }
    }

    @Override
    protected Bitmap compose() {
        int w = background == null ? 600 : background.getWidth();
        int h = background == null ? 400 : background.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w + 2 * MARGIN, h + 2 * MARGIN, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (background != null) {
            canvas.drawBitmap(background, MARGIN, MARGIN, null);
        }
        return bitmap;
    }
}
