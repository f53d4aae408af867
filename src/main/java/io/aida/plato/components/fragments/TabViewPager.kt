/*
 * A ViewPager that accepts only a FragmentTabAdapter and, each time a page is selected, calls
 * requestContent on that adapter's item at the new position. setAdapter throws for any other
 * non-null adapter, which keeps the listener's cast valid.
 */
package io.aida.plato.components.fragments

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.feature2.FragmentTabAdapter as ViewPagerAdapter

open class TabViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    init {
        init()
    }

    private fun init() {
        // Retains up to 15 pages on each side of the current one, so their fragments stay alive
        // while the user moves between tabs.
        setOffscreenPageLimit(15)
        addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                (adapter as ViewPagerAdapter).getItem(position).requestContent()
            }
        })
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        if (adapter != null && adapter !is ViewPagerAdapter)
            throw RuntimeException("Tab view pager requires a ViewPagerAdapter")
        super.setAdapter(adapter)
    }
}
