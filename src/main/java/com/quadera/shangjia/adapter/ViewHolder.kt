/*
 * Row holder that exposes the inflated view directly and also as LayoutContainer's containerView.
 */
package com.quadera.shangjia.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

class ViewHolder(val view: View) : RecyclerView.ViewHolder(view), LayoutContainer {
    override val containerView: View get() = view
}
