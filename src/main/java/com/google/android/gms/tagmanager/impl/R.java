package com.google.android.gms.tagmanager.impl;

/**
 * Resource IDs used by the Tag Manager library.
 */
public final class R {

    /** String resources of the library. */
    public static final class string {
        /** Resource ID for the preview dialog button. */
        public static final int tagmanager_preview_dialog_button = 0x7f0b0046;
        /** Resource ID for the preview dialog message. */
        public static final int tagmanager_preview_dialog_message = 0x7f0b0047;
        /** Resource ID for the preview dialog title. */
        public static final int tagmanager_preview_dialog_title = 0x7f0b0048;
    }

}
