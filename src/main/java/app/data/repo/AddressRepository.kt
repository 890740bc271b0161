/*
 * Stores picked addresses as a capped history in the default Realm and reads them back newest
 * first as detached copies.
 */
package app.data.repo

import com.quadera.shangjia.entity.Address
import io.realm.Realm
import io.realm.Sort

object AddressRepository {

    val instance get() = this

    fun clearAddresses() {
        val realm = Realm.getDefaultInstance()
        realm.transaction {
            where(Address::class.java).findAll().deleteAllFromRealm()
        }
        realm.close()
    }

    fun getAddresses(): List<Address> {
        val realm = Realm.getDefaultInstance()
        val list = realm.copyFromRealm(
            realm.where(Address::class.java).findAll().sort("createTime", Sort.DESCENDING)
        )
        realm.close()
        return list
    }

    fun saveAddress(address: Address, historyLimit: Int = 10) {
        val realm = Realm.getDefaultInstance()
        realm.transaction {
            // The caller's own object is flagged and stamped before it is inserted.
            address.apply {
                isHistory = true
                createTime = System.currentTimeMillis()
            }.let {
                insertOrUpdate(it)
            }
            where(Address::class.java).findAll().let {
                 it.sort("createTime", Sort.ASCENDING)
            }.let {
                if (it.size > historyLimit) {
                    it.deleteFirstFromRealm()
                }
            }
        }
        realm.close()
    }
}
