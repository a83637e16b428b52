package com.dradatro.android.common.constants;

/**
 * Addresses of the Docomo ID partner.
 */
public final class DocomoConstants {

    /** The Docomo support page the partner settings link to. */
    public static final String SUPPORT_URL = "https://id.docomo.example/support";

    private DocomoConstants() {
    }
}
