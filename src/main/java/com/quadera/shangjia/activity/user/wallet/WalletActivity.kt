/*
 * Shows the account balance and a list of entries taken from the Coupon string array, each entry
 * opening another screen. loadBalance fetches the balance through ServerApi.getVip(false);
 * initViews starts it in a coroutine, and handleBundleSuspend calls it again, so the figure can be
 * requested twice. onClick opens TopUpActivity for UI_TopUp, while list row 0 opens
 * CouponsActivity and row 1 opens TopUpRecordActivity. Two private fields hold the status bar
 * flags that the overridden properties report.
 */
package com.quadera.shangjia.activity.user.wallet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.adapter.ViewHolder

import app.net.request.ServerApi
import app.util.formatDecimal

import kotlinx.android.synthetic.main.activity_wallet.*
import kotlinx.android.synthetic.main.item_key_value.view.*
import kotlinx.coroutines.launch

class WalletActivity : StaticActivity() {
    override fun hasActionBar() = false
    private var lightStatusBar = false
    /**
     * Read on first use, once the activity can reach its resources; the array length sets the row
     * count, and its order must match the position cases in the row click handler.
     */
    private val items by lazy { resources.getStringArray(R.array.Coupon) }
    private var transparentStatusBar = true
    override fun getMainLayoutId() = R.layout.activity_wallet
    suspend fun loadBalance() {
        val result = ServerApi.getVip(false)
        // On a failed result the balance text keeps whatever it already showed.
        if (result.success) {
            // Falls back to 0 when the balance is missing or not a number
            val balance = result.data
                ?.takeIf { it.has("balance") }
                ?.get("balance")?.asString
                ?.toDoubleOrNull() ?: 0.0
            UI_Balance.text = balance.formatDecimal()
        }
    }

    override val isTransparentStatusBar get() = transparentStatusBar
    /**
     * The light-status-bar flag is stored in lightStatusBar, so this reports whatever
     * setLightStatusBar last set.
     */
    override var isLightStatusBar
        get() = lightStatusBar
        set(value) {
            lightStatusBar = value
        }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            UI_TopUp -> {
                startActivity(Intent(this, TopUpActivity::class.java))
            }
        }
    }

    override suspend fun handleBundleSuspend(bundle: Bundle) {
        super.handleBundleSuspend(bundle)
        loadBalance()
    }

    override fun initViews() {
        // onClick has no branch of its own for back, so only super.onClick receives that click.
        UI_ActionBar_Back.setOnClickListener(this)
        UI_TopUp.setOnClickListener(this)

        UI_RecyclerView.layoutManager = LinearLayoutManager(this)
        UI_RecyclerView.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): ViewHolder {
                return ViewHolder(layoutInflater.inflate(R.layout.item_key_value, parent, false))
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                holder.containerView.UI_Key.text = items[position]
                holder.containerView.setOnClickListener {
                    // Any row past index 1 does nothing when clicked; the captured position stays
                    // correct because the item array does not change after loading.
                    when (position) {
                        0 -> startActivity(Intent(this@WalletActivity, CouponsActivity::class.java))
                        1 -> startActivity(Intent(this@WalletActivity, TopUpRecordActivity::class.java))
                    }
                }
            }

            override fun getItemCount(): Int {
                return items.size
            }
        }
        // Loads the balance without waiting for handleBundleSuspend, which loads it a second time.
        launch {
            loadBalance()
        }
    }
}
