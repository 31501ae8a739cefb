package com.zoho.desk.asap.asap_community.utils

/**
 * What the host lets users do in the community (ZDPortalCommunity.show); each is allowed unless the
 * host turns it off.
 */
class ZDPCommunityConfiguration {
    var isTopicEditAllowed = true
    var isTopicDeleteAllowed = true
    var isReplyAllowed = true
    var isReplyEditAllowed = true
    var isReplyDeleteAllowed = true
}
