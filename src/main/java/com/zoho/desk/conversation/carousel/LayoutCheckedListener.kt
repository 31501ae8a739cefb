/*
 * Turns a user-driven checkbox change on a carousel page into a selection toggle. isPressed
 * filters out changes set from code, such as SelectionObserver restoring isChecked, so those do
 * not toggle again. The toggle needs message, layout and chatLayout all set.
 */
package com.zoho.desk.conversation.carousel

import android.widget.CompoundButton

class LayoutCheckedListener (private val carouselFragment: ImageCarouselFragment) : CompoundButton.OnCheckedChangeListener{

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if(button.isPressed){
            carouselFragment.message?.let {
                carouselFragment.layout?.let {
                    carouselFragment.chatLayout?.let {
                        chatLayout ->
                        setLayoutSelected(carouselFragment.message!!, carouselFragment.layout!!, carouselFragment.viewModel, !chatLayout.isSelected)
                    }
                }
            }
        }
    }
}
