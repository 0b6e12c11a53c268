package com.pelviren.contactoptimizer.model;

/**
 * Read-only container for managing a single contact photo. Data fields are immutable once
 * constructed.
 */
public class PhotoData {

    private final byte[] bytes;
    private final int kind;

    public PhotoData(int kind, byte[] bytes) {
        this.bytes = bytes;
        this.kind = kind;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getKind() {
        return kind;
    }
}
