package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.response.ASAPAccount
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.KBArticle
import com.zoho.desk.asap.api.response.LayoutRule
import com.zoho.desk.asap.api.response.Product
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.TicketTemplate
import com.zoho.desk.asap.api.response.ValidationRule
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo
import com.zoho.desk.asap.asap_tickets.utils.FieldProperty
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.asap_tickets.utils.ValidationUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AddEditTicketBinder(c: Context) : ZDPortalEditListBinder(c) {

    private var appContext: Context = c
    /**
     * LinkedHashMap keeps insertion order, so iterating follows the order in which fields were
     * added.
     */
    private var fieldIdNameMap : LinkedHashMap<String, String> = LinkedHashMap()
    private var patternDataMap : LinkedHashMap<String, ZPlatformContentPatternData> = LinkedHashMap()
    private var propertyMap : LinkedHashMap<String, FieldProperty> = LinkedHashMap()
    private val unauthenticatedFields = arrayListOf("subject", "uploads", "contactName", "phone", "email", "description", "productId", "classification", "priority", "customFields", "category", "subCategory", "language")
    private val authenticatedFields =  arrayListOf("subject", "uploads", "phone", "description", "productId", "classification", "priority", "customFields", "customFields", "category", "subCategory", "language")
    private var allowedFields = arrayListOf<String>()
    private var hiddenFieldsToCheckForPreFill = arrayListOf<TicketField>()
    private val currentVisibleViews: HashMap<String, ZPlatformContentPatternData> = HashMap()
    private var ticketResFromSearch: Ticket? = null

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        when(requestKey){
            "navigateToKBArticle"->{
                val fProp = patternDataMap["subject"]?.getData() as? FieldProperty
                val subjectField =fProp?.ticketField
                enableDisableError("subject", "",true)
                // The subject error is cleared first and shown again only when the returned text
                // is blank and the field is mandatory. A missing field counts as not mandatory, so
                // no error is shown.
                enableDisableError("subject", deskCommonUtil.getString(context,R.string.DeskPortal_Errormsg_custom_filed_empty, subjectField?.getDisplayLabel()),data?.getString("changedTxt")?.isNotBlank()?:false || subjectField?.isMandatory()?.not()?:true)
                // A result without "changedTxt" is read as an article pick, and the JSON in
                // "selectedArticle" is parsed into a KBArticle.
                data?.getString("changedTxt")?.let {
                    changePropValAndApplyLR("subject",it, true)
                } ?: run{
                    popupListBinderSelectedArticle = Gson().fromJson(data?.getString("selectedArticle"), object: TypeToken<KBArticle>() {}.type)
                }
            }
            "openLookup", "openPickList", "openMultiPickList"->{
                data?.let {
                    // A result may carry a single value, a list of values or both. Each one
                    // present is written to the field that was last clicked.
                    val value = it.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL)
                    value?.let { it1 ->
                        fieldClicked?.let { it2 ->
                            changeValueOfTicketProp(it2, it1, false, false)
                        }
                    }
                    val selectedId = it.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID)
                    // Only the account, template and product fields keep the selected id. Picking
                    // a template also loads it into the form.
                    selectedId?.let { it1 ->
                        when(fieldClicked){
                            "accountId"->currentAccountId = it1
                            "template"->{
                                currentTemplateId = it1
                                fetchTemplateAndFillFields(it1)
                            }
                            "productId"->currentProductId = it1
                        }
                    }
                    val values = it.getStringArrayList("selectedValues")
                    values?.let { it1 ->
                        fieldClicked?.let { it2 ->
                            changeValueOfTicketProp(it2, it1, false, false)
                        }
                    }
                }
            }
            "duplicateTicketFound" -> {
                // Open the found ticket when confirmed, otherwise go back to the previous screen
                var job : Job? = null
                // job stays null when the alert was not confirmed or no ticket came back from the
                // search, and in that case the screen goes back instead.
                if(data?.getString("alertRes")=="zdp_alert_ok") {
                    job = ticketResFromSearch?.let { CoroutineScope(Dispatchers.Main).launch { delay(1000)
                        navigateToTicketDetails(it)}}
                }
                job ?: run {  CoroutineScope(Dispatchers.Main).launch {
                    delay(1000)
                    // This flag is set before onBackPressed so the back navigation is allowed to
                    // leave this screen.
                    canNavigateToPreviousBinder = true
                    navHandler?.onBackPressed()
                } }
            }
        }
    }

    internal var ticketUtil = TicketUtil.getInstance()

    /**
     * These initializers read appContext, so appContext must stay declared above them. Kotlin runs
     * property initializers in declaration order.
     */
    private var apiRepository : TicketsAPIRepo = TicketUtil.getInstance().getAPIRepoInstance(appContext)
    private var validationUtil : ValidationUtil = ValidationUtil(appContext)
    private var currentAccountId: String? = null
    private var currentProductId: String? = null
    private var currentTemplateId: String? = null
    private var deptId: String = "-1"
    private var layoutId: String = "-1"
    private var layoutRulesList = arrayListOf<LayoutRule>()
    private var currentTemplatesList : ArrayList<TicketTemplate> = arrayListOf()
    /**
     * This keeps the description value in sync with the editor. An empty-field error is raised
     * only for a mandatory field, and layout rules run on every change.
     */
    private var descWebViewHandler: ZDPortalWebViewBinder = ZDPortalWebViewBinder(context, null, onContentChange = { changedContent: String ->
        val dFieldProp = patternDataMap["description"]?.getData() as? FieldProperty
        dFieldProp?.value = changedContent
        enableDisableError("description", "",true)
        if(changedContent.isBlank()){
            dFieldProp?.ticketField?.let {
                if (it.isMandatory()) {
                    enableDisableError("description", deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_custom_filed_empty, (dFieldProp?.ticketField?.getDisplayLabel())), false)
                }
            }
        }
        changePropValAndApplyLR("description",changedContent, true)
    })
    private var currentContacts: ArrayList<ASAPContact> = arrayListOf<ASAPContact>()
    private var fieldClicked : String? = null
    /**
     * The chip list is built on the same currentContacts list. The invalid-email error is hidden
     * when the callback reports false.
     */
    private var chipListBinder: CCChipListBinder = CCChipListBinder(appContext, currentContacts, true) {
        enableDisableError("secondaryContacts",  deskCommonUtil.getString(context,R.string.DeskPortal_Errormsg_invalid_email), !it)
    }

    private val htmlConversionKeys : HashMap<String, String> = HashMap()

    private var currentValidationRules : ArrayList<ValidationRule> = arrayListOf()

    private var accountsList = arrayListOf<ASAPAccount>()
    private var productsList = arrayListOf<Product>()


    private var isDeptClosed : Boolean = true
    private var isLayoutClosed : Boolean = true
    private var multiSelectValuesBridge : HashMap<String, ChipListBinder> = HashMap()
    /**
     * Multi-select edits pass true as the third argument, while picker results pass false.
     */
    private val multiselectOnValuesChange : (String, List<String>) -> Unit = { fieldId, currentValues ->
        changeValueOfTicketProp(fieldId, currentValues, true, false)
    }

    private var popupListBinderSelectedArticle: KBArticle? = null

    private var editTicketFields = arrayListOf("subject", "description", "accountId")

}
