/*
 * Wraps a result map into three nullable fields that the constructor fills once.
 */
package com.quadera.shangjia.bean

/**
 * The Alipay SDK's answer to PayTask.payV2, read from its map: resultStatus ("9000" paid, "6001"
 * left by the user, "8000"/"6004" still being processed, others failed), result and memo. Keys
 * missing from the map stay null.
 */
class PayResult(rawResult: Map<String, String>?) {
    var resultStatus: String? = null
    var result: String? = null
    var memo: String? = null

    /**
     * A null map leaves all three fields null, the same as a map with none of the keys. The vars
     * can still be written afterwards.
     */
    init {
        if (rawResult != null) {
            resultStatus = rawResult["resultStatus"]
            result = rawResult["result"]
            memo = rawResult["memo"]
        }
    }
}
