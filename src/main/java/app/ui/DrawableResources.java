/*
 * Gives integer drawable resource IDs readable names for backgrounds, buttons, icons and badges;
 * callers pass them to APIs such as setBackgroundResource, as CountdownRunnable does with
 * dialog_btn_primary.
 */
package app.ui;

public abstract class DrawableResources {
    /**
     * Like the color IDs these are static but not final, so they can be reassigned at run time and
     * are not constant expressions.
     */
    public static int bg_btn_primary = 2131165305;
    public static int bg_btn_secondary = 2131165306;
    public static int bg_circle_cover = 2131165307;
    public static int bg_circle_white_outline = 2131165308;
    public static int bg_circle_white_outline_large = 2131165309;
    public static int bg_cover_reload = 2131165310;
    public static int bg_float_window = 2131165311;
    public static int bg_resize_handle = 2131165312;
    public static int bg_rounded_cover_small = 2131165313;
    public static int bg_stats_card = 2131165314;
    public static int bg_ttml_badge = 2131165315;
    /**
     * Each value is looked up as-is by the resource system, so a wrong value loads another
     * drawable or throws Resources.NotFoundException; the values are not contiguous and cannot be
     * derived from one another.
     */
    public static int btn_modern_primary = 2131165320;
    public static int btn_permission_bg = 2131165321;
    public static int btn_permission_settings_bg = 2131165322;
    public static int btn_primary_ripple = 2131165323;
    public static int btn_secondary_ripple = 2131165328;
    public static int card_modern = 2131165329;
    public static int default_cover = 2131165330;
    public static int dialog_bg = 2131165336;
    public static int dialog_btn_danger = 2131165337;
    public static int dialog_btn_primary = 2131165338;
    public static int dialog_btn_secondary = 2131165339;
    public static int dot_online = 2131165340;
    public static int edit_badge_bg = 2131165341;
    public static int gradient_background_modern = 2131165342;
    public static int ic_back = 2131165344;
    public static int ic_edit_badge = 2131165353;
    public static int ic_eye = 2131165354;
    public static int ic_favorite = 2131165355;
    public static int ic_float_window = 2131165356;
    public static int ic_float_window_on = 2131165357;
    public static int ic_launcher_background = 2131165359;
    public static int ic_loop = 2131165360;
    public static int ic_next = 2131165368;
    public static int ic_pause = 2131165369;
    public static int ic_play = 2131165370;
    public static int progress_bar_gradient = 2131165444;
    public static int search_bg_modern = 2131165445;
    public static int user_logged_in = 2131165449;
    public static int user_logged_out = 2131165450;
}
