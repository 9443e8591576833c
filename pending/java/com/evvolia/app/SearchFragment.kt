package com.evvolia.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.evvolia.app.api.ApiClient2
import com.evvolia.app.databinding.FragmentSearchBinding
import com.evvolia.app.util.Logger

import app.ui.PlaylistManager
import app.ui.ViewIds
import app.ui.VersionChecker

import app.song.adapter.SongAdapter

class SearchFragment : Fragment() {
    private lateinit var binding: FragmentSearchBinding
    private lateinit var songAdapter: SongAdapter
    /**
     * Created in onViewCreated and null before that.
     */
    private var searchContext: VersionChecker? = null
    private var pageNumber = 0
    private val searchApi = ApiClient2()
    private val favoriteManager by lazy { FavoriteManager.instance() }
    private val playlistManager by lazy { PlaylistManager.instance() }

    private val authManager by lazy { AuthManager.instance() }

    private val downloadManager by lazy { DownloadManager.instance() }

    /**
     * Keyed and valued as Any, so entries carry no type checks.
     */
    private val resultCache = HashMap<Any, Any>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // 初始化SearchContext
        requireContext().let { context ->
            searchContext = VersionChecker(context)
        }
        
        // 应用字体渐变样式到EZMusic标题
        val evvoliaTextView = binding.root.findViewById<TextView>(ViewIds.evvoliaTitle)
        // Deferred to the view's message queue. findViewById may return null, hence the null
        // checks.
        evvoliaTextView?.post {
            GradientTextUtil.setLightToDarkGradientText(evvoliaTextView)
        }
        
        // 初始化SongAdapter
        songAdapter = SongAdapter(
            mutableListOf(),
            onSongClickWithList = { song, songs -> 
                // 设置音乐播放列表
                MusicManager.instance().setPlaylistWithTarget(songs, songs.indexOf(song), song.id, song.name)
                
                // 播放歌曲
                MusicManager.instance().playSongAt(requireContext(), 0)
                
                // 切换到播放器页面
                (requireActivity() as? MainActivity)?.binding?.viewPager?.currentItem = 0
            },
            onAddToFavorite = { song -> 
                // 添加到收藏
                val added = favoriteManager.addToFavorites(song)
                if (added) {
                    // addToFavorites returns false when the song is already a favourite.
                    Toast.makeText(requireContext(), "已添加到收藏", Toast.LENGTH_SHORT).show()
                } else {
                    // 歌曲已在收藏中，显示提示
                    Toast.makeText(requireContext(), "歌曲已在收藏列表中", Toast.LENGTH_SHORT).show()
                }
            },
            onAddToPlaylist = { song ->
                // 获取播放列表
                val playlists = playlistManager.getPlaylists()
                
                // 给播放列表设置唯一ID
                val updatedPlaylists = playlists.map { if (it.id.isEmpty()) it.copy(id = System.currentTimeMillis().toString()) else it }
                
                // 显示播放列表选择对话框
                PlaylistDialog.showSinglePlaylistSelectionDialog(requireContext(), song, updatedPlaylists) { playlistId ->
                    if (playlistId == null) {
                        // 用户取消了选择
                        return@showSinglePlaylistSelectionDialog
                    }
                    
                    // 检查歌曲是否已存在
                    val existingPlaylist = updatedPlaylists.find { it.id == playlistId }
                    // Duplicates are detected by song id, not object equality.
                    if (existingPlaylist != null && existingPlaylist.songs.any { it.id == song.id }) {
                        Toast.makeText(requireContext(), "歌曲已存在于播放列表中", Toast.LENGTH_SHORT).show()
                        return@showSinglePlaylistSelectionDialog
                    }
                    
                    // 添加到播放列表
                    try {
                        // 获取现有的播放列表
                        val playlist = playlists.find { it.id == playlistId } ?: return@showSinglePlaylistSelectionDialog
                        
                        // 创建更新后的播放列表，确保使用新创建的List对象而不是修改原有对象
                        val updatedSongs = playlist.songs.toMutableList().apply { add(song) }
                        // Built from a new list and a copy, so the playlist object returned by
                        // getPlaylists is not modified before confirmPlaylist.
                        val updatedPlaylist = playlist.copy(
                            songs = updatedSongs
                        )
                        
                        // 提交更新
                        playlistManager.confirmPlaylist(updatedPlaylist)
                        
                        Toast.makeText(requireContext(), "已添加到「${playlist.name}」", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Logger.e("SearchFragment", "点击添加到播放列表按钮时出错", e)
                        Toast.makeText(requireContext(), "添加到播放列表失败: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        ).apply {
            // 强制启用TTML歌词下载按钮
            showTtmlBadge = true
        }
        
        // 设置RecyclerView
        binding.songsRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = songAdapter
        }

        // 点击搜索按钮
        binding.searchButton.setOnClickListener {
            searchSongs()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Must run before onViewCreated, which reads binding.
        binding = FragmentSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

}
