/*
 * Builds the protobuf UI messages that the tests hand to Host: label and stack items, tap actions,
 * segments, screens, navigations, UI states and a whole app. Each function fills a new builder and
 * calls build, copying any vararg into its repeated field in the order given; an empty vararg
 * leaves that field empty. The pieces nest from label and stack up through segment and screen to
 * app.
 */
package com.zoho.desk.platform

import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAction
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPApp
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemType
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPNavigation
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPScreen
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSegment
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPUIState
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPScreenType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/** Small builders for the UI data the tests show. */
object Ui {
    fun label(key: String, vararg actions: ZPAction): ZPItem =
        ZPItem.newBuilder().setKey(key).setItemType(ZPItemType.label).addAllActions(actions.toList()).build()

    /**
     * The item type defaults to vStack. It follows the vararg, so a caller has to pass it by name
     * to get another stack type.
     */
    fun stack(key: String, vararg items: ZPItem, type: ZPItemType = ZPItemType.vStack): ZPItem =
        ZPItem.newBuilder().setKey(key).setItemType(type).addAllItems(items.toList()).build()

    fun tap(key: String, vararg navigationIds: String): ZPAction =
        ZPAction.newBuilder().setActionKey(key).addAllNavigationIDs(navigationIds.toList()).build()

    fun segment(type: ZPSegmentType, vararg patterns: ZPItem): ZPSegment =
        ZPSegment.newBuilder().setSegmentType(type).addAllPatterns(patterns.toList()).build()

    /**
     * The initial loader pattern is always set, so every screen built here carries a
     * configuration, including one whose loader is left at its default.
     */
    fun screen(rUid: String, type: ZPScreenType, vararg segments: ZPSegment, loader: String = ""): ZPScreen =
        ZPScreen.newBuilder().setRUid(rUid).setScreenType(type).addAllSegments(segments.toList())
            .setConfiguration(ZPScreen.ZPScreenConfiguration.newBuilder().setInitialLoaderPattern(loader)).build()

    fun navigation(rUid: String, key: String, destination: String): ZPNavigation =
        ZPNavigation.newBuilder().setRUid(rUid).setNavigationKey(key).setDestinationId(destination).build()

    /**
     * The state's patterns are wrapped in a container segment, the only segment type a state built
     * here can have.
     */
    fun state(type: ZPUIStateType, vararg patterns: ZPItem): ZPUIState =
        ZPUIState.newBuilder().setUiStateType(type).setSegment(segment(ZPSegmentType.container, *patterns)).build()

    /**
     * Every list defaults to empty, so app() with no arguments builds an app with no screens,
     * navigations or states.
     */
    fun app(screens: List<ZPScreen> = emptyList(), navigations: List<ZPNavigation> = emptyList(), states: List<ZPUIState> = emptyList()): ZPApp =
        ZPApp.newBuilder().addAllScreens(screens).addAllNavigations(navigations).addAllUiStates(states).build()
}
