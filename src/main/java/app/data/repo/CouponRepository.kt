/*
 * Records coupon ids in the default Realm so callers can check for, drop or wipe them. Every call
 * opens, uses and closes its own instance.
 */
package app.data.repo

import com.quadera.shangjia.entity.Coupon
import io.realm.Realm

object CouponRepository {

    val instance get() = this

    fun saveCoupon(couponId: String) {
        val realm = Realm.getDefaultInstance()
        realm.transaction {
            // Only the id is stored, and the write goes through insertOrUpdate rather than a plain
            // insert.
            insertOrUpdate(Coupon(couponId))
        }
        realm.close()
    }

    fun clearCoupons() {
        val realm = Realm.getDefaultInstance()
        realm.transaction {
            where(Coupon::class.java).findAll().deleteAllFromRealm()
        }
        realm.close()
    }

    fun deleteCoupon(couponId: String) {
        val realm = Realm.getDefaultInstance()
        realm.transaction {
            where(Coupon::class.java).apply {
                equalTo("id", couponId)
            }.findFirst()?.deleteFromRealm()
        }
        realm.close()
    }

    fun hasCoupon(couponId: String): Boolean {
        val realm = Realm.getDefaultInstance()
        val hasDownloaded = realm.where(Coupon::class.java).apply {
            equalTo("id", couponId)
        }.findFirst() != null
        realm.close()
        return hasDownloaded
    }
}
