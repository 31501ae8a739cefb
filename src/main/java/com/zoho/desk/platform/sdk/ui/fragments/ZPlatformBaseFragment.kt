package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelStore
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.viewmodel.ZPlatformViewModel

/**
 * Base fragment of a Platform screen, holding its view model and handling fragment results.
 */

internal open class ZPlatformBaseFragment : Fragment() {

    internal var viewModel: ZPlatformViewModel? = null

    internal var lastAction: ZPlatformUIProto.ZPAction? = null

    /**
     * Keys in this set send results down to the child fragment manager instead of up to this
     * fragment's own result.
     */
    internal var fragmentResultKeys = HashSet<String>()

    /**
     * Returns the data passed back with a result.
     */
    internal fun passData(): Bundle = arguments ?: Bundle()

    /**
     * Hands a received result to the child fragment manager when its key is registered
     * there, otherwise sets it as this fragment's result.
     */
    internal fun onFragmentResult(requestKey: String, result: Bundle?) {
        // setFragmentResult needs a non-null Bundle, so a missing result is passed on as an empty
        // one.
        val bundle = result ?: Bundle()
        if (fragmentResultKeys.contains(requestKey)) {
            childFragmentManager.setFragmentResult(requestKey, bundle)
        } else {
            setFragmentResult(requestKey, bundle)
        }
    }

    /**
     * Runs first and then second, always in that order.
     */
    class ChainedAction(
        private val first: () -> Unit,
        private val second: () -> Unit
    ) : () -> Unit {
        override fun invoke() {
            first()
            second()
        }
    }

    /**
     * Observes the pair's live data for the view lifecycle and passes each value to the pair's callback.
     */
    class PairObserverBinder(
        private val fragment: ZPlatformBaseFragment
    ) : (Pair<LiveData<Any>, (Any) -> Unit>) -> Unit {
        override fun invoke(pair: Pair<LiveData<Any>, (Any) -> Unit>) {
            // viewLifecycleOwner exists only while the view does, so bind after the view is
            // created; observation stops when the view is destroyed.
            pair.first.observe(fragment.viewLifecycleOwner) {
                pair.second(it)
            }
        }
    }

    class FindViewDataByKey(
        private val list: ArrayList<ZPlatformViewData>?
    ) : (String) -> ZPlatformViewData? {
        /**
         * Returns the first item whose key matches, or null when the list is null or has no match.
         */
        override fun invoke(key: String): ZPlatformViewData? = list?.find { it.key == key }
    }

    object NoOpAction : () -> Unit {
        override fun invoke() {}
    }

    class ChildRequestKeyForwarder(
        private val childFragmentRequestKey: String,
        private val fragment: ZPlatformBaseFragment
    ) : (String, Bundle) -> Unit {
        override fun invoke(requestKey: String, bundle: Bundle) {
            // Results for any other key are ignored.
            if (requestKey == childFragmentRequestKey) {
                fragment.onFragmentResult(childFragmentRequestKey, bundle)
            }
        }
    }

    class ActivityViewModelStoreProvider(
        private val fragment: Fragment
    ) : () -> ViewModelStore {
        /**
         * requireActivity() throws if the fragment is not attached; the store is shared with the
         * activity.
         */
        override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
    }
}
