/*
 * Downloads an image from an http or https URL on a background thread and inserts it into the
 * device's MediaStore image gallery, then reports a StorePictureTaskOutcome to a Callback on the
 * main thread. doInBackground first opens a connection only to read and log response headers into
 * the static ResponseHeaderUtil.headers map, which getMIMEType later reads to pick the temp file
 * extension. A second connection streams the body into a temp file in the app's files directory,
 * and that file is handed to MediaStore and then deleted on each handled outcome. Exactly one URL
 * must be passed to execute.
 */
package com.quanorel.sdk.mraid;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.quanorel.sdk.connection.ResponseHeaderUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The class getting resource and storing this resource in photo gallery. Result of storing passed in {@link StorePictureTask.Callback}
 */
public class StorePictureTask extends AsyncTask<URL, Void, StorePictureTaskOutcome> {

    /**
     * Supplies both the files directory for the temp file and the ContentResolver used for the
     * gallery insert.
     */
    public final Context context;
    public final Callback callback;

    public StorePictureTask(Context context, Callback callback) {
        this.context = context;

        this.callback = callback;
    }

    @Override
    public StorePictureTaskOutcome doInBackground(URL... params) {
        // Stays the result when the task is not given exactly one non-null URL, for example
        // execute() with no arguments or with two URLs does no work at all.
        StorePictureTaskOutcome outcome = StorePictureTaskOutcome.ERROR_INVALID_ARGUMENT;

        if (params.length == 1 && params[0] != null) {
            URL url = params[0];

            String protocol = url.getProtocol();
            // Rejects schemes such as file or ftp before any connection is opened; the check
            // ignores case, so "HTTPS" passes.
            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                return StorePictureTaskOutcome.ERROR_INVALID_ARGUMENT;
            }

            String path = url.toString();

            // Any exception from this header-reading step is only printed, and the download below
            // still runs.
            try {
                URL realUrl = new URL(path);
                URLConnection con = realUrl.openConnection();
                // Must run before the extension is computed, because getMIMEType reads this shared
                // map.
                ResponseHeaderUtil.headers = con.getHeaderFields();
                Log.i("VISX_SDK", "Printing Response Header...\n");

                for (Map.Entry<String, List<String>> entry : ResponseHeaderUtil.headers.entrySet()) {
                    Log.i("VISX_SDK", "Key : " + entry.getKey() + ", Value : " + entry.getValue());
                }
                //print specific response header value
                Log.i("VISX_SDK", "\nGet Response Header By Key ...\n");
                String server = con.getHeaderField("Server");
                if (server == null) {
                    Log.i("VISX_SDK", "Key 'Server' is not found!");
                } else {
                    Log.i("VISX_SDK", "Server - " + server);
                }

                Log.i("VISX_SDK", "\n Done");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Temp path is the files directory plus "visx_sdk_mraid_tmpfile_N" with N from 0 to
            // 999; for example Math.random() returning 0.4567 gives 456.
            String lastSegment =
                    context.getApplicationContext().getFilesDir().getAbsolutePath().concat("/").concat(
                            "visx_sdk_mraid_tmpfile_").concat(
                    ""+((int) (Math.random() * 1000)));

            // The extension may be null, which is appended as text
            String fileExt = "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(
                    getMIMEType()
            );
            // For example a Content-Type of image/png maps to "png", so the path ends in ".png".
            lastSegment = lastSegment.concat(fileExt);

            String tmpFile = lastSegment;

            try {
                URLConnection ucon = url.openConnection();
                ucon.setRequestProperty("Content-Type", "image/*");
                ucon.setRequestProperty("Accept", "image/*");
                ucon.connect();

                // The server's Content-Type is trimmed and lowercased first, so " Image/JPEG"
                // passes, while a missing header or text/html returns ERROR_NOT_AN_IMAGE before
                // any file is opened.
                String contentType = ucon.getContentType();
                if (contentType == null
                        || !contentType.trim().toLowerCase(Locale.ROOT).startsWith("image/")) {
                    return StorePictureTaskOutcome.ERROR_NOT_AN_IMAGE;
                }

                InputStream is = new BufferedInputStream(ucon.getInputStream());
                OutputStream os = new FileOutputStream(tmpFile);

                byte[] buffer = new byte[1024]; // copy by 1024 bytes at a time
                int count;
                // read returns -1 at end of stream and may fill fewer than 1024 bytes, so only
                // count bytes are written each pass.
                while ((count = is.read(buffer)) != -1) {
                    os.write(buffer, 0, count);
                }
                os.flush();
                os.close();
                is.close();
            } catch (IOException e) {
                (new File(tmpFile)).delete();
                // An IOException while connecting or copying removes any partial file and reports
                // ERROR_CONNECTION.
                return StorePictureTaskOutcome.ERROR_CONNECTION;
            }

            // Checking if external storage is mounted.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                (new File(tmpFile)).delete();
                // Without mounted external storage the downloaded file is discarded and
                // ERROR_NO_SD_CARD is returned.
                return StorePictureTaskOutcome.ERROR_NO_SD_CARD;
            }

                  try {
                      // The temp file is deleted after every listed outcome, success included,
                      // since the gallery keeps its own copy. No stored image's URL means failure.
                      String stored = MediaStore.Images.Media.insertImage(
                              context.getContentResolver(),
                              tmpFile,
                              "",
                              ""
                      );
                      outcome = stored != null ? StorePictureTaskOutcome.SUCCESS : StorePictureTaskOutcome.ERROR_SAVING;
                      (new File(tmpFile)).delete();
                  } catch (FileNotFoundException e) {
                      outcome = StorePictureTaskOutcome.ERROR_SAVING;
                      (new File(tmpFile)).delete();
                  } catch (NullPointerException e) {
                      outcome = StorePictureTaskOutcome.ERROR_SAVING;
                      (new File(tmpFile)).delete();
                  } catch (OutOfMemoryError e) {
                      // Running out of memory while inserting maps to ERROR_IMAGE_TOO_BIG, while
                      // the other caught failures all map to ERROR_SAVING.
                      outcome = StorePictureTaskOutcome.ERROR_IMAGE_TOO_BIG;
                      (new File(tmpFile)).delete();
                  } catch (IllegalArgumentException e) {
                      outcome = StorePictureTaskOutcome.ERROR_SAVING;
                      (new File(tmpFile)).delete();
                  }
        }
        // Reached either with the initial ERROR_INVALID_ARGUMENT or with the outcome set by the
        // insert step.
        return outcome;
    }

    @Override
    public void onPostExecute(StorePictureTaskOutcome storePictureTaskOutcome) {
        super.onPostExecute(storePictureTaskOutcome);

        // AsyncTask runs this on the main thread after doInBackground returns; callback must be
        // non-null.
        callback.onTaskFinished(storePictureTaskOutcome);
    }

    public interface Callback {
        void onTaskFinished(StorePictureTaskOutcome outcome);
    }

    /**
     * Returns the first Content-Type value from the stored header map, or an empty string when
     * there is none; the loop repeats the same lookup once per header entry, so the result equals
     * a single lookup.
     */
    private String getMIMEType(){
        String MIMEtype = "";
        for (int i = 0; i < ResponseHeaderUtil.headers.size(); i++) {
            if(ResponseHeaderUtil.headers.get("Content-Type") != null
                && Objects.requireNonNull(
                        ResponseHeaderUtil.headers.get("Content-Type")).get(0) != null)
                MIMEtype = Objects.requireNonNull(ResponseHeaderUtil.headers.get("Content-Type")).get(0);
        }

        return MIMEtype;
    }

}
