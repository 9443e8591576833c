/*
 * Acts as a listener in two roles, depending on which callback fires. As a Coil
 * ImageRequest.Listener it toggles the cover reload hint on a MusicPlayerFragment, and as a
 * VersionCheckListener it decides whether a SearchFragment may search. Both roles read owner and
 * extra by cast, so the constructor must have filled them with the types that the firing callback
 * expects, or a ClassCastException is thrown. The version-check paths set
 * MusicManager.isUpdateRequired and the MainActivity cacheCleanupScheduled flag before passing a
 * Boolean to the callback held in extra.
 */
package app.ui

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.evvolia.app.MainActivity
import com.evvolia.app.MusicManager
import com.evvolia.app.MusicPlayerFragment
import com.evvolia.app.SearchFragment
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger

/**
 * kind 값에 따라 서로 다른 역할을 하는 홀더
 *
 * @property kind  이 인스턴스의 역할 구분 값
 */
class MultiTypeHolder : ImageRequest.Listener, VersionCheckListener {
    @JvmField
    val kind: Int
    @JvmField
    var owner: Any? = null
    @JvmField
    var extra: Any? = null

    /**
     * Sets only kind; owner and extra stay null, so any listener callback on such an instance
     * fails its cast.
     */
    constructor(kind: Int, marker: Byte) {
        this.kind = kind
    }

    /**
     * On an image load failure, requests a new cover fetch for the Song in extra and shows the
     * reload text.
     */
    override fun onError(request: ImageRequest, result: ErrorResult) {
        val fragment = owner as MusicPlayerFragment
        val song = extra as Song
        fragment.requestCoverFetch(song)
        fragment.binding.currentPage.coverReloadText.visibility = View.VISIBLE
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        val fragment = owner as MusicPlayerFragment
        fragment.binding.currentPage.coverReloadText.visibility = View.GONE
    }

    /**
     * 버전 확인 완료 콜백
     *
     * @param info             버전 정보
     * @param hasUpdate        업데이트 있음 여부
     * @param versionGap       버전 간격
     * @param forceUpdate      강제 업데이트 여부
     */
    override fun onVersionChecked(
        info: VersionInfo,
        hasUpdate: Boolean,
        versionGap: Int,
        forceUpdate: Boolean
    ) {
        @Suppress("UNCHECKED_CAST")
        val callback = extra as (Boolean) -> Unit
        val fragment = owner as SearchFragment
        Logger.d("SearchFragment",
            "版本检查成功 - hasUpdate: $hasUpdate, versionGap: $versionGap, forceUpdate: $forceUpdate")

        // Only a forced update blocks searching: hasUpdate true with forceUpdate false takes the
        // else branch, clears isUpdateRequired and invokes the callback with true.
        if (hasUpdate && forceUpdate) {
            Logger.d("SearchFragment", "发现强制更新，阻止搜索")
            // The flags and the dialog are touched only when the host activity is a MainActivity,
            // but the callback still receives false otherwise.
            val activity = fragment.activity
            if (activity is MainActivity) {
                activity.cacheCleanupScheduled = true
                MusicManager.isUpdateRequired = true
                activity.showMandatoryUpdateDialog(info, versionGap)
            }
            callback.invoke(false)
        } else {
            Logger.d("SearchFragment", "已是最新版本，允许搜索")
            MusicManager.isUpdateRequired = false
            val activity = fragment.activity
            if (activity is MainActivity) {
                activity.cacheCleanupScheduled = false
            }
            callback.invoke(true)
        }
    }

    /**
     * 버전 확인 실패 콜백
     *
     * @param message  오류 메시지
     */
    override fun onError(message: String) {
        // A failed check is treated like a forced update: both flags are set, a toast is shown,
        // and searching is refused with false.
        Logger.e("SearchFragment", "版本检查失败: $message")
        val fragment = owner as SearchFragment
        val activity = fragment.activity
        if (activity is MainActivity) {
            activity.cacheCleanupScheduled = true
            MusicManager.isUpdateRequired = true
        }
        Toast.makeText(fragment.requireContext(), "版本检查失败，请稍后重试", Toast.LENGTH_SHORT).show()
        @Suppress("UNCHECKED_CAST")
        val callback = extra as (Boolean) -> Unit
        callback.invoke(false)
    }

    constructor(fragment: Fragment, payload: Any?, kind: Int) {
        this.kind = kind
        owner = fragment
        extra = payload
    }

    /**
     * This constructor fixes kind at 2 and leaves extra null.
     */
    constructor(context: Context) {
        kind = 2
        owner = context
    }
}
