/*
 * Data binding adapters that move a view's margin or padding clear of the system bars, and at the
 * bottom also clear of the keyboard, by installing a window-insets listener. A view keeps only one
 * such listener, so when top and bottom are both requested, the bottom listener replaces the top
 * one and reapplies the top inset itself. Margins add the inset to the margin the view had when
 * the adapter ran; padding replaces the top and bottom padding with the inset.
 */
package dev.daryl.mlkitbarcodescanner.utils

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.BindingAdapter

/**
 * With requireAll false, either attribute can be set alone and the other arrives as false.
 * Example: an initial top margin of 8 px and a 24 px status bar give a top margin of 32 px on
 * every insets pass; it does not keep growing, because the 8 is captured once.
 */
@BindingAdapter(value = ["insetMarginTop", "insetMarginBottom" ], requireAll = false)
fun View.setInsetMargin(marginTop: Boolean, marginBottom: Boolean) {
    var initialTopMargin = 0
    var initialBottomMargin = 0

    if(marginTop) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let { margins ->
            initialTopMargin = margins.topMargin
        }
        ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
            insets.getInsets(WindowInsetsCompat.Type.systemBars())
                .let { bars ->
                    view.layoutParams = (view.layoutParams as ViewGroup.LayoutParams).also { params ->
                        (params as? ViewGroup.MarginLayoutParams)?.apply {
                            setMargins(
                                leftMargin,
                                bars.top + initialTopMargin,
                                rightMargin,
                                bottomMargin
                            )
                        }
                    }
                }

            // The insets are returned unconsumed, so they keep propagating to other views.
            insets
        }
    }
    if(marginBottom) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let { margins ->
            initialBottomMargin = margins.bottomMargin
        }
        ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
            insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
                .let { bars ->
                    view.layoutParams = (view.layoutParams as ViewGroup.LayoutParams).also { params ->
                        (params as? ViewGroup.MarginLayoutParams)?.apply {
                            // This listener replaces the top one, so it keeps the top inset too.
                            setMargins(
                                leftMargin,
                                if (marginTop) insets.getInsets(WindowInsetsCompat.Type.systemBars()).top + initialTopMargin else topMargin,
                                rightMargin,
                                bars.bottom + initialBottomMargin
                            )
                        }
                    }
            }

            insets
        }
    }
}

@BindingAdapter(value = ["insetPaddingTop", "insetPaddingBottom"], requireAll = false)
fun View.setInsetPadding(paddingTop: Boolean, paddingBottom: Boolean) {

    if (paddingTop) {
        ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
            insets.getInsets(WindowInsetsCompat.Type.systemBars())
                .let { bars ->
                    view.setPadding(view.paddingLeft, bars.top, view.paddingRight, view.paddingBottom)
                }

            insets
        }
    }
    if (paddingBottom) {
        ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
            insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
                .let { bars ->
                    // This listener replaces the top one, so it keeps the top inset too.
                    val top = if (paddingTop) insets.getInsets(WindowInsetsCompat.Type.systemBars()).top else view.paddingTop
                    // Padding takes the raw inset, so with a 24 px navigation bar the bottom
                    // padding becomes 24 whatever it was in the layout.
                    view.setPadding(view.paddingLeft, top, view.paddingRight, bars.bottom)
            }

            insets
        }
    }
}
