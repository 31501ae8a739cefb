/*
 * Checks how the platform loads its UI definition through the test host. Streams are combined into
 * one app, a byte array is read when streams are withheld, and colours come from the light or dark
 * list unless the host palette overrides them. Each test builds ZPApp messages, starts the host on
 * a list screen and reads the background colour of a row's title label. reset restores the byte
 * array, palette and theme type after each test, because Host and the configuration are shared
 * across tests.
 */
package com.zoho.desk.platform

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.platform.ScreensTest.Companion.texts
import com.zoho.desk.platform.Ui.screen
import com.zoho.desk.platform.binder.core.data.ZPlatformThemeColorPalette
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPApp
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPColorRGB
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPConditionalStyle
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemStyle
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemType
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPPattern
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSegment
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPScreenType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.sdk.ZPlatformConfiguration
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import com.zoho.desk.platform.sdk.ui.theme.ZPlatformThemeType
import com.zoho.desk.platform.sdk.view.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Loading the UI data: streams merged, sources tried in order, colours from the theme and the host. */
@RunWith(RobolectricTestRunner::class)
class LoadTest {

    @After
    fun reset() {
        Host.bytes = null
        Host.palette = null
        ZPlatformConfiguration.setThemeType(ZPlatformThemeType.SYSTEM)
    }

    /**
     * Builds a fully opaque colour entry: styles refer to it by id, and a host palette entry with
     * the same rUid replaces its colour.
     */
    private fun color(id: String, rUid: String, rgb: Int) = ZPColorRGB.newBuilder().setColorUid(id).setRUid(rUid)
        .setR(Color.red(rgb)).setG(Color.green(rgb)).setB(Color.blue(rgb)).setA(1f).build()

    /**
     * A "title" label whose background is the given colour id.
     */
    private fun titled(style: String) = ZPItem.newBuilder().setKey("title").setItemType(ZPItemType.label)
        .setStyle(ZPItemStyle.newBuilder().setBgColorId(style)).build()

    /** A list whose row pattern (from patterns) is a label drawn in the background colour c1. */
    private fun rowsScreen() = screen("rows", ZPScreenType.list, ZPSegment.newBuilder().setSegmentType(ZPSegmentType.listItem).setIncludePatternId("row").build())

    /**
     * Pattern "row" lays out a card holding the title label with background c1; rowsScreen
     * includes it by this id.
     */
    private fun rowPattern() = ZPPattern.newBuilder().setRUid("row").addPatterns(Ui.stack("card", titled("c1"))).build()

    private fun firstLabel(activity: PlatformHostActivity): View =
        (activity.findViewById<ViewGroup>(R.id.z_platform_list_wrapper).getChildAt(0) as RecyclerView).getChildAt(0)
            .findViewWithTag(UiLiveData(key = "title"))

    /**
     * The label's background is expected to be a GradientDrawable, and its solid colour is read as
     * the default of its colour state list.
     */
    private fun background(view: View) = (view.background as GradientDrawable).color?.defaultColor

    @Test
    fun theStreamsAreMergedAndTheHostPaletteOverridesTheirColours() {
        Host.streams = listOf(
            ZPApp.newBuilder().addScreens(rowsScreen()).addLightColors(color("c1", "accent", Color.RED)).addLightColors(color("c2", "text", Color.BLUE)).build(),
            ZPApp.newBuilder().addPatterns(rowPattern()).build()
        )
        // The palette maps "accent" to green, so c1, red with rUid "accent", is drawn green.
        Host.palette = ZPlatformThemeColorPalette.Builder().add("accent", Color.GREEN).build()
        Host.binders = mapOf("rows" to { b -> RowsBinder(listOf("a", "b"), b) })
        val activity = Host.start("rows").get()
        assertEquals(listOf("a", "b"), texts(activity.findViewById(R.id.z_platform_list_wrapper)))
        assertEquals(Color.GREEN, background(firstLabel(activity)))
    }

    @Test
    fun aByteArrayIsReadWhenNoStreamsAreGivenAndUnreadableDataFails() {
        // With bytes set, the stream source declines and the UI data is read from this array.
        Host.bytes = Ui.app(listOf(screen("rows", ZPScreenType.list, Ui.segment(ZPSegmentType.listItem, Ui.label("title"))))).toByteArray()
        Host.binders = mapOf("rows" to { b -> RowsBinder(listOf("a"), b) })
        assertEquals(listOf("a"), texts(Host.start("rows").get().findViewById(R.id.z_platform_list_wrapper)))
        Host.bytes = byteArrayOf(0x0a, 0x7f, 0x01)
        // These bytes are expected not to parse, and start then throws with the message "UI
        // Initialization Failed".
        assertEquals("UI Initialization Failed", assertThrows(Exception::class.java) { Host.start("rows") }.message)
    }

    /** Rows whose data names the style "closed" (a conditional style) for the second row. */
    class StyledRowsBinder : RowsBinder(listOf("open", "closed")) {
        override fun bindListItem(data: com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>) =
            super.bindListItem(data, items).onEach { if (data.data == "closed") it.setConditionalValue("closed") }
    }

    @Test
    fun theDarkThemeTakesTheDarkColoursAndDataCanNameAnotherStyle() {
        // Under the dark theme, c1 resolves from the dark list to black rather than white.
        ZPlatformConfiguration.setThemeType(ZPlatformThemeType.DARK)
        Host.streams = listOf(ZPApp.newBuilder().addScreens(rowsScreen()).addPatterns(rowPattern())
            .addLightColors(color("c1", "accent", Color.WHITE)).addDarkColors(color("c1", "accent", Color.BLACK))
            .addDarkColors(color("c3", "gray", Color.GRAY))
            .addConditionalStyles(ZPConditionalStyle.newBuilder().setRUid("closed").setStyle(ZPItemStyle.newBuilder().setBgColorId("c3")))
            .build())
        Host.binders = mapOf("rows" to { _ -> StyledRowsBinder() })
        val activity = Host.start("rows").get()
        val list = activity.findViewById<ViewGroup>(R.id.z_platform_list_wrapper).getChildAt(0) as RecyclerView
        val labels = (0..1).map { list.getChildAt(it).findViewWithTag<View>(UiLiveData(key = "title")) }
        // Row 1 keeps c1 (black); row 2 takes c3 (gray) from the conditional style, and c3 exists
        // only in the dark list.
        assertEquals(listOf(Color.BLACK, Color.GRAY), labels.map { background(it) })
    }
}
