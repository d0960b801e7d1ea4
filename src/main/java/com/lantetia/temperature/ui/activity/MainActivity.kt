/*
 * Hosts the main screen: four fragments in a swipe-disabled ViewPager, switched by the bottom
 * navigation bar. The stored "index" choice decides whether the weight or temperature fragment
 * fills page 0, and the first two menu items are relabelled to match. Data change events and
 * updateTargetWeight map that choice back to a list position to refresh the right fragment.
 */
package com.lantetia.temperature.ui.activity

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lantetia.temperature.R
import com.lantetia.temperature.adapter.HomeFragmentAdapter
import com.lantetia.temperature.app.MyApplication
import com.lantetia.temperature.basic.BaseActivity
import com.lantetia.temperature.databinding.ActivityMainBinding
import com.lantetia.temperature.ext.OnDataChangeEvent
import com.lantetia.temperature.ui.fragment.StatisticalFragment
import com.lantetia.temperature.ui.fragment.TemperatureFragment
import com.lantetia.temperature.ui.fragment.UserFragment
import com.lantetia.temperature.ui.fragment.WeightFragment
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity<ActivityMainBinding>(ActivityMainBinding::inflate) {

    /**
     * Must match the order the fragments were built in, since every position lookup below derives
     * from it.
     */
    private var index: Int = 1  // 1 = 体重， 2 = 体温

    private lateinit var fragments: List<Fragment>

    override fun useEventBus(): Boolean = true

    override fun initialization() {
        index = MMKV.defaultMMKV().decodeInt("index", 1)
        // With index 2 the list is Temperature, Weight, Statistical, User, so the first two menu
        // items take the temperature icon and title to match.
        fragments = if (index == 2) {
            binding.navView.menu.getItem(0).icon =
                ContextCompat.getDrawable(this, R.mipmap.icon_tw)
            binding.navView.menu.getItem(0).title = "体温"
            binding.navView.menu.getItem(1).icon =
                ContextCompat.getDrawable(this, R.mipmap.icon_tz)
            binding.navView.menu.getItem(1).title = "体重"
            mutableListOf(
                TemperatureFragment(), WeightFragment(), StatisticalFragment(), UserFragment()
            )
        } else {
            mutableListOf(
                WeightFragment(), TemperatureFragment(), StatisticalFragment(), UserFragment()
            )
        }
        binding.viewpager.isUserInputEnabled = false
        // A limit equal to the fragment count keeps all four pages created rather than rebuilt
        // when tabs change.
        binding.viewpager.offscreenPageLimit = fragments.size
        binding.viewpager.adapter = HomeFragmentAdapter(this, fragments)
        binding.navView.setOnNavigationItemSelectedListener(onItemSelectedListener)
        MyApplication.init(this)
    }

    private val onItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener {
        when (it.itemId) {
            R.id.ic_baseline_category -> binding.viewpager.setCurrentItem(1, false)
            R.id.ic_baseline_crop_square -> binding.viewpager.setCurrentItem(2, false)
            R.id.ic_baseline_home -> binding.viewpager.setCurrentItem(0, false)
            R.id.ic_baseline_person -> binding.viewpager.setCurrentItem(4, false)
        }
        true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataChangeEvent(event: OnDataChangeEvent) {
        // Event index 1 refreshes weight and 2 refreshes temperature; with stored index 2, for
        // example, the weight fragment is at position 1. The as? cast skips the call if another
        // type sits at that position.
        when (event.index) {
            1 -> {
                (fragments[if (index == 1) 0 else 1] as? WeightFragment)?.refreshData()
            }

            2 -> {
                (fragments[if (this.index == 1) 1 else 0] as? TemperatureFragment)?.refreshData()
            }
        }
    }

    fun updateTargetWeight(){
        (fragments[if (index == 1) 0 else 1] as? WeightFragment)?.setHeadData()
    }

    override fun onBackPressed() {
        // Back from any other tab first returns to home; only a press while on home leaves the
        // screen.
        if (binding.navView.selectedItemId != R.id.ic_baseline_home)
            binding.navView.selectedItemId = R.id.ic_baseline_home
        else
            super.backPress()
    }

}
