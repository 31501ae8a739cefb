/*
 * Holds one home menu entry's icon, title, description and optional submit-button resource ids.
 */
package com.zoho.desk.asap.utils

data class ZDPHomeMenuItem(val iconId: Int, val titleRes: Int, val descRes: Int,val submitBtnRes : Int? = null)
