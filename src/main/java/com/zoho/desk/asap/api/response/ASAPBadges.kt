/*
 * Holds the badge list that Gson reads from a response's "data" field.
 */
package com.zoho.desk.asap.api.response

import com.google.gson.annotations.SerializedName

class ASAPBadges {
    @SerializedName("data")
    var data = arrayListOf<ASAPBadge>()
}
