/*
 * Creates the carousel or map view model, giving each the data store passed to this factory, and
 * throws IllegalArgumentException for any other class.
 */
package com.zoho.desk.conversation.chat.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zoho.desk.conversation.carousel.ZDCarouselViewModel
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.map.MapViewModel

class ChatViewModelFactory(private val dataStore: NewChatDataStoreInterface) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom is also true when modelClass is a supertype of the named class. A
            // request for plain ViewModel therefore gets a ZDCarouselViewModel, because the first
            // matching branch wins.
            modelClass.isAssignableFrom(ZDCarouselViewModel::class.java) -> {
                ZDCarouselViewModel(dataStore) as T
            }

            modelClass.isAssignableFrom(MapViewModel::class.java) -> {
                MapViewModel(dataStore) as T
            }


            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
