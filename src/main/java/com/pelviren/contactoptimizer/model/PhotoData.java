package com.pelviren.contactoptimizer.model;

/**
 * Read-only container for managing a single contact photo. Data fields are immutable once
 * constructed.
 */
public class PhotoData {

    private final byte[] bytes;
    private final int width;

    public PhotoData(int width, byte[] bytes) {
        this.bytes = bytes;
        this.width = width;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getWidth() {
        return width;
    }
}
