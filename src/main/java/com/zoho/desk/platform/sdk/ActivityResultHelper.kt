/*
 * Registers an activity-result contract with the caller and forwards each result to a callback
 * that can be replaced or cleared afterward.
 */
package com.zoho.desk.platform.sdk

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContract

class ActivityResultHelper<Input,Result>
    constructor(
        caller: ActivityResultCaller,
        contract: ActivityResultContract<Input, Result>,
        var callback: ActivityResultCallback<Result>?
    ) {

    /**
     * Registration runs in the constructor, so the helper must be built before the caller is
     * started, as AndroidX requires. A null callback at result time drops the result.
     */
    val launcher = caller.registerForActivityResult(contract) { result ->
        callback?.onActivityResult(result)
    }

}
