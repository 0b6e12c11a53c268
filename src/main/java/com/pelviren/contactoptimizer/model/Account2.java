package com.pelviren.contactoptimizer.model;

/**
 * A pair of raw contact ids that are kept together as one contact.
 */
public class Account2 {
    private final Long firstId;
    private final Long secondId;

    public Account2(Long firstId, Long secondId) {
        this.firstId = firstId;
        this.secondId = secondId;
    }

    public Long getFirstId() {
        return firstId;
    }

    public Long getSecondId() {
        return secondId;
    }
}
