/*
 * Checks the setInsetMargin and setInsetPadding extensions. Each test dispatches system-bar insets
 * to a view that already has an 8 px top and a 4 px bottom margin, then reads back the margins or
 * paddings that result.
 */
package dev.daryl.mlkitbarcodescanner.utils

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Top and bottom asked together: both insets reach the view (a 24 px status bar, a 48 px navigation bar). */
@RunWith(RobolectricTestRunner::class)
class BindingAdaptersTest {
    private val insets = WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build()

    private fun view() = View(RuntimeEnvironment.getApplication()).also {
        // The view needs a parent so that its layout params are margin params. The base margins
        // show whether the insets are added to them or replace them.
        FrameLayout(it.context).addView(it, FrameLayout.LayoutParams(10, 10).apply { setMargins(0, 8, 0, 4) })
    }

    @Test fun marginsKeepBaseAndAddBothBars() {
        val view = view()
        view.setInsetMargin(marginTop = true, marginBottom = true)
        ViewCompat.dispatchApplyWindowInsets(view, insets)
        val margins = view.layoutParams as ViewGroup.MarginLayoutParams
        // Margins add the bars to the base: 8 + 24 = 32 on top and 4 + 48 = 52 at the bottom.
        assertEquals(listOf(32, 52), listOf(margins.topMargin, margins.bottomMargin))
    }

    @Test fun paddingsTakeBothBars() {
        val view = view()
        view.setInsetPadding(paddingTop = true, paddingBottom = true)
        ViewCompat.dispatchApplyWindowInsets(view, insets)
        // Paddings start at zero, so they come out equal to the bars, 24 and 48.
        assertEquals(listOf(24, 48), listOf(view.paddingTop, view.paddingBottom))
    }
}
