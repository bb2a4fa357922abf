package com.calnodor.image.uptechteam.viewmodel;

/**
 * Where an entity stands on the overlay: its top-left corner in overlay pixels, and its scale on
 * top of the entity's own fitting scale.
 */
public class Layer {

    private float x;
    private float y;
    /**
     * 1 leaves the entity's fitting scale unchanged; each pinch multiplies this value.
     */
    private float scale = 1.0f;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * A relative move; dx and dy are in overlay pixels.
     */
    public void postTranslate(float dx, float dy) {
        x += dx;
        y += dy;
    }
}
