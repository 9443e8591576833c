/*
 * Lists downloaded songs with their combined cache size and lets the user select and clear them.
 * onViewCreated wires three buttons to CacheSelectClickListener and builds a
 * SongAndPlaylistAdapter from an empty list and a SearchAndSelectFunction tied to this fragment.
 * It then calls refreshList, which reloads everything from DownloadManager. The adapter's items
 * and selectedSongs are changed in place, and allSelected is state shared with the selection
 * callback.
 */
package com.evvolia.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.async.TaskRunnable
import com.evvolia.app.databinding.FragmentCacheManagerBinding
import com.evvolia.app.model.Song
import app.song.adapter.SongAndPlaylistAdapter
import app.ui.CacheSelectClickListener
import app.ui.SearchAndSelectFunction
import app.ui.ViewIds

class CacheManagerFragment : Fragment() {

    lateinit var binding: FragmentCacheManagerBinding
    val downloadManager by lazy { DownloadManager.getInstance() }
    /**
     * Assigned in onViewCreated before refreshList runs, so calling refreshList any earlier
     * throws.
     */
    lateinit var cacheAdapter: SongAndPlaylistAdapter
    /** 全选标志（选择变化时由 SearchAndSelectFunction 0 重算） */
    @JvmField
    var allSelected = false

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCacheManagerBinding.inflate(inflater, group, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val title = binding.root.findViewById<TextView>(ViewIds.evvoliaTitle)
        if (title != null) {
            title.post(TaskRunnable(this, 6, title))
        }

        binding.backButton.setOnClickListener(CacheSelectClickListener(this, 0))
        
        binding.selectAllButton.setOnClickListener(CacheSelectClickListener(this, 1))
        binding.clearButton.setOnClickListener(CacheSelectClickListener(this, 2))

        cacheAdapter = SongAndPlaylistAdapter(
            arrayListOf<Song>(),
            SearchAndSelectFunction(0, this)
        )
        
        binding.cacheRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = cacheAdapter
        }
        
        refreshList()
    }
    
    fun refreshList() {
        val songs = downloadManager.getDownloadedSongs()
        var totalSize = 0L
        // Sizes are summed song by song. For example, files of 1024 and 2048 bytes give a
        // totalSize of 3072, which formatFileSize turns into the label.
        songs.forEach { totalSize += downloadManager.getSongFileSize(it) }
        val sizeStr = downloadManager.formatFileSize(totalSize)
        binding.totalSizeText.text = "总缓存大小: $sizeStr"

        // An empty result hides the list and shows the empty text, and a non-empty result does the
        // reverse.
        if (songs.isEmpty()) {
            binding.emptyText.visibility = View.VISIBLE
            binding.cacheRecyclerView.visibility = View.GONE
            // Nothing is left to list or select once all songs are gone.
            cacheAdapter.items.clear()
            (cacheAdapter.selectedSongs as MutableSet<*>).clear()
            cacheAdapter.notifyDataSetChanged()
        } else {
            binding.emptyText.visibility = View.GONE
            binding.cacheRecyclerView.visibility = View.VISIBLE
            cacheAdapter.items.clear()
            cacheAdapter.items.addAll(songs)
            (cacheAdapter.selectedSongs as MutableSet<*>).clear()
            // Redraws every row after the items were replaced in place.
            cacheAdapter.notifyDataSetChanged()
        }
    }

}
