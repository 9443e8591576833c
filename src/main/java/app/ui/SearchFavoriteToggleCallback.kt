/*
 * Applies the result of a favorite toggle to one search-result row. The row at position is
 * replaced by a copy of the captured song with the new isFavorite, only that item is redrawn, and
 * a toast confirms the change. Because song is the instance captured when the toggle started, any
 * other change made to that row since then is overwritten.
 */
package app.ui

import com.evvolia.app.SearchFragment
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger

class SearchFavoriteToggleCallback(
    private val fragment: SearchFragment,
    private val position: Int,
    private val song: Song,
) : (Boolean) -> Unit {
    override fun invoke(isFavorite: Boolean) {
        try {
            // Nothing is touched once the fragment is detached.
            if (!fragment.isAdded || fragment.context == null || fragment.view == null) {
                Logger.w("SearchFragment", "Fragment 已分离，跳过回调处理")
                return
            }
            // The list may have changed since this callback was made. An out-of-range position is
            // logged, not written.
            if (position >= 0 && position < fragment.songAdapter.songs.size) {
                val updatedSong = song.copy(isFavorite = isFavorite)
                fragment.songAdapter.songs[position] = updatedSong
                fragment.songAdapter.notifyItemChanged(position)
                val message = if (isFavorite) "已添加到收藏" else "已从收藏中移除"
                android.widget.Toast.makeText(
                    fragment.requireContext(),
                    message,
                    android.widget.Toast.LENGTH_SHORT,
                ).show()
            } else {
                Logger.w("SearchFragment", "无效的position: $position, itemCount: ${fragment.songAdapter.songs.size}")
            }
        } catch (e: Exception) {
            // Any exception from the adapter, the toast or the checks is logged and swallowed, so
            // the caller never sees a failure.
            Logger.e("SearchFragment", "处理收藏回调时出错", e)
        }
    }
}
