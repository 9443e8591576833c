/*
 * Streams search hits into SearchFragment's adapter one at a time. On completion it swaps in the
 * final list and settles the loading, empty and result views. onSearchResultFound does not post to
 * the main looper, so its caller must already be on the main thread.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import com.evvolia.app.SearchFragment
import com.evvolia.app.api.MusicSearchApi
import com.evvolia.app.model.Song

/**
 * SearchFragment 的搜索回调：找到一首显示一首，结束时收起“搜索中...”，没有结果时显示原因。
 * onSuccess/onError 在 IO 线程到达，切回主线程再改界面。
 */
class SearchCallback(private val fragment: SearchFragment) : MusicSearchApi.SearchListener {

    override fun onSearchResultFound(song: Song) {
        fragment.songAdapter.songs.add(song)
        fragment.songAdapter.notifyItemInserted(fragment.songAdapter.songs.size - 1)
        fragment.binding.songsRecyclerView.visibility = View.VISIBLE
    }

    override fun onSuccess(songs: List<Song>) {
        Handler(Looper.getMainLooper()).post {
            // The final list replaces everything that was streamed in, and showFinished then
            // decides what to show from this replaced list.
            fragment.songAdapter.updateSongs(songs)
            showFinished("未找到相关歌曲")
        }
    }

    override fun onError(error: String) {
        Handler(Looper.getMainLooper()).post { showFinished(error) }
    }

    /**
     * Shared end state for both outcomes. The loading text always disappears. The empty text
     * appears only when the adapter's list is empty, carrying emptyMessage, for example the error
     * string passed to onError.
     */
    private fun showFinished(emptyMessage: String) {
        val binding = fragment.binding
        binding.loadingText.visibility = View.GONE
        if (fragment.songAdapter.songs.isEmpty()) {
            binding.emptyText.text = emptyMessage
            binding.emptyText.visibility = View.VISIBLE
        } else {
            binding.songsRecyclerView.visibility = View.VISIBLE
        }
    }
}
