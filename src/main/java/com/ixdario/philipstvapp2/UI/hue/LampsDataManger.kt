/*
 * Holds one app-wide mutable list of lamp configuration strings.
 */
package com.ixdario.philipstvapp2.UI.hue

object LampsDataManger {

    @JvmStatic
    val storeLampConfigure: MutableList<String> = ArrayList()
}
