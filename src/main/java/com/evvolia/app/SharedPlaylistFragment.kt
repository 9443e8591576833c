/*
 * Shows the shared recommendation list and how many recommendations the current user has left.
 * onViewCreated records the user id, wires the back, refresh and add buttons to
 * SharedPlaylistClickListener modes 0 to 2, builds a SharedSongAdapter with play and remove
 * handlers, and starts both loads. Swipe-to-refresh repeats both loads. loadSharedPlaylist
 * replaces the adapter's rows on the main thread. loadSharedSongCount stores the used count and
 * the quota, then redraws the quota line. The companion exposes playSong and updateQuotaText to
 * helper classes.
 */
package com.evvolia.app

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.evvolia.app.api.AuthApi
import com.evvolia.app.databinding.FragmentSharedPlaylistBinding
import com.evvolia.app.model.Song

import app.song.adapter.SharedSongAdapter

import app.ui.ColorResources
import app.ui.GradientTextRunnable
import app.ui.PlaylistManager
import app.ui.RemoveRecommendationHandler
import app.ui.SharedPlaylistClickListener
import app.ui.SharedSongHandler
import app.ui.SongListCallback
import app.ui.ViewIds

class SharedPlaylistFragment : Fragment() {
    /**
     * lateinit; set in onCreateView and used by every load callback.
     */
    lateinit var binding: FragmentSharedPlaylistBinding

    lateinit var songAdapter: SharedSongAdapter
    /**
     * Together with dailyQuota, starts at 0 used and a quota of 4, and both are replaced whenever
     * the loadSharedSongCount callback arrives.
     */
    @JvmField
    var recommendedCount = 0
    @JvmField
    val playlistManager = lazy { PlaylistManager.getInstance() }

    @JvmField
    val authManager = lazy { AuthManager.getInstance() }

    @JvmField
    val favoriteManager = lazy { FavoriteManager.getInstance() }
    /**
     * Empty when there is no current user; it is passed to the adapter when the adapter is built,
     * so a later login is not reflected until the view is created again.
     */
    @JvmField
    var currentUserId: String = ""
    /**
     * Holds the last list received; a failed load leaves it and the displayed rows as they were.
     */
    @JvmField
    var sharedSongs: List<AuthApi.SharedSong> = emptyList()
    @JvmField
    var dailyQuota = 4

    companion object {
        @JvmStatic
        fun playSharedSong(fragment: SharedPlaylistFragment, song: Song) = fragment.playSong(song)

        @JvmStatic
        fun updateQuotaText(fragment: SharedPlaylistFragment) = fragment.updateQuotaText()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // 获取当前用户ID
        val currentUser = authManager.value.getCurrentUser()
        currentUserId = currentUser?.userId ?: ""

        // 应用字体渐变样式到EZMusic标题
        val evvoliaTextView = binding.root.findViewById<TextView>(ViewIds.evvoliaTitle)
        evvoliaTextView?.post(GradientTextRunnable(evvoliaTextView,
            requireContext().getColor(ColorResources.primary_light), requireContext().getColor(ColorResources.accent)))
        
        // 设置返回按钮点击事件：关闭覆盖层（弹出返回栈）
        binding.backButton.setOnClickListener(SharedPlaylistClickListener(this, 0))
        
        // 设置刷新按钮点击事件
        binding.refreshButton.setOnClickListener(SharedPlaylistClickListener(this, 1))
        
        // 设置添加按钮点击事件：从收藏中选择要推荐的歌曲
        binding.addSharedSongButton.setOnClickListener(SharedPlaylistClickListener(this, 2))
        
        // 初始化SongAdapter：点击播放，自己推荐的歌曲可移除推荐
        songAdapter = SharedSongAdapter(
            ArrayList<AuthApi.SharedSong>(),
            currentUserId,
            SharedSongHandler(this),
            RemoveRecommendationHandler(this)
        )
        
        // 设置RecyclerView
        binding.sharedSongsRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = songAdapter
        }
        
        // 设置SwipeRefreshLayout
        binding.swipeRefreshLayout.setOnRefreshListener {
            // A swipe reloads both the list and the quota, and the list callbacks switch the
            // refresh animation off.
            loadSharedPlaylist()
            loadSharedSongCount()
        }
        
        // 加载共享歌单
        loadSharedPlaylist()
        
        // 加载剩余推荐次数
        loadSharedSongCount()
    }

    /**
     * 以单曲播放列表的形式播放歌曲，并切换到播放器页面
     */
    private fun playSong(song: Song) {
        // Returns early when the fragment is no longer added, because requireContext and
        // requireActivity would throw then. The song is queued as a one-item playlist and played
        // at index 0.
        if (!isAdded) return
        val manager = MusicManager.instance()
        manager.setRequestedSong(song.id, song.name)
        manager.setPlaylistWithTarget(listOf(song), 0, song.id, song.name)
        manager.playSongAt(requireContext(), 0)
        val activity = requireActivity()
        if (activity is MainActivity) {
            activity.binding.viewPager.currentItem = 0
        }
    }
    
    fun loadSharedPlaylist() {
        // 显示加载中指示器
        binding.progressBar.visibility = View.VISIBLE
        // Hides a previous empty message while loading; the result decides whether it shows again.
        binding.emptyText.visibility = View.GONE
        
        // 使用API管理器获取共享歌单
        playlistManager.value.getSharedPlaylistSongs(object : SongListCallback {
            override fun onSuccess(songs: List<AuthApi.SharedSong>) {
                // 切换到主线程更新UI
                Handler(Looper.getMainLooper()).post {
                    // 隐藏加载中指示器
                    binding.progressBar.visibility = View.GONE
                    binding.swipeRefreshLayout.isRefreshing = false
                    
                    // 更新歌单
                    sharedSongs = songs
                    
                    // 更新适配器数据
                    songAdapter.sharedSongs.clear()
                    // The adapter's own list is refilled in place with clear and addAll, then
                    // notifyDataSetChanged rebinds every row; sharedSongs above points to the same
                    // received list.
                    songAdapter.sharedSongs.addAll(songs)
                    songAdapter.notifyDataSetChanged()
                    
                    // 显示或隐藏空提示
                    binding.emptyText.visibility = if (songs.isEmpty()) View.VISIBLE else View.GONE
                }
            }

            override fun onError(error: String) {
                // 切换到主线程显示错误
                Handler(Looper.getMainLooper()).post {
                    // 隐藏加载中指示器
                    binding.progressBar.visibility = View.GONE
                    // The refresh indicator is cleared on error too, so a failed swipe does not
                    // leave the animation running.
                    binding.swipeRefreshLayout.isRefreshing = false
                    
                    // 显示错误信息；之前显示的列表保持不变
                    Toast.makeText(requireContext(), "加载失败: $error", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
    
    fun loadSharedSongCount() {
        // 未登录时回调默认值（已用 0 次，额度 4 次）
        playlistManager.value.getSharedSongUserCount { usedCount, quota ->
            if (!isAdded) return@getSharedSongUserCount
            // The isAdded check above drops results that arrive after the fragment was removed,
            // because updateQuotaText uses binding and requireContext.
            recommendedCount = usedCount
            dailyQuota = quota
            updateQuotaText()
        }
    }


    
    /**
     * Remaining is clamped at 0. Used 6 with quota 4 shows "0/4" in accent_red, and used 1 with
     * quota 4 shows "3/4" in accent.
     */
    private fun updateQuotaText() {
        // 确保剩余次数不小于0
        val displayRemaining = if (dailyQuota - recommendedCount < 0) 0 else dailyQuota - recommendedCount
        
        // 确保quotaText可见
        binding.quotaText.visibility = View.VISIBLE
        
        // 创建紧凑的文本用于显示次数信息
        val quotaMessage = "你还可以推荐 $displayRemaining/$dailyQuota 首歌曲"
        binding.quotaText.text = quotaMessage
        
        // 根据剩余次数设置文本颜色
        if (displayRemaining > 0) {
            binding.quotaText.setTextColor(requireContext().getColor(ColorResources.accent))
        } else {
            binding.quotaText.setTextColor(requireContext().getColor(ColorResources.accent_red))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = FragmentSharedPlaylistBinding.inflate(inflater, container, false)
        return binding.root
    }
    
}
