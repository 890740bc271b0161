/*
 * Gson model of one comment, read from the "detail" object of a reply.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class CommentDetailBean(
    @SerializedName("detail") val detail: Detail
) {

    data class Detail(
        @SerializedName("content") val content: String,
        @SerializedName("helper_score") val helperScore: Int,
        @SerializedName("id") val id: Int,
        @SerializedName("service_score") val serviceScore: Int

    )
}
