package com.quavotia.parkingapp.data.graphql

import com.amplifyframework.api.graphql.GraphQLRequest
import com.google.gson.GsonBuilder

/**
 * Serialises the `Map<String,Any?>` of GraphQL variables into the JSON object
 * string Amplify expects.
 */
object GsonMapVariablesSerializer : GraphQLRequest.VariablesSerializer {
    /**
     * Null entries are sent as JSON null, so an update can clear a field (a removed UPI QR or
     * owner PIN) instead of leaving the server's old value in place.
     */
    private val gson = GsonBuilder().serializeNulls().create()
    override fun serialize(variables: Map<String, Any?>): String = gson.toJson(variables)
}
