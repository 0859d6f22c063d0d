package com.mm.miaoome.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.mm.miaoome.ResultActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditManager {
    public static int editType;

    /** Shows the string resource as a toast when str is empty, and then returns true. */
    public static boolean makeToast(Context context, String str, int resId) {
        if (TextUtils.isEmpty(str)) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /** Writes the picture as a PNG into external storage's miaoome folder and shows it. */
    public static void save(Activity activity, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), "miaoome");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        activity.startActivity(new Intent(activity, ResultActivity.class).putExtra("fileName", file.getPath()));
    }
}
