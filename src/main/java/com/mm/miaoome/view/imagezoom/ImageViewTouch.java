package com.mm.miaoome.view.imagezoom;

import android.content.Context;
import android.util.AttributeSet;

/** The zoomable image view of ResultActivity's layout. */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
