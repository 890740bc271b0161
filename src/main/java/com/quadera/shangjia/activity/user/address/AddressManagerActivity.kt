/*
 * Shows the user's addresses under two tabs, store addresses and customer addresses, and swaps in
 * a new AddressManagerFragment whenever the selected tab changes. Each tab index plus one gives
 * the address type passed to the fragment and to AddAddressActivity. When an address is added
 * successfully, the result is passed on to the fragment through the shared callbacks and bundles
 * maps, keyed by the fragment's class name.
 */
package com.quadera.shangjia.activity.user.address

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import app.util.bundles
import app.util.callbacks
import com.google.android.material.tabs.TabLayout
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddressManagerActivity : StaticActivity(){

    /**
     * Position is the 1-based type, so the tab is read at position-1: position 2 reads tab 1 and
     * builds AddressManagerFragment(2, "客户地址").
     */
    private fun replaceFragment(position: Int){
        supportFragmentManager.beginTransaction().replace(R.id.UI_Container, AddressManagerFragment(position, findViewById<TabLayout>(R.id.UI_AddressTab).getTabAt(position-1)!!.text.toString())).commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null){
            when(requestCode){
                // Request code 1 is the one used by the add button in onClick.
                1->{
                    val clazz = AddressManagerFragment::class.java
                    // Hands a bundle to the fragment's registered callback, or keeps it for later
                    GlobalScope.launch {
                        // The bundle carries no extras.
                        val bundle = Bundle()
                        val name = clazz.name
                        val callback = callbacks[name]
                        if (callback != null) {
                            callback.onBundle(bundle)
                        } else if (bundle != bundles[name] && callbacks.containsKey(name)) {
                            bundles[name] = bundle
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v){
            findViewById<FrameLayout>(R.id.UI_AddStore)->{
                val intent = Intent(this, AddAddressActivity::class.java)
                // Uses the same tab-to-type mapping as replaceFragment: tab 0 gives type 1.
                val index = findViewById<TabLayout>(R.id.UI_AddressTab).selectedTabPosition+1
                // Only type 1 (store addresses) gets the default-address option, as in the
                // fragment's edit click.
                if (index == 1) {
                    intent.putExtra("enableDefaultSetting",true)
                }
                intent.putExtra("type",index)
                startActivityForResult(intent, 1, null)
            }
        }
    }

    override fun getMainLayoutId(): Int {
        return R.layout.activity_address_manager
    }

    override fun getTitleText(): String {
        return "我的地址"
    }

    override fun initViews() {
        val tabLayout = findViewById<TabLayout>(R.id.UI_AddressTab)
        tabLayout.addTab(tabLayout.newTab().setText("店铺地址"))
        tabLayout.addTab(tabLayout.newTab().setText("客户地址"))
        // Only a change of selection rebuilds the fragment, and reselecting a tab does nothing.
        tabLayout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabSelected(tab: TabLayout.Tab?) {
                replaceFragment(findViewById<TabLayout>(R.id.UI_AddressTab).selectedTabPosition+1)
            }
        })
        // The first addTab selects its tab before this listener is attached, so the initial
        // fragment is shown here: tab 0 gives type 1.
        replaceFragment(findViewById<TabLayout>(R.id.UI_AddressTab).selectedTabPosition +1 )
        findViewById<FrameLayout>(R.id.UI_AddStore).setOnClickListener(this)
    }
}
