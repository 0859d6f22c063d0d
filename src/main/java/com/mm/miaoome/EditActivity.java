/*
 * Loads one picture named by the IMG_FILE extra off the main thread, draws the texts onto a copy
 * of it, and shows the result, which the save button writes out. Control runs from onCreate to
 * load, then the task's onPostExecute, loaded, show and compose. Subclasses hook in by overriding
 * load, loaded or compose. The static EditManager.editType, shared with the rest of the app, picks
 * the drawing style and which text screen the change button opens. Changed text comes back through
 * onActivityResult and triggers a fresh compose.
 */
package com.mm.miaoome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.mm.miaoome.editor.EditManager;
import com.mm.miaoome.utils.ImageLoadTask;
import com.mm.miaoome.utils.ImageLoader;

/** Draws the texts onto the background and saves it. Subclasses change only compose. */
public class EditActivity extends Activity implements OnClickListener {
    protected Bitmap background;
    /**
     * The last composed bitmap, which is what the save button hands to EditManager.save.
     */
    private Bitmap result;
    private ImageView ivResult;
    private String text, textBig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        ivResult = findViewById(R.id.ivResult);
        findViewById(R.id.btnSave).setOnClickListener(this);
        View btnChangeText = findViewById(R.id.btnChangeText);
        btnChangeText.setOnClickListener(this);
        Intent i = getIntent();
        textBig = i.getStringExtra("STR_BIG");
        text = i.getStringExtra("STR");
        // The blend and card editors get no text to change.
        if (text == null) {
            btnChangeText.setVisibility(View.GONE);
        }
        load(i.getStringExtra("IMG_FILE"));
    }

    /** Hands the picture to loaded; an unreadable one closes the editor. */
    protected void load(String file) {
        new ImageLoadTask() {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    finish();
                } else {
                    // loaded can be overridden; BlendActivity uses it to start a second load
                    // before anything is shown.
                    loaded(bitmap);
                }
            }
        }.execute(new ImageLoader(Uri.parse(file), 1024, this));
    }

    protected void loaded(Bitmap bitmap) {
        background = bitmap;
        show();
    }

    protected void show() {
        result = compose();
        ivResult.setImageBitmap(result);
    }

    /** Type 0: big text above small text; 1: text on a plain shape; 2, 3: the lines as typed. */
    protected Bitmap compose() {
        // Each compose starts from a fresh copy of the background, so redrawn text replaces the
        // earlier text instead of stacking on it.
        Bitmap bitmap = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(3, 1, 1, Color.BLACK);
        String[] lines = text.split("\n");
        // Starting at 1 keeps the divisor below above zero when every line is empty.
        int longest = 1;
        for (String line : lines) {
            longest = Math.max(longest, line.length());
        }
        // Example: with w 600 and a 10-character longest line, the size is min(50, 54) = 50, so
        // lineHeight is 60.
        paint.setTextSize(Math.min(w / 12f, w * 0.9f / longest));
        float lineHeight = paint.getTextSize() * 1.2f;
        // With 3 lines and h 400, y is 400 - 3.5 * 60 = 190. The loop below adds lineHeight before
        // each draw, so the lines land at 250, 310 and 370, leaving half a line below the last.
        float y = h - (lines.length + 0.5f) * lineHeight;
        if (EditManager.editType == 0) {
            Paint big = new Paint(paint);
            big.setTextSize(w / 5f);
            canvas.drawText(textBig, w / 2f, y, big);
        } else if (EditManager.editType == 1) {
            // The shape is drawn with the white shadowed paint, starting at y and running 3.3 line
            // heights down: 190 to 388 in the example. The text after it switches to black with no
            // shadow.
            canvas.drawRect(w * 0.05f, y, w * 0.95f, y + (lines.length + 0.3f) * lineHeight, paint);
            paint.setColor(Color.BLACK);
            paint.clearShadowLayer();
        }
        for (String line : lines) {
            canvas.drawText(line, w / 2f, y += lineHeight, paint);
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                EditManager.save(this, result);
                break;
            case R.id.btnChangeText:
                Intent i = new Intent(this, InputTextActivity.class);
                // Type 0 asks for both texts; every other type asks only for the small text.
                i.putExtra(InputTextActivity.INPUT_TYPE,
                        EditManager.editType == 0 ? InputTextActivity.INPUT_FGZ : InputTextActivity.INPUT_TEXT);
                startActivityForResult(i, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            text = data.getStringExtra("STR");
            // The small-text-only screen returns no STR_BIG, so the big text keeps its earlier
            // value.
            if (data.hasExtra("STR_BIG")) {
                textBig = data.getStringExtra("STR_BIG");
            }
            show();
        }
    }
}
