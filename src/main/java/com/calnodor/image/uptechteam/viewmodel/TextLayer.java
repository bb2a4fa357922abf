/*
 * Adds the watermark text and its Font to a Layer's position and scale; both stay null until set.
 */
package com.calnodor.image.uptechteam.viewmodel;

public class TextLayer extends Layer {

    private String text;
    private Font font;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }
}
