/*
 * Exercises the repositories through the same calls the screens make, on a fresh database for each
 * test. It covers saving and reading the signed-in user, clearing every local store when
 * ensureLoggedIn runs, and storing the home ad. Each test writes through one repository call and
 * checks the result through the read calls the screens use.
 */
package app.data.repo

import android.view.View
import app.auth.ensureLoggedIn
import com.quadera.lib.activity.BaseActivity
import com.quadera.shangjia.activity.CleanStateTest
import com.quadera.shangjia.entity.Address
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The local data as the screens write and read it; App initialises the database for each test. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest : CleanStateTest() {

    @Test
    fun loginSavesUserThatNextScreenReads() {
        // As PwdLoginFragment stores a successful login.
        UserRepository.instance.saveUser(42, "13800000000", "Corner Shop", "token-1", "440305", "0755")

        // As LoginActivity.checkLoginState and MainActivity read it afterwards.
        val user = UserRepository.instance.getUser()
        // The same stored values are expected whether they are read through getUser(),
        // instance.user or UserRepository.user.
        assertEquals("token-1", user.token)
        assertEquals(42, user.userId)
        assertEquals("13800000000", user.userPhone)
        assertEquals("Corner Shop", user.merchantName)
        assertEquals("440305", UserRepository.instance.user.adCode)
        assertEquals("0755", UserRepository.user.cityCode)
    }

    /** A signed-in screen for ensureLoggedIn to run on. */
    class SignedInActivity : BaseActivity() {
        override fun onClick(v: View?) {
        }
    }

    @Test
    fun ensureLoggedInClearsLocalData() {
        // All four stores are filled first, so each empty result below shows that ensureLoggedIn
        // cleared that store.
        UserRepository.saveUser(42, "13800000000", "Corner Shop", "token-1", "440305", "0755")
        AddressRepository.instance.saveAddress(Address(name = "Home", address = "1 Main Road"))
        CouponRepository.instance.saveCoupon("coupon-1")
        NoticeRepository.instance.saveNotice("noticeDialog_7")
        val activity = Robolectric.buildActivity(SignedInActivity::class.java).setup().get()

        // ensureLoggedIn is a suspending extension on the activity, so runBlocking runs it to
        // completion here.
        runBlocking { activity.ensureLoggedIn() }

        assertTrue(AddressRepository.getAddresses().isEmpty())
        assertFalse(CouponRepository.hasCoupon("coupon-1"))
        assertFalse(NoticeRepository.hasNotice("noticeDialog_7"))
        assertNull(UserRepository.getUser().token)
    }

    @Test
    fun homeAdIsStoredWhenNoStartAdCameFirst() {
        // the splash: the server has no start ad, then answers the home ad
        AdRepository.updateHomeAd("http://ads/home.png", "http://ads/page.html", true)

        // loadAd must return a stored ad, and the link and show flag passed to updateHomeAd must
        // come back unchanged.
        val ad = AdRepository.loadAd()!!
        assertTrue(ad.homeAdIsShow)
        assertEquals("http://ads/page.html", ad.homeAdLink)
    }
}
