package com.quadera.shangjia.activity.order.manage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.BottomDialog
import app.net.request.UrlProvider
import app.util.BundleCallback
import app.lib.core.util.DurationUnit
import app.util.resColor
import app.lib.core.util.formatDuration
import app.lib.core.util.bundles
import app.lib.core.util.callbacks
import com.quadera.lib.widget.ConfirmDialog
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.order.add.PriceExplainActivity
import com.quadera.shangjia.adapter.ViewHolder
import com.quadera.shangjia.bean.OrderProgressBean
import kotlinx.android.synthetic.main.fragment_order_detail.*
import kotlinx.android.synthetic.main.layout_time_line.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.math.roundToLong

class OrderDetailFragment : Fragment() {
    // Shows the seconds counted from `from` towards `to`, ticking every `interval` ms, then runs onFinish.
    private suspend fun CoroutineScope.countDown(from: Long,to: Long,interval: Long,onFinish: (suspend ()->Unit)?){
        val span=abs(from-to)
        // Equal bounds run onFinish at once without touching the text.
        if(span==0L)
            onFinish?.invoke()
        else{
            val start=System.currentTimeMillis()
            val end=span+start
            do{
                val curr=System.currentTimeMillis()
                val result=curr-start
                when{
                    // Counting up, so `from` and `to` are milliseconds. For example, from=0 and
                    // to=5000 at 2400 ms elapsed shows 2 s, rounded from 2.4.
                    from<to->UI_OrderCountDown.text=((from+result)/1000f).roundToLong().formatDuration("", ":", padZero = true, unit = DurationUnit.Second)
                    // Counting down. For example, from=5000 at 2400 ms elapsed shows 3 s, rounded
                    // from 2.6.
                    from>to->UI_OrderCountDown.text=((from-result)/1000f).roundToLong().formatDuration("", ":", padZero = true, unit = DurationUnit.Second)
                }
                // Measured after the text update, so this tick's work is already taken off the
                // wait. For example, with interval=1000 and remaining=2300 the delay is 300.
                val remaining=end-System.currentTimeMillis()
                // wait until the next whole interval, or a full interval when already aligned
                val mod=remaining%interval
                // Once `remaining` is zero or less, the delay returns at once and the loop ends.
                delay(if(mod!=0L) mod else interval)
            }while(remaining>0)
            onFinish?.invoke()
        }
    }


    /**
     * This only closes the dialog, and the TextView is ignored.
     */
    object DismissDialogAction : (ConfirmDialog, TextView) -> Unit {
        override fun invoke(d: ConfirmDialog, tv: TextView) {
            d.dismiss()
        }
    }

    object ConfirmDismissAction : (ConfirmDialog, TextView) -> Unit {
        override fun invoke(d: ConfirmDialog, tv: TextView) {
            d.dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        saveFragmentState(this::class.java)
    }

    private fun saveFragmentState(clazz: Class<*>) {
        Bundle().also {
            (callbacks[clazz.name] as BundleCallback?)?.onBundle(it)
        }

    }
    override fun onDestroyView() {
        super.onDestroyView()

        saveChangedState(this::class.java)

    }

    private fun saveChangedState(clazz: Class<*>) {
        val bundle=Bundle()
        val name=clazz.name
        val callback=callbacks[name] as BundleCallback?

        when{
            callback!=null ->callback.onBundle(bundle)
            // Only reached when `callbacks` maps the name to null. A value that is not a
            // BundleCallback already fails the cast above.
            bundle!=bundles[name]&&(callbacks.containsKey(name))->bundles[name]=bundle


        }
    }
    class OrderProgressAdapter(private val dialog: BottomDialog,
                               private val list: List<OrderProgressBean.Item>?,
                               private val current: Int
    ) : RecyclerView.Adapter<ViewHolder>() {

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // This cannot fail on a null list, because getItemCount returns 0 then and no rows are
            // bound.
            val item = list!![position]
            val view = holder.view
            view.UI_TimeLineState.text = item.str
            // The time row is hidden when the time is null or blank.
            if (item.time.isNullOrBlank()) view.UI_TimeLineTime.visibility = View.GONE else view.UI_TimeLineTime.text = item.time
            // The last item has no connector line below it.
            if (position == list.lastIndex) view.UI_TimeLine.visibility = View.GONE else view.UI_TimeLine.visibility = View.VISIBLE
            when {
                current == position -> {
                    view.UI_TimeLineDot.setImageResource(R.drawable.ic_time_line_current)
                    view.UI_TimeLineState.setTextColor(view.resColor(R.color.fontColorMain))
                    view.UI_TimeLine.setBackgroundColor(view.resColor(R.color.orangeRed))
                    view.UI_TimeLineState.textSize = 16f
                }
                // A `current` of -1 marks no item, so no row gets the "ok" style. Otherwise rows
                // after `current` are drawn with the ok icon.
                current != -1 && current < position -> {
                    view.UI_TimeLineDot.setImageResource(R.drawable.ic_time_line_ok)
                    view.UI_TimeLine.setBackgroundColor(view.resColor(R.color.orangeRed))
                    view.UI_TimeLineState.setTextColor(view.resColor(R.color.orangeRed))
                }
                else -> {
                    view.UI_TimeLineDot.setImageResource(R.drawable.ic_time_line)
                    view.UI_TimeLine.setBackgroundColor(view.resColor(R.color.fontColorMain))
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(dialog.layoutInflater.inflate(R.layout.layout_time_line, parent, false))

        override fun getItemCount() = list?.size ?: 0
    }

    class PriceExplainClickListener(
        private val dialog: BottomDialog,
        private val this_:OrderDetailFragment,
        list: List<*>?
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            // The bottom dialog is closed before PriceExplainActivity opens.
            dialog.dismiss()
            Intent(this_.context, PriceExplainActivity::class.java).let {
                it.putExtra(
                    "params", PriceExplainActivity.Params(this_.order.adcode, PriceExplainActivity.Params.LatLng(
                    this_. order.senderLat, this_.order.senderLng),
                    arrayListOf(PriceExplainActivity.Params.LatLng(
                        this_.order.receiverLat, this_.order.receiverLng)))
                )
                it.putExtra("url", UrlProvider.priceNoticeUrl)
                this_.startActivity(it)
            }
        }
    }


    class DismissClickListener(private val dialog: BottomDialog) : View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.dismiss()
        }
    }

    class ProgressDismissClickListener(private val dialog: BottomDialog) : View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.dismiss()
        }
    }

}
