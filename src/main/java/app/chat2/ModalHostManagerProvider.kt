package app.chat2

import com.facebook.react.views.modal.ReactModalHostManager
import javax.inject.Provider

/** Provides React Native's modal host manager. */
object ModalHostManagerProvider : Provider<ReactModalHostManager> {

    /**
     * Each call returns a new instance.
     */
    override fun get(): ReactModalHostManager {
        return ReactModalHostManager()
    }


}
