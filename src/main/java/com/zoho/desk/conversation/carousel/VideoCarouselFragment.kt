/*
 * Shows one video or audio attachment of a carousel message as a pager page, with play controls, a
 * description and a reply or select control. newInstance packs the arguments into a Bundle,
 * onCreate unpacks them into fields, and onActivityCreated binds the views, loads the locally
 * stored file if there is one and wires the listener objects. Those listeners read and write this
 * fragment's public view fields and playbackProgress, so the views must be bound before any of
 * them fires. Selection comes from ZDCarouselViewModel, which is asked to load the message and
 * whose messageData is observed. onPause, onStop and onStart pause, release and resume the player.
 */
package com.zoho.desk.conversation.carousel

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.view.ChatViewModelFactory2
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.gc_base.ZDThemeUtil
import java.io.File
import java.util.Hashtable

class VideoCarouselFragment : Fragment() {
    var videoView: VideoView? = null
    var loader: ProgressBar? = null
    var radioButton: RadioButton? = null
    var checkBox: CheckBox? = null
    var pageView: TextView? = null
    var descriptionView: TextView? = null
    var startTimeView: TextView? = null
    var endTimeView: TextView? = null
    var playIconView: ImageView? = null
    var timer: Chronometer? = null
    var seekBar: SeekBar? = null
    /**
     * Holds the page label text from the "position" argument, such as "2/5", and is shown in
     * pageView; it is not the numeric pager index.
     */
    var position: String? = null
    val gson = Gson()
    /**
     * Last seek bar value, written by VideoSeekListener and incremented by VideoTickListener; the
     * seek listener reads it as a percentage of the duration.
     */
    var playbackProgress: Int = 0
    var controlsLayout: ConstraintLayout? = null
    /**
     * The data store, factory and view model are created lazily on first access; requireContext
     * means that first access must happen while the fragment is attached.
     */
    val dataStore: NewChatDataStoreInterface by lazy {
        val context = requireContext()
        NewChatDataStoreFactory.create(context)
    }
    val chatRepository by lazy {
        ChatViewModelFactory2(dataStore)
    }
    val viewModel: ZDCarouselViewModel by lazy {
        ViewModelProvider(this, chatRepository).get(ZDCarouselViewModel::class.java)
    }

    var message: Message? = null
    var layout: Layout? = null
    var chatLayout: ChatLayout? = null
    /**
     * Decides whether the radio button or checkbox can be used.
     */
    var clickable: Boolean = false

    var attachmentType: String? = null
    /**
     * Set by onStop so that onStart resumes the player only after a real stop and not on the first
     * start.
     */
    private var playbackStopped: Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.findViewById<View>(R.id.carousel_bg)?.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
        videoView = view?.findViewById(R.id.video_preview)
        timer = view?.findViewById(R.id.timmer)
        seekBar = view?.findViewById(R.id.progress)
        startTimeView = view?.findViewById(R.id.start_time)
        endTimeView = view?.findViewById(R.id.end_time)
        controlsLayout = view?.findViewById(R.id.controller)
        controlsLayout?.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
        startTimeView?.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        endTimeView?.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        playIconView = view?.findViewById(R.id.play_icon)

        val imageTypeView = view?.findViewById<ImageView>(R.id.image_type)

        loader = view?.findViewById(R.id.loader)
        descriptionView = view?.findViewById(R.id.description)
        radioButton = view?.findViewById(R.id.radio_button)
        checkBox = view?.findViewById(R.id.checkbox)
        pageView = view?.findViewById(R.id.page)
        pageView?.text = position
        pageView?.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        descriptionView?.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        // Requires the "layout" argument. Its content is JSON parsed into a string table whose
        // "value" and "action" keys are read below.
        val content = layout!!.content
        val json = gson.fromJson(content, Hashtable::class.java) as Hashtable<String, String>
        // Local copies of the fields let the null checks below smart-cast and are captured by the
        // radio button lambda.
        val message = message
        val layout = layout
        // For audio, the video surface gets a plain background and the audio icon replaces the
        // play icon; if the file already exists, that icon is later set back to the play icon.
        if(attachmentType!=null && attachmentType!!.contains("AUDIO")){
                videoView!!.setBackgroundColor(
                    ZDThemeUtil.getColor(
                        ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY
                    )
                )
            playIconView!!.setImageResource(
                R.drawable.zd_attachment_audio_type
            )
        }
        if (message != null) {
            // The media file path is filesDir/appId/layoutId; for example, appId "A" and layout id
            // "L" give <filesDir>/A/L.
            val messageRoot =
                File(File(requireContext().filesDir.absolutePath, message.chat.appId), layout!!.id)

            // If there is no file, playback is not wired and the loader stays visible with a type
            // icon.
            if (messageRoot.exists()) {
                if (messageRoot.absolutePath.isNotEmpty()) {
                    val path = Uri.parse(messageRoot.absolutePath)
                    videoView!!.setVideoURI(path)
                    // Load the first frame as a preview without playing
                    videoView!!.start()
                    videoView!!.seekTo(1)
                    videoView!!.pause()
                    playIconView!!.setOnClickListener(CarouselClickDispatcher(1, this))
                    videoView!!.setOnCompletionListener(VideoCompletionListener(this))
                    seekBar!!.progress = 0
                    seekBar!!.setOnSeekBarChangeListener(VideoSeekListener(this))
                    videoView!!.setOnClickListener(CarouselMenuClickDispatcher(1, this))
                    // Tapping the detail preview toggles the controls through
                    // CarouselClickListener kind 0.
                    view?.findViewById<View>(R.id.detail_preview)?.setOnClickListener(CarouselClickListener(0, this))
                }
                loader!!.visibility = View.GONE
                playIconView!!.visibility = View.VISIBLE
                // Once the file exists, the play icon is shown even for audio.
                playIconView!!.setImageResource(R.drawable.zd_baseline_play_circle_filled_24)
            } else {
                playIconView!!.visibility = View.VISIBLE

                if(attachmentType!=null && attachmentType!!.contains("AUDIO")){
                    playIconView!!.setImageResource(R.drawable.zd_attachment_audio_type)
                }else if(attachmentType!=null && attachmentType!!.contains("VIDEO")){
                    playIconView!!.setImageResource(R.drawable.zd_attachment_video_type)
                }

                loader!!.visibility = View.VISIBLE
            }
        }
        descriptionView?.text = json["value"]
        // equals with ignoreCase false is case-sensitive, so only "REPLY" or "SELECT" exactly
        // picks a control, and a missing action gives false. With any other action, both controls
        // keep their inflated visibility.
        if (json["action"].equals("REPLY", false)) {
            radioButton?.visibility = View.VISIBLE
            radioButton?.isEnabled = clickable
            radioButton?.isClickable = clickable
            // The checked state comes from chatLayout's selection and is false when chatLayout is
            // null.
            radioButton?.isChecked = chatLayout?.isSelected ?: false
            checkBox?.visibility = View.GONE
        } else if (json["action"].equals("SELECT", false)) {
            checkBox?.visibility = View.VISIBLE
            checkBox?.isChecked = chatLayout?.isSelected ?: false
            checkBox?.isEnabled = clickable
            checkBox?.isClickable = clickable
            radioButton?.visibility = View.GONE
        }
        // Toggles the selection to the inverse of chatLayout's state. It throws if message, layout
        // or chatLayout is null.
        radioButton?.setOnClickListener {
            val state = chatLayout!!
            setLayoutSelected(message!!, layout!!, viewModel, !state.isSelected)
        }
        // ReplyCheckedListener ignores changes that were not made by a press, so setting isChecked
        // from code does not toggle the selection again.
        checkBox?.setOnCheckedChangeListener(ReplyCheckedListener(this))
        // Loads only when message came from the arguments.
        if (message != null) {
            viewModel.loadMessage(message.chat.messageId)
        }
        // Tied to viewLifecycleOwner so that observation ends with the view; the parsed JSON is
        // passed along with it.
        viewModel.messageData.observe(viewLifecycleOwner, VideoSelectionObserver(this, json))

    }

    /**
     * Shows the controls and play icon, then hides them 3000 ms later through a callback posted on
     * root. Each call posts its own hide, so an earlier call's hide can fire sooner than 3 s after
     * a later call.
     */
    fun showControls(root: View) {
        controlsLayout!!.visibility = View.VISIBLE
        playIconView!!.visibility = View.VISIBLE
        root.postDelayed({
            controlsLayout!!.visibility = View.GONE
            playIconView!!.visibility = View.GONE
        }, 3000)
    }

    /**
     * The non-null assertions in onActivityCreated depend on these arguments having been supplied
     * by newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            layout = requireArguments().getParcelable("layout")
            chatLayout = requireArguments().getParcelable("chatLayout")
            position = requireArguments().getString("position")
            message = requireArguments().getParcelable("message")
            clickable = requireArguments().getBoolean("isClickable")
            requireArguments().getInt("pos")
            attachmentType = requireArguments().getString("type")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.zd_fragment_video_carousel_viewer, container, false)
    }

    /**
     * Pausing the timer here stops ticks from moving the seek bar while the page is not in front.
     */
    override fun onPause() {
        playIconView!!.setImageResource(R.drawable.zd_baseline_play_circle_filled_24)
        videoView!!.pause()
        timer!!.stop()
        super.onPause()
    }

    /**
     * stopPlayback releases the player. onStart reopens the video after a stop.
     */
    override fun onStop() {
        videoView!!.stopPlayback()
        playbackStopped = true
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        // After a stop, resume reopens the video that stopPlayback released.
        if (playbackStopped) {
            playbackStopped = false
            videoView?.resume()
        }
    }

    companion object {
        /** A video or audio page ([type]) at pager [position]; [pageText] is the "n/total" label. */
        fun newInstance(layout: Layout, pageText: String, message: Message?, clickable: Boolean, chatLayout: ChatLayout,
                        type: String, position: Int) =
            VideoCarouselFragment().apply {
                // These keys must match the ones read in onCreate; "position" carries the label
                // text and "pos" carries the index.
                arguments = Bundle().apply {
                    putParcelable("layout", layout)
                    putParcelable("chatLayout", chatLayout)
                    putString("position", pageText)
                    putParcelable("message", message)
                    putBoolean("isClickable", clickable)
                    putString("type", type)
                    putInt("pos", position)
                }
            }
    }
}
