/*
 * Carries an error code and the Retrofit response along with the message when an API call fails.
 */
package com.zoho.gc.livechat.network

import retrofit2.Response

class ApiException(val errorCode:String, message:String?, val response: Response<*>) : Exception(message){

}
