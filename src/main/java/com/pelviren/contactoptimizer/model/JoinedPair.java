package com.pelviren.contactoptimizer.model;

/**
 * A pair of raw contact ids that are kept together as one contact.
 */
public class JoinedPair {
    private final Long firstId;
    private final Long secondId;

    public JoinedPair(Long firstId, Long secondId) {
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
