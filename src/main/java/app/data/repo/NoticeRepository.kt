/*
 * Keeps notice ids in the default Realm in the same way CouponRepository keeps coupon ids: save
 * one, wipe all, or test whether an id is stored, each call with its own short-lived instance.
 */
package app.data.repo

import com.quadera.shangjia.entity.NoticeRecord
import io.realm.Realm

object NoticeRepository {

    val instance get() = this

    fun saveNotice(noticeId: String) {
        val realm = Realm.getDefaultInstance()
        realm.transaction {
            insertOrUpdate(NoticeRecord(noticeId))
        }
        realm.close()
    }

    fun clearNotices() {
        val realm = Realm.getDefaultInstance()
        realm.transaction {
            where(NoticeRecord::class.java).findAll().deleteAllFromRealm()
        }
        realm.close()
    }

    fun hasNotice(noticeId: String): Boolean {
        val realm = Realm.getDefaultInstance()
        val hasDownloadedNotice = realm.where(NoticeRecord::class.java).apply {
            // This is true when at least one record has this id, and the result is computed before
            // the instance closes.
            equalTo("id", noticeId)
        }.findFirst() != null
        realm.close()
        return hasDownloadedNotice
    }
}
