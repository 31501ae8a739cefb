package exception.suppression

import platform.PlatformSupport

open class SuppressingExceptionStrategy : PlatformSupport() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // addSuppressed is only available from Android API level 19; below that the
        // base implementation is used.
        if (AndroidVersion.sdkVersion == null || AndroidVersion.sdkVersion >= 19) {
            // An unknown SDK level, as off Android, also calls Throwable.addSuppressed directly.
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    object AndroidVersion {
        @JvmField
        val sdkVersion: Int? = try {
            val c = Class.forName("android.os.Build\$VERSION")
            // Read by reflection so this also loads off Android. A missing class, a non-Int value
            // or a value of 0 or less leaves sdkVersion null.
            c.getField("SDK_INT")[null] as? Int
        } catch (ex: Throwable) {
            null
        }?.takeIf { it > 0 } // Only accept valid SDK_INT values.
    }
}
