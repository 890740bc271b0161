package app.data.repo

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The local data as the screens write and read it; App initialises the database for each test. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {

    @Test
    fun loginSavesUserThatNextScreenReads() {
        // As PwdLoginFragment stores a successful login.
        UserRepository.instance.saveUser(42, "13800000000", "Corner Shop", "token-1", "440305", "0755")

        // As LoginActivity.checkLoginState and MainActivity read it afterwards.
        val user = UserRepository.instance.getUser()
        assertEquals("token-1", user.token)
        assertEquals(42, user.userId)
        assertEquals("13800000000", user.userPhone)
        assertEquals("Corner Shop", user.merchantName)
        assertEquals("440305", UserRepository.instance.user.adCode)
        assertEquals("0755", UserRepository.user.cityCode)
    }
}
