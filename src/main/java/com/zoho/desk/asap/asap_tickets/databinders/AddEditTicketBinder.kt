package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context

import com.google.gson.JsonObject
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPAccount
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.KBArticle
import com.zoho.desk.asap.api.response.LayoutRule
import com.zoho.desk.asap.api.response.Product
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.TicketSection
import com.zoho.desk.asap.api.response.TicketTemplate
import com.zoho.desk.asap.api.response.ValidationRule
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo
import com.zoho.desk.asap.asap_tickets.utils.FieldProperty
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.asap_tickets.utils.ValidationUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

class AddEditTicketBinder : ZDPortalEditListBinder() {
    internal var isTicketEdit = false
    internal var ticketUtil: TicketUtil? = null
    private var currentTemplateId: String? = null
    private var appContext: Context? = null
    private var deptId: String? = null
    private var layoutId: String? = null
    private var sectionsList: ArrayList<TicketSection>? = null
    private var hiddenFieldsToCheckForPreFill: ArrayList<TicketField>? = null
    private var preFillTicketFieldsList: List<PreFillTicketField>? = null
    private var popupListBinderSelectedArticle: KBArticle? = null;
    private var currentProductId: String? = null
    private var currentAccountId: String? = null
    private var exception: ZDPortalException? = null
    private var ccField: TicketField? = null
    private var fieldClicked: String? = null
    private var isDataLoaded = false
    private var isFromOrientationChange = false
    private var prevTempId: String? = null
    private var ticketDetails: Ticket? = null
    private var ticketResFromSearch: Ticket? = null
    private var apiRepository: TicketsAPIRepo? = null
    private var validationUtil: ValidationUtil? = null
    private var fieldIdNameMap: LinkedHashMap<String, String>? = null
    private var patternDataMap: LinkedHashMap<String, ZPlatformContentPatternData>? = null
    private var propertyMap: LinkedHashMap<String, FieldProperty>? = null
    private val unauthenticatedFields: ArrayList<String> = ArrayList()
    private val authenticatedFields: ArrayList<String> = ArrayList()
    private var allowedFields: ArrayList<String>? = null
    private var layoutRulesList: ArrayList<LayoutRule>? = null
    private val currentVisibleViews: HashMap<String, ZPlatformContentPatternData> = HashMap()
    private var currentTemplatesList: ArrayList<TicketTemplate>? = null
    private var currentContacts: ArrayList<ASAPContact>? = null
    private var chipListBinder: ChipListBinder? = null
    private val htmlConversionKeys: HashMap<String, String> = HashMap()
    private var currentValidationRules: ArrayList<ValidationRule>? = null
    private var accountsList: ArrayList<ASAPAccount>? = null
    private var productsList: ArrayList<Product>? = null
    private var isDeptClosed = false
    private var isLayoutClosed = false
    private var descWebViewHandler: ZDPortalWebViewBinder? = null
    private var multiSelectValuesBridge: HashMap<String, MultiSelectBridge>? = null
    private val multiselectOnValuesChange: (String, List<String>) -> Unit = { _, _ -> }
    private var editTicketFields: ArrayList<String>? = null

    // For one particular org, department and layout, copies some custom field values under
    // other keys and extracts the codes written in parentheses into their own fields.
    private fun checkAndPopulateExtraInfoForTNAppTickets(customFieldMap: JsonObject, jsonObject: HashMap<String, Any>) {
        // Runs only when the org, department and layout all match these exact ids; for any other
        // ticket the map and jsonObject are left untouched.
        if (prefUtil.orgId == 60006847101 && deptId == "35665000000010772" && layoutId == "35665000000011350") {
            // Each copy runs only when the source key is present, and it overwrites any value
            // already under the target key.
            if (customFieldMap["cf_revenue_village_varuvay_kiramam"] != null) {
                customFieldMap.add(
                    "cf_revenue_village_1",
                    customFieldMap["cf_revenue_village_varuvay_kiramam"]
                )
            }
            if (customFieldMap["cf_village_panchayat_1"] != null) {
                customFieldMap.add(
                    "cf_village_panchayat_2",
                    customFieldMap["cf_village_panchayat_1"]
                )
            }
            if (customFieldMap["cf_government_department_kurai_totarputaiya_aracu_tur"] != null && customFieldMap["cf_government_department_kurai_totarputaiya_aracu_tur"].asString != null) {
                val boardName =
                    customFieldMap["cf_government_department_kurai_totarputaiya_aracu_tur"]
                        .asString
                // Both brackets must be present before indexing, so neither indexOf below returns
                // -1 in practice.
                if (boardName?.contains("(") == true && boardName?.contains(")") == true) {
                    // indexOf returns the first occurrence, so with several bracket pairs only the
                    // first '(' and first ')' are used.
                    val openIndex =
                        customFieldMap["cf_government_department_kurai_totarputaiya_aracu_tur"]
                            .asString
                            ?.indexOf('(') ?: 0
                    val closeIndex =
                        customFieldMap["cf_government_department_kurai_totarputaiya_aracu_tur"]
                            .asString?.indexOf(")")
                            ?: 0
                    // Skips text where ')' comes before '(' (e.g. "a)b(c") and an empty pair "()",
                    // so substring never gets a reversed range and no blank code is written.
                    // Example: "Name (AB12)" gives openIndex 5 and closeIndex 10, so substring(6,
                    // 10) is "AB12".
                    if (openIndex + 1 < closeIndex) {
                        val extractedName = customFieldMap["cf_government_department_kurai_totarputaiya_aracu_tur"]
                            .asString?.substring(openIndex + 1, closeIndex)
                        // addProperty replaces any existing cf_department_code value.
                        customFieldMap.addProperty("cf_department_code", extractedName)
                    }
                }
            }
            if (customFieldMap["cf_district_1"] != null && customFieldMap["cf_district_1"]
                    .asString != null
            ) {
                val boardName = customFieldMap["cf_district_1"].asString
                if (boardName?.contains("(") == true && boardName?.contains(")") == true) {
                    val openIndex =
                        customFieldMap["cf_district_1"].asString?.indexOf('(') ?: 0
                    val closeIndex =
                        customFieldMap["cf_district_1"].asString?.indexOf(")")
                            ?: 0
                    // Same rule as for the department code: the brackets must enclose at least one
                    // character, in order.
                    if (openIndex + 1 < closeIndex) {
                        val extractedName = customFieldMap["cf_district_1"]
                            .asString?.substring(openIndex + 1, closeIndex)
                        // addProperty replaces any existing cf_district_code value.
                        customFieldMap.addProperty("cf_district_code", extractedName)
                    }
                }
            }
            // Written back only inside the matching branch, so jsonObject keeps its previous "cf"
            // entry for all other tickets.
            jsonObject["cf"] = customFieldMap
        }
    }

}
