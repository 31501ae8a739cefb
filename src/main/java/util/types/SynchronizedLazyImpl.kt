/*
 * Computes a value at most once with double-checked locking. The volatile field is first read
 * without a lock, and only while it still holds the sentinel does the initializer run under a lock
 * on this instance, after which the initializer is dropped. The sentinel lets null be cached.
 */
package util.types

import shared.StreamUtil
import java.io.Serializable

class SynchronizedLazyImpl<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile private var cachedValue: Any? = StreamUtil.UNINITIALIZED
    private val lock: Any = this

    private fun invoke(): T {
        val _v1 = cachedValue
        if (_v1 !== StreamUtil.UNINITIALIZED) {
            @Suppress("UNCHECKED_CAST")
            return _v1 as T
        }

        return synchronized(lock) {
            val _v2 = cachedValue
            if (_v2 !== StreamUtil.UNINITIALIZED) {
                @Suppress("UNCHECKED_CAST") (_v2 as T)
            } else {
                val typedValue = initializer!!()
                cachedValue = typedValue
                initializer = null
                typedValue
            }
        }
    }

    override val value: T get() = invoke()

    override fun isInitialized(): Boolean = cachedValue !== StreamUtil.UNINITIALIZED

    /**
     * Never forces initialization.
     */
    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
