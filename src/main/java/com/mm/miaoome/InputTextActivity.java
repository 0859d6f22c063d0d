/*
 * Shows a text entry form and returns the entered text to the calling screen through setResult.
 * The caller chooses the form with the INPUT_TYPE extra: INPUT_TEXT shows one field whose length
 * limit follows EditManager.editType, and INPUT_FGZ shows both fields. Pressing OK validates the
 * fields for that form and, only if they pass, finishes with RESULT_OK and the STR (plus STR_BIG)
 * extras.
 */
package com.mm.miaoome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.mm.miaoome.editor.EditManager;

public class InputTextActivity extends Activity {
    public static final String INPUT_TYPE = "INPUT_TYPE";
    public static final int INPUT_TEXT = 0, INPUT_FGZ = 1;
    public int type;
    private TextView etText;
    private TextView etTextBig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_text);
        // A missing extra falls back to INPUT_TEXT.
        type = getIntent().getIntExtra(INPUT_TYPE, INPUT_TEXT);

        etTextBig = findViewById(R.id.etTextBig);
        if (type == INPUT_TEXT)
            etTextBig.setVisibility(View.GONE);

        etText = findViewById(R.id.etText);
        if (type == INPUT_FGZ) {
            etText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        } else if (type == INPUT_TEXT) {
            // The limit grows with the mode: 20, 80 and 150 characters for types 1, 2 and 3. Any
            // other type keeps the layout's own settings.
            switch (EditManager.editType) {
                case 1:
                    etText.setHint(getString(R.string.text_hint));
                    etText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                    break;
                case 2:
                    etText.setHint(getString(R.string.text_hint));
                    etText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
                    break;
                case 3:
                    etText.setHint(getString(R.string.text_hint));
                    etText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
                    break;
            }
        }
        findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String textBig = etTextBig.getText().toString();
                String text = etText.getText().toString();
                Intent i = new Intent();
                // STR is added before validation; the Intent is discarded if a check fails.
                i.putExtra("STR", text);
                // A type other than the two constants skips all checks and returns whatever was
                // typed.
                if (type == INPUT_TEXT) {
                    if (EditManager.makeToast(InputTextActivity.this, text, R.string.no_input_text)) {
                        return;
                    }
                } else if (type == INPUT_FGZ) {
                    if (EditManager.makeToast(InputTextActivity.this, textBig, R.string.no_input_big) ||
                            EditManager.makeToast(InputTextActivity.this, text, R.string.no_input_small)) {
                        return;
                    }
                    i.putExtra("STR_BIG", textBig);
                }
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }
}
