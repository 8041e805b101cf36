/*
 * Defines a closed set of log error codes, each a singleton object carrying a short code string
 * and a human-readable description.
 */
package com.ixdario.philipstvapp2.LogSys.model

/**
 * Because the class is sealed, a when over LogErrorCode can cover every case without an else
 * branch.
 */
sealed class LogErrorCode(val code : String,val desc : String) {
    data object CONNECTIONERROR3_1 : LogErrorCode("connetion_error_3_1","App know tv ip by mdns. But app cannot receive any respond from xtv's system api.")
    data object CONNECTIONERROR3_2 : LogErrorCode("connetion_error_3_2","App ping tv's ip address with port number successfully, but app cannot receive any respond from xtv's system api.")
    data object PINGERROR : LogErrorCode("connetion_error_6","Polling TV fail")
    data object TVOFFLINERROR : LogErrorCode("connetion_error_5","TV offline due to NSD leave")

    data object JSONERROR_102 : LogErrorCode("pe102","It may be change in parameter name or structure in the respond json without knowing PTA ")

}
