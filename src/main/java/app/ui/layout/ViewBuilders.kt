/*
 * Helpers that build views in code. Linear and frame containers are created with layout params, an
 * optional layout transition and child views. Activity content can be set from one or more views.
 * The fragment variant forwards to the context version. The default transition gives all five
 * change types a fast-out-slow-in interpolator.
 */
package app.ui.layout

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

/**
 * With exactly one child, the existing content is replaced. Otherwise each child is stacked on top
 * of the current content with match-parent params. With zero children nothing happens.
 */
fun Activity.setContentViews(vararg children: View) = when (children.size) {
    1 -> setContentView(children[0])
    else -> children.forEach {
        addContentView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}

/**
 * Unlike the frame builders, this defaults to a fresh animated transition on every call. Pass null
 * to disable it.
 */
inline fun Context.createLinearLayout(
    orientation: Int = LinearLayout.HORIZONTAL,
    transition: LayoutTransition? = createLayoutTransition(),
    width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    height: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    layoutParams: ViewGroup.LayoutParams =
        ViewGroup.LayoutParams(width, height),
    vararg children: View
) : LinearLayout {
    val layout = LinearLayout(this)
    layout.orientation = orientation
    // Width and height only matter when layoutParams is left at its default, because they build
    // that default.
    layout.layoutParams = layoutParams
    layout.layoutTransition = transition
    // Children are added in argument order. As the vararg comes last, it must be passed by name
    // unless all earlier arguments are given.
    children.forEach { layout.addView(it) }
    return layout
}

inline fun Context.createFrameLayout(
    transition: LayoutTransition? = null,
    width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    height: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(width, height),
    vararg children: View
) : FrameLayout {
    val layout = FrameLayout(this)
    layout.layoutParams = layoutParams
    layout.layoutTransition = transition
    children.forEach { layout.addView(it) }
    return layout
}

/**
 * context!! throws if the fragment is not attached to a context.
 */
inline fun Fragment.createFragmentFrameLayout(
    transition: LayoutTransition? = null,
    width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    height: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(width, height),
    vararg children: View
) = context!!.createFrameLayout(transition, width, height, layoutParams, *children)

/**
 * Every call builds a new transition, and each change type gets its own interpolator instance.
 */
fun createLayoutTransition() = LayoutTransition().apply {
    setInterpolator(LayoutTransition.CHANGE_APPEARING, FastOutSlowInInterpolator())
    setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, FastOutSlowInInterpolator())
    setInterpolator(LayoutTransition.APPEARING, FastOutSlowInInterpolator())
    setInterpolator(LayoutTransition.DISAPPEARING, FastOutSlowInInterpolator())
    setInterpolator(LayoutTransition.CHANGING, FastOutSlowInInterpolator())
}
