/*
 * Shows the logged-in user's playlists from the shared PlaylistManager in a RecyclerView, or an
 * explanatory empty message instead. refreshPlaylists is the single path that fills the view: it
 * checks login, copies the manager's list under its lock and replaces the adapter's items. It runs
 * after the view is created, on every resume, and whenever the manager notifies this fragment. The
 * fragment is registered as a listener only between onResume and onPause.
 */
package com.evvolia.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.evvolia.app.databinding.FragmentPlaylistsBinding
import com.evvolia.app.model.Playlist
import app.song.adapter.SongAndPlaylistAdapter
import app.ui.PlaylistActionHandler
import app.ui.PlaylistChangeListener
import app.ui.PlaylistsPageClickListener
import app.ui.PlaylistManager
import com.evvolia.app.util.Logger

/**
 * 播放列表界面 Fragment
 * 
 * 💡 系统设计说明:
 * - 显示用户创建的播放列表
 * - 验证用户登录状态
 * 
 */
class PlaylistsFragment : Fragment(), PlaylistChangeListener {

    /**
     * Set in onCreateView; refreshPlaylists reads it, so it cannot run before the view exists.
     */
    private lateinit var binding: FragmentPlaylistsBinding
    private lateinit var playlistAdapter: SongAndPlaylistAdapter
    /**
     * Singletons resolved on first use and exposed as Lazy fields for Java callers.
     */
    @JvmField
    val playlistManager: Lazy<PlaylistManager> = lazy {
        PlaylistManager.getInstance()
    }
    @JvmField
    val authManager: Lazy<AuthManager> = lazy {
        AuthManager.getInstance()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentPlaylistsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The title redraw is posted so that it runs after the view has been attached and laid
        // out.
        binding.root.findViewById<TextView>(R.id.evvoliaTitle)?.let { title ->
            title.post { title.invalidate() }
        }
        
        // The adapter starts empty, and refreshPlaylists later mutates its items list in place.
        val playlistAdapter = SongAndPlaylistAdapter(
            ArrayList<Playlist>(),
            PlaylistActionHandler(this, 0),
            PlaylistActionHandler(this, 1))
        this.playlistAdapter = playlistAdapter
        
        binding.playlistsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.playlistsRecyclerView.adapter = playlistAdapter

        binding.createButton.setOnClickListener(PlaylistsPageClickListener(this, 0))

        binding.sharedPlaylistButton.setOnClickListener(PlaylistsPageClickListener(this, 1))
        
        binding.backButton.setOnClickListener(PlaylistsPageClickListener(this, 2))
        
        // 加载播放列表
        refreshPlaylists()
    }

    /**
     * The membership check keeps the fragment from being added twice to the listener list. onPause
     * removes it, so change callbacks arrive only while the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        // 注册监听器
        playlistManager.value.listeners.takeIf { this@PlaylistsFragment !in it }?.add(this)
        refreshPlaylists()
    }

    override fun onPause() {
        super.onPause()
        // 注销监听器
        playlistManager.value.listeners.remove(this)
    }

    /**
     * 刷新播放列表
     * 
     * 💡 系统设计说明:
     * - 显示用户创建的播放列表
     * - 使用 RecyclerView 显示播放列表
     * - 验证用户登录状态
     */
    private fun refreshPlaylists() {
        // Returns early when the fragment is not attached to its activity.
        if (!isAdded) return
        Logger.i("PlaylistsFragment", "加载歌单列表")
        if (!authManager.value.isLoggedIn()) {
            binding.emptyText.text = "请先登录以使用歌单功能"
            binding.emptyText.visibility = View.VISIBLE
            binding.playlistsRecyclerView.visibility = View.GONE
            return
        }
        
        // A snapshot is taken while holding the manager's monitor, so the code below works on a
        // copy rather than the live list.
        val playlists = synchronized(playlistManager.value) {
            playlistManager.value.playlists.toList()
        }
        Logger.d("PlaylistsFragment", "歌单数量: ${playlists.size}")
        if (playlists.isEmpty()) {
            binding.emptyText.text = "还没有创建歌单\n点击右上角+创建你的第一个歌单"
            binding.emptyText.visibility = View.VISIBLE
            binding.playlistsRecyclerView.visibility = View.GONE
            return
        }

        binding.emptyText.visibility = View.GONE
        binding.playlistsRecyclerView.visibility = View.VISIBLE

        // Items are cleared and refilled in place, then the whole list is redrawn.
        playlistAdapter.items.clear()
        playlistAdapter.items.addAll(playlists)
        playlistAdapter.notifyDataSetChanged()
    }

    /**
     * PlaylistManager 通知歌单变化时重新显示列表
     */
    override fun onPlaylistsChanged(playlists: List<Playlist>) {
        // The passed list is ignored; the manager is read again so that the same login and empty
        // checks apply.
        refreshPlaylists()
    }

}
