/*
 * Keeps a single ad record in the default Realm. Each method opens its own instance, works on it
 * and closes it, and callers get detached copies, so the objects they hold stay usable after the
 * instance closes.
 */
package app.data.repo

import com.quadera.shangjia.entity.Ad
import io.realm.Realm

object AdRepository {

    fun loadAd(): Ad? {
        val realm = Realm.getDefaultInstance()
        val dbAd = realm.where(Ad::class.java).findFirst()
        // The ad is copied before close because a managed object from this instance is invalid
        // once the instance is closed; with no ad stored this gives null.
        val ad = if (dbAd != null) realm.copyFromRealm(dbAd) else null
        realm.close()
        return ad
    }

    fun saveAd(ad: Ad): Ad {
        val realm = Realm.getDefaultInstance()
        return realm.transaction {
            // The managed result of the upsert is copied out, so the returned Ad is detached.
            return@transaction copyFromRealm(copyToRealmOrUpdate(ad))
        }.apply { realm.close() }
    }

    fun createAd(
        image: String,
        link: String,
        adHomeImage: String = "",
        adHomeLink: String = "",
        adHomeIsShow: Boolean = false
    ): Ad {
        return saveAd(Ad().apply {
            this.image = image
            this.link = link
            this.homeAdImage = adHomeImage
            this.homeAdLink = adHomeLink
            this.homeAdIsShow = adHomeIsShow
        })
    }

    /**
     * Only the three home-ad fields are replaced; the stored image and link are kept. With no ad
     * stored yet, a new one holds just the home-ad fields.
     */
    fun updateHomeAd(adHomeImage: String, adHomeLink: String, adHomeIsShow: Boolean) {
        val realm = Realm.getDefaultInstance()
        realm.transaction {
            // loadAd opens and closes its own instance inside this transaction and yields a
            // detached copy or a new Ad, which insertOrUpdate then writes back.
            insertOrUpdate((loadAd() ?: Ad()).apply {
                homeAdImage = adHomeImage
                homeAdLink = adHomeLink
                homeAdIsShow = adHomeIsShow
            })
        }
        realm.close()
    }
}
