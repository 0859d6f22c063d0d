/*
 * Displays a saved image file in a zoomable view and offers to share it or return to the home
 * screen. The path comes in the fileName extra and is turned into one file URI, which both the
 * background image load and the share Intent use.
 */
package com.mm.miaoome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.mm.miaoome.utils.ImageLoadTask;
import com.mm.miaoome.utils.ImageLoader;
import com.mm.miaoome.view.imagezoom.ImageViewTouch;

import java.io.File;

public class ResultActivity extends AppCompatActivity implements OnClickListener {

    private ImageViewTouch imageViewTouch;
    private TextView textView;
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        imageViewTouch = findViewById(R.id.view);
        textView = findViewById(R.id.textView);
        Button btnGoHome = findViewById(R.id.btnGoHome);
        btnGoHome.setOnClickListener(this);
        Intent i = getIntent();
        // The extra must hold a file path; the resulting Uri is kept in the field so sharing can
        // use it later.
        uri = Uri.fromFile(new File(i.getStringExtra("fileName")));
        // Decoding runs in ImageLoadTask and the bitmap is set in onPostExecute, so the view stays
        // empty until loading finishes.
        new ImageLoadTask() {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                imageViewTouch.setImageBitmap(bitmap);
            }
        }.execute(new ImageLoader(uri, 500, this));
        textView.setText("图片已保存至文件管理器下的miaoome文件夹中");
        Button btnShare = findViewById(R.id.btnShare);
        btnShare.setVisibility(View.VISIBLE);
        btnShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShare:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享图片");
                // The file URI is handed to the chosen app as the attached stream.
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "分享图片"));
                break;
            case R.id.btnGoHome:
                // Starts a new MainActivity instance on top of this one instead of finishing back
                // to an earlier one.
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
    }
}
