package io.aida.plato.components.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * The home screen's tab pager: a TabViewPager (the selected tab is asked for its content, the pages stay alive)
 * whose pages change only through the tab strip (currentItem), never by swiping.
 */
class NonSwipeableTabViewPager(context: Context, attrs: AttributeSet) : TabViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = false
}
