/*
 * Notifies with no payload, so implementers reread favorites themselves.
 */
package app.ui

/**
 * 收藏列表变化监听（FavoriteManager.addListener），回调在主线程执行。
 */
interface FavoriteChangeListener {
    fun onFavoritesChanged()
}
