package com.zoho.gc.livechat.network

import rh.z_2

class ApiException(val errorCode:String, message:String?, val response: z_2<*>) : Exception(){

}
