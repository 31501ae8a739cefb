package com.zoho.desk.asap.asap_tickets.databinders

import android.text.TextUtils
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.LayoutRule
import com.zoho.desk.asap.api.response.LayoutRuleAction
import com.zoho.desk.asap.api.response.Product
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.asap_tickets.utils.FieldProperty
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.asap_tickets.utils.ValidationUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

class AddEditTicketBinder : ZDPortalEditListBinder() {

    private var productsList: ArrayList<Product>? = null

    private var layoutRulesList: ArrayList<LayoutRule>? = null

    private var descWebViewHandler: ZDPortalWebViewBinder? = null

    var ticketUtil: TicketUtil? = null

    private var propertyMap: LinkedHashMap<String, FieldProperty>? = null

    private var patternDataMap: LinkedHashMap<String, ZPlatformContentPatternData>? = null

    private var currentProductId: String? = null

    private val currentVisibleViews = HashMap<String, ZPlatformContentPatternData>()

    private var validationUtil: ValidationUtil? = null

    /**
     * Runs one layout-rule condition over every field in form order. The pass acts only when the
     * result differs from isCheckShowFields: the show pass acts when the condition is false, the
     * hide pass when it is true.
     */
    private fun applyLayoutRules(condition: String, fieldIndices: ArrayList<Int>?, layoutRuleAction: LayoutRuleAction?, isCheckShowFields: Boolean) {

        if (layoutRuleAction == null) return

        val showFields = layoutRuleAction.showFields ?: ArrayList<String>()

        val showSections = layoutRuleAction.showSections ?: ArrayList<String>()

        val setMandatoryFields = layoutRuleAction.setMandatoryFields ?: ArrayList<String>()

        val checkResult = ticketUtil!!.checkCondition(condition, fieldIndices)

        if ((isCheckShowFields && !checkResult) || (!isCheckShowFields && checkResult)) {

            // Holds the last forced entry seen so far. It relies on patternDataMap keeping
            // insertion order, so each field is checked against the forced entry that comes before
            // it.
            var previousVisibleProperty: FieldProperty? = null

            patternDataMap!!.keys.forEach { fieldName ->

                val contentPatternData = patternDataMap!![fieldName]

                val fieldProperty = contentPatternData?.data

                val currentProperty = if (fieldProperty is FieldProperty) fieldProperty else null

                var resetValue: Boolean

                if (currentProperty != null) {

                    val showFieldsIndex = showFields.indexOf(fieldName)

                    val showSectionsIndex = showSections.indexOf(currentProperty.sectionId)

                    val mandatoryIndex = setMandatoryFields.indexOf(fieldName)

                    // Visibility is captured before this rule changes the flags, so the value
                    // reset below applies only to fields that were visible until now.
                    var previousVisibleFieldOrSection =
                        currentProperty.isShown || currentProperty.isShownBySection

                    if (showFieldsIndex != -1) {

                        currentProperty.isShown = !checkResult

                    }

                    if (showSectionsIndex != -1) {

                        currentProperty.isShownBySection = !checkResult

                    }

                    val isForcedField = currentProperty.isForced

                    if (showFieldsIndex != -1 || showSectionsIndex != -1) {

                        if (!isForcedField) {

                            // True means the field is hidden. A field listed on its own stays
                            // shown if the forced entry before it is shown by section. A
                            // section-listed field stays shown if it is also shown on its own.
                            val updateVisibility = if (showFieldsIndex != -1) {
                                (checkResult && (previousVisibleProperty == null || !previousVisibleProperty!!.isShownBySection))

                            } else if (showSectionsIndex != -1) {
                                (checkResult && !currentProperty.isShown)

                            } else {
                                checkResult
                            }

                            uiHandler?.updateListItemVisibility(contentPatternData!!, !updateVisibility)

                            // The value is cleared only when the field was visible, is now being
                            // hidden, and was not in the visible snapshot taken at the start of
                            // checkAndApplyLayoutRules.
                            resetValue =
                                previousVisibleFieldOrSection && updateVisibility && currentVisibleViews[fieldName] == null

                            if (resetValue) {

                                checkLayoutTypeAndResetValues(fieldName, currentProperty, true)

                            }
                        } else {
                            uiHandler?.updateListItemVisibility(contentPatternData!!, !checkResult)
                        }
                    }

                    if (mandatoryIndex != -1) {

                        val isInitiallyMandatory =
                            currentProperty.ticketField?.isMandatory ?: false

                        // Fields that the ticket layout already marks mandatory keep that status;
                        // rules toggle only the optional ones.
                        if (!isInitiallyMandatory) {

                            currentProperty.isMandatory = checkResult

                            uiHandler?.updateData(contentPatternData!!)

                        }
                    }

                    if (isForcedField) {
                        previousVisibleProperty = currentProperty
                    }
                }
            }
        }
    }

    private fun changePropValAndApplyLR(pattern: String, value: String?, isCheckShowFields: Boolean) {

        val contentPatternData = patternDataMap!![pattern]

        val fieldProperty = contentPatternData?.data

        val currentProperty = if (fieldProperty is FieldProperty) fieldProperty else null

        var finalValue = value

        if (currentProperty != null && currentProperty.value != finalValue) {

            if ("Date" == currentProperty.ticketField?.type || "DateTime" == currentProperty.ticketField?.type) {

                // Splits on "-". Three parts a-b-c become a formatted date, and five parts
                // a-b-c-h-m become the date, a space, then the time. A part that is not a number
                // becomes 0, and any other part count gives "".
                val dateTime = finalValue?.split("-")?.map { it.toIntOrNull() }
                val date =
                    if (dateTime != null && dateTime.size == 3)
                        formatDateFromPlatform(dateTime[0] ?: 0, dateTime[1] ?: 0, dateTime[2] ?: 0)
                    else if (dateTime != null && dateTime.size == 5)
                        formatDateFromPlatform(dateTime[0] ?: 0, dateTime[1] ?: 0, dateTime[2] ?: 0) +
                                " " + formatTimeFromPlatform(dateTime[3] ?: 0, dateTime[4] ?: 0)
                    else ""
                finalValue = date
            }

            changeValueOfTicketProp(pattern, finalValue, isCheckShowFields, false)
        }
    }

    private fun changeValueOfTicketProp(
        pattern: String,
        value: Any?,
        isCheckShowFields: Boolean,
        isPropertyOrPatternField: Boolean = false
    ) {

        val contentPatternData = patternDataMap!![pattern] ?: return

        val fieldProperty = contentPatternData.data

        val currentProperty = if (fieldProperty is FieldProperty) fieldProperty else null ?: return

        val previousValue = currentProperty.value

        if (currentProperty.ticketField?.type == "LookUp") {

            // A digits-only product id is stored as the current product. The field shows that
            // product's name, or "" when no loaded product has that id.
            if (("productId" == pattern) && value is String && TextUtils.isDigitsOnly(value)) {

                currentProductId = value as? String

                val productsWithSelectedProductId =
                    productsList!!.filter { it.id == currentProductId }

                val productListObj = if (productsWithSelectedProductId.isNotEmpty())
                    ArrayList<Product>(productsWithSelectedProductId) else null

                val finalValue =
                    if (productListObj != null) productListObj.firstOrNull()?.productName ?: ""
                    else ""

                currentProperty.value = finalValue
            } else {
                // A non-string value leaves the lookup's current value in place.
                val finalValue = if (value is String) value.toString() else currentProperty.value
                currentProperty.value = finalValue
            }

        } else if ("Multiselect" == currentProperty.ticketField?.type) {

            // A null value falls back to the field's default. Items arrive separated by ";" and
            // are stored separated by ",", so "a;b" becomes "a,b".
            val finalValue = value ?: currentProperty.ticketField?.defaultValue

            val multiSelectArr: ArrayList<String> = when (finalValue) {
                is List<*> -> {
                    val temp = ArrayList<String>()
                    temp.addAll(finalValue.map { it.toString() })
                    temp
                }

                is String -> {
                    ArrayList(finalValue.split(";"))
                }

                else -> {
                    val defaultValue =
                        (currentProperty.ticketField?.defaultValue as? String ?: "").split(";")
                    ArrayList(defaultValue)
                }
            }

            var multiselectString = ""

            multiSelectArr.forEachIndexed { index, value ->
                multiselectString = if (index == 0) multiselectString.plus(value) else multiselectString.plus(",$value")
            }

            currentProperty.value = multiselectString

        } else {
            val finalValue = (value ?: currentProperty.ticketField?.defaultValue ?: "").toString()
            currentProperty.value = finalValue
        }

        // Layout rules re-run only on a real change. They are skipped when
        // checkForTNAppDuplicateTicket returns true.
        if (previousValue != currentProperty.value) {

            val isChangeTNAppDupTicket: Boolean = if (pattern != null) {
                !checkForTNAppDuplicateTicket(
                    currentProperty.value, pattern, isCheckShowFields, contentPatternData, currentProperty, isPropertyOrPatternField
                )
            } else {
                true
            }

            if (isChangeTNAppDupTicket) {
                doLayoutRuleOnPropChange(isCheckShowFields, contentPatternData, currentProperty, isPropertyOrPatternField)

            }

        }
    }

    private fun checkAndApplyLayoutRules() {

        // Snapshot of the visible fields taken before any rule runs. applyLayoutRules uses it to
        // decide resets, and it is compared afterwards to detect a layout change.
        currentVisibleViews.clear()
        currentVisibleViews.putAll(TicketBinderUtil.getInstance(context).getCurrentVisibleViewsIntheForm(patternDataMap!!))

        var isChangeLayout = false

        // The index runs across the conditions of all rules, flattened. It has to follow the same
        // order buildRuleIndexMap used, and it restarts at 0 for the second pass.
        var conditionIndex = 0

        val ruleIndexMap = validationUtil!!.buildRuleIndexMap(layoutRulesList!!, propertyMap!!)

        layoutRulesList!!.forEach { layoutRule ->

            layoutRule.fieldConditions?.forEach { layoutConditions ->

                val condition = layoutConditions.pattern

                val fieldIndices = ruleIndexMap[conditionIndex]

                applyLayoutRules(condition, fieldIndices, layoutConditions.actions, true)

                conditionIndex++
            }
        }

        // All show passes finish before any hide pass, so a hide rule wins over a show rule for
        // the same field.
        conditionIndex = 0

        layoutRulesList!!.forEach { layoutRule ->

            layoutRule.fieldConditions?.forEach { layoutConditions ->

                val condition = layoutConditions.pattern

                val fieldIndices = ruleIndexMap[conditionIndex]

                applyLayoutRules(condition, fieldIndices, layoutConditions.actions, false)

                conditionIndex++
            }
        }

        val temp = TicketBinderUtil.getInstance(context).getCurrentVisibleViewsIntheForm(patternDataMap!!)

        currentVisibleViews.keys.forEach { patternName ->

            if (!temp.containsKey(patternName)) {
                isChangeLayout = true
                return@forEach
            }

        }

        if (!isChangeLayout) {

            temp.keys.forEach { patternName ->

                if (!currentVisibleViews.containsKey(patternName)) {
                    isChangeLayout = true
                    return@forEach
                }

            }
        }

        // A change in the visible set can change which conditions hold, so the rules are applied
        // again until two runs in a row leave the same fields visible.
        if (isChangeLayout) {
            checkAndApplyLayoutRules()
        }

        checkAndShowHideSection()
    }

    private fun checkAndDisableField(isChangePropValOrVisibility: Boolean, contentPatternData: ZPlatformContentPatternData) {

        if (!isChangePropValOrVisibility) {

            // Swaps the pattern for its read-only variant: chips for Multiselect, a switch for
            // Boolean, and a generic holder for everything else.
            when (contentPatternData.patternKey) {

                "Multiselect" -> {
                    contentPatternData.patternKey = "DisableChipHolder"
                }

                "Boolean" -> {
                    contentPatternData.patternKey = "DisableSwitchHolder"
                }

                else -> {
                    contentPatternData.patternKey = "DisableHolder"
                }

            }
            uiHandler?.updateData(contentPatternData)
        }
    }

    private fun checkAndFillDependencyFieldIds(currentProperty: FieldProperty?): FieldProperty? {

        currentProperty?.ticketField?.dependancyMappingResponseMap?.let {

            val temp = ArrayList<String>()

            // Gathers the distinct dependent field ids from every mapping entry in first-seen
            // order. Without a mapping, the property is returned unchanged.
            it.keys.forEach { fieldId ->

                val dataMap = it[fieldId]!!

                dataMap.keys.forEach { dependentFieldId ->

                    if (!temp.contains(dependentFieldId))
                        temp.add(dependentFieldId)
                }
            }

            currentProperty.dependencyFieldIds = temp
        }

        return currentProperty
    }

    /**
     * A forced entry gets a visibility update of true only when no entry between it and the next
     * forced entry, or the end of the form, is hidden. Entries whose data is not a FieldProperty
     * count as hidden. This method never hides anything.
     */
    private fun checkAndShowHideSection() {

        var lastForcedContentPatternData: ZPlatformContentPatternData? = null

        var hideAllFields = true

        patternDataMap!!.forEach { (_, contentPatternData) ->

            val fieldProperty = contentPatternData?.data

            val currentProperty = if (fieldProperty is FieldProperty) fieldProperty else null

            if ((currentProperty != null && currentProperty.isForced) && lastForcedContentPatternData != contentPatternData) {

                if (!hideAllFields && lastForcedContentPatternData != null) {

                    uiHandler?.updateListItemVisibility(lastForcedContentPatternData!!, true)

                }

                hideAllFields = false

                lastForcedContentPatternData = contentPatternData
            }


            if ((currentProperty == null || !currentProperty.isForced) && (currentProperty == null || !currentProperty.isShown) && (currentProperty == null || !currentProperty.isShownBySection)) {
                hideAllFields = true
            }

        }

        if (!hideAllFields && lastForcedContentPatternData != null) {
            uiHandler?.updateListItemVisibility(lastForcedContentPatternData!!, true)
        }
    }

    private fun checkForDescriptionExtraClass(
        ticketPropertyMap: HashMap<String, Any>,
        successCallBack: ((ticket: Ticket) -> Unit)?,
        failureCallBack: ((zdPortalException: ZDPortalException) -> Unit)?
    ) {
        // Sends the description with its tags stripped. If stripping fails, the ticket is still
        // sent with the description as it was.
        descWebViewHandler!!.getContentAfterTagRemoval(
            { content ->
                ticketPropertyMap["description"] = content
                triggerSendAPI(ticketPropertyMap, successCallBack, failureCallBack)
            },

            {
                triggerSendAPI(ticketPropertyMap, successCallBack, failureCallBack)
            })
    }

}
