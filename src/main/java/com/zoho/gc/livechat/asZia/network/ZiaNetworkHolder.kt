package com.zoho.gc.livechat.asZia.network

/**
 * The ZIA service type's network interface, as its view model holds it.
 */
class ZiaNetworkHolder(@JvmField val networkInterface: ZDZiaNetworkInterface) : ZiaNetworkTag
