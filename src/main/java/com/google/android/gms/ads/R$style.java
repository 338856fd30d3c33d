package com.google.android.gms.ads;

/**
 * Class for accessing resource ids for style.
 */
public final class R$style {
    /**
     * The private constructor blocks instances, because this class only carries a static style id.
     */
    private R$style() {}

    /**
     * Resource id for {@code R.style.Theme_IAPTheme}.
     */
    public static final int Theme_IAPTheme = 0x7f110186;
}
