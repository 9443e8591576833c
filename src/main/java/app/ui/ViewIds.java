/*
 * Keeps a flat table of named int values as public static fields and nothing else; being abstract,
 * the class cannot be instantiated directly, so the fields are read through the class name.
 */
package app.ui;

public abstract class ViewIds {
    /**
     * The fields are not final, so they are not compile-time constants: any code can reassign
     * them, reads happen at run time instead of being inlined, and they cannot serve as switch
     * case labels.
     */
    public static int addSharedSongButton = 2131230792;
    /**
     * Values rise strictly from each field to the next, in the order String.compareTo gives the
     * names, so no two fields share a value.
     */
    public static int addToPlaylistButton = 2131230793;
    /**
     * Between runs of neighbours the values skip, as from 2131230793 to 2131230801 here.
     */
    public static int announcementLayout = 2131230801;
    public static int announcementText = 2131230802;
    public static int artistText = 2131230806;
    public static int artistTextView = 2131230807;
    public static int authButton = 2131230810;
    public static int authTitle = 2131230811;
    public static int avatarEditBadge = 2131230816;
    public static int backButton = 2131230817;
    public static int bottomNavigationView = 2131230825;
    /**
     * btnCancel through btnSkip take 14 consecutive values.
     */
    public static int btnCancel = 2131230830;
    public static int btnConfirm = 2131230831;
    public static int btnDanger = 2131230832;
    public static int btnDone = 2131230833;
    public static int btnGrant = 2131230834;
    public static int btnGrantPermission = 2131230835;
    public static int btnInstall = 2131230836;
    public static int btnNegative = 2131230837;
    public static int btnNeutral = 2131230838;
    public static int btnPositive = 2131230839;
    public static int btnPrimary = 2131230840;
    public static int btnSecondary = 2131230841;
    public static int btnSettings = 2131230842;
    public static int btnSkip = 2131230843;
    public static int cacheCountSeekBar = 2131230845;
    public static int cacheCountText = 2131230846;
    public static int cacheRecyclerView = 2131230847;
    public static int cancelButton = 2131230850;
    public static int checkBox = 2131230862;
    public static int clearAllButton = 2131230867;
    public static int clearButton = 2131230868;
    public static int clearCacheButton = 2131230869;
    public static int compactModeButton = 2131230877;
    public static int confirmPasswordEditText = 2131230879;
    public static int contributorText = 2131230887;
    public static int controlLayout = 2131230888;
    public static int coverImageView = 2131230892;
    public static int coverReloadText = 2131230893;
    public static int createButton = 2131230895;
    public static int createNewButton = 2131230896;
    public static int currentPage = 2131230897;
    public static int currentTimeText = 2131230899;
    public static int deleteButton = 2131230908;
    public static int dialogButtons = 2131230916;
    public static int dialogIcon = 2131230917;
    public static int dialogMessage = 2131230918;
    public static int dialogSubtitle = 2131230919;
    public static int dialogTitle = 2131230920;
    public static int downloadButton = 2131230929;
    public static int downloadProgressBar = 2131230930;
    public static int downloadProgressText = 2131230931;
    public static int downloadSizeText = 2131230932;
    public static int downloadSourceText = 2131230933;
    public static int downloadStatusText = 2131230934;
    public static int downloadedSongsRecyclerView = 2131230935;
    public static int emailEditText = 2131230953;
    public static int emptyText = 2131230955;
    public static int evvoliaTitle = 2131230964;
    public static int favoriteButton = 2131230966;
    public static int favoritesRecyclerView = 2131230967;
    /**
     * The eleven float fields, floatClose through floatTime, take consecutive values.
     */
    public static int floatClose = 2131230979;
    public static int floatContent = 2131230980;
    public static int floatDragHandle = 2131230981;
    public static int floatEye = 2131230982;
    public static int floatLyric = 2131230983;
    public static int floatNext = 2131230984;
    public static int floatPlayPause = 2131230985;
    public static int floatProgress = 2131230986;
    public static int floatResizeHandle = 2131230987;
    public static int floatSongName = 2131230988;
    public static int floatTime = 2131230989;
    public static int fragmentContainer = 2131230992;
    /**
     * This name and the nav_ names use underscores; the order still holds because an underscore
     * sorts after every upper-case letter, placing this field after fragmentContainer.
     */
    public static int fragment_overlay_container = 2131230994;
    /**
     * loadingLyricText through lyricTranslation form a run of nine consecutive values.
     */
    public static int loadingLyricText = 2131231039;
    public static int loadingText = 2131231040;
    public static int logoutButton = 2131231041;
    public static int loopButton = 2131231042;
    public static int lyricRecyclerView = 2131231043;
    public static int lyricRoman = 2131231044;
    public static int lyricText = 2131231045;
    public static int lyricTitleText = 2131231046;
    public static int lyricTranslation = 2131231047;
    /**
     * The five nav_ fields take consecutive values.
     */
    public static int nav_favorites = 2131231110;
    public static int nav_home = 2131231111;
    public static int nav_player = 2131231112;
    public static int nav_playlists = 2131231113;
    public static int nav_profile = 2131231114;
    public static int passwordEditText = 2131231159;
    public static int permissionList = 2131231165;
    public static int permissionMissingOverlay = 2131231166;
    /**
     * playIcon through playlistsRecyclerView take ten consecutive values.
     */
    public static int playIcon = 2131231168;
    public static int playPauseButton = 2131231169;
    public static int playlistButton = 2131231170;
    public static int playlistCover = 2131231171;
    public static int playlistDescInput = 2131231172;
    public static int playlistDescription = 2131231173;
    public static int playlistInfo = 2131231174;
    public static int playlistName = 2131231175;
    public static int playlistNameInput = 2131231176;
    public static int playlistsRecyclerView = 2131231177;
    public static int previewPage = 2131231182;
    public static int progressBar = 2131231183;
    public static int quotaBadge = 2131231186;
    public static int quotaText = 2131231187;
    public static int readTimeText = 2131231190;
    public static int refreshButton = 2131231192;
    public static int reinstallButton = 2131231193;
    public static int removeButton = 2131231194;
    public static int scrollContent = 2131231209;
    public static int searchButton = 2131231214;
    public static int searchContainer = 2131231215;
    public static int searchEditText = 2131231216;
    public static int seekBar = 2131231227;
    public static int selectAllButton = 2131231228;
    public static int selectIndicator = 2131231229;
    public static int selectSongArtist = 2131231230;
    public static int selectSongCover = 2131231231;
    public static int selectSongName = 2131231232;
    public static int sharedPlaylistButton = 2131231236;
    public static int sharedSongsRecyclerView = 2131231237;
    public static int sizeTextView = 2131231245;
    /**
     * songArtist through songsRecyclerView take nine consecutive values.
     */
    public static int songArtist = 2131231253;
    public static int songCover = 2131231254;
    public static int songIndex = 2131231255;
    public static int songName = 2131231256;
    public static int songNameText = 2131231257;
    public static int songNameTextView = 2131231258;
    public static int songSelectRecyclerView = 2131231259;
    public static int songSize = 2131231260;
    public static int songsRecyclerView = 2131231261;
    public static int statsActiveStatus = 2131231281;
    public static int statsListeningTime = 2131231282;
    public static int statusDot = 2131231283;
    public static int storageInfoText = 2131231286;
    public static int swipeRefreshLayout = 2131231291;
    public static int switchAuthMode = 2131231292;
    public static int timeLayout = 2131231324;
    public static int title = 2131231325;
    public static int titleContainer = 2131231326;
    public static int titleText = 2131231328;
    public static int toolbar = 2131231331;
    public static int totalSizeText = 2131231334;
    public static int totalTimeText = 2131231335;
    public static int ttmlBadge = 2131231345;
    public static int tvPermName = 2131231346;
    public static int tvPermPurpose = 2131231347;
    public static int tvPermanentDenied = 2131231348;
    public static int userAvatar = 2131231354;
    public static int userEmail = 2131231355;
    public static int userName = 2131231356;
    public static int usernameEditText = 2131231357;
    public static int versionText = 2131231358;
    public static int viewAnnouncementButton = 2131231360;
    /**
     * Holds the last and largest value; a field added below it keeps the order only if both its
     * name and its value sort after viewPager.
     */
    public static int viewPager = 2131231361;
}
