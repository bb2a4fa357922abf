/*
 * Stand-in for the colour picker library's dialog builder (no registry reached here serves it).
 * It offers `density` colours spread round the hue wheel, the initial colour first and chosen,
 * each row shown in its colour; the positive button hands the chosen colour to the listener.
 */
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;

public class ColorPickerDialogBuilder {

    private final AlertDialog.Builder builder;
    private int initialColor;
    private int density = 8;
    private int selected;
    private Integer[] colors;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    /**
     * The wheel type is ignored here; the library draws its picker in that shape, whereas this
     * stub always shows a plain list.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textId, final ColorPickerClickListener listener) {
        builder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, colors[selected], colors);
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    /**
     * The library uses density for the rings of swatches on its wheel; here it is the number of
     * list rows: the initial colour, then hues spaced 360/density degrees apart, so 8 gives steps
     * of 45.
     */
    public AlertDialog build() {
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        colors = new Integer[density];
        colors[0] = initialColor;
        for (int i = 1; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[]{(hsv[0] + i * 360f / density) % 360f, 1f, 1f});
        }
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(builder.getContext(),
                android.R.layout.simple_list_item_single_choice, colors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                int color = colors[position];
                row.setBackgroundColor(color);
                row.setText(String.format("#%06X", color & 0xFFFFFF));
                // Dark text on light colours, light text on dark ones.
                boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000;
                row.setTextColor(light ? Color.BLACK : Color.WHITE);
                return row;
            }
        };
        builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selected = which;
            }
        });
        return builder.create();
    }
}
