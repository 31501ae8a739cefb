package result.contract

import android.content.Intent
import androidx.activity.ComponentActivity

/**
 * Base class for a contract that turns an input into an [Intent] to launch and
 * converts what comes back into an output.
 *
 * @param I the type of input used by the caller
 * @param O the type of output produced by this contract
 */
abstract class ActivityResultContract<I, O> {
    /**
     * Returns an intent that executes the action this contract defines.
     *
     * @param input the input necessary for execution of this action
     * @param context the context for this current execution
     */
    abstract fun createIntent(input: I, context: ComponentActivity): Intent

    /**
     * Implement this if your contract can also return a result synchronously, without
     * launching the intent.
     *
     * The default implementation always returns `null`.
     *
     * See [RequestMultiplePermissions] for a concrete example.
     *
     * @param input the input necessary for execution of this action
     * @param context the context for this current execution
     */
    open fun parseSynchronousResult(input: I, context: ComponentActivity): ContractResult<O>? {
        // Null means there is no synchronous result, so the intent has to be launched.
        return null
    }

    /**
     * Convert the returned [Intent] and result code to an output value.
     *
     * @param intent the returned Intent, may be null
     * @param resultCode the returned integer result code
     */
    abstract fun parseResult(intent: Intent?, resultCode: Int): O

    /**
     * Wraps a synchronous result so that a null value of T can be told apart from having no
     * synchronous result, which is signalled by returning null itself.
     */
    class ContractResult<T>(@JvmField val value: T)
}
