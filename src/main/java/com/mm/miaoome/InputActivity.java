/*
 * Collects a background image, an optional blend image and text for the edit mode held in
 * EditManager.editType, then starts the matching editor screen. onCreate reads editType to show,
 * hide and limit the input fields. Both pick buttons share onClick, which opens a content chooser;
 * its request code tells onActivityResult which URI string and thumbnail to fill.
 * onBtn2EditActivityClick reads the fields and the stored URIs, checks them for the current mode
 * and puts them into Intent extras. editType must be set before this screen is created, and it is
 * read again when continuing.
 */
package com.mm.miaoome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.miaoome.editor.EditManager;
import com.mm.miaoome.editor.SpaceFilter;
import com.mm.miaoome.utils.ImageLoader;

import java.io.IOException;

public class InputActivity extends Activity implements OnClickListener {
    private Button openGalleryBtn;
    private ImageView ivBlend;
    private View pickBlendBtn;
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against them to
     * decide whether the picked image is the background or the blend image.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_BLEND_IMAGE = 2;
    /**
     * Content URI strings of the picked images. They stay null until a pick returns RESULT_OK, and
     * they are what gets passed on, not the thumbnails.
     */
    private String imgFile, blendFile;
    ImageView ivThumb;
    EditText etText;
    EditText etTextBig;
    private TextView tip4etText;
    private View btn2EditActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);

        findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass back handling directly, which closes the screen the same
                // way the system back key does.
                InputActivity.super.onBackPressed();
            }
        });
        openGalleryBtn = findViewById(R.id.openGalleryBtn);
        openGalleryBtn.setOnClickListener(this);
        ivThumb = findViewById(R.id.ivThumb);
        pickBlendBtn = findViewById(R.id.pickBlendBtn);
        pickBlendBtn.setOnClickListener(this);
        ivBlend = findViewById(R.id.ivBlend);
        etTextBig = findViewById(R.id.etTextBig);
        etText = findViewById(R.id.etText);
        tip4etText = findViewById(R.id.tip4etText);
        btn2EditActivity = findViewById(R.id.btn2EditActivity);
        btn2EditActivity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtn2EditActivityClick(v);
            }
        });
        // These defaults are for edit type 1: 30 is the character limit passed to SpaceFilter,
        // with 2 lines; types 2 and 3 change only the line count below.
        int maxChar = 30, maxLine = 2;
        etText.setHorizontallyScrolling(true);
        // Mode 0 takes two single-line texts (4 and 20 characters), modes 1-3 take one multi-line
        // text, mode 4 takes two images and no text, and modes 5-7 hide every input and the
        // continue button.
        switch (EditManager.editType) {
            case 0:
                tip4etText.setVisibility(View.INVISIBLE);
                pickBlendBtn.setVisibility(View.GONE);
                etTextBig.setHint(R.string.big_text_hint);
                etTextBig.setSingleLine();
                etTextBig.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                etText.setHint(R.string.small_text_hint);
                etText.setSingleLine();
                etText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
            case 1:
            case 2:
            case 3:
                // line limit depends on the edit type (1: 2 lines, 2: 4 lines, 3: 5 lines)
                if (EditManager.editType == 2) {
                    maxLine = 4;
                } else if (EditManager.editType == 3) {
                    maxLine = 5;
                }
                pickBlendBtn.setVisibility(View.GONE);
                etTextBig.setVisibility(View.GONE);
                etText.setHint("请输入文字(最多" + maxLine + "行)");
                etText.setLines(maxLine);
                // SpaceFilter replaces any other filter so the entered text is held to maxChar and
                // maxLine; for example, type 3 gets SpaceFilter(30, 5).
                etText.setFilters(new InputFilter[]{new SpaceFilter(maxChar, maxLine)});
                break;
            case 4:
                etTextBig.setVisibility(View.GONE);
                etText.setVisibility(View.GONE);
                tip4etText.setText(getString(R.string.blendTip));
                findViewById(R.id.textView1).setVisibility(View.VISIBLE);
                findViewById(R.id.textView2).setVisibility(View.VISIBLE);
                break;
            case 5:
            case 6:
            case 7:
                etTextBig.setVisibility(View.GONE);
                etText.setVisibility(View.GONE);
                openGalleryBtn.setVisibility(View.GONE);
                pickBlendBtn.setVisibility(View.GONE);
                tip4etText.setText(R.string.tmp);
                // INVISIBLE rather than GONE keeps the button's space in the layout while taking
                // it out of view.
                btn2EditActivity.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void addTextChangedListener() {
        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, which leaves the previous URI and thumbnail in place.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (requestCode == REQUEST_IMAGE) {
                // The URI string is stored before decoding, so a failed thumbnail load still
                // counts as a chosen image in the later checks.
                imgFile = uri.toString();
                try {
                    // Decodes a small preview, with 150 and 150 passed as the target size.
                    Bitmap bmp = new ImageLoader(uri, 150, 150, this).getBitmap();
                    ivThumb.setImageBitmap(bmp);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_BLEND_IMAGE) {
                blendFile = uri.toString();
                try {
                    Bitmap bmp = new ImageLoader(uri, 150, 150, this).getBitmap();
                    ivBlend.setImageBitmap(bmp);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onBtn2EditActivityClick(View view) {
        String textBig = etTextBig.getText().toString();
        String text = etText.getText().toString();
        // Only leading and trailing newline characters are cut here; mode 0 also trims spaces
        // below.
        text = removeBeginEndNewline(text);
        Intent i = new Intent();
        i.putExtra("IMG_FILE", imgFile);
        switch (EditManager.editType) {
            case 0:
            // default shares the mode 0 path, so any editType without its own case, such as 5 or
            // 7, gets the two-text checks and goes to EditActivity.
            default:
                textBig = textBig.trim();
                text = text.trim();
                // The trimmed values are written back so the fields show what will be sent.
                etTextBig.setText(textBig);
                etText.setText(text);
                // The || chain stops at the first makeToast call that returns true. The checks run
                // in the order background, big text, small text, and a failing check returns
                // without starting anything.
                if (EditManager.makeToast(this, imgFile, R.string.no_choose_bg) || EditManager.makeToast(this, textBig, R.string.no_input_big) ||
                        EditManager.makeToast(this, text, R.string.no_input_small)) {
                    return;
                }
                i.setClass(this, EditActivity.class);
                i.putExtra("STR_BIG", textBig);
                i.putExtra("STR", text);
                break;
            case 4:
                // Checks the background first and then the blend image; BlendActivity gets both
                // URI strings.
                if (EditManager.makeToast(this, imgFile, R.string.no_choose_bg) || EditManager.makeToast(this, blendFile, R.string.no_choose_blend)) {
                    return;
                }
                i.setClass(this, BlendActivity.class);
                i.putExtra("BLEND_FILE", blendFile);
                break;
            case 2:
            case 3:
            case 1:
                // The target class is set before validation; if a check fails, the Intent is
                // simply dropped.
                i.setClass(this, EditActivity.class);
                if (EditManager.makeToast(this, imgFile, R.string.no_choose_bg) || EditManager.makeToast(this, text, R.string.no_input_text)) {
                    return;
                }
                i.putExtra("STR", text);
                break;
            case 6:
                // Mode 6 sends only IMG_FILE and runs no checks, so that extra may be null.
                i.setClass(this, EditCardActivity.class);
                break;
        }
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Both pick buttons share this handler and only the request code differs, so any other
        // view wired here is treated as the background pick.
        Intent getImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getImageIntent.setType("image/*");
        int reqCode = REQUEST_IMAGE;
        if (v.getId() == R.id.pickBlendBtn) {
            reqCode = REQUEST_BLEND_IMAGE;
        }
        startActivityForResult(Intent.createChooser(getImageIntent, "选择"), reqCode);
    }

    /**
     * Strips runs of '\n' from both ends but keeps inner newlines and any spaces. For example,
     * "\n\nab\ncd\n" becomes "ab\ncd" after cutting 2 leading newlines and 1 trailing newline.
     * Input made only of newlines ends as an empty string.
     */
    private String removeBeginEndNewline(String text) {
        if (text.length() == 0) {
            return text;
        }
        int count = 0;
        for (; count < text.length() && text.charAt(count) == '\n'; count++) {
        }
        if (count > 0) text = text.substring(count);

        // Counts back from the end; the bound on count stops the loop when the first pass has
        // already emptied the text.
        for (count = 0; count < text.length() && text.charAt(text.length() - 1 - count) == '\n'; count++) {
        }
        if (count > 0) text = text.substring(0, text.length() - count);
        return text;
    }
}
