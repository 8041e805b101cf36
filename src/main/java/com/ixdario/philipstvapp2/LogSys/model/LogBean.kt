/*
 * Holds one log record: method name, parameters, status, message and optional error text.
 */
package com.ixdario.philipstvapp2.LogSys.model

import java.text.SimpleDateFormat
import java.util.Locale

data class LogBean(val method_name : String?,
                   val parameters : Any?,
                   var status_code : Any,
                   val message : Any?){

    /**
     * Stamped once at construction; declared in the body, so equals, hashCode and toString ignore
     * it.
     */
    val date=SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(System.currentTimeMillis())
    var errorMsg: Any?=null

}
