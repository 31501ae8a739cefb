/*
 * Does nothing when invoked; default participants-loaded hook for preview lists.
 */
package com.zoho.desk.asap.asap_community.databinders

object DefaultParticipantsCallback : () -> Unit {
    override fun invoke() {

    }
}
