/*
 * Requests a set of permissions in two steps. parseSynchronousResult checks every permission first
 * and answers at once when nothing needs asking. Otherwise it returns null, and createIntent packs
 * the permission array into a request intent. parseResult later turns the returned names and grant
 * codes into a map.
 */
package result.contract

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import compat.Permissions
import util.MapSizing

/**
 * An [ActivityResultContract] to request permissions.
 *
 * If every requested permission is already granted, the result is delivered
 * synchronously with every permission mapped to `true`.
 */
class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, Boolean>>() {
    override fun createIntent(
        input: Array<String>,
        context: ComponentActivity
    ): Intent {
        return Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
            .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }

    override fun parseResult(
        intent: Intent?,
        resultCode: Int
    ): Map<String, Boolean> {
        // A cancelled or failed result, or no returned intent, yields an empty map rather than a
        // map of false values.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return emptyMap<String, Boolean>()
        }
        val permissions =
            intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        if (grantResults == null || permissions == null) return emptyMap<String, Boolean>()
        val grantResultBooleanList: MutableList<Boolean> = ArrayList(grantResults.size)
        for (grantResult in grantResults) {
            grantResultBooleanList.add(grantResult == PackageManager.PERMISSION_GRANTED)
        }
        // Names and results are paired by position. zip stops at the shorter array, so surplus
        // entries are dropped. A name that appears twice keeps its last result.
        return permissions.zip(grantResultBooleanList).toMap()

    }

    override fun parseSynchronousResult(
        input: Array<String>,
        context: ComponentActivity
    ): ContractResult<Map<String, Boolean>>? {
        val permissions = input
        // An empty request is answered at once with an empty map, so no intent is launched.
        if (permissions.isEmpty()) {
            return ContractResult(emptyMap<String, Boolean>())
        }
        var allGranted = true
        var p = 0
        // The scan stops at the first permission that is not granted, since one denial is enough
        // to need the launched request.
        while (p < permissions.size) {
            if (Permissions.checkSelfPermission(
                    context, permissions[p]
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                allGranted = false
                break
            }
            ++p
        }
        if (allGranted) {
            // The capacity is sized for the input, with at least 16. The insertion order matches
            // the input order.
            val result =
                LinkedHashMap<String, Boolean>(MapSizing.mapCapacity(permissions.size).coerceAtLeast(16))
            for (element in permissions) {
                result[element] = true
            }
            return ContractResult(result)
        }
        // Null tells the caller that no synchronous answer exists, so it must launch the intent
        // from createIntent.
        return null
    }
}
