/*
 * Supplies ViewPager2 with five fragment pages and keeps MainActivity's favoritesFragment pointing
 * at page 2. The pointer is set in createFragment on a fresh start, and by the tag lookup in init
 * when the activity is recreated. FragmentStateAdapter tags its fragments "f" plus the item id,
 * and the default id equals the position.
 */
package com.evvolia.app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.evvolia.app.FavoritesFragment
import com.evvolia.app.HomeFragment
import com.evvolia.app.MainActivity
import com.evvolia.app.MusicPlayerFragment
import com.evvolia.app.PlaylistsFragment
import com.evvolia.app.ProfileFragment

class ViewPagerAdapter(
    private val fragmentActivity: FragmentActivity
) : FragmentStateAdapter(fragmentActivity) {
    
    // 缓存Fragment实例
    private val fragments = mutableMapOf<Int, Fragment>()

    // A recreated activity gets its saved pages back without createFragment
    init { (fragmentActivity as? MainActivity)?.favoritesFragment = fragmentActivity.supportFragmentManager.findFragmentByTag("f2") as? FavoritesFragment }
    
    override fun getItemCount(): Int = 5 // 5个页面：播放、推荐、收藏、歌单、个人
    
    /**
     * Builds a new fragment for the requested position. Positions outside 0 to 4 fall back to the
     * player page, though getItemCount keeps ViewPager2 within that range.
     */
    override fun createFragment(position: Int): Fragment {
        val fragment = when (position) {
            0 -> MusicPlayerFragment() // 播放页面
            1 -> HomeFragment()       // 推荐页面
            2 -> FavoritesFragment()  // 收藏页面
            3 -> PlaylistsFragment()   // 歌单页面
            4 -> ProfileFragment()    // 个人页面
            else -> MusicPlayerFragment()
        }
        
        fragments[position] = fragment
        
        // 将FavoritesFragment设置到MainActivity
        if (position == 2 && fragmentActivity is MainActivity) {
            // The cast holds because position 2 always creates a FavoritesFragment above.
            fragmentActivity.favoritesFragment = fragment as FavoritesFragment
        }
        
        return fragment
    }
    
}
