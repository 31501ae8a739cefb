/*
 * Shows one page of an image carousel: a locally stored image, a caption, and either a reply radio
 * button or a select checkbox, depending on the layout's action. newInstance packs the page data
 * into arguments, onCreate copies them into public fields, and onActivityCreated binds the views
 * from those fields, so onCreate must run first and layout must be present. The click handlers and
 * SelectionObserver read the same public fields and buttons back from this fragment. After
 * binding, the page asks its view model for the message and re-syncs the checked state whenever
 * that message is published.
 */
package com.zoho.desk.conversation.carousel

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.view.ChatViewModelFactory2
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.gc_base.ZDThemeUtil.ZDColorEnum
import com.zoho.gc.gc_base.ZohoGCUtil
import com.bumptech.glide.load.resource.bitmap.CenterCrop as CenterCropTransform
import java.io.File
import java.util.Hashtable

class ImageCarouselFragment : Fragment() {

    private var previewImage: ImageView? = null
    private var imageTypeIcon: ImageView? = null
    private var loader: ProgressBar? = null
    var replyButton: RadioButton? = null
    var selectButton: CheckBox? = null
    var pageText: TextView? = null
    private var descriptionText: TextView? = null
    var position: String? = null
    private val gson = Gson()
    /**
     * Only dataStoreProvider calls requireContext, but viewModel reaches it through this lazy
     * chain, so viewModel is usable only once the fragment is attached.
     */
    private val dataStoreProvider: NewChatDataStoreInterface by lazy {
        NewChatDataStoreFactory.create(
            requireContext()
        )
    }
    private val chatModelProvider: ChatViewModelFactory2 by lazy {
        ChatViewModelFactory2(dataStoreProvider)
    }
    /**
     * Scoped to this fragment, so every carousel page gets its own instance and its own message
     * observation.
     */
    val viewModel: ZDCarouselViewModel by lazy {
        ViewModelProvider(
            this,
            chatModelProvider
        )[ZDCarouselViewModel::class.java]
    }
    var message: Message? = null
    var layout: Layout? = null
    var chatLayout: ChatLayout? = null
    /**
     * Copied into both buttons' enabled and clickable flags; false leaves the page read-only.
     */
    var clickable = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view?.findViewById<View>(R.id.carousel_bg)?.setBackgroundColor(ZDThemeUtil.getColor(ZDColorEnum.WINDOW_BACKGROUND))

        previewImage = view?.findViewById(R.id.preview)
        imageTypeIcon = view?.findViewById(R.id.image_type)
        loader = view?.findViewById(R.id.loader)
        descriptionText = view?.findViewById(R.id.description)
        replyButton = view?.findViewById(R.id.radio_button)
        selectButton = view?.findViewById(R.id.checkbox)
        pageText = view?.findViewById(R.id.page)
        // position holds the page label passed to newInstance, for example 2/5.
        pageText?.text = position
        pageText?.setTextColor(ZDThemeUtil.getColor(ZDColorEnum.TEXT_COLOR_PRIMARY))
        descriptionText?.setTextColor(ZDThemeUtil.getColor(ZDColorEnum.TEXT_COLOR_PRIMARY))

        // The layout's content is a JSON object read as string pairs, and the keys used below are
        // source, value and action. layout must be non-null here, or the !! throws.
        val contentTable: Hashtable<String, String> =
            gson.fromJson<Hashtable<String, String>>(layout!!.content, Hashtable::class.java)

        val imagePath = contentTable["source"]
        message?.let { currentMessage ->
            val file = File(requireContext().filesDir.absolutePath, currentMessage.chat.appId)
            val download =
                File(file.absolutePath, if (layout?.id?.isNotEmpty() == true) layout?.id!! else "")
            if (download.exists()) {
                val builder: RequestBuilder<Drawable> = Glide.with(previewImage!!)
                    .load(download.absolutePath)
                    .apply(RequestOptions().transforms(CenterCropTransform()))
                    .listener(object : RequestListener<Drawable> {

                        // Both callbacks only hide the spinner and type icon; returning false lets
                        // Glide still place the result or failure drawable into the target.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            loader?.visibility = View.GONE
                            imageTypeIcon?.visibility = View.GONE

                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any,
                            target: Target<Drawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            loader?.visibility = View.GONE
                            imageTypeIcon?.visibility = View.GONE

                            return false
                        }


                    })

                builder.into(previewImage!!)
            }
        }

        val title = contentTable["value"]

        descriptionText?.text = title

        // equals on a nullable string is false for a missing action, so a page with no action or
        // an unknown one keeps both buttons as inflated.
        if (contentTable["action"].equals("REPLY")) {
            replyButton?.visibility = View.VISIBLE
            replyButton?.isEnabled = clickable
            replyButton?.isClickable = clickable
            // The initial checked state comes from the argument chatLayout, and defaults to
            // unchecked when it is absent.
            replyButton?.isChecked = chatLayout?.isSelected ?: false
            selectButton?.visibility = View.GONE
        } else if (contentTable["action"].equals("SELECT")) {
            selectButton?.visibility = View.VISIBLE
            selectButton?.isChecked = chatLayout?.isSelected ?: false
            selectButton?.isEnabled = clickable
            selectButton?.isClickable = clickable
            replyButton?.visibility = View.GONE
        }

        // The radio button toggles through a click listener, while the checkbox uses a
        // checked-change listener that ignores changes not made by a press.
        replyButton?.setOnClickListener(CarouselClickHandler(0,this@ImageCarouselFragment))
        selectButton?.setOnCheckedChangeListener(LayoutCheckedListener(this@ImageCarouselFragment))

        // Loads only when message came from the arguments. Observation is tied to
        // viewLifecycleOwner so it stops when the view is destroyed.
        message?.let { viewModel.loadMessage(it.chat.messageId) }
        viewModel.messageData.observe(
            viewLifecycleOwner,
            SelectionObserver(this@ImageCarouselFragment, contentTable)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys must match those written by newInstance. layout has to be supplied, since
        // onActivityCreated dereferences it with !!.
        arguments?.let {
            layout = requireArguments().getParcelable("layout")
            chatLayout = requireArguments().getParcelable("chatLayout")
            position = requireArguments().getString("position")
            message = requireArguments().getParcelable("message")
            clickable = requireArguments().getBoolean("isClickable")
        }

        // Only the night-mode bits of uiMode are passed on, masking out the other configuration
        // flags.
        ZohoGCUtil.setNightModeFlags(resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.zd_fragment_image_carousel_viewer,
            container,
            false
        )
    }

    companion object {
        @JvmStatic
        val DEFAULT_POSITION = 0

        /** An image page: [pageText] is the "n/total" label. */
        fun newInstance(layout: Layout, pageText: String, message: Message?, clickable: Boolean, chatLayout: ChatLayout) =
            ImageCarouselFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("layout", layout)
                    putParcelable("chatLayout", chatLayout)
                    putString("position", pageText)
                    putParcelable("message", message)
                    putBoolean("isClickable", clickable)
                }
            }
    }
}
