/*
 * Collects integer ids for screens, dialogs, list items and a floating window in one place, as
 * public static fields that other code reads by name. The fields are not final, so they are not
 * compile-time constants: each reader fetches the current value at run time, and any code could
 * reassign one. Nothing in the class changes them.
 */
package app.ui;

/**
 * Abstract only to block direct instantiation: it has no abstract members, and all access goes
 * through the static fields.
 */
public abstract class LayoutIds {
    public static int activity_main = 2131427356;
    public static int activity_permissions = 2131427357;
    public static int dialog_add_to_playlist = 2131427374;
    public static int dialog_announcement = 2131427375;
    public static int dialog_clear_cache = 2131427376;
    public static int dialog_create_playlist = 2131427377;
    public static int dialog_download_progress = 2131427378;
    public static int dialog_reinstall = 2131427379;
    public static int dialog_select_song = 2131427380;
    public static int dialog_update = 2131427381;
    public static int float_window = 2131427382;
    public static int fragment_auth = 2131427383;
    public static int fragment_cache_manager = 2131427384;
    public static int fragment_favorites = 2131427385;
    public static int fragment_home = 2131427386;
    public static int fragment_music_player = 2131427387;
    public static int fragment_playlists = 2131427388;
    public static int fragment_profile = 2131427389;
    public static int fragment_search = 2131427390;
    public static int fragment_shared_playlist = 2131427391;
    public static int fragment_user_info = 2131427392;
    public static int item_cache_song = 2131427395;
    public static int item_downloaded_song = 2131427396;
    public static int item_lyric = 2131427397;
    public static int item_permission = 2131427398;
    public static int item_playlist = 2131427399;
    public static int item_shared_song = 2131427400;
    public static int item_song = 2131427401;
    public static int item_song_select = 2131427402;
    public static int player_page_content = 2131427469;
}
