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

import com.evvolia.app.databinding.FragmentSharedPlaylistBinding
import com.evvolia.app.model.Song

import app.song.adapter.SharedSongAdapter

import app.ui.ColorResources
import app.ui.PlaylistManager
import app.ui.SongListCallback
import app.ui.ViewIds

class SharedPlaylistFragment : Fragment() {
    private lateinit var binding: FragmentSharedPlaylistBinding

    private lateinit var songAdapter: SharedSongAdapter
    private var recommendedCount = 0
    private val apiManager by lazy { PlaylistManager.instance() }

    private val authManager by lazy { AuthManager.instance() }

    private val favoriteManager by lazy { FavoriteManager.instance() }
    /**
     * Empty when nobody is logged in. The adapter and recommendation calls receive this value.
     */
    private var currentUserId: String = ""
    private var sharedSongs: List<Song> = emptyList()
    /**
     * Defaults apply until loadSharedSongCount reports back.
     */
    private var dailyQuota = 4

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // 获取当前用户ID
        val currentUser = authManager.getCurrentUser()
        currentUserId = currentUser?.userId ?: ""

        // 应用字体渐变样式到EZMusic标题
        val evvoliaTextView = binding.root.findViewById<TextView>(ViewIds.evvoliaTitle)
        evvoliaTextView?.post {
            GradientTextUtil.setLightToDarkGradientText(evvoliaTextView)
        }
        
        // 设置返回按钮点击事件
        binding.backButton.setOnClickListener {
            (requireActivity() as? MainActivity)?.binding?.viewPager?.currentItem = 3 // 返回个人中心页面
        }
        
        // 设置刷新按钮点击事件
        binding.refreshButton.setOnClickListener {
            loadSharedPlaylist()
        }
        
        // 设置添加按钮点击事件
        binding.addSharedSongButton.setOnClickListener {
            // 直接显示圆形菜单
            (requireActivity() as? MainActivity)?.showCircularMenu()
        }
        
        // 初始化SongAdapter
        songAdapter = SharedSongAdapter(
            songs = mutableListOf(),
            currentUserId = currentUserId,
            onSongClick = { song ->
                playSong(song)
            },
            onToggleRecommend = { song ->
                apiManager.updateRecommendation(currentUserId, song.id, true) { success ->
                    if (success) {
                        // The callback may arrive off the main thread, so UI work is posted to the
                        // main looper. The list and quota reload together because a recommendation
                        // uses up quota.
                        Handler(Looper.getMainLooper()).post {
                            Toast.makeText(requireContext(), "推荐成功", Toast.LENGTH_SHORT).show()
                            loadSharedPlaylist()
                            loadSharedSongCount()  // 确保数量更新
                        }
                    }
                }
            }
        )
        
        // 设置RecyclerView
        binding.sharedSongsRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = songAdapter
        }
        
        // 设置SwipeRefreshLayout
        binding.swipeRefreshLayout.setOnRefreshListener {
            // Both callbacks of loadSharedPlaylist clear isRefreshing, so the spinner stops on
            // success and on failure.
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
        // Returns before requireContext and requireActivity, which throw when the fragment is not
        // attached.
        if (!isAdded) return
        val manager = MusicManager.instance()
        manager.setRequestedSong(song.id, song.name)
        // A single-song playlist, so index 0 is the requested song.
        manager.setPlaylistWithTarget(listOf(song), 0, song.id, song.name)
        manager.playSongAt(requireContext(), 0)
        val activity = requireActivity()
        if (activity is MainActivity) {
            activity.binding.viewPager.currentItem = 0
        }
    }
    
    /**
     * Both callbacks hide the progress bar, so it never stays visible after a response.
     */
    private fun loadSharedPlaylist() {
        // 显示加载中指示器
        binding.progressBar.visibility = View.VISIBLE
        binding.emptyText.visibility = View.GONE
        
        // 使用API管理器获取共享歌单
        apiManager.getSharedPlaylistSongs(object : SongListCallback {
            override fun onSuccess(songs: List<Song>) {
                // 切换到主线程更新UI
                Handler(Looper.getMainLooper()).post {
                    // 隐藏加载中指示器
                    binding.progressBar.visibility = View.GONE
                    binding.swipeRefreshLayout.isRefreshing = false
                    
                    // 更新歌单
                    sharedSongs = songs
                    
                    // 为所有歌曲设置播放列表上下文，以便正确识别批准状态
                    songs.forEach { song ->
                        song.setPlaylistContext(true)
                    }
                    
                    // 更新适配器数据
                    songAdapter.updateSongs(songs)
                    
                    // 显示或隐藏空提示
                    binding.emptyText.visibility = if (songs.isEmpty()) View.VISIBLE else View.GONE
                }
            }

            override fun onError(error: String) {
                // 切换到主线程显示错误
                Handler(Looper.getMainLooper()).post {
                    // 隐藏加载中指示器
                    binding.progressBar.visibility = View.GONE
                    binding.swipeRefreshLayout.isRefreshing = false
                    
                    // 显示错误信息
                    Toast.makeText(requireContext(), "加载失败: $error", Toast.LENGTH_SHORT).show()
                    
                    // 如果失败，尝试从MusicManager获取本地共享歌单
                    val localSharedSongs = MusicManager.instance().sharedPlaylist.songs
                    // The local list is used only when it has songs. Otherwise the previously
                    // displayed list stays.
                    if (localSharedSongs.isNotEmpty()) {
                        // 更新歌单
                        sharedSongs = localSharedSongs
                        // 更新适配器数据
                        songAdapter.updateSongs(localSharedSongs)
                        // 显示或隐藏空提示
                        binding.emptyText.visibility = if (localSharedSongs.isEmpty()) View.VISIBLE else View.GONE
                    }
                }
            }
        })
    }
    
    private fun loadSharedSongCount() {
        // 未登录时回调默认值（已用 0 次，额度 4 次）
        apiManager.getSharedSongUserCount { usedCount, quota ->
            recommendedCount = usedCount
            dailyQuota = quota
            updateQuotaText()
        }
    }


    
    /**
     * Remaining is clamped at 0. Example: quota 4 with 1 used shows "3/4" in accent; 6 used shows
     * "0/4" in red.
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
        // Must run before onViewCreated, which reads binding.
        binding = FragmentSharedPlaylistBinding.inflate(inflater, container, false)
        return binding.root
    }
    
}
