package com.calnodor.image.views;

/**
 * Told once about the answer to a permission request made by RequestPermissionActivity.
 */
public interface PermissionListener {

    /**
     * Gets only the first permission of the request, even when several were asked for.
     */
    void onPermissionGranted(String permission);

    void onPermissionDenied();
}
