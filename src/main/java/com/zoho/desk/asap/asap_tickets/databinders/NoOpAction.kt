/*
 * Reassignable do-nothing action, passed to attachment bridges as their callback.
 */
package com.zoho.desk.asap.asap_tickets.databinders

var NoOpAction: () -> Unit = {}
