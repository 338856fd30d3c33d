package androidx.transition;

/**
 * Class for accessing resource ids for layout.
 */
public final class R$layout {
    /**
     * The private constructor keeps this class from being instantiated. Each id is a compile-time
     * constant copied into callers, and each matches its namesake in
     * androidx.slidingpanelayout.R$layout.
     */
    private R$layout() {}

    /**
     * Resource id for {@code R.layout.notification_action}.
     */
    public static final int notification_action = 0x7f0c0069;
    /**
     * Resource id for {@code R.layout.notification_action_tombstone}.
     */
    public static final int notification_action_tombstone = 0x7f0c006a;
    /**
     * Resource id for {@code R.layout.notification_template_custom_big}.
     */
    public static final int notification_template_custom_big = 0x7f0c0071;
    /**
     * Resource id for {@code R.layout.notification_template_icon_group}.
     */
    public static final int notification_template_icon_group = 0x7f0c0072;
    /**
     * Resource id for {@code R.layout.notification_template_part_chronometer}.
     */
    public static final int notification_template_part_chronometer = 0x7f0c0076;
    /**
     * Resource id for {@code R.layout.notification_template_part_time}.
     */
    public static final int notification_template_part_time = 0x7f0c0077;
}
