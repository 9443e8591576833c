/*
 * Shows the song search screen. onViewCreated creates a VersionChecker, builds a SongAdapter,
 * binds it to the RecyclerView, and points the search button at searchSongs. Picking a result
 * copies the adapter's current list and makes it the playing list with the chosen song as target.
 * It then starts playback at that song's first index and, inside MainActivity, switches the pager
 * to page 0. The other two adapter callbacks add the song to favourites or to a playlist the user
 * picks. binding is assigned in onCreateView, which runs before onViewCreated, so every later use
 * can rely on it.
 */
package com.evvolia.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.evvolia.app.api.SongSearchClient
import com.evvolia.app.databinding.FragmentSearchBinding
import com.evvolia.app.util.Logger

import app.ui.ColorResources
import app.ui.GradientTextRunnable
import app.ui.PlaylistManager
import app.ui.SearchFragmentHandler
import app.ui.ServiceLocator
import app.ui.ViewIds
import app.ui.VersionChecker
import app.ui.reportSearchVersion

import app.song.adapter.SongAdapter
import app.lyrics2.PlaylistDialogs as PlaylistDialog

import kotlinx.coroutines.launch

class SearchFragment : Fragment() {
    /**
     * Public and lateinit; reading it before onCreateView throws.
     */
    lateinit var binding: FragmentSearchBinding
    lateinit var songAdapter: SongAdapter
    /**
     * Stays null until onViewCreated creates it with the fragment's context.
     */
    var searchContext: VersionChecker? = null
    @JvmField var pageNumber = 0
    val searchApi = SongSearchClient()
    private val favoriteManager by lazy { FavoriteManager.instance() }
    private val playlistManager by lazy { PlaylistManager.instance() }

    private val authManager by lazy { AuthManager.instance() }
    /**
     * A Lazy whose value reads the authManager delegate, so both names resolve to the same
     * instance from AuthManager.instance().
     */
    @JvmField val lazyAuthManager = lazy { authManager }

    private val downloadManager by lazy { DownloadManager.instance() }
    /** 自动下载管理器（搜索和播放前重置） */
    @JvmField val autoDownloadManager = lazy(ServiceLocator.autoDownloadManagerThird)

    @JvmField val resultCache = HashMap<Any, Any>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // 初始化SearchContext
        requireContext().let { context ->
            searchContext = VersionChecker(context)
        }
        
        // 应用字体渐变样式到EZMusic标题
        val evvoliaTextView = binding.root.findViewById<TextView>(ViewIds.evvoliaTitle)
        // Queued on the title view, so the gradient is applied after onViewCreated returns; the
        // safe call skips it when the layout has no such view.
        evvoliaTextView?.post(GradientTextRunnable(evvoliaTextView,
            requireContext().getColor(ColorResources.primary_light), requireContext().getColor(ColorResources.accent)))
        
        // 初始化SongAdapter
        songAdapter = SongAdapter(
            arrayListOf(),
            { song ->
                val songs = songAdapter.songs.toList()
                // 设置音乐播放列表
                MusicManager.instance().setPlaylistWithTarget(songs, songs.indexOf(song), song.id, song.name)
                
                // 播放歌曲
                MusicManager.instance().playSongAt(requireContext(), songs.indexOf(song))
                
                // 切换到播放器页面
                (requireActivity() as? MainActivity)?.binding?.viewPager?.currentItem = 0
            },
            { song, _ ->
                // 添加到收藏
                favoriteManager.addToFavorites(song) { added ->
                if (added) {
                    // The callback gets false when the server refuses the song (already a favourite).
                    // It may come after the screen is gone, so the toast takes the view's context.
                    Toast.makeText(binding.root.context, "已添加到收藏", Toast.LENGTH_SHORT).show()
                } else {
                    // 歌曲已在收藏中，显示提示
                    Toast.makeText(binding.root.context, "歌曲已在收藏列表中", Toast.LENGTH_SHORT).show()
                }
                }
            },
            { song, _ ->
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
                    // Membership is checked by song id. Because map keeps order, the index found
                    // in updatedPlaylists also picks the matching original entry from playlists
                    // below. An id that is not found gives getOrNull(-1), which is null and ends
                    // the callback.
                    if (existingPlaylist != null && existingPlaylist.songs.any { it.id == song.id }) {
                        Toast.makeText(requireContext(), "歌曲已存在于播放列表中", Toast.LENGTH_SHORT).show()
                        return@showSinglePlaylistSelectionDialog
                    }
                    
                    // 添加到播放列表
                    try {
                        // 获取现有的播放列表
                        val playlist = playlists.getOrNull(updatedPlaylists.indexOfFirst { it.id == playlistId }) ?: return@showSinglePlaylistSelectionDialog
                        
                        // 创建更新后的播放列表，确保使用新创建的List对象而不是修改原有对象
                        val updatedSongs = playlist.songs.toMutableList().apply { add(song) }
                        // copy with a new mutable list leaves the original playlist and its song
                        // list untouched; only the copy is passed to confirmPlaylist.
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
            },
            null, null, 0x60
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

    /** 先做版本检查，通过后由 SearchFragmentHandler(1) 检查登录和关键词并开始搜索 */
    fun searchSongs() {
        // lifecycleScope cancels this coroutine when the fragment is destroyed.
        lifecycleScope.launch { reportSearchVersion(this@SearchFragment, SearchFragmentHandler(this@SearchFragment, 1)) }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = FragmentSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

}
