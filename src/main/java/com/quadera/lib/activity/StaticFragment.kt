/*
 * Inflates a layout chosen by the subclass through getLayoutId and then calls initView once the
 * activity is created, so subclasses only supply a layout and setup code; onClick is an empty
 * click-listener hook for subclasses to override.
 */
package com.quadera.lib.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class StaticFragment : CoroutineFragment(), View.OnClickListener {

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    abstract fun initView()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the layout from getLayoutId is already inflated when
        // initView is called.
        initView()
    }

    override fun onClick(v: View?) {

    }

}
