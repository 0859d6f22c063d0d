/*
 * Home screen whose buttons each pick an edit mode and open InputActivity. onClick writes the mode
 * into the static EditManager.editType before starting that activity, because InputActivity reads
 * the field when it is created and again when continuing. An update check is also started each
 * time this screen is created.
 */
package com.mm.miaoome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;

import com.mm.miaoome.editor.EditManager;
import com.mm.miaoome.utils.UpdateManager;

public class MainActivity extends AppCompatActivity implements OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnFgz).setOnClickListener(this);
        findViewById(R.id.btnFgzWithShape).setOnClickListener(this);
        findViewById(R.id.btnTz).setOnClickListener(this);
        findViewById(R.id.btnXKZ).setOnClickListener(this);
        findViewById(R.id.btnBlend).setOnClickListener(this);
        findViewById(R.id.btnHzh).setOnClickListener(this);
        findViewById(R.id.btnCard).setOnClickListener(this);
        findViewById(R.id.btnMovie).setOnClickListener(this);
        UpdateManager manager = new UpdateManager(this);
        manager.checkUpdate();
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        // Every handled click opens the same InputActivity; only the mode number written below
        // differs.
        Intent i = new Intent(this, InputActivity.class);
        // The mode numbers do not follow the button order: btnTz is 2 and btnXKZ is 3. A view
        // without a case keeps the mode from the previous click.
        switch (btnId) {
            case R.id.btnFgz:
                EditManager.editType = 0;
                break;
            case R.id.btnFgzWithShape:
                EditManager.editType = 1;
                break;
            case R.id.btnXKZ:
                EditManager.editType = 3;
                break;
            case R.id.btnTz:
                EditManager.editType = 2;
                break;
            case R.id.btnBlend:
                EditManager.editType = 4;
                break;
            case R.id.btnHzh:
                EditManager.editType = 5;
                break;
            case R.id.btnCard:
                EditManager.editType = 6;
                break;
            case R.id.btnMovie:
                EditManager.editType = 7;
                break;
        }

        startActivity(i);
    }
}
