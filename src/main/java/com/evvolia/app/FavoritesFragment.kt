/*
 * Shows either the user's favorite songs or the songs of one playlist in a RecyclerView, and which
 * one depends on whether playlistId is null. onResume registers the fragment as a
 * FavoriteChangeListener and refreshes the list, and onPause unregisters it, so change
 * notifications only redraw the list while the fragment is resumed. Favorites come from
 * FavoriteManager, with a single server request when the local list is empty. Playlist songs come
 * from PlaylistManager through showPlaylist and loadPlaylistSongs. Each row's actions (play,
 * favorite, add to or remove from a playlist, cache, delete cache) go to handlers here, and the
 * companion object exposes several of them to Java callers.
 */
package com.evvolia.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import app.song.adapter.SongAdapter

import com.evvolia.app.api.SongSearchClient
import app.async.TaskRunnable
import com.evvolia.app.databinding.FragmentFavoritesBinding
import com.evvolia.app.model.Song
import app.ui.ServiceLocator
import com.evvolia.app.util.Logger

import app.lyrics2.PlaylistDialogs

import kotlinx.coroutines.launch

import app.ui.FavoriteChangeListener
import app.ui.FavoritesClickListener
import app.ui.PlaylistManager
import app.ui.RemoveSongDialogListener
import app.ui.cacheSong
import com.google.android.material.loadingindicator.LoadingIndicator

/**
 * Lets the code read the login state as a property, authManager.isLoggedIn, by forwarding to
 * AuthManager's isLoggedIn() function; because it is private, it applies only within this file.
 */
private val AuthManager.isLoggedIn get() = isLoggedIn()

/**
 * 收藏页面Fragment
 */
class FavoritesFragment : Fragment(), FavoriteChangeListener {

    // Assigned in onCreateView, and reading it before then throws
    // UninitializedPropertyAccessException, which is why showPlaylist checks view before touching
    // it.
    lateinit var binding: FragmentFavoritesBinding
    // showPlaylist replaces it with a playlist-mode adapter, so each later updateSongs call goes
    // to whichever adapter is currently attached.
    lateinit var songAdapter: SongAdapter
    // Resolved on first access, and the cast throws ClassCastException if the locator returns
    // another type.
    val favoriteManager: FavoriteManager by lazy { ServiceLocator.favoriteManager.invoke() as FavoriteManager }
    
    // 用于从服务器恢复收藏列表的标志，防止重复请求
    private var serverSyncAttempted = false
    
    // 加载状态对话框
    private var loadingIndicator: LoadingIndicator? = null
    
    // 当前显示的歌单，为空时显示收藏列表
    @JvmField
    var playlistId: String? = null
    // Only used while playlistId is set; showPlaylist overwrites it, and onViewCreated passes it
    // back to showPlaylist.
    @JvmField
    var playlistName: String = "我喜欢的歌"
    
    // 歌单仓库服务
    @JvmField
    val playlistRepository: Lazy<PlaylistManager> = lazy { ServiceLocator.playlistManager.invoke() as PlaylistManager }

    // 认证管理器
    private val authManager: AuthManager by lazy { AuthManager.getInstance() }

    // 自动下载管理器（播放前重置）
    @JvmField
    val autoDownloadManager: Lazy<Any?> = lazy { ServiceLocator.autoDownloadManager.invoke() }

    // Static entry points for Java callers that forward to the fragment's private handlers;
    // ensureUrlAndPlay goes to playSong, which looks up a missing URL before playing.
    companion object {
        // 收藏页 Java 回调（FavoritesSongAction）使用的入口
        @JvmStatic
        fun toggleFavorite(fragment: FavoritesFragment, song: Song) = fragment.toggleFavorite(song)

        @JvmStatic
        fun addToPlaylist(fragment: FavoritesFragment, song: Song) = fragment.addToPlaylist(song)

        @JvmStatic
        fun ensureUrlAndPlay(fragment: FavoritesFragment, song: Song) = fragment.playSong(song)

        @JvmStatic
        fun showDeleteCacheDialog(fragment: FavoritesFragment, song: Song) = fragment.showDeleteCacheDialog(song)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFavoritesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Created once per view; hideLoading calls hide on it after a playlist load, and it stays
        // null until the first onViewCreated.
        loadingIndicator = LoadingIndicator(requireContext())

        // 状态栏高度由 MainActivity 的 WindowInsets 监听统一留出

        songAdapter = createFavoritesAdapter()

        // 设置RecyclerView
        binding.favoritesRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.favoritesRecyclerView.adapter = songAdapter

        // 刷新按钮：显示歌单时重新加载歌单，否则从服务器刷新收藏
        binding.refreshButton.setOnClickListener(FavoritesClickListener(this, 0))

        // 歌单按钮：切换到歌单页
        binding.playlistButton.setOnClickListener(FavoritesClickListener(this, 2))

        // 返回按钮（显示歌单时可见）：回到收藏列表
        binding.backButton.setOnClickListener(FavoritesClickListener(this, 1))

        // 为收藏的歌曲自动获取缺少的封面（只在创建页面时启动一次，它结束时的变更通知会刷新列表）
        favoriteManager.ensureCovers()

        // 加载收藏的歌曲；页面创建前已要求显示的歌单在此显示
        val pendingPlaylistId = playlistId
        // showPlaylist may have run before the view existed, in which case it only stored the id
        // and name; this call replays it, and otherwise the favorites list loads.
        if (pendingPlaylistId != null) showPlaylist(pendingPlaylistId, playlistName) else refreshFavoriteList()
    }

    /**
     * 收藏列表的适配器（收藏模式）
     */
    fun createFavoritesAdapter(): SongAdapter {
        val songs = ArrayList<Song>()
        // The favorites-mode adapter starts empty and is filled by refreshFavoriteList. It has an
        // add-to-playlist handler and no remove handler: the fourth slot, which showPlaylist fills
        // with removal, is null here.
        return SongAdapter(
            songs,
            { song: Song ->
                playSong(song)
            },
            { song: Song, _: Int ->
                toggleFavorite(song)
            },
            { song: Song, _: Int ->
                addToPlaylist(song)
            },
            null,
            { song: Song, _: Int ->
                cacheSong(song)
            },
            { song: Song, _: Int ->
                showDeleteCacheDialog(song)
            }
        )
    }

    /**
     * 播放歌曲，缺少播放链接时先搜索获取
     */
    private fun playSong(song: Song) {
        // A song without a URL is searched for by name and artist joined with a space (name A and
        // artist B search "A B"), and the first result with a non-empty URL supplies it. If no
        // result has a URL, nothing plays after the toast.
        if (song.url.isEmpty()) {
            Toast.makeText(requireContext(), "正在获取歌曲链接...", Toast.LENGTH_SHORT).show()
            val apiClient = SongSearchClient()
            val keyword = song.name + " " + song.artist
            var resolvedSong: Song? = null
            lifecycleScope.launch {
                resolvedSong = apiClient.searchSongs(keyword).firstOrNull { it.url.isNotEmpty() }
                // The original song is copied with only its url replaced, so its other fields are
                // kept for playback.
                resolvedSong?.let { startPlayback(song.copy(url = it.url)) }
            }
            return
        }
        startPlayback(song)
    }

    /**
     * 使用已有链接播放歌曲
     */
    fun startPlayback(song: Song) {
        // Playback only happens when the host is MainActivity; for any other host, or when there
        // is no activity, the safe cast yields null and the call is skipped.
        lifecycleScope.launch {
            (activity as? MainActivity)?.playSong(song)
        }
    }

    /**
     * 切换收藏状态
     */
    private fun toggleFavorite(song: Song) {
        Logger.d("FavoritesFragment", "开始切换收藏状态: ${song.name}")
        // The callback only logs; the list itself is redrawn through onFavoritesChanged when the
        // manager notifies its listeners.
        favoriteManager.toggleFavorite(song) { isFavorite ->
            Logger.d("FavoritesFragment", "收藏状态已切换: ${song.name}, isFavorite=$isFavorite")
        }
    }

    /**
     * 缓存歌曲
     */
    private fun cacheSong(song: Song) {
        val onCacheResult: (Boolean) -> Unit = { success ->
            if (isAdded && view != null) {
                val message = if (success) "缓存成功: ${song.name}" else "缓存失败: ${song.name}"
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            }
        }
        lifecycleScope.launch {
            onCacheResult(DownloadManager.getInstance().cacheSong(song))
        }
    }

    /**
     * 添加到歌单
     */
    private fun addToPlaylist(song: Song) {
        // Adding requires a logged-in user; otherwise only a toast is shown and no dialog opens.
        if (!authManager.isLoggedIn) {
            Toast.makeText(requireContext(), "请先登录后再添加到歌单", Toast.LENGTH_SHORT).show()
            return
        }
        PlaylistDialogs.showAddToPlaylistDialog(this, song, playlistRepository.value)
    }

    /**
     * 显示删除缓存确认对话框
     */
    private fun showDeleteCacheDialog(song: Song) {
        AlertDialog.Builder(requireContext())
            .setTitle("删除缓存")
            .setMessage("确定要删除「${song.name}」的本地缓存吗？")
            .setPositiveButton("删除") { _, _ ->
                deleteCacheSong(song)
            }
            .setNegativeButton("取消", null)
            .create()
            .show()
    }

    /**
     * 删除歌曲缓存
     */
    private fun deleteCacheSong(song: Song) {
        TaskRunnable.deleteDownloadedSong(this, song, object : DeleteCallback {
            override fun onSuccess(song: Song) {
                // The deletion callback can arrive after the fragment is detached, where
                // requireContext would throw, so it returns early.
                if (!isAdded) return
                Toast.makeText(requireContext(), "已删除缓存: ${song.name}", Toast.LENGTH_SHORT).show()
                // Any exception from the refresh is ignored so that onFavoritesChanged still runs;
                // that call checks the fragment state and refreshes the list a second time.
                try { refreshFavoriteList() } catch (_: Exception) {}
                // 通知用户收藏列表中的其他歌曲状态可能已改变
                onFavoritesChanged()
            }

            override fun onError(song: Song, message: String) {
                if (!isAdded) return
                Toast.makeText(requireContext(), "删除缓存失败: ${song.name}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * 刷新收藏列表（只显示收藏的歌曲，显示歌单时跳过）
     */
    fun refreshFavoriteList() {
        // In playlist mode the playlist owns the list, so favorite refreshes, including those from
        // change notifications and onResume, leave it untouched.
        if (!isAdded || playlistId != null) return
        
        Logger.i("FavoritesFragment", "加载收藏的歌曲")
        
        // 检查登录状态，未登录时不显示列表
        val authManager = AuthManager.getInstance()
        Logger.d("FavoritesFragment", "登录状态: ${authManager.isLoggedIn}")
        if (!authManager.isLoggedIn) {
            binding.emptyText.text = "请先登录以收藏歌曲"
            binding.emptyText.visibility = View.VISIBLE
            binding.favoritesRecyclerView.visibility = View.GONE
            Logger.d("FavoritesFragment", "未登录，显示登录提示")
            return
        }
        
        // 获取收藏的歌曲
        var favoriteSongs = favoriteManager.getFavoriteSongs()
        Logger.d("FavoritesFragment", "收藏歌曲数量: ${favoriteSongs.size}")
        favoriteSongs.forEach { song ->
            Logger.d("FavoritesFragment", "收藏歌曲: ${song.name}, ID: ${song.id}")
        }
        
        // 创建副本，以便可以修改而不影响原始数据
        var songsToDisplay = ArrayList(favoriteSongs.map { song ->
            song.copy(isFavorite = true)
        })

        // 如果本地收藏为空，尝试从服务器恢复
        if (songsToDisplay.isEmpty()) {
            // serverSyncAttempted limits the server request to one per fragment instance. With 0
            // local favorites, the first call shows the sync message, requests with true and
            // returns, and a later call still at 0 shows "暂无收藏歌曲". With 3 local favorites, the
            // first call shows 3 rows and requests with false in the background, and later calls
            // make no request.
            if (!serverSyncAttempted) {
                serverSyncAttempted = true
                Logger.i("FavoritesFragment", "本地收藏为空，尝试从服务器恢复...")
                // 先显示加载中状态
                binding.emptyText.text = "正在从服务器同步..."
                binding.emptyText.visibility = View.VISIBLE
                binding.favoritesRecyclerView.visibility = View.GONE
                // 从服务器恢复
                favoriteManager.refreshFavoritesFromServer(true)
                // The list stays in the sync state until refreshFavoriteList runs again, for
                // example from onFavoritesChanged or onResume.
                return
            }
            // 已经尝试过服务器恢复，仍然为空，显示空状态
            binding.emptyText.text = "暂无收藏歌曲"
            binding.emptyText.visibility = View.VISIBLE
            binding.favoritesRecyclerView.visibility = View.GONE
            Logger.d("FavoritesFragment", "收藏列表为空（已尝试服务器恢复），显示空状态")
            return
        }
        
        binding.emptyText.visibility = View.GONE
        binding.favoritesRecyclerView.visibility = View.VISIBLE
        songAdapter.updateSongs(songsToDisplay)
        
        Logger.d("FavoritesFragment", "成功显示收藏列表，共 ${songsToDisplay.size} 首歌曲")
        
        // 标记已尝试同步（成功获取到收藏后不需要再次同步）
        if (!serverSyncAttempted) {
            serverSyncAttempted = true
            // 后台静默同步服务器收藏（合并到本地）
            favoriteManager.refreshFavoritesFromServer(false)
        }
    }
    
    /**
     * 收藏变更监听器实现
     */
    override fun onFavoritesChanged() {
        Logger.d("FavoritesFragment", "收到收藏变更通知")
    
        // Exceptions from the refresh are logged, not rethrown, so a failure here does not reach
        // whoever delivered the notification.
        try {
            // 检查Fragment状态，避免在分离后操作
            if (!isAdded || view == null || activity == null) {
                Logger.w("FavoritesFragment", "Fragment已分离，跳过收藏变更处理")
                return
            }
        
            refreshFavoriteList()
        } catch (e: Exception) {
            Logger.e("FavoritesFragment", "处理收藏变更时出错", e)
        }
    }

    /**
     * 从歌单移除
     */
    private fun removeFromPlaylist(song: Song, playlistId: String, position: Int) {
        // Removal requires login. The dialog's positive button is handled by
        // RemoveSongDialogListener, which receives the row position together with the playlist id.
        if (!authManager.isLoggedIn) {
            Toast.makeText(requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
            return
        }

        // 确认后调用后端API删除歌曲（本地歌单只改本地），成功后从列表中移除这一行
        AlertDialog.Builder(requireContext())
            .setTitle("移除歌曲")
            .setMessage("确定要从歌单中移除「${song.name}」吗？")
            .setPositiveButton("移除", RemoveSongDialogListener(this, song, position, playlistId))
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 加载歌单内容
     */
    fun loadPlaylistSongs(playlistId: String) {
        if (!isAdded) return

        Logger.i("FavoritesFragment", "加载歌单歌曲: $playlistId")

        if (!authManager.isLoggedIn) {
            binding.emptyText.text = "请先登录"
            binding.emptyText.visibility = View.VISIBLE
            binding.favoritesRecyclerView.visibility = View.GONE
            return
        }

        // The callback checks isAdded first because it may run after the fragment is detached.
        // Non-null songs replace the adapter contents; null songs show the error text, which falls
        // back to "未知错误" when no message is given.
        playlistRepository.value.fetchPlaylistSongs(playlistId) { songs, errorMessage ->
            if (!isAdded) return@fetchPlaylistSongs

            hideLoading()

            if (songs != null) {
                binding.emptyText.visibility = View.GONE
                binding.favoritesRecyclerView.visibility = View.VISIBLE
                songAdapter.updateSongs(songs)
                Logger.d("FavoritesFragment", "成功显示歌单列表，共 ${songs.size} 首歌曲")
            } else {
                binding.emptyText.text = "加载失败: ${errorMessage ?: "未知错误"}"
                binding.emptyText.visibility = View.VISIBLE
                binding.favoritesRecyclerView.visibility = View.GONE
                Toast.makeText(requireContext(), "加载歌单失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 显示指定歌单的歌曲
     */
    fun showPlaylist(playlistId: String, playlistName: String) {
        // Both values are stored before the view check so that a call made before onViewCreated is
        // not lost.
        this.playlistId = playlistId
        this.playlistName = playlistName
        // Before onViewCreated there is no binding yet; onViewCreated shows the playlist then.
        if (view == null) return
        binding.backButton.visibility = View.VISIBLE
        binding.titleText.text = playlistName
        // Playlist mode swaps in a new adapter that offers removal instead of adding. Its remove
        // handler keeps the playlistId passed to this call.
        songAdapter = SongAdapter(
            ArrayList<Song>(),
            { song: Song ->
                playSong(song)
            },
            { song: Song, _: Int ->
                toggleFavorite(song)
            },
            null,
            { song: Song, position: Int ->
                removeFromPlaylist(song, playlistId, position)
            },
            { song: Song, _: Int ->
                cacheSong(song)
            },
            { song: Song, _: Int ->
                showDeleteCacheDialog(song)
            }
        )
        binding.favoritesRecyclerView.adapter = songAdapter
        // Each call builds a new adapter and fetches again from the repository, so calling it
        // again for the same playlist reloads its songs.
        loadPlaylistSongs(playlistId)
    }

    // Pairs with onResume: the listener is removed on every pause and added again on every resume,
    // so no notifications arrive while the fragment is paused.
    override fun onPause() {
        super.onPause()
        // 移除收藏变更监听
        favoriteManager.removeListener(this)
    }
    
    // Refreshes on every resume to pick up changes made while the listener was removed; in
    // playlist mode refreshFavoriteList returns at once.
    override fun onResume() {
        super.onResume()
        // 添加收藏变更监听
        favoriteManager.addListener(this)
        // 刷新列表
        refreshFavoriteList()
    }

    /**
     * 切换到首页Tab
     */
    fun switchToHomeTab() {
        // requireActivity throws if the fragment is detached, and with a host other than
        // MainActivity nothing happens; index 0 selects the first page of the activity's
        // ViewPager.
        val activity = requireActivity()
        if (activity is MainActivity) {
            activity.binding.viewPager.currentItem = 0
        }
    }

    /**
     * 隐藏加载状态
     */
    private fun hideLoading() {
        loadingIndicator?.hide()
    }
}
