package com.google.android.gms.common;

/**
 * Class for accessing resource ids for integer.
 */
public final class R$integer {
    /**
     * The private constructor blocks instances. The field holds a resource id, not the version
     * number itself.
     */
    private R$integer() {}

    /**
     * Resource id for {@code R.integer.google_play_services_version}.
     */
    public static final int google_play_services_version = 0x7f0a000f;
}
