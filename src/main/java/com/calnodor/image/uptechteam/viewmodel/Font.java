package com.calnodor.image.uptechteam.viewmodel;

/**
 * Size is a fraction of the overlay's width; typeface is a name that FontProvider lists.
 */
public class Font {

    /**
     * An ARGB colour int, handed to Paint.setColor as it is.
     */
    private int color;
    /**
     * A fraction, not pixels: 0.05 on a 1000 pixel wide overlay gives 50 pixel text.
     */
    private float size;
    private String typeface;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public String getTypeface() {
        return typeface;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }
}
