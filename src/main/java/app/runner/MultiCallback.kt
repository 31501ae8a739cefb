package app.runner

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.lifecycle.v_2
import com.facebook.react.bridge.Promise
import com.google.android.gms.maps.model.LatLng
import com.zoho.desk.conversation.carousel.CarouselActionClickDispatcher
import com.zoho.desk.conversation.carousel.CarouselClickDispatcher
import com.zoho.desk.conversation.carousel.CarouselMenuClickDispatcher
import com.zoho.desk.conversation.carousel.CarouselPageChangeListener
import com.zoho.desk.conversation.carousel.ZDCarouselActivity
import com.zoho.desk.conversation.chat.holder.columnholder.DateTimeColumnHolder
import com.zoho.desk.conversation.map.ZDMapActivity
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDDateUtil
import fd.c_2
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingModule
import java.util.Calendar
import java.util.Locale
import l9.Task
import l9.e_2
import l9.j_2
import app.runner.f0_2
import app.runner.i0_2

/**
 * type only steers onComplete; the other callbacks cast context to their own expected type
 * whatever type is.
 */
class MultiCallback(private val type:Int, private val context:Any) : j_2, v_2,
    c_2.a_2, e_2 {

    override fun onComplete(task: Task) {
        // Type 3 centres the map; every other type hands the task to the messaging module, with
        // context as its Promise.
        when (type) {
            3 -> {
                val map = context as ZDMapActivity
                val cm = map.getSystemService(map.LOCATION_SERVICE) as LocationManager
                var gps_enabled = false
                var network_enabled = false
                // A provider check that throws counts as disabled.
                try {
                    gps_enabled = cm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                } catch (_: Exception) {
                }
                try {
                    network_enabled = cm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                } catch (_: Exception) {
                }
                // With both providers off, the user is sent to location settings and the task
                // result is never read.
                if (!gps_enabled && !network_enabled) {
                    val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    map.startActivity(myIntent)
                } else
                    try {
                        // Any failure reading or applying the location, including a non-Location
                        // result, is swallowed and the map stays where it was.
                        val location = task.j() as Location
                        val lat = location.latitude
                        val long = location.longitude
                        val cu: androidx.lifecycle.t_2 = com.facebook.react.uimanager.y_2.p(LatLng(lat, long), 18f)
                        // Skipped when the map is not yet available.
                        map.map?.c(cu)
                    } catch (ex: Exception) {
                    }
            }
            else -> {
                ReactNativeFirebaseMessagingModule.m(context as Promise, task)
            }
        }
    }

    override fun onChanged(value: Any?) {
        val act = context as ZDCarouselActivity
        val message = value as Message?
        if (message != null) {
            act.message = message
            val adapter = act.pagerAdapter!!
            val currentMessage = act.message!!
            val type = act.type
            adapter.message = currentMessage
            val layouts = ArrayList<Layout>()
            val chatLayouts = ArrayList<Any?>()
            // chatLayouts is filtered by the same index as layouts, so the two adapter lists stay
            // aligned entry for entry.
            for ((index, layout) in currentMessage.layouts.withIndex()) {
                if (layout.type == type) {
                    layouts.add(layout)
                    chatLayouts.add(currentMessage.chatLayouts[index])
                }
            }
            adapter.layouts = layouts
            adapter.chatLayouts = chatLayouts
            // let the pager adapter's observers know the data changed
            synchronized(adapter) {
                val observer = adapter.b
                observer?.onChanged()
            }
            adapter.a.notifyChanged()
            // Posted rather than run inline, so it runs on a later turn of the view's message
            // queue.
            act.viewPager!!.postDelayed(androidx.core.widget.f_2(3, act), 1L)
            act.viewPager!!.b(CarouselPageChangeListener(act))
            act.doneButton!!.setOnClickListener(CarouselClickDispatcher(0, act))
            act.cancelButton!!.setOnClickListener(CarouselActionClickDispatcher(0, act))
            act.backButton!!.setOnClickListener(CarouselMenuClickDispatcher(0, act))
            act.updateSubmitButton()
        }
    }

    override fun a(picker: c_2?, hourOfDay: Int, minute: Int) {
        val holder = context as DateTimeColumnHolder
        val calander = holder.timeCalendar
        calander.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calander.set(Calendar.MINUTE, minute)
        // Locale.US keeps ASCII digits; zero padding gives e.g. 9 and 5 as "09:05".
        val s_hour = String.format(Locale.US, "%02d", hourOfDay)
        val s_minute = String.format(Locale.US, "%02d", minute)
        val time = String.format("%1\$s:%2\$s", s_hour, s_minute)
        val string = ZDDateUtil.convertTimeString(time)
        holder.timeView.text = string
        holder.tempTime.set(string)
        // The listener fires only once date and zone are both set; until then the time is only
        // stored.
        if (holder.tempDate.get().isNotEmpty() && holder.tempZone.get().isNotEmpty()) {
            val date = holder.tempDate.get() + " " + holder.tempTime.get() + " " + holder.tempZone.get()
            g1.b_2.a(holder.actionListener, holder.chatModel!!, holder.layout!!, date)
        }
    }

    override fun then(result: Any?): Task {
        val tokenResult = result as i0_2
        val senderId = context as String
        // The returned task is the one from e(), so callers chain on that result, not on f().
        val subscribeTask = tokenResult.e(f0_2("S", senderId))
        tokenResult.f()
        return subscribeTask
    }
}
