package com.zoho.desk.asap.asap_tickets.utils

import com.zoho.desk.asap.api.response.TicketField

/**
 * A row of a ticket form or of the ticket's property list: the field, its current value, and the
 * section it is listed under (for a section header row, isSection is set and field may be empty).
 * Layout rules show a field by itself (isShown) or by its section (isShownBySection); a section
 * header is always kept (isForced). A field no rule shows is hidden: it is neither checked nor sent.
 */
class FieldProperty @JvmOverloads constructor(
    val ticketField: TicketField?,
    var value: String?,
    var sectionName: String? = null,
    val isSection: Boolean = false
) {
    val field: TicketField? get() = ticketField

    /** The label of a row that has no field (the filter screen's pickers). */
    val title: String? get() = sectionName

    /** Layout rules name sections by their name. */
    val sectionId: String? get() = sectionName

    val isForced: Boolean get() = isSection
    var isShown = true
    var isShownBySection = false

    /** Hidden by the layout rules. */
    val isHidden: Boolean get() = !isForced && !isShown && !isShownBySection
    val hidden: Boolean get() = isHidden
    val excluded: Boolean get() = isHidden

    /** Made mandatory by a layout rule. */
    var isMandatory = false
    val forceRequired: Boolean get() = isMandatory

    var isDisabled = false
    val disabled: Boolean get() = isDisabled
    var isEdited = false
    var isReadOnly = false
    val readOnly: Boolean get() = isReadOnly

    /** Hidden on the property list by a section rule, or by a field rule (isInVisible). */
    var isHide = false
    var isInVisible = false

    /** The values a parent field's choice leaves this pick list; null: all its allowed values. */
    var dependentAllowedValues: ArrayList<String>? = null
    var selectedValues: ArrayList<String>?
        get() = dependentAllowedValues
        set(value) {
            dependentAllowedValues = value
        }
    val selectedValue: String? get() = selectedValues?.firstOrNull()

    /** The ids of the fields this field's choice narrows. */
    var dependencyFieldIds: ArrayList<String> = ArrayList()
    val childFieldIds: ArrayList<String> get() = dependencyFieldIds

    /** The key of the field's dependency mapping: its chosen value. */
    val fieldId: String? get() = value
}
