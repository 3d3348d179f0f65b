package com.quavotia.parkingapp.data.graphql

import com.amplifyframework.api.graphql.GraphQLRequest
import com.google.gson.Gson

/**
 * Serialises the `Map<String,Any?>` of GraphQL variables into the JSON object
 * string Amplify expects.
 */
object GsonMapVariablesSerializer : GraphQLRequest.VariablesSerializer {
    /**
     * Gson skips map entries whose value is null, because serializeNulls is off by default.
     */
    private val gson = Gson()
    override fun serialize(variables: Map<String, Any?>): String = gson.toJson(variables)
}
