/*
 * Handles tag chip taps: a tap stores the tapped chip's string as selectedTag and starts
 * navigation with a bundle carrying the tag, the side-menu flag and the category id. Other action
 * keys are ignored, not passed to the base class.
 */
package com.zoho.desk.asap.kb.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.common.databinders.ZDPChipListBaseBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData

class TagChipListBinder(
    c: Context,
    private val categoryId: String?, list: MutableList<String>?) : ZDPChipListBaseBinder(c,list){

    /**
     * Perform action.
     *
     * @param actionKey the action key
     * @param patternData the pattern data
     */
    override fun doPerform(actionKey: String, patternData: ZPlatformPatternData?) {
        when(actionKey){
            "zpTagClicked"->{
                // Both casts are unchecked, so a tag click must come with content pattern data
                // whose data is a String, or a ClassCastException is thrown.
                val patternData1 = patternData as ZPlatformContentPatternData
                selectedTag=patternData1.data as String
                navHandler?.startNavigation(ZPlatformNavigationData.invoke().add().passData(getBundle(actionKey)).build())
            }

        }
    }

    /**
     * Gets bundle for the action.
     *
     * @param action the action
     * @return the bundle for the action
     */
    override fun getBundle(action: String): Bundle {
        val bundle =  super.getBundle(action)
        // The three extras are added only once a tag is selected; categoryId may still be null.
        selectedTag?.let {
            bundle.putString("selectedTag",it)
            bundle.putBoolean("isHideSideMenu",isHideSideMenu)
            bundle.putString("categoryId",categoryId)
        }
        return bundle
    }
}
