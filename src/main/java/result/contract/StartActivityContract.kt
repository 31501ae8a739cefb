package result.contract

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.a_2

/**
 * Contract that launches the given intent as it is and wraps the returned
 * intent and result code.
 */
class StartActivityContract : ActivityResultContract<Intent, a_2>() {
    override fun createIntent(input: Intent, context: ComponentActivity): Intent {
        // The caller's intent is launched unchanged, with no extras added.
        return input
    }

    override fun parseResult(intent: Intent?, resultCode: Int): a_2 {
        // The result is wrapped even when the returned intent is null.
        return a_2(intent, resultCode)
    }
}
