/*
 * Uploads one picture, video or audio file and reports the result on the main thread. uploadImage
 * reads the session and sets up the handler on the calling thread, then starts a background
 * thread. That thread resolves the file name and MIME type, reads the whole file into memory and
 * measures audio or video length. It then posts a multipart form to the upload endpoint. Success
 * and failure both go to the callback through the handler, and any IOException, JSONException or
 * RuntimeException becomes onError.
 */
package com.evveza.androidmatkaa;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a file (picture, video, audio) to the server's upload endpoint as multipart form data and
 * reports the stored file's details back on the main thread.
 */
public class UploadFile {
    /**
     * Kept for the object's whole lifetime and used from the background thread for the resolver,
     * the media retriever and prefs.
     */
    Context context;

    public UploadFile(Context context) {
        this.context = context;
    }

    public void uploadImage(Uri uri, UploadCallback callback) {
        // Bound to the main looper, so callbacks run on the main thread whichever thread calls
        // uploadImage.
        Handler handler = new Handler(Looper.getMainLooper());
        // Read before the thread starts, so a session stored later does not affect this upload.
        String session = context.getSharedPreferences(constant.prefs, Context.MODE_PRIVATE).getString("session", "");
        new Thread(() -> {
            try {
                ContentResolver resolver = context.getContentResolver();
                // Starts as the last path segment and is replaced by the provider's display name
                // for content URIs when the query returns a row.
                String name = uri.getLastPathSegment();
                if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                    try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            name = cursor.getString(0);
                        }
                    }
                }
                String mime = resolver.getType(uri);
                if (mime == null) {
                    // Takes the text after the last dot, in lower case; for example "IMG_01.JPG"
                    // gives "jpg" and so "image/jpeg". With no dot, the whole name is looked up
                    // and usually matches nothing. A null name throws here and ends in onError.
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
                }
                if (mime == null) {
                    mime = "application/octet-stream";
                }

                // The whole file is held in memory before sending. If openInputStream returns
                // null, the read throws and the upload ends in onError.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = resolver.openInputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, read);
                    }
                }

                // Audio and video get their length as "mm:ss" for the chat message.
                String duration = "";
                if (mime.startsWith("audio") || mime.startsWith("video")) {
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(context, uri);
                        String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        retriever.release();
                        if (ms != null) {
                            // For example, 125400 ms gives 125 s and "02:05". Minutes are not
                            // wrapped into hours, so 3725 s gives "62:05".
                            long secs = Long.parseLong(ms) / 1000;
                            duration = String.format(Locale.US, "%02d:%02d", secs / 60, secs % 60);
                        }
                    } catch (Exception e) {
                        Log.e("UploadFile", "duration: " + e.getMessage());
                    }
                }

                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("session", session)
                        .addFormDataPart("file", name, RequestBody.create(bytes.toByteArray(), MediaType.parse(mime)))
                        .build();
                Request request = new Request.Builder().url(constant.prefix + "upload").post(body).build();
                // try-with-resources closes the response after the body has been read in full; a
                // new OkHttpClient is built for each upload.
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    String responseBody = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // optBoolean is false when success is missing or not a boolean. In that case
                    // the error field is reported, or "Upload failed" if there is none.
                    if (jsonObject.optBoolean("success")) {
                        Map<String, String> mediaDetails = new HashMap<>();
                        // The thumbnail is always empty. The stored file's details are only in the
                        // raw response body, which the callback must parse itself.
                        mediaDetails.put("thumbnail", "");
                        mediaDetails.put("duration", duration);
                        handler.post(() -> callback.onSuccess(responseBody, mediaDetails));
                    } else {
                        handler.post(() -> callback.onError(jsonObject.optString("error", "Upload failed")));
                    }
                }
            } catch (IOException | JSONException | RuntimeException e) {
                Log.e("UploadFile", "upload", e);
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing null on.
                handler.post(() -> callback.onError(String.valueOf(e.getMessage())));
            }
        }).start();
    }
}
