/*
 * Serialises a value to a JSON request body using the given Gson instance and type adapter.
 * convert writes JSON into an in-memory buffer through a UTF-8 writer, then turns the buffered
 * bytes into a body tagged application/json.
 */
package app.network.json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import fg.MediaType
import fg.MediaType.Companion.toMediaType
import fg.RequestBody
import fg.RequestBody.Companion.toRequestBody
import rh.Converter
import tg.Buffer
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.Charset

class GsonRequestBodyConverter<T>(@JvmField val gson: Gson, @JvmField val typeAdapter: TypeAdapter<T>) :
    Converter<T, RequestBody> {
    @Throws(IOException::class)
    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)
        typeAdapter.write(jsonWriter, value)
        // Closing flushes the writer chain, so every JSON byte is in the buffer before it is read.
        jsonWriter.close()
        return buffer.readByteString().toRequestBody(JSON_MEDIA_TYPE)
    }

    companion object {
        @JvmField
        val JSON_MEDIA_TYPE: MediaType = "application/json; charset=UTF-8".toMediaType()
        @JvmField
        val UTF_8: Charset = Charset.forName("UTF-8")
    }
}
