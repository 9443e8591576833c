/*
 * Reacts to a failed cover load in the song list by starting a background cover search for that
 * row's song.
 */
package app.callback

import app.async.TaskRunnable
import app.song.adapter.SongAdapter
import coil.request.ErrorResult
import coil.request.ImageRequest
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger
import kotlin.jvm.internal.Ref

/**
 * Cover listener of a SongAdapter row (kind 7): a cover that fails to load starts the row's one
 * background cover search, as an empty cover does.
 */
class SongCoverListener(
    private val holder: Any?,
    private val adapter: SongAdapter,
    private val song: Song,
    private val cover: Ref.ObjectRef<String>,
    private val kind: Int,
) : ImageRequest.Listener {
    override fun onError(request: ImageRequest, result: ErrorResult) {
        Logger.w("SongAdapter", "封面加载失败: ${cover.element}")
        // add returns false while the id is already present, so further failures for the same song
        // start no second thread.
        if (adapter.loadingCovers.add(song.id)) {
            Thread(TaskRunnable(song, 18, adapter)).start()
        }
    }
}
