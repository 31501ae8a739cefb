/*
 * Parameterless callback whose invocation does nothing at all.
 */
package com.zoho.desk.asap.asap_community.databinders

object EmptyCallback : () -> Unit {
    override fun invoke() {

    }
}
