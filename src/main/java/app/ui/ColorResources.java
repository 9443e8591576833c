/*
 * Gives integer color resource IDs readable names; callers pass them to Resources.getColor, as
 * CountdownRunnable does with text_primary.
 */
package app.ui;

public abstract class ColorResources {
    /**
     * These are static but not final, so they are not constant expressions, cannot be switch
     * labels, and any reassignment changes what every reader gets.
     */
    public static int accent = 2131034137;
    public static int accent_green = 2131034138;
    public static int accent_red = 2131034141;
    public static int accent_red_dark = 2131034142;
    public static int background = 2131034145;
    public static int card_background = 2131034160;
    public static int divider = 2131034207;
    public static int favorite_pink = 2131034210;
    public static int on_primary = 2131034869;
    public static int primary = 2131034870;
    public static int primary_dark = 2131034871;
    public static int primary_light = 2131034874;
    public static int surface_light = 2131034887;
    public static int text_hint = 2131034894;
    public static int text_primary = 2131034895;
    public static int text_secondary = 2131034896;
    public static int transparent = 2131034899;
}
