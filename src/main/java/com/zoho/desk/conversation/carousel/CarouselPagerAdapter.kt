/*
 * Supplies one fragment per carousel layout to a ViewPager, picking the fragment class from each
 * layout's type. The caller fills layouts, chatLayouts and message before the pager asks for
 * pages, and chatLayouts needs at least as many entries as layouts because the same position
 * indexes both.
 */
package com.zoho.desk.conversation.carousel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import java.util.ArrayList

class CarouselPagerAdapter(fragmentManager: FragmentManager?, val isClickable: Boolean) : FragmentStatePagerAdapter(fragmentManager!!) {
    var layouts: ArrayList<Layout> = ArrayList()
    var chatLayouts: ArrayList<ChatLayout> = ArrayList()
    var message: Message? = null

    override fun getItem(position: Int): Fragment {
        // IMAGE and any unrecognised type both get an image fragment; the label counts from one,
        // so position 0 of 3 reads 1/3.
        if (layouts[position].type == "IMAGE") {
            return ImageCarouselFragment.newInstance(
                layouts[position],
                "${position + 1}/${layouts.size}",
                message,
                isClickable,
                chatLayouts[position]
            )
        } else if(layouts[position].type == "VIDEO" || layouts[position].type == "AUDIO") {
            // Video and audio share one fragment class, which also receives the type and the
            // position.
            return VideoCarouselFragment.newInstance(
                layouts[position],
                "${position + 1}/${layouts.size}",
                message,
                isClickable,
                chatLayouts[position],
                layouts[position].type,
                position
            )
        }else{
            return ImageCarouselFragment.newInstance(
                layouts[position],
                "${position + 1}/${layouts.size}",
                message,
                isClickable,
                chatLayouts[position]
            )
        }
    }

    override fun getCount(): Int {
        return layouts.size
    }

    override fun getItemPosition(any: Any): Int {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
        // replaced layouts appear.
        return PagerAdapter.POSITION_NONE
    }

}
