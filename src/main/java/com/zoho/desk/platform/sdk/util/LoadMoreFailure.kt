/*
 * Failure result carrying the error UI state and a load-more flag.
 */
package com.zoho.desk.platform.sdk.util

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

data class LoadMoreFailure(val errorState: ZPlatformUIProtoConstants.ZPUIStateType, val isLoadMore: Boolean): Result() {
    /**
     * Renders with a Failure( prefix.
     */
    override fun toString(): String = "Failure(errorState=$errorState, isLoadMore=$isLoadMore)"
}
