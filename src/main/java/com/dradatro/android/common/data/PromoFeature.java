package com.dradatro.android.common.data;

/**
 * One feature unlocked by a promo code: for life, or until a time (milliseconds).
 */
public class PromoFeature {

    private final Long validUntil;

    /** validUntil null: for life. */
    public PromoFeature(Long validUntil) {
        this.validUntil = validUntil;
    }

    public boolean isLifetime() {
        return validUntil == null;
    }

    public Long getValidUntil() {
        return validUntil;
    }

    public boolean isActive() {
        return isLifetime() || validUntil.longValue() > System.currentTimeMillis();
    }
}
