package callback

import com.zoho.gc.livechat.network.ApiException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A chat request's callback: a successful response goes to [onResponse]; an error status goes to
 * [onFailure] as an [ApiException] carrying the error body's "errorCode" and "message"; a request
 * that got no response goes to [onFailure] with its cause.
 */
abstract class ApiCallback<T> : Callback<T> {

    abstract fun onResponse(response: Response<T>?)

    abstract fun onFailure(exception: Exception)

    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            onResponse(response)
        } else {
            val error = try {
                JSONObject(response.errorBody()?.string() ?: "")
            } catch (e: Exception) {
                JSONObject()
            }
            onFailure(ApiException(error.optString("errorCode"), error.optString("message"), response))
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        onFailure(t as? Exception ?: Exception(t))
    }
}
