/*
 * Reports the screen type of the fragment's current screen, reading zpScreen on each call instead
 * of caching it.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class ScreenTypeProvider (private val fragment: ZPlatformBaseFragment): Function0<ZPlatformUIProtoConstants.ZPScreenType> {
    override fun invoke(): ZPlatformUIProtoConstants.ZPScreenType {
        return fragment.zpScreen.screenType
    }
}
