package app.core

import a9.SettingsStore
import androidx.paging.LoadType
import b1.LoadStates
import com.facebook.soloader.SoLoader
import f3.FailureCallback
import j7.ChatNavigation
import java.util.Collections
import ub.MapFactory

/**
 * Kinds of AppUtils moved out of it, not in the build: their types (a9.SettingsStore, f3.FailureCallback,
 * j7.ChatNavigation, ub.MapFactory) are in no file and no served library, and b1.LoadStates is paging's
 * internal ViewportHint, which Kotlin code outside paging can't name; nothing creates or calls them.
 */
open class AppUtilsKinds : FailureCallback, ChatNavigation, MapFactory {

    companion object {
        @JvmField
        var settingsStore: SettingsStore? = null

        @JvmStatic
        fun isNewerLoadState(current: LoadStates, previous: LoadStates?, loadType: LoadType) : Boolean {

            // A missing previous state always counts as newer, and Local replacing Remote is
            // accepted. Remote never replaces Local. Otherwise, the state is newer if either
            // offset moved or the distance for loadType shrank.
            return previous == null ||

                    previous is LoadStates.Remote && current is LoadStates.Local ||

                    (!(current is LoadStates.Remote && previous is LoadStates.Local)

                            && (current.firstOffset != previous.firstOffset || current.lastOffset != previous.lastOffset || previous.distanceFor(loadType) > current.distanceFor(loadType)))

        }

    }

    override fun loadNativeLibrary(libName: String): Boolean {
        return SoLoader.loadLibrary(libName)
    }

    override fun keys(): Set<*> = Collections.emptySet<Any>()

    override fun createEmptyList(): Any = arrayListOf<Any>()

}
