/*
 * Logs the lambda's text via TLog.i, tagged with the receiver's class name.
 */
package com.ixdario.philipstvapp2.UIUtils

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog

fun Any.printLog(value: () -> String?) {
    TLog.i(this::class.simpleName, value.invoke() ?: "")
}
