/*
 * Shows a SearchFragment inside this fragment's fragmentContainer. onCreateView inflates the
 * binding and returns its root, then onViewCreated adds the child through childFragmentManager
 * only while the container is still empty, so a recreated view does not stack a second copy.
 */
package com.evvolia.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evvolia.app.databinding.FragmentHomeBinding

/**
 * 推荐页（第 1 页）：在 fragmentContainer 中放置搜索页。
 */
class HomeFragment : Fragment() {
    /**
     * Set in onCreateView; touching it earlier throws because it is lateinit.
     */
    private lateinit var binding: FragmentHomeBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 重建时子 FragmentManager 会自行恢复搜索页
        if (childFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
            childFragmentManager.beginTransaction().replace(R.id.fragmentContainer, SearchFragment()).commit()
        }
    }
}
