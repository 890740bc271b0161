/*
 * Holds the single logged-in user in the default Realm. Reads go through getUser, which returns
 * either a detached copy or a blank User. saveUser and the update methods start from that copy,
 * change fields and write it back, while clearUser ends a session in place.
 */
package app.data.repo

import com.quadera.shangjia.entity.User
import io.realm.Realm

object UserRepository {

    val instance get() = this

    @get:JvmName("user") // the JVM name getUser is the function below
    val user get() = getUser()

    fun clearUser() {
        val realm = Realm.getDefaultInstance()
        realm.transaction {
            val user: User? = where(User::class.java).findFirst()
            // The record is kept and only token and userId are nulled, so phone, merchant name and
            // codes survive a logout.
            user?.apply {
                token = null
                userId = null
            }
        }
        realm.close()
    }

    fun getUser(): User {
        val realm = Realm.getDefaultInstance()
        val dbUser: User? = realm.where(User::class.java).findFirst()
        // The result is never null: with nothing stored, a new, unsaved User is returned.
        val usr: User = if (dbUser == null) User() else realm.copyFromRealm(dbUser)
        realm.close()
        return usr
    }

    fun saveUser(userId: Int, userPhone: String, merchantName: String, token: String, adCode: String, cityCode: String): User {
        // Starting from the stored user keeps any fields not passed here.
        return getUser().apply {
            this.userId = userId
            this.userPhone = userPhone
            this.merchantName = merchantName
            this.token = token
            this.adCode = adCode
            this.cityCode = cityCode
        }.run {
            upsertUser(this)
        }
    }

    private fun upsertUser(user: User): User {
        val realm = Realm.getDefaultInstance()
        return realm.transaction {
            return@transaction copyFromRealm(copyToRealmOrUpdate(user))
        }.apply { realm.close() }
    }

    fun updateCityCode(cityCode: String) {
        // An empty code is ignored, so a stored city code is not blanked.
        if (cityCode.isEmpty()) {
            return
        }
        val realm = Realm.getDefaultInstance()
        realm.transaction {
            getUser().apply {
                this.cityCode = cityCode
            }.run {
                insertOrUpdate(this)
            }
        }
        realm.close()
    }

    fun updateToken(token: String) {
        val realm = Realm.getDefaultInstance()
        realm.transaction {
            getUser().apply {
                this.token = token
            }.run {
                insertOrUpdate(this)
            }
        }
        realm.close()
    }
}
