/*
 * Shows the signed-in user's profile panel inside the binding's fragmentContainer, or the login
 * screen when nobody is signed in. loadUserInfo runs on every view creation and every resume. Each
 * run clears any child fragment, inflates a fresh user-info layout, keeps references to its status
 * and listening-time views, wires the buttons, then starts refreshRunnable on mainHandler. onPause
 * and onDestroyView stop that runnable and show the offline status, and onDestroyView also drops
 * the view references. customStatus, cacheCount and totalCacheableSongs are public fields that the
 * numbered click and seek-bar helpers read and change. The reinstall path ends in
 * onUpdateCheckResult, which downloads the APK and hands the file to ApkInstallTask.
 */
package com.evvolia.app

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.evvolia.app.databinding.FragmentProfileBinding
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger

import app.ui.ApkInstallTask
import app.ui.AppUpdateManager
import app.ui.AvatarUploadCoroutine
import app.ui.ColorResources
import app.ui.DownloadCallback
import app.ui.ErrorToastRunnable
import app.ui.LayoutIds
import app.ui.ListeningStatsManager
import app.ui.PlaylistManager
import app.ui.ProfileClickListener
import app.ui.SettingsSeekBarListener
import app.ui.VersionInfo
import app.ui.ViewIds
import com.evvolia.app.api.HostConfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 个人中心页面Fragment
 * 显示用户信息、登出功能、清理缓存按钮等
 */
class ProfileFragment : Fragment() {
    
    /**
     * Assigned in onCreateView and read by every later method, including showAuthScreen and
     * removeStaleViews; reading it before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentProfileBinding
    
    // 引用动态创建的视图
    private var listeningTimeText: TextView? = null
    /**
     * These references are re-pointed at the newly inflated user-info layout on each loadUserInfo
     * and set to null in onDestroyView. updateOnlineStatus and refreshRunnable reach them only
     * through safe calls, so once the view is gone they do nothing.
     */
    private var statusDot: View? = null
    private var activeStatusText: TextView? = null
    @JvmField var avatarView: ImageView? = null   // —— 头像
    /**
     * Loaded from the "custom_status" preference on every rebuild. When it is not blank,
     * updateOnlineStatus shows it unchanged in both the online and the offline state, and only the
     * colour and the dot differ.
     */
    @JvmField var customStatus: String? = null    // —— 存储自定义状态

    /**
     * Lazy singleton lookup, resolved on first use rather than at construction.
     */
    val authManager by lazy { AuthManager.getInstance() }

    private val downloadManager by lazy { DownloadManager.instance() }
    val favoriteManager by lazy { FavoriteManager.getInstance() }
    /**
     * Number of favourites at the last rebuild; it becomes the seek bar's max and the "all"
     * threshold in updateCacheCountText.
     */
    @JvmField var totalCacheableSongs = 0
    /**
     * Holds the saved "cache_count" preference, where 0 means no caching; nothing here clamps it
     * to totalCacheableSongs.
     */
    @JvmField var cacheCount = 0
    private val playlistManager by lazy { PlaylistManager.instance() }
    private val musicManager by lazy { MusicManager.instance() }
    // 重新安装：清除已下载的 APK、保存并安装新下载的 APK
    val appUpdateManager by lazy { AppUpdateManager.getInstance() }
    /**
     * Bound to the main looper, so everything posted here, including the download callbacks below,
     * runs on the UI thread.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    // 刷新收听时长显示（每秒一次，直到被移除）
    @JvmField val refreshRunnable: Runnable = object : Runnable {
        // Each run reposts itself with a 1000 ms delay, so a single post starts an endless chain
        // that stops only on removeCallbacks. A second post made without removing first would run
        // two chains and update twice a second.
        override fun run() {
            listeningTimeText?.text = ListeningStatsManager.instance().getFormattedListeningTime()
            mainHandler.postDelayed(this, 1000L)
        }
    }

    // 选择头像图片（ProfileClickListener 1 启动），选中后裁剪、显示并上传
    @JvmField val avatarPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest> =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri == null) return@registerForActivityResult
            // A cancelled picker delivers a null uri and returns above. AvatarUploadCoroutine
            // reports decode and upload failures itself and always dismisses the dialog.
            val dialog = ProgressDialog(requireContext()).apply {
                setMessage("正在上传头像...")
                // Not cancellable, so the user cannot dismiss the dialog while the upload
                // coroutine still holds it.
                setCancelable(false)
                show()
            }
            // lifecycleScope ties the upload to the fragment's lifecycle, so the upload is
            // cancelled when the fragment is destroyed, not merely when its view is.
            lifecycleScope.launch(block = AvatarUploadCoroutine(this, uri, dialog, null) as suspend CoroutineScope.() -> Unit)
        }

    init {
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                avatarPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentProfileBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // loadUserInfo runs here and again in onResume, so a fresh view is built twice in a row;
        // each run replaces the previous content instead of adding to it.
        super.onViewCreated(view, savedInstanceState)
        
        // 加载用户信息
        loadUserInfo()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // The callback is removed before the view references are cleared, so no pending tick runs
        // against the destroyed layout. updateOnlineStatus(false) still sees the views at this
        // point, before they are nulled below.
        mainHandler.removeCallbacks(refreshRunnable)
        updateOnlineStatus(false) // 离线
        listeningTimeText = null
        statusDot = null
        activeStatusText = null
        avatarView = null
    }

    override fun onPause() {
        super.onPause()
        // Pausing stops the ticker and shows offline. onResume does not restart the ticker
        // directly; it rebuilds the whole panel, and the rebuild posts the ticker again.
        mainHandler.removeCallbacks(refreshRunnable)
        updateOnlineStatus(false)
    }

    override fun onResume() {
        super.onResume()
        loadUserInfo() // resume 场景也刷新
    }

    /**
     * Rebuilds the whole profile panel from scratch on each call. It clears the container,
     * inflates a new user-info view, fills it from AuthManager, preferences and FavoriteManager,
     * wires every button, attaches the view and restarts the ticker. A logged-out user gets the
     * auth screen instead, and the ticker is not started.
     */
    fun loadUserInfo() {
        // 登录状态判断
        if (!authManager.isLoggedIn()) {
            showAuthScreen(); return
        }
        
        // 初始化个人信息界面组件
        if (childFragmentManager.findFragmentById(R.id.fragmentContainer) != null) {
             // Removes a child fragment left in the container, for example the AuthFragment placed
             // by showAuthScreen, using commitNow so it is gone before the views are cleared. The
             // state-loss variant lets this run even after the fragment state has been saved.
             childFragmentManager.beginTransaction()
                 .remove(childFragmentManager.findFragmentById(R.id.fragmentContainer)!!)
                 .commitNowAllowingStateLoss()
        }
        // Also discards the user-info view added by an earlier call, so repeated calls never stack
        // panels.
        binding.fragmentContainer.removeAllViews()

        // Inflated detached, with the container only supplying layout params; it is attached at
        // the end, after every listener is set.
        val userInfoView = layoutInflater.inflate(
            LayoutIds.fragment_user_info,
            binding.fragmentContainer, false
        )
        
        val userNameTextView = userInfoView.findViewById<TextView>(ViewIds.userName)
        val userEmailTextView = userInfoView.findViewById<TextView>(ViewIds.userEmail)
        val logoutButton = userInfoView.findViewById<Button>(ViewIds.logoutButton)

        listeningTimeText = userInfoView.findViewById(ViewIds.statsListeningTime)
        statusDot = userInfoView.findViewById(ViewIds.statusDot)
        activeStatusText = userInfoView.findViewById(ViewIds.statsActiveStatus)
        avatarView = userInfoView.findViewById(ViewIds.userAvatar)

        // Being logged in does not guarantee a user object. When it is null, the name, the e-mail
        // slot and the avatar keep their layout defaults and the avatar gets no click listener.
        val user = authManager.getCurrentUser()
        val stats = ListeningStatsManager.instance()
        listeningTimeText?.text = stats.getFormattedListeningTime()

        // 读取存储的自定义状态
        val prefs = requireContext().getSharedPreferences("evvolia_settings", Context.MODE_PRIVATE)
        customStatus = prefs.getString("custom_status", null)

        // Runs after customStatus is read, so a saved status replaces the default online text
        // straight away.
        updateOnlineStatus(true) // 在线

        // 点击状态可编辑（统一调用 updateOnlineStatus）
        // The dialog (ProfileClickListener 0) is prefilled with the custom status or "在线中"; its
        // save button is CustomStatusDialogListener.
        activeStatusText?.setOnClickListener(ProfileClickListener(this, 0))



        if (user != null) {
            userNameTextView.text = user.username
            userEmailTextView.text = user.qq // 显示QQ号作为邮箱位置
            // ================= 加载头像 =================
            user.avatar?.let { base64Avatar ->
                if (base64Avatar.isNotEmpty()) {
                    try {
                        // 可能包含前缀 "data:image/jpeg;base64,"，需要去掉
                        val pureBase64 = if (base64Avatar.contains(",")) {
                            // Everything up to and including the first comma is dropped, so
                            // "data:image/png;base64,<payload>" yields just <payload>; a string
                            // without a comma passes through unchanged.
                            base64Avatar.substring(base64Avatar.indexOf(",") + 1)
                        } else {
                            base64Avatar
                        }
                        // Base64.decode throws IllegalArgumentException on malformed input, and
                        // the catch below logs it. decodeByteArray does not throw for bytes it
                        // cannot decode; it returns null instead.
                        val bytes = Base64.decode(pureBase64, Base64.DEFAULT)
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        avatarView?.setImageBitmap(bitmap)
                    } catch (e: Exception) {
                        Logger.e("ProfileFragment", "加载头像失败", e)
                    }
                }
            }

            // 点击弹出选择
            // The avatar becomes clickable only when a user object exists. ProfileClickListener 1
            // opens the image picker (avatarPickerLauncher).
            avatarView?.setOnClickListener(ProfileClickListener(this, 1))
        }


        logoutButton.setOnClickListener {
            try {
                // 使用try-catch包装AlertDialog的创建和显示
                AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                .setTitle("确认登出")
                .setMessage("确定要登出当前账户吗？")
                .setPositiveButton("登出") { _, _ ->
                    // ProfileClickListener 2: stops the refresh, shows offline, AuthManager.logout()
                    // (no server call), toast "已登出", then the auth screen.
                    ProfileClickListener(this, 2).onClick(logoutButton)
                }
                .setNegativeButton("取消", null)
                        .create()
                        .apply {
                            window?.setBackgroundDrawableResource(R.drawable.dialog_background)
                        }
                .show()
            } catch (e: Exception) {
                // 如果创建或显示对话框时出错，记录错误并继续执行
                Logger.e("ProfileFragment", "创建或显示登出确认对话框时出错", e)
                // 即使对话框有问题，也执行登出操作
                try {
                    ProfileClickListener(this, 2).onClick(logoutButton)
                } catch (ex: Exception) {
                    Logger.e("ProfileFragment", "执行登出操作时出错", ex)
                    // 最后的保障措施：至少尝试清除本地凭证并切换UI
                    try {
                        authManager.clearLocalCredentials()
                    } catch (e: Exception) {
                        // 忽略，已经处于异常状态
                    }
                    // Posted to the root view, so the switch happens after the current click
                    // handling finishes; when the view is already gone, view is null and nothing
                    // is posted.
                    view?.post { showAuthScreen() }
                }
            }
        }

        val clearCacheButton = userInfoView.findViewById<Button>(ViewIds.clearCacheButton)
        // Confirming deletes the downloaded files of the union of favourites and recently played
        // songs, and files of any other songs stay. A failure in these steps is caught and shown
        // as a toast carrying the exception message.
        clearCacheButton.setOnClickListener {
            try {
                // 使用try-catch包装AlertDialog的创建和显示
                AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                    .setTitle("清理缓存")
                    .setMessage("此操作将删除所有本地缓存数据，且不会影响您的正常使用。")
                    .setPositiveButton("确定") { _, _ ->
                        try {
                            val favoriteSongs = favoriteManager.getFavoriteSongs()
                            // distinct drops entries that are equal under Song.equals, so a song
                            // that is both a favourite and recent is passed once;
                            // deleteDownloadedSongs skips songs that are not downloaded.
                            val recentSongs = musicManager.getRecentSongs()

                            // 两者合集去重
                            val combinedSongs = (favoriteSongs + recentSongs).distinct()

                            // 删除对应缓存
                            deleteDownloadedSongs(combinedSongs)

                            Toast.makeText(requireContext(), "缓存已清理", Toast.LENGTH_SHORT).show()
                            // Rebuilding the panel refreshes the seek bar and the storage line
                            // after the deletion.
                            loadUserInfo() // 刷新界面
                        } catch (e: Exception) {
                            Logger.e("ProfileFragment", "清理缓存时出错", e)
                            Toast.makeText(requireContext(), "清理缓存失败: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                    .setNegativeButton("取消", null)
                    .create()
                    .apply {
                        window?.setBackgroundDrawableResource(R.drawable.dialog_background)
                    }
                    .show()
            } catch (e: Exception) {
                // 如果创建或显示对话框时出错，记录错误并继续执行
                Logger.e("ProfileFragment", "创建或显示清理缓存对话框时出错", e)
                
                // 即使对话框有问题，也尝试执行缓存清理操作
                try {
                    // Same steps as the confirm button, run without any confirmation when the
                    // dialog itself could not be built or shown.
                    val favoriteSongs = favoriteManager.getFavoriteSongs()
                    val recentSongs = musicManager.getRecentSongs()
                    val combinedSongs = (favoriteSongs + recentSongs).distinct()
                    deleteDownloadedSongs(combinedSongs)
                    Toast.makeText(requireContext(), "缓存已清理", Toast.LENGTH_SHORT).show()
                    loadUserInfo()
                } catch (ex: Exception) {
                    Logger.e("ProfileFragment", "直接清理缓存时出错", ex)
                    Toast.makeText(requireContext(), "清理缓存失败: ${ex.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // === 设置：缓存数量滑动条（注册到当前 inflate 的视图上） ===
        val cacheCountSeekBar = userInfoView.findViewById<SeekBar>(ViewIds.cacheCountSeekBar)
        val cacheCountText = userInfoView.findViewById<TextView>(ViewIds.cacheCountText)
        val storageInfoText = userInfoView.findViewById<TextView>(ViewIds.storageInfoText)

        // 读取已保存的值（默认 0：不缓存）
        val settingsPrefs = requireContext().getSharedPreferences("evvolia_settings", Context.MODE_PRIVATE)
        // Stored in the shared field, so SettingsSeekBarListener and updateCacheCountText work
        // from the same value.
        cacheCount = settingsPrefs.getInt("cache_count", 0)

        // 以收藏数量作为 max
        totalCacheableSongs = favoriteManager.getFavoriteSongs().size
        // max must be set before setProgress, because ProgressBar clamps progress to the current
        // max. With 10 favourites and a saved count of 15, the bar sits at 10 while cacheCount
        // stays 15, and the text reads "全部 (10)".
        cacheCountSeekBar.max = totalCacheableSongs
        cacheCountSeekBar.setProgress(cacheCount)
        updateCacheCountText(cacheCountText)

        // Attached after the initial setProgress, so restoring the saved value does not write
        // prefs. SettingsSeekBarListener (mode 1) updates the text live and, when the drag ends,
        // saves the count and deletes downloaded favourites beyond it.
        cacheCountSeekBar.setOnSeekBarChangeListener(SettingsSeekBarListener(this, cacheCountText, settingsPrefs))

        // 更新存储信息
        val infoText = try {
            val stat = StatFs(Environment.getDataDirectory().path)
            // Both products are computed in Long. For example, 1,000,000 free blocks of 4,096
            // bytes give 4,096,000,000 bytes, which formatByteSize shows as "3.81 GB".
            val available = stat.availableBlocksLong * stat.blockSizeLong
            val total = stat.blockCountLong * stat.blockSizeLong
            "存储空间: ${formatByteSize(available)} / ${formatByteSize(total)}"
        } catch (e: Exception) {
            // Any StatFs failure leaves a fixed failure text rather than ending the panel build.
            Logger.e("ProfileFragment", "获取存储空间信息失败", e)
            "存储空间: 获取失败"
        }
        storageInfoText.text = infoText
        // 点击存储信息打开缓存管理（ProfileClickListener 3：CacheManagerFragment，可返回）
        storageInfoText.setOnClickListener(ProfileClickListener(this, 3))

        // 重新安装按钮
        val reinstallButton = userInfoView.findViewById<Button>(ViewIds.reinstallButton)
        // dialog_reinstall (ProfileClickListener 4); its confirm button downloads and installs the
        // latest version (DispatchClickListener 0, then onUpdateCheckResult).
        reinstallButton.setOnClickListener(ProfileClickListener(this, 4))


        val viewAnnouncementButton = userInfoView.findViewById<Button>(ViewIds.viewAnnouncementButton)

        viewAnnouncementButton.setOnClickListener {
            // Inside MainActivity the button shows the server's announcement
            // (ProfileClickListener 5 → MainActivity.checkAnnouncement(true)); the built-in notice
            // below is the fallback for any other host.
            if (activity is MainActivity) {
                ProfileClickListener(this, 5).onClick(it); return@setOnClickListener
            }
            try {
                // 创建简单对话框显示公告内容
                val dialogView = layoutInflater.inflate(LayoutIds.dialog_announcement, null)

                // 获取TextView并设置文本内容
                val contentView = dialogView.findViewById<TextView>(ViewIds.dialogMessage)
                contentView.text = """欢迎使用 EZ Music！

感谢您选择 EZ Music。特别说明：由于部分平台自动提供的audio最高可达24位24bit32kHz，但由于界面原因，								
								在左上边会如手表 等手机的播放界面所示，显示为16bit32kHz，实则部分设备可达24bit96kHz。此问题会在将来修复。								 感谢您选择 EZ Music！

我们为您准备了以下核心功能：

• 支持 MP3、FLAC、APE、WAV、M4A、AAC、OGG、AC3、DTS、WMA、OPUS、AIFF 等多种音频格式
• 完整的歌词解析系统，支持 LRC、TTML 格式
• 高级音频可视化效果，提供沉浸式音乐体验
• 支持 TTML 多端歌词点击跳转，提升交互效果
• 支持 ReplayGain 技术，平衡不同音量的音量
• 支持通过链接预览艺术家、专辑和歌词
• 支持通过QQ搜索歌曲直接播放
 
[深度整合的情感化推荐引擎]【培养路线维护中】								

核心功能说明：
• 自动记录播放进度（1/3歌曲时长后有效）
• 防误触机制（有效收听≥30秒，漫听上报）
• 无感静默上报，提升算法透明度与可感体验
• 深度情绪追踪系统，实时捕捉情感起伏：
  - EMOTIONAL_HIGH：情绪高涨，触发相关情绪推荐
  - EMOTIONAL_LOW：情绪低落，抚慰内心
  - EMOTIONAL_REFLECT：情绪波动，共情情感变化，体现偏好
  
深度用户偏好脚印系统，习惯式追踪行为，悄然积聚偏好：
  - LIKE_ARTIST：喜欢歌手标记，构建歌手偏好画像
  - LIKE_LANGUAGE：语种偏好识别，个性化歌曲语种

玩法系统说明：
• 自动后台持续陪伴学习，多端引擎静默驱动，易于摸到边
• 情感中枢「Reflect引擎」听懂情绪变化，情感充电，消化情绪加载
• 心路历程「Echo Log」暗示连接，听歌结束，再次荡气回肠
• 喜好留痕「Footprint系统」响应你的喜好，弹出式记录，见证积累
• 受到权限持有人后，可对心路历程「Echo Log」进行生态通告，记录生态发展，来防止生态迷茫消失殆尽，以防止清空数据。

请保存好您的歌单备份，祝使用愉快！"""
                // 设置 URL 点击事件
                contentView.movementMethod = android.text.method.LinkMovementMethod.getInstance()

                // 创建对话框
                AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                    .setView(dialogView)
                    .setPositiveButton("关闭", null)
                    .create()
                    .apply {
                        window?.setBackgroundDrawableResource(R.drawable.dialog_background)
                    }
                    .show()

            } catch (e: Exception) {
                Logger.e("ProfileFragment", "显示使用公告时出错", e)
                Toast.makeText(requireContext(), "显示使用公告失败", Toast.LENGTH_SHORT).show()
            }
        }
        
        // 添加到容器
        binding.fragmentContainer.addView(userInfoView)
        // Removing first keeps a single ticker chain even though loadUserInfo runs on every create
        // and resume. The post then updates the time at once and every second after that.
        mainHandler.removeCallbacks(refreshRunnable)
        mainHandler.post(refreshRunnable)
    }
    

    
    /**
     * 删除已下载的歌曲文件
     * 使用DownloadManager删除已下载的歌曲
     */
    fun deleteDownloadedSongs(songs: List<Song>) {
        // 遍历歌曲，删除已下载的歌曲
        songs.forEach { song ->
            if (downloadManager.isSongDownloaded(song)) {
                // Only songs that DownloadManager reports as downloaded are deleted; an empty list
                // does nothing.
                downloadManager.deleteDownloadedSong(song)
            }
        }
    }
    
    /**
     * 显示认证界面（登录/注册）
     */
    fun showAuthScreen() {
        val fragmentContainer = ViewIds.fragmentContainer
        val existing = childFragmentManager.findFragmentById(fragmentContainer)

        // 1. 如果当前已经是 AuthFragment 并且 root view 已创建，只清理旧视图
        if (existing is AuthFragment && existing.view != null) {
            removeStaleViews()
            return
        }

        // 2. 如果当前容器里已经有 AuthFragment（但 view 还没创建），先移除
        if (existing is AuthFragment) {
            // The removal commits synchronously, so the old instance is gone before the replace
            // below is queued.
            childFragmentManager.beginTransaction()
                .remove(existing)
                .commitNowAllowingStateLoss()

            removeStaleViews()

            // 再重新放入一次，保证 view 被创建
            childFragmentManager.beginTransaction()
                .replace(fragmentContainer, AuthFragment())
                .commitAllowingStateLoss()
            return
        }

        // 3. 其他情况（没有 AuthFragment），直接放入
        removeStaleViews()
        // replace commits asynchronously, so removeStaleViews above runs before the new
        // AuthFragment's view exists and therefore cannot remove it.
        childFragmentManager.beginTransaction()
            .replace(fragmentContainer, AuthFragment())
            .commitAllowingStateLoss()

    }
    /**
     * 清理 container 中不属于任何子 Fragment 的旧视图
     */
    private fun removeStaleViews() {
        val container = binding.fragmentContainer

        // Collects the root views of all current child fragments. Any other child of the
        // container, such as the user-info view added by loadUserInfo, counts as stale.
        val fragmentViews = childFragmentManager.fragments
            .mapNotNull { it.view }
            .toSet()

        // Walks from the last index down, so removing child i never shifts the indices still to
        // visit. With children [userInfo, authView] where only authView belongs to a fragment,
        // index 1 is kept and index 0 is removed.
        for (i in container.childCount - 1 downTo 0) {
            val child = container.getChildAt(i)
            if (child !in fragmentViews) {
                container.removeViewAt(i)
            }
        }
    }


    fun updateOnlineStatus(online: Boolean) {
        // INVISIBLE rather than GONE keeps the dot's layout space when going offline.
        statusDot?.visibility = if (online) View.VISIBLE else View.INVISIBLE

        // A non-blank custom status wins in both states. With customStatus "busy", online shows
        // "busy" in the accent colour and offline shows "busy" in text_secondary; with no custom
        // status, the fixed online or offline text is used.
        val statusText = if (!customStatus.isNullOrBlank()) {
            customStatus!!
        } else {
            if (online) "在线中（可点击修改）" else "离线"
        }

        activeStatusText?.text = statusText

        activeStatusText?.setTextColor(
            if (online)
                resources.getColor(ColorResources.accent, null)
            else
                resources.getColor(ColorResources.text_secondary, null)
        )
    }


    fun updateCacheCountText(cacheCountText: TextView) {
        // The zero case is tested first, so with no favourites and a count of 0 the text reads
        // "不缓存" rather than "全部 (0)". With 20 favourites, a count of 20 or more reads "全部 (20)",
        // and a count of 7 reads "7".
        val displayText = when {
            cacheCount == 0 -> "缓存歌曲数目: 不缓存"
            cacheCount >= totalCacheableSongs -> "缓存歌曲数目: 全部 (${totalCacheableSongs})"
            else -> "缓存歌曲数目: $cacheCount"
        }
        cacheCountText.text = displayText
    }

    /**
     * Reinstall flow, after the version check (profileUpdateCheck): downloads the latest APK with
     * its progress in the dialog; ApkInstallTask(0) then saves and installs it. A failed check
     * or download closes the dialog with a long toast (ErrorToastRunnable 0 or 1).
     */
    fun onUpdateCheckResult(result: Result<VersionInfo>, progressDialog: ProgressDialog, context: Context) {
        // getOrElse runs the lambda only on failure. Because the lambda is inline, its return
        // leaves onUpdateCheckResult itself, after posting error mode 0 with an empty message when
        // the exception carries none.
        val info = result.getOrElse {
            mainHandler.post(ErrorToastRunnable(progressDialog, context, it.message ?: "", 0)); return
        }
        // Every dialog change goes through mainHandler, so the dialog is touched only on the UI
        // thread, whichever thread runs this method or the download callbacks.
        mainHandler.post { progressDialog.setMessage("正在下载 ${info.version}...") }
        // The file name is built from the version, so version "3.2" gives "EvvoLia-3.2.apk"; the
        // address comes from HostConfig.url applied to info.downloadUrl.
        MultiThreadDownloader.getInstance().download(
            HostConfig.url("https://downloads.example/${info.downloadUrl}"), "EvvoLia-${info.version}.apk", 8,
            object : DownloadCallback {
                override fun onProgress(progress: Int, downloaded: Long, total: Long) {
                    mainHandler.post { progressDialog.progress = progress }
                }
                override fun onSuccess(filePath: String) {
                    mainHandler.post(ApkInstallTask(progressDialog, this@ProfileFragment, filePath, info, context, 0))
                }
                override fun onError(error: String) {
                    mainHandler.post(ErrorToastRunnable(progressDialog, context, error, 1))
                }
            })
    }

    // 辅助函数：将 Bitmap 裁剪为圆形
    fun Bitmap.toCircleBitmap(): Bitmap {
        // ARGB_8888 gives the output an alpha channel. The mask is an opaque black rounded
        // rectangle whose radii are half the width and half the height, which is a circle for a
        // square bitmap and an ellipse otherwise; 200×100 gives radii 100 and 50.
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint().apply {
            isAntiAlias = true
            color = Color.BLACK
        }

        val rect = Rect(0, 0, width, height)
        val rectF = RectF(rect)

        canvas.drawARGB(0, 0, 0, 0) // 透明背景
        canvas.drawRoundRect(rectF, width / 2f, height / 2f, paint)

        // SRC_IN keeps the source pixels only where the mask is already opaque, so everything
        // outside the shape stays transparent. The receiver bitmap is neither changed nor
        // recycled.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(this, rect, rect, paint)

        return output
    }

    companion object {
        /**
         * Uses binary units with two decimals: 1,536 gives "1.50 KB" and 1,023 gives "1023 B".
         * String.format follows the default locale, so the decimal separator can be a comma.
         */
        private fun formatByteSize(bytes: Long): String {
            return when {
                bytes >= 1_073_741_824L -> String.format("%.2f GB", bytes / 1_073_741_824.0) // 大于等于1GB
                bytes >= 1_048_576L -> String.format("%.2f MB", bytes / 1_048_576.0) // 大于等于1MB
                bytes >= 1_024L -> String.format("%.2f KB", bytes / 1_024.0) // 大于等于1KB
                else -> "$bytes B" // 小于1KB
            }
        }
    }

}
