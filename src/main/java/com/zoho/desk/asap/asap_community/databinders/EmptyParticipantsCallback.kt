/*
 * No-op participants-loaded callback used by the two-argument participants constructor.
 */
package com.zoho.desk.asap.asap_community.databinders

object EmptyParticipantsCallback : () -> Unit {
    override fun invoke() {

    }
}
