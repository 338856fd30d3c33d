package androidx.slidingpanelayout;

/**
 * Class for accessing resource ids for string.
 */
public final class R$string {
    /**
     * The private constructor blocks instances, because this class exists only for its constant
     * id.
     */
    private R$string() {}

    /**
     * Resource id for {@code R.string.status_bar_notification_info_overflow}.
     */
    public static final int status_bar_notification_info_overflow = 0x7f10006d;
}
