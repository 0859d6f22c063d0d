package com.mm.miaoome.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;

/** Loads the picture off the main thread; gives null when loading fails. */
public class ImageLoadTask extends AsyncTask<ImageLoader, Void, Bitmap> {

    @Override
    protected Bitmap doInBackground(ImageLoader... loaders) {
        try {
            return loaders[0].getBitmap();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
