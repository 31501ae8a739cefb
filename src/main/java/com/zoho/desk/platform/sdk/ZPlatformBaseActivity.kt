/*
 * Hosts platform screens in one fragment container and hands the building of them to a
 * ZPlatformUIManager. On recreation it refreshes that manager from the app id saved in
 * onSaveInstanceState, and it clears the manager when finishing. Subclasses supply the data bridge
 * through getDataBridge. Results arrive through the legacy onActivityResult hooks or through a
 * launcher registered in onCreate. Back presses pass through the top platform fragment, its drawer
 * and its view model before the activity finishes or pops.
 */
package com.zoho.desk.platform.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.sdk.navigation.ZPlatformOnActionListener
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBaseFragment
import com.zoho.desk.platform.sdk.ui.util.findTopFragment
import com.zoho.desk.platform.sdk.ui.util.getUiFragments
import com.zoho.desk.platform.sdk.ui.viewmodel.ScreenViewModel
import com.zoho.desk.platform.sdk.ui.viewmodel.ZPlatformViewModelFactory
import com.zoho.desk.platform.sdk.view.R

/**
 * Base activity that hosts platform screens through [ZPlatformUIManager] and receives platform actions
 * via [ZPlatformOnActionListener].
 */
abstract class ZPlatformBaseActivity : AppCompatActivity(), ZPlatformOnActionListener {

    /**
     * Activity-scoped ScreenViewModel created lazily by ZPlatformViewModelFactory; only its
     * screenId is read, in setResult.
     */
    private val viewModel by viewModels<ScreenViewModel> { ZPlatformViewModelFactory() }

    val zPlatformUIManager: ZPlatformUIManager = ZPlatformUIManager()

    /**
     * Lazy, so one FragmentManagerProvider wrapping this activity is reused by every build and
     * refresh call.
     */
    private val getFragmentManager: ZPlatformUIManager.GetFragmentManager by lazy { FragmentManagerProvider(this) }

    abstract fun getDataBridge(): ZPlatformUIManager.GetDataBridge
    /**
     * Null until onCreate registers it.
     */
    private var activityLauncher: ActivityResultHelper<Intent, ActivityResult>? = null

    /**
     * Builds the platform screen into the fragment wrapper using this activity's data bridge.
     */
    fun inflatePlatformFragment(bundle: Bundle? = null, layoutId: String? = null) {
        zPlatformUIManager.build(this, R.id.fragment_wrapper, getFragmentManager, getDataBridge(), bundle, layoutId)
    }

    /**
     * Builds the platform screen into the fragment wrapper using the given data bridge.
     */
    fun inflatePlatformFragment(
        getDataBridge: ZPlatformUIManager.GetDataBridge,
        bundle: Bundle? = null,
        layoutId: String? = null
    ) {
        zPlatformUIManager.build(this, R.id.fragment_wrapper, getFragmentManager, getDataBridge, bundle, layoutId)
    }

    open fun onActivityResultSuccess(requestCode: Int, results: Bundle?) {
    }

    open fun onActivityResultFailure(requestCode: Int) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, results: Intent?) {
        super.onActivityResult(requestCode, resultCode, results)
        // Any code other than RESULT_OK, including RESULT_CANCELED, is reported as failure; a null
        // result intent gives null extras on success.
        if(resultCode == Activity.RESULT_OK) {
            onActivityResultSuccess(requestCode, results?.extras)
        } else {
            onActivityResultFailure(requestCode)
        }
    }

    override fun onDestroy() {
        // Destroys caused by configuration changes skip this, so the cached data survives
        // rotation.
        if (isFinishing) {
            // clear cached platform data once the hosting activity is finishing
            zPlatformUIManager.clear()
        }
        activityLauncher?.launcher?.unregister()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, which restores saved fragments, so the manager is refreshed
        // with the saved app id first; on a fresh start this is skipped.
        savedInstanceState?.let {
            zPlatformUIManager.refresh(
                it.getString(
                    "Z_PLATFORM_APP_ID",
                    ""
                ), this, R.id.fragment_wrapper, getFragmentManager, getDataBridge()
            )
        }
        super.onCreate(savedInstanceState)
        // Registered with no callback; startActivityForResult sets one before each launch.
        activityLauncher = ActivityResultHelper(this, ActivityResultContracts.StartActivityForResult(), null)
        setContentView(R.layout.zplatform_fragment_main)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("Z_PLATFORM_APP_ID", zPlatformUIManager.getZpAppId())
        super.onSaveInstanceState(outState)
    }

    /**
     * Both overloads return false unless a subclass overrides them.
     */
    override fun onZPlatformAction(
        screenId: String,
        actionKey: String,
        data: ZPlatformPatternData?,
        passData: () -> Bundle?
    ) = false

    override fun onZPlatformAction(
        screenId: String,
        navigationKey: String,
        passData: () -> Bundle?
    ) = false

    private fun getCurrentBaseFragment(): ZPlatformBaseFragment? {
        return getCurrentFragment() as? ZPlatformBaseFragment
    }

    private fun getCurrentFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.fragment_wrapper)
    }

    /**
     * Launches and manages an activity for a specific result.
     * The currently active launcher is stored internally, and upon receiving the result,
     * it is delivered to the provided callback.
     *
     * @param intent The intent to launch the activity.
     * @param resultCallback The callback to handle the result received from the launched activity.
     */
    fun startActivityForResult(intent: Intent, resultCallback: (ActivityResult) -> Unit) {
        // Does nothing if called before onCreate, because activityLauncher is still null; each
        // call overwrites the helper's callback.
        this.activityLauncher?.also {
            it.callback = ActivityResultCallback(resultCallback)
            it.launcher.launch(intent)
        }
    }

    override fun onBackPressed() {
        val fragment = this.supportFragmentManager.findTopFragment()
        fragment?.let {
            if (it.backPressedCallback.isEnabled) {
                // Example: with one child entry and one activity entry, back closes an open drawer
                // or else finishes; deeper stacks pop normally.
                if (it.childFragmentManager.backStackEntryCount <= 1 && this.supportFragmentManager.backStackEntryCount <= 1) {
                    if (!it.closeDrawerIfOpen()) {
                        finish()
                    }
                } else {
                    super.onBackPressed()
                }
                return
            }

            // Reached only when the top fragment's callback is disabled; the view model is asked
            // only if no UI fragment has an enabled callback.
            val callbacks = (this.supportFragmentManager.getUiFragments() as ArrayList<ZPlatformBaseFragment>)
                .any { it.backPressedCallback.isEnabled }

            if (!callbacks) {
                val backAction = it.viewModel?.onBackPressed()
                // The view model returns a consumed flag and an optional key and bundle; the
                // bundle is posted under that key before the flag is checked.
                backAction?.second?.let { (key, value) ->
                    // deliver the back press result to the fragment
                    it.setFragmentResult(key, value)
                }
                backAction?.let { (consumed) ->
                    if (consumed) {
                        // back press consumed by the screen
                        return
                    }
                }
            }
        }
        // With at most one entry the activity finishes; otherwise the default handler pops.
        if (this.supportFragmentManager.backStackEntryCount <= 1) {
            finish()
            return
        }
        super.onBackPressed()
    }

    fun setResult(results: Bundle?) {
        // Keyed by the activity view model's screenId.
        zPlatformUIManager.setResult(viewModel.screenId, results)
    }
}
