/*
 * Pairs an integer status code with a body of any type T.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.entity

data class ResponseData<T>(val statusCode: Int, val body: T)
