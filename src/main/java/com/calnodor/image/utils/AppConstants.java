/*
 * Holds integer request codes for permission and location requests.
 */
package com.calnodor.image.utils;

public class AppConstants {
    public static final int PERMISSIONS_REQUEST = 11;
    public static final int LOCATION_REQUEST = 12;

}
