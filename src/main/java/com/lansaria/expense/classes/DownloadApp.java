/*
 * Fetches the package at url in the background and writes it to a fixed file on external storage,
 * returning that file, or null after logging any exception. Back on the main thread, a returned
 * file is exposed through FileProvider and handed to the system installer.
 */
package com.lansaria.expense.classes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lansaria.expense.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the application at url to download/expense.apk on the external storage (the file
 * MainMenu's Deleteapk removes) and then asks the system to install it.
 */
public class DownloadApp extends AsyncTask<Void, Void, File> {
    Context context;
    MyApplication myApp;
    String url;

    public DownloadApp(Context context, MyApplication myApp, String url) {
        this.context = context;
        this.myApp = myApp;
        this.url = url;
    }

    @Override
    protected File doInBackground(Void... params) {
        // The file name is fixed, so each download overwrites the previous one.
        File apk = new File(Environment.getExternalStorageDirectory() + "/download/expense.apk");
        try {
            apk.getParentFile().mkdirs();
            InputStream in = new URL(url).openConnection().getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buff = new byte[8192];
            int nread;
            // The loop ends when read returns -1 at the end of the stream.
            while ((nread = in.read(buff)) > 0) {
                out.write(buff, 0, nread);
            }
            out.close();
            in.close();
            return apk;
        } catch (Exception e) {
            Log.e("DownloadApp", Log.getStackTraceString(e));
            return null;
        }
    }

    @Override
    protected void onPostExecute(File apk) {
        // A failed download ends without any message; the error was only logged.
        if (apk == null) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, "com.lansaria.expense.provider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start the installer. The read grant lets
        // the installer open the FileProvider URI, whose authority must match the provider
        // declared for the app.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
    }
}
