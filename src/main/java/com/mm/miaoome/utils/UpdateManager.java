/*
 * Fetches a properties file from the update_url string resource in the background and compares its
 * versionCode with the installed package's. When the server's code is higher, it shows a dialog
 * titled with the file's versionName, whose positive button opens the file's url in a viewer. Any
 * failure in the fetch, the parsing or the package lookup ends quietly with no dialog. The given
 * context serves both to build the dialog and to start the viewer.
 */
package com.mm.miaoome.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.mm.miaoome.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/** Offers the download when the update server's version file names a newer versionCode. */
public class UpdateManager {
    private final Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void checkUpdate() {
        new AsyncTask<String, Void, Properties>() {
            @Override
            protected Properties doInBackground(String... urls) {
                try {
                    Properties version = new Properties();
                    InputStream in = new URL(urls[0]).openStream();
                    version.load(in);
                    in.close();
                    int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // A missing versionCode makes parseInt throw, which the catch turns into no
                    // dialog. An equal or lower code also returns null.
                    return Integer.parseInt(version.getProperty("versionCode")) > current ? version : null;
                } catch (Exception e) {
                    // No server or no readable version file: the app goes on without a dialog.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final Properties version) {
                // null covers both an up-to-date app and a failed check.
                if (version == null) {
                    return;
                }
                new AlertDialog.Builder(context)
                        .setTitle("发现新版本 " + version.getProperty("versionName"))
                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getProperty("url"))));
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        }.execute(context.getString(R.string.update_url));
    }
}
