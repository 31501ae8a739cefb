package com.zoho.desk.conversation.map

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.LatLng
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.pojo.Message

/**
 * location is not parcelled or stored here, so it lives only as long as this ViewModel.
 */
class MapViewModel(val dataStore:NewChatDataStoreInterface): ViewModel() {
    val messages=MutableLiveData<Message>()
    /**
     * Starts null, so readers must handle the unset case.
     */
    var location: LatLng?=null
}
