/*
 * Builds a two-tab pager on lazy load: two UserFragment pages go into a HomeFragmentAdapter, and a
 * TabLayoutMediator labels each tab from titles by position. Reflection then enlarges the pager's
 * inner RecyclerView touch slop, so a drag must travel further before it starts a page swipe.
 */
package com.lantetia.temperature.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.lantetia.temperature.adapter.HomeFragmentAdapter
import com.lantetia.temperature.basic.BaseFragment
import com.lantetia.temperature.databinding.FragmentClassificationBinding

@Deprecated("all")
class ClassificationFragment : BaseFragment<FragmentClassificationBinding>(FragmentClassificationBinding::inflate) {

    /**
     * The tab labeler indexes this list by page position, so it needs one title per page.
     */
    private val titles = listOf("女装", "美妆")

    override fun initialization() {

    }

    override fun initLazyLoad() {
        val list = mutableListOf(UserFragment(), UserFragment())

        binding.pager.adapter = HomeFragmentAdapter(requireActivity(), list)
        // With two titles this is 1, which keeps the other page alive.
        binding.pager.offscreenPageLimit = titles.size -1
        TabLayoutMediator(binding.tab, binding.pager) { tab, position ->
            tab.text = titles[position]
        }.attach()

        setViewpager2(binding.pager)
    }

    private fun setViewpager2(viewpager2: ViewPager2) {
        try {
            // If either private field lookup fails, the empty catch leaves the default slop.
            val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            recyclerViewField.isAccessible = true
            // 获取到RecyclerView对象
            val recyclerView = recyclerViewField[viewpager2] as RecyclerView
            val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            touchSlopField.isAccessible = true
            // 获取到原始int值
            val touchSlop = touchSlopField[recyclerView] as Int
            // 修改mTouchSlop值为原来的6倍
            touchSlopField[recyclerView] = touchSlop * 6
        } catch (e: Exception) {

        }
    }
}
