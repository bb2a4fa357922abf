/*
 * Tests the gallery button's permission path: with storage denied, pressing it requests camera and
 * storage together and starts only the system permission screen, and the later result callback
 * decides whether the ACTION_PICK intent starts. Both tests call the shared helper first, so the
 * request is pending before the answer arrives.
 */
package com.calnodor.image.views.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calnodor.image.utils.AppConstants;
import com.prowatermark.imageapp.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class PermissionFlowTest extends WatermarkTestBase {

    /**
     * The order matters, because assertArrayEquals compares the requested permissions position by
     * position.
     */
    private static final String[] PERMISSIONS =
            {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Presses gallery with storage missing: the request is made and nothing starts yet. */
    private ShadowActivity pressGalleryWithoutStorage() {
        // Only storage is denied; camera stays granted from the base setup, yet both are still
        // requested.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.layout_tool_bar_gallery);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(AppConstants.PERMISSIONS_REQUEST, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The only activity started is the system's permission dialog.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        // A null here proves that no pick started before the user answered.
        assertNull(shadow.getNextStartedActivity());
        return shadow;
    }

    @Test
    public void grantingTheMissingPermissionStartsThePick() {
        ShadowActivity shadow = pressGalleryWithoutStorage();
        activity.onRequestPermissionsResult(AppConstants.PERMISSIONS_REQUEST, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void denyingAPermissionStartsNothing() {
        ShadowActivity shadow = pressGalleryWithoutStorage();
        // A single denial among the results is enough to keep the pick from starting.
        activity.onRequestPermissionsResult(AppConstants.PERMISSIONS_REQUEST, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());
    }
}
