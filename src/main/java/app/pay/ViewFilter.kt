/*
 * Collects views paired with validity predicates. Each predicate's result is recorded when its
 * view is added, so later edits to the view do not change results. The default predicate rejects
 * blank TextView text and ProgressBar progress outside 1..max, and passes any other view.
 */
package app.pay

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 视图有效性校验
 */
class ViewFilter<T : View> {
    val views = ArrayList<Pair<T, (T) -> Boolean>>()
    val results = ArrayList<Boolean>()

    fun addView(
        view: T, condition: (T) -> Boolean =
            ContentValidCondition::isContentValid
    ): ViewFilter<T> {
        // views and results share indices, and returning this lets calls be chained.
        views.add(Pair(view, condition))
        results.add(condition(view))
        return this
    }

    object ContentValidCondition {
        fun isContentValid(view: View): Boolean {
            when (view) {
                is TextView -> if (view.text.isNullOrBlank()) {
                    return false
                }

                is ProgressBar -> with(view) {
                    val max = this.max
                    val progress = this.progress
                    if (1 > progress || max < progress) {
                        return false
                    }
                }
            }
            return true
        }
    }

}
