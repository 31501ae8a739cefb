/*
 * Reads an article title and body aloud through Android TextToSpeech and reports each spoken word
 * range to a highlight callback. The body is cut into 3500-character chunks whose list index
 * doubles as the utterance id. onDone queues the next chunk, and onRangeStart keeps an absolute
 * character offset into the whole body. When playback stops after word ranges were reported,
 * onStop may cut the already-spoken text off contentToSpeech, so the next play call re-chunks only
 * what is left. initialiseTTS must run before any playback call, and the title is spoken once
 * until reset clears isTitleRead.
 */
package com.zoho.desk.asap.common.utils

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import kotlin.math.min

class ZDPTextToSpeechUtil : UtteranceProgressListener(), TextToSpeech.OnInitListener {

    private var tts: TextToSpeech? = null
    private var utter = 0
    private var status: Int = 0
    private var context: Context? = null
    private var fileName: String? = null
    private var currentReadingIndex = 0
    private val contentToSpeechArray = arrayListOf<String>()
    private var size = 0
    var title: String? = null
    var contentToSpeech: String? = null
    var speechedWord: String? = null
    private var isTitleRead = false
    private var rangeFlag = false
    private var highLightListener: ((String,Boolean) -> Unit) = { _, _ -> }
    private var reset: () -> Unit = {}
    private var fileGenerated: () -> Unit = {}

    fun initialiseTTS(c:Context, name: String){
        this.context = c
        this.fileName = name
        try {
            // The engine is requested by package name, and passing this makes onInit receive the
            // initialisation status asynchronously.
            tts = TextToSpeech(c, this,"com.google.android.tts")
        }catch (e:Exception){
            ZohoDeskPortalSDK.Logger.checkAndLogMessage("text to speech engine is not available")
        }
        tts?.setOnUtteranceProgressListener(this)
    }


    override fun onInit(status: Int) {
        this.status = status
    }

    private fun playArticleDetailContent() {
        if (!isTitleRead) {
            val hashTTS = HashMap<String, String>()
            hashTTS[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "title"
            tts?.speak(title, TextToSpeech.QUEUE_ADD, hashTTS)
        }
        currentReadingIndex = 0
        contentToSpeech?.let {
            // For an 8000-character body this yields chunks [0,3500), [3500,7000) and [7000,8000);
            // an empty body yields no chunks, so nothing after the title is queued.
            var listOfStringData = splitStringIntoSegments(it, 3500)
            contentToSpeechArray.clear()
            contentToSpeechArray.addAll(listOfStringData)
        }
        if (contentToSpeechArray.size > 0) {
            val hashTTS2 = HashMap<String, String>()
            hashTTS2[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = currentReadingIndex.toString()
            tts?.speak(contentToSpeechArray[currentReadingIndex], TextToSpeech.QUEUE_ADD, hashTTS2)
        }
    }


    private fun splitStringIntoSegments(input: String, segmentSize: Int): List<String> {
        return (input.indices step segmentSize).map {
            input.substring(it, min(it + segmentSize, input.length))
        }
    }


    override fun onStart(utteranceId: String?) {
    }

    override fun onDone(utteranceId: String?) {
        if (utteranceId == "title") {
            isTitleRead = true
            if (contentToSpeechArray.isEmpty()) {
                reset.invoke()
            }
        } else if (utteranceId != null && utteranceId.contains(("textToAudio"))) {
            // With three generated segments, only the id "2textToAudio_" fires fileGenerated.
            if ("${size-1}"+"textToAudio_" == utteranceId) {
                fileGenerated.invoke()
            }
        } else {
            highLightListener.invoke( speechedWord ?: "", false)
            // Finishing the last chunk fires the reset callback; with three chunks that is id "2".
            if((contentToSpeechArray.size-1) == utteranceId?.toInt())
                reset.invoke()

            // Each finished chunk queues the next one, so only one content chunk is queued at a
            // time; the last chunk queues nothing.
            if (contentToSpeechArray.size > utteranceId!!.toInt() + 1){
                currentReadingIndex++
                val hashTTS2 = HashMap<String, String>()
                hashTTS2[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = currentReadingIndex.toString()
                tts?.speak(contentToSpeechArray[currentReadingIndex], TextToSpeech.QUEUE_ADD, hashTTS2)
            }
        }
    }

    override fun onStop(utteranceId: String?, interrupted: Boolean) {
        if(rangeFlag && utteranceId != "title" ) {
            if (utter == utteranceId?.toInt()) {
                contentToSpeechArray.clear()
                // currentIndex is an offset into the body; past the start it skips one extra
                // character, so for 120 the remaining text begins at 121 and is trimmed.
                contentToSpeech = contentToSpeech?.let { it.substring(min(if(currentIndex>0) currentIndex+1 else currentIndex, it.length)) }?.trim()
             }
        }
        rangeFlag = false
    }

    private var currentIndex = 0

    override fun onRangeStart(utteranceId: String?, start: Int, end: Int, frame: Int) {
        if (utteranceId!="title") {
            utter = utteranceId?.toInt() ?: 0
            highLightListener.invoke(speechedWord ?: "", false)
            // start and end are offsets inside the chunk named by the utterance id, so the chunk
            // must be looked up before taking the substring.
            highLightListener.invoke(contentToSpeechArray[utteranceId?.toInt() ?: 0].substring(start, end), true)
            speechedWord = contentToSpeechArray[utteranceId?.toInt() ?: 0].substring(start, end)
            currentIndex = if(utteranceId?.toInt() == 0){
                end
            }else{
                // Earlier chunk lengths are added to turn the chunk offset into a body offset; in
                // chunk 2 with end 10 after two 3500-character chunks, this gives 7010.
                contentToSpeechArray.filterIndexed{index, _ -> index < (utteranceId?.toInt() ?: 0)}.sumOf { it.length } + end
            }
        }
        rangeFlag = true
    }

    override fun onError(utteranceId: String?) {
        // A non-numeric id such as "title" keeps the previous offset.
        currentIndex = utteranceId?.toIntOrNull() ?: currentIndex
        highLightListener.invoke(speechedWord ?: "", false)
    }

    override fun onError(utteranceId: String?, errorCode: Int) {
        super.onError(utteranceId, errorCode)
        currentIndex = utteranceId?.toIntOrNull() ?: currentIndex
        highLightListener.invoke(speechedWord ?: "", false)
    }

    private val sentencesList = arrayListOf<String>()

    //public function
    fun playPauseResume() {
        // One call toggles playback: it stops while speaking, otherwise it starts again from the
        // current contentToSpeech.
        if (tts?.isSpeaking == true)
            tts?.stop()
        else
            playArticleDetailContent()

    }

    fun stop() {
        tts?.stop()

    }

    fun stopAndRelease(){
        tts?.shutdown()
    }

    fun reset() {
        // Clearing this flag makes the next play read the title again.
        isTitleRead = false
        contentToSpeechArray.clear()
        tts?.stop()
        highLightListener.invoke( speechedWord ?: "", false)
    }

    fun changeSpeechRate( rate: Float, speak : Boolean ) {
        tts?.setSpeechRate( rate )
    }

    fun setHighLightListener(listener: (String,Boolean) -> Unit) {
        highLightListener = listener
    }

    fun resetContent(listener: () -> Unit){
        reset = listener
    }
}
