/*
 * Holds a logging switch and an array of app version strings. Equality and hashing are overridden
 * so two instances match when their arrays hold equal elements.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.entity

data class LogRespEntity(val isEnabledLogging: Boolean = false, val appVersionNumbersEnableLogging: Array<String>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LogRespEntity

        if (isEnabledLogging != other.isEnabledLogging) return false
        // Arrays otherwise compare by identity, so contentEquals is needed here and
        // contentHashCode below for equal instances to hash alike.
        if (!appVersionNumbersEnableLogging.contentEquals(other.appVersionNumbersEnableLogging)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = isEnabledLogging.hashCode()
        result = 31 * result + appVersionNumbersEnableLogging.contentHashCode()
        return result
    }
}
