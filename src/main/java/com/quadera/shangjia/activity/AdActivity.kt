package com.quadera.shangjia.activity

import com.quadera.lib.activity.WebViewActivity

/**
 * The splash ad's page: WelcomeActivity opens it with the ad's link as "url".
 */
class AdActivity : WebViewActivity()
