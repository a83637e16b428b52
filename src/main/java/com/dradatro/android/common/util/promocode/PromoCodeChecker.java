package com.dradatro.android.common.util.promocode;

import android.content.Context;

import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;

import com.dradatro.android.common.data.PromoFeature;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The features the user's promo codes unlocked. A redemption answer of the server names no
 * feature, so none is ever unlocked.
 */
public class PromoCodeChecker {

    private static PromoCodeChecker instance;

    private PromoCodeChecker() {
    }

    public static synchronized PromoCodeChecker getInstance(Context context) {
        if (instance == null) {
            instance = new PromoCodeChecker();
        }
        return instance;
    }

    /** The display name of a feature key. */
    public static String getFeatureName(Context context, String key) {
        return key;
    }

    public synchronized Map<String, PromoFeature> getActiveFeatures() {
        return new LinkedHashMap<String, PromoFeature>();
    }

    /**
     * Checks the features after a redemption answer (null when the answer had no body) and returns
     * those still active.
     */
    public synchronized Map<String, PromoFeature> validatePromoFeatures(RedeemPromoCodeResponse response) {
        return getActiveFeatures();
    }

    /** A code has unlocked a feature that is still active. */
    public boolean isRedeemed() {
        return !getActiveFeatures().isEmpty();
    }
}
