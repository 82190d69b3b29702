package com.evveza.androidmatkaa;

import java.util.Map;

/**
 * Result of an UploadFile upload, delivered on the main thread.
 */
public interface UploadCallback {
    void onSuccess(String response, Map<String, String> mediaDetails);

    void onError(String errorMessage);
}
