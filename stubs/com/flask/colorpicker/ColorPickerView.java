/*
 * Stand-in for the colour picker library's ColorPickerView (no registry reached here serves it):
 * only the wheel type that the app names.
 */
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        /**
         * The library also offers FLOWER.
         */
        CIRCLE
    }
}
