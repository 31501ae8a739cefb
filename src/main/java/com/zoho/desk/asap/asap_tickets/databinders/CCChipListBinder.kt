/*
 * Manages a list of CC contact chips and an inner binder that suggests contacts to add to it. The
 * outer binder shows one chip per entry in contacts and can add a trailing editable cell, which it
 * links to the inner search binder. Typing in that cell searches contacts and hides ones already
 * chosen. Tapping a suggestion, or submitting a valid email, leads to addContact, which places the
 * new chip just before the editable cell. Both binders share the outer contacts list and the
 * contactsChanged flag, and report input state through onValidityChange.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalContactsAPI
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.asap_tickets.repositorys.ContactDownloadCallback
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.repositorys.GuestTicketCallback
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * existingList becomes contacts by reference, so adds and removes change the caller's list until
 * updateContacts swaps in a new one. showEditableCell decides whether an input row follows the
 * chips. onValidityChange may be null, and every call to it uses a safe call.
 */
class CCChipListBinder(
    context: Context,
    existingList: ArrayList<ASAPContact>,
    private val showEditableCell: Boolean,
    private val onValidityChange: ((Boolean) -> Unit)?
) : ZDPortalListBinder(context) {

    /**
     * Used only by the inner binder, to create a contact when the email lookup returns an id
     * starting with "temp".
     */
    private val apiRepo: TicketsAPIRepo = TicketUtil.getInstance().getAPIRepoInstance(context)
    var contacts: ArrayList<ASAPContact> = existingList
    /**
     * Holds the view data of the editable row from its most recent binding.
     */
    internal var editableCell: ZPlatformViewData? = null
    /**
     * A single instance, linked to the editable cell each time that row is bound.
     */
    private val searchBinder = CCPickListBinder(context = context)
    /**
     * Set to true whenever a chip is added or removed. Nothing in this class sets it back to
     * false.
     */
    var contactsChanged = false
    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler, navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        // The contacts are already in memory, so success is reported at once with no loading step.
        onSuccess()
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        searchString: String?,
        isSearchUIEnabled: Boolean
    ) {
        // Each contact row uses its id as the unique id. The editable row always comes last and
        // has the fixed id "editableCell". searchString is ignored here.
        val list = arrayListOf<ZPlatformContentPatternData>()
        contacts.forEach {
            list.add(
                ZPlatformContentPatternData(
                    it.id,
                    it
                )
            )

        }
        if (showEditableCell) {
            list.add(
                ZPlatformContentPatternData(
                    "editableCell",
                    null,
                    "editableCell"
                )
            )
        }
        onListSuccess(list)

    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // Is null for the editable row, so the chip keys then get null name and photo values.
        val contact = data.data as? ASAPContact
        items.forEach {
            when (it.key) {
                "ccChipLabel" -> {
                    it.setData(data = contact?.name)
                }

                "ccChipHolderImageView" -> {
                    it.setImageData(
                        deskCommonUtil.getPlaceHolderText(contact?.name),
                        imageUrl = contact?.photoUrl
                    )
                }

                "ccChipClearIcon" -> {
                    it.setImageData(
                        drawable = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_close
                        )
                    )
                }

                "editableCell" -> {
                    editableCell = it
                    // Links the search binder as this row's list bridge, with a null value and the
                    // localized enter-mail string.
                    it.setListDataBridge(searchBinder).setData(
                        null,
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Options_enterMail
                        )
                    )
                }
            }
        }
        return items
    }

    /**
     * Reports false, then appends the contact and inserts its row. With the editable cell shown
     * and two chips, the size becomes 3 and the row goes in at index 2, just before the editable
     * cell.
     */
    internal fun addContact(pattern: ZPlatformContentPatternData) {
        onValidityChange?.invoke(false)
        contactsChanged = true
        contacts.add(pattern.data as ASAPContact)
        uiHandler?.insertData(pattern, contacts.size - if (showEditableCell) 1 else 0)
    }

    /**
     * Copies into a new list, so later changes no longer reach the caller's list. Unlike add and
     * remove, this leaves contactsChanged as it is.
     */
    fun updateContacts(contactsList: ArrayList<ASAPContact>) {
        contacts = ArrayList()
        contacts.addAll(contactsList)
        uiHandler?.refresh()
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        if (actionKey == "clearCcChip") {
            // A data value that is null or not this type throws here. remove works by equality, so
            // if no contact matches, only the UI row is removed.
            val pattern = data as ZPlatformContentPatternData
            contactsChanged = true
            contacts.remove(pattern.data as? ASAPContact)
            uiHandler?.removeData(pattern)
        }
    }


    /**
     * Runs the suggestion dropdown for the editable cell. Being an inner class, it reads and
     * changes the outer contacts through addContact and uses the outer onValidityChange.
     */
    inner class CCPickListBinder(
        context: Context
    ) : ZDPortalListBinder(context) {
        /**
         * Fixed unique id for the single "searching" placeholder row.
         */
        private val searchRecordId = "1010"
        /**
         * Stops the placeholder from being posted again while it is set. Only a failed search or a
         * null search string sets it back to false.
         */
        internal var searchInProgress = false
        /**
         * Counts searches so that a late response can tell that a newer search has started.
         */
        @Volatile
        private var searchSeq = 0


        override fun initialize(
            bundle: Bundle?,
            onSuccess: () -> Unit,
            onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
            listUIHandler: ZPlatformOnListUIHandler, navigationHandler: ZPlatformOnNavigationHandler
        ) {
            super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
            onSuccess()
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        }

        /**
         * Both checks compare only uniqueId. While oldListData is empty, every item counts as
         * changed.
         */
        override fun getDiffUtil(): ZPlatformDiffUtil {
            return object : ZPlatformDiffUtil() {
                override fun isContentSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return if (oldListData.isEmpty()) false else oldListData[oldItemPosition].let {
                        return ((it as ZPlatformContentPatternData).uniqueId == (currentListData[newItemPosition] as ZPlatformContentPatternData).uniqueId)
                    }
                }

                override fun isItemSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return if (oldListData.isEmpty()) false else oldListData[oldItemPosition].let {
                        return ((it as ZPlatformContentPatternData).uniqueId == (currentListData[newItemPosition] as ZPlatformContentPatternData).uniqueId)
                    }
                }
            }
        }

        override fun getZPlatformListData(
            onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
            onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
            searchString: String?,
            isSearchUIEnabled: Boolean
        ) {
            // A null search string clears both snapshots and resets searchInProgress, with no API
            // call.
            searchString?.let {
                // Launched on the main dispatcher, so the placeholder appears asynchronously while
                // the search below starts at once.
                GlobalScope.launch(Dispatchers.Main) {
                    if (!searchInProgress) {
                        onListSuccess(
                            arrayListOf(
                                ZPlatformContentPatternData(
                                    searchRecordId,
                                    deskCommonUtil.getString(
                                        context,
                                        R.string.DeskPortal_Label_searching
                                    ),
                                    "SearchingHolder"
                                )
                            )
                        )
                        searchInProgress = true
                    }

                }

                // With two fast keystrokes, seq values 1 and 2 are taken. When the response for 1
                // arrives, searchSeq is 2, so those results are dropped.
                val seq = ++searchSeq
                val query = it.trim()
                val searchParams = HashMap<String, String>()
                searchParams["searchStr"] = query


                ZDPortalContactsAPI.searchByAccount(GuestTicketCallback<ArrayList<ASAPContact>>(searchResult@{ contactsList ->
                    if (seq != searchSeq) return@searchResult

                    // Hides any result whose id already belongs to a chip, so the same contact
                    // cannot be suggested twice.
                    val filteredContacts = contactsList.filter { it1 ->
                        contacts.none { it.id == it1.id }
                    }.map {
                        ZPlatformContentPatternData(
                            it.id,
                            it,
                            "contactHolder"
                        )
                    }
                    // oldListData gets the previous results before the new ones are emitted, and
                    // currentListData gets the new ones afterwards, so the diff util compares old
                    // rows with new ones.
                    oldListData.clear()
                    oldListData.addAll(currentListData)
                    onListSuccess(ArrayList(filteredContacts))
                    currentListData.clear()
                    currentListData.addAll(filteredContacts)
                }, { exception ->
                    currentListData.clear()
                    // A failed search clears both snapshots and allows the placeholder to show on
                    // the next search.
                    oldListData.clear()
                    searchInProgress = false
                }, 1), searchParams)
            } ?: run {
                currentListData.clear()
                oldListData.clear()
                searchInProgress = false
            }

        }

        override fun bindItems(
            data: ZPlatformContentPatternData,
            items: ArrayList<ZPlatformViewData>
        ): ArrayList<ZPlatformViewData> {
            // Returns the items unchanged.
            return items
        }

        override fun bindListItem(
            data: ZPlatformContentPatternData,
            items: ArrayList<ZPlatformViewData>
        ): ArrayList<ZPlatformViewData> {
            val contact = data.data as? ASAPContact
            // Is non-null only for the placeholder row, whose data is the localized "searching"
            // string.
            val searchingText = data.data as? String
            items.forEach {
                when (it.key) {
                    "ccChipNameLabel" -> {
                        it.setData(data = contact?.name)
                    }

                    "ccChipEmailLabel" -> {
                        it.setData(data = contact?.email)
                    }

                    "ccChipHolderImageView" -> {
                        it.setImageData(
                            deskCommonUtil.getPlaceHolderText(contact?.name),
                            imageUrl = contact?.photoUrl
                        )

                    }

                    "searchingLabel" -> {
                        it.setData(searchingText)
                    }
                }
            }
            return items
        }

        override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
            super.doPerform(actionKey, data)
            // A tapped suggestion goes straight to the outer addContact. A null or wrong-typed
            // pattern is ignored.
            if (actionKey == "onSuggestionClick") {
                (data as? ZPlatformContentPatternData).let {
                    if (it != null) {
                        addContact(it)
                    }
                }
            }
        }

        override fun onTextChange(
            recordId: String,
            fieldName: String,
            value: String?,
        ) {
            super.onTextChange(recordId, fieldName, value)
            // Saves the value in searchString, which the coroutine below reads again instead of
            // using value.
            searchString = value
            // Each keystroke creates a new IO scope, and nothing cancels an earlier one. Stale
            // results are dropped only through searchSeq.
            val coroutineScope = CoroutineScope(Dispatchers.IO + Job())

            coroutineScope.launch {
                // A value of spaces only passes this check, so it starts a search with an empty
                // trimmed query. It also meets the blank check below.
                if (searchString.isNullOrEmpty().not()) {
                    getZPlatformListData({
                        uiHandler?.insertData(it)
                    }, {
                    }, searchString, true)
                }
            }
            if (searchString.isNullOrBlank()) {
                onValidityChange?.invoke(false)
            }

        }

        override fun onTextSubmit(
            recordId: String,
            fieldName: String,
            value: String?,
        ) {
            super.onTextSubmit(recordId, fieldName, value)
            // An invalid email reports true. A valid one is looked up only while there are fewer
            // than 20 chips, so with 19 chips a twentieth can still be added. Lookup failures are
            // ignored.
            value?.let {
                if (this@CCChipListBinder.deskCommonUtil.isValidEmail(it).not()) {
                    onValidityChange?.invoke(true)
                }
                if (this@CCChipListBinder.deskCommonUtil.isValidEmail(it)) {
                    if (contacts.size < 20) {
                        ZDPortalContactsAPI.getContactByEmail(ContactDownloadCallback({ contact ->
                            onGetContact(ZPlatformContentPatternData(contact.id, contact, "contactHolder"))
                        }) {
                        }, it, null)
                    }
                }


            }

        }

        /**
         * Both snapshots are cleared first. A known contact not already chipped by id is added. An
         * id starting with "temp" leads to creating a contact, with the email as first name, last
         * name and email. A non-temp id that is already chipped does nothing.
         */
        private fun onGetContact(pattern: ZPlatformContentPatternData) {
            val contact = pattern.data as? ASAPContact
            currentListData.clear()
            oldListData.clear()
            if (
                !contacts.any { it.id == contact?.id } && contact?.id?.startsWith("temp") != true
            ) {
                // Shows the contact as a row in this suggestion list, then addContact adds it as a
                // chip in the outer list.
                uiHandler?.insertData(arrayListOf(pattern))
                addContact(pattern)
            } else if (contact?.id?.startsWith("temp") == true) {

                apiRepo.createContact(
                    mapOf(
                        "email" to contact.email,
                        "lastName" to contact.email,
                        "firstName" to contact.email
                    ), {

                        // The created contact is matched by email, not id. It is added through
                        // addContact.
                        if (
                            !contacts.any { contact1 -> contact1.email == it.email }
                        ) {
                            // The id of the created contact is used for the new row in both lists,
                            // instead of the temp id.
                            uiHandler?.insertData(
                                arrayListOf(
                                    ZPlatformContentPatternData(
                                        it.id,
                                        it,
                                        "contactHolder"
                                    )
                                )
                            )
                            addContact(
                                ZPlatformContentPatternData(it.id, it, "contactHolder")
                            )
                        }
                    }, {
                    })

            }
        }
    }
}
