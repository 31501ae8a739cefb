/*
 * Success result holding a list of content pattern data and a load-more flag.
 */
package com.zoho.desk.platform.sdk.util

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import java.util.ArrayList

data class LoadMoreSuccess(val data: ArrayList<ZPlatformContentPatternData>, val isLoadMore: Boolean): Result() {
    /**
     * Renders with a Success( prefix.
     */
    override fun toString(): String = "Success(data=$data, isLoadMore=$isLoadMore)"
}
