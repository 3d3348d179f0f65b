/*
 * Manages tenant billing subscriptions, license keys and tenant listings by sending GraphQL
 * requests through Amplify's Kotlin API. Each operation builds a SimpleGraphQLRequest with
 * GsonMapVariablesSerializer and sends it as a query or mutation. Response errors are joined into
 * one exception message, and backend errors reach callers as failed Results. Reads convert Gson
 * JsonObject nodes into org.json JSONObject so fields can be read with optNullableString and the
 * typed getters. Granting and cancelling first fetch the tenant's current subscription node, which
 * decides between create and update or fails early.
 */
package com.quavotia.parkingapp.data.repository

import com.amplifyframework.api.graphql.SimpleGraphQLRequest
import com.amplifyframework.kotlin.core.Amplify
import com.google.gson.JsonObject
import com.quavotia.parkingapp.data.graphql.GsonMapVariablesSerializer
import com.quavotia.parkingapp.data.graphql.optNullableString
import com.quavotia.parkingapp.data.graphql.toAwsTimestamp
import com.quavotia.parkingapp.data.graphql.unwrapOperation
import org.json.JSONObject
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The only mutable shared state is the companion's SecureRandom; the GraphQL documents are fixed
 * strings.
 */
@Singleton
class SubscriptionRepositoryImpl @Inject constructor() : SubscriptionRepository {

    // ─── Redemption + license-key minting — raw JSON GraphQL. ───────────────────────

    override suspend fun ensureSubscription(): Result<Unit> =
        runMutation(ENSURE_MUTATION, emptyMap())

    /**
     * Whitespace around a pasted or typed key is removed before it is sent.
     */
    override suspend fun redeemLicenseKey(licenseKey: String): Result<Unit> =
        runMutation(REDEEM_MUTATION, mapOf("licenseKey" to licenseKey.trim()))

    /**
     * Makes up to three attempts, each with a freshly minted key. On success it returns the key
     * that was written. A failure whose message lacks "conditional" is returned at once; only
     * those failures trigger a retry.
     */
    override suspend fun generateLicenseKey(
        durationDays: Int,
        note: String?,
        createdBy: String,
    ): Result<String> {
        // Collisions are astronomically rare (32^12 keyspace) but a conditional write can
        // fail if the minted key already exists, so retry a few times with a fresh key.
        repeat(3) {
            val key = newLicenseKey()
            val attempt = runMutation(
                CREATE_LICENSE_KEY_MUTATION,
                mapOf(
                    "input" to mapOf(
                        "licenseKey" to key,
                        "status" to "UNUSED",
                        "durationDays" to durationDays,
                        "note" to note,
                        "createdBy" to createdBy,
                    ),
                ),
            )
            // onSuccess is inline, so this return exits generateLicenseKey itself and ends the
            // repeat loop.
            attempt.onSuccess { return Result.success(key) }
                .onFailure {
                    // A null message gives null != true, which is true, so an error without a
                    // message is returned rather than retried.
                    if (it.message?.contains("conditional", ignoreCase = true) != true) {
                        return Result.failure(it)
                    }
                }
        }
        // Reached only after all three attempts failed with a "conditional" error.
        return Result.failure(Exception("Could not generate a unique key, try again."))
    }

    /**
     * Fetches a single page of up to 500 keys. A missing licenseKey makes getString throw, and the
     * whole call fails. Missing status becomes "UNUSED", and missing durationDays becomes 0
     * through optInt. Keys are sorted by createdAt as strings, newest first; entries with a null
     * createdAt sort last.
     */
    override suspend fun listLicenseKeys(): Result<List<LicenseKeySummary>> = try {
        val request: SimpleGraphQLRequest<JsonObject> = SimpleGraphQLRequest(
            LIST_LICENSE_KEYS_QUERY,
            mapOf("limit" to 500),
            JsonObject::class.java,
            GsonMapVariablesSerializer,
        )
        val response = Amplify.API.query(request)
        // The throw is caught below, so GraphQL errors surface as a failed Result with all
        // messages joined by ", ".
        if (response.hasErrors()) throw Exception(response.errors.joinToString { it.message })
        // A null at any step, whether data, the operation node or the items array, yields an empty
        // list. Each element is re-parsed from its JSON text into a JSONObject.
        val items = response.data?.let { it.unwrapOperation("listLicenseKeys") }
            ?.getAsJsonArray("items")?.map { JSONObject(it.toString()) }
            ?: emptyList()
        Result.success(
            items.map { node ->
                LicenseKeySummary(
                    licenseKey = node.getString("licenseKey"),
                    status = node.optNullableString("status") ?: "UNUSED",
                    durationDays = node.optInt("durationDays"),
                    note = node.optNullableString("note"),
                    redeemedByEmail = node.optNullableString("redeemedByEmail"),
                    createdAt = node.optNullableString("createdAt"),
                )
            }.sortedByDescending { it.createdAt }
        )
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Runs a GraphQL mutation, discarding the response data; errors come back as a failed Result. */
    private suspend fun runMutation(query: String, variables: Map<String, Any?>): Result<Unit> = try {
        val request: SimpleGraphQLRequest<JsonObject> = SimpleGraphQLRequest(
            query, variables, JsonObject::class.java, GsonMapVariablesSerializer,
        )
        val response = Amplify.API.mutate(request)
        // Every error message is joined into one exception. The response data is never inspected.
        if (response.hasErrors()) {
            Result.failure(Exception(response.errors.joinToString { it.message }))
        } else {
            Result.success(Unit)
        }
    } catch (e: Exception) {
        // Exceptions thrown by the Amplify call itself also end up here as failures instead of
        // propagating.
        Result.failure(e)
    }

    /**
     * nextInt(32) returns 0..31, and each index picks one character. For example, index 8 picks
     * 'J', because 'I' is absent from the alphabet.
     */
    private fun newLicenseKeyGroup(): String =
        (1..4).map { KEY_ALPHABET[random.nextInt(KEY_ALPHABET.length)] }.joinToString("")

    /** Mints a `PARK-XXXX-XXXX-XXXX` license key — three 4-char groups (12 chars, 32-char alphabet). */
    private fun newLicenseKey(): String =
        "PARK-${newLicenseKeyGroup()}-${newLicenseKeyGroup()}-${newLicenseKeyGroup()}"


    /**
     * Sends one request limited to 200 tenants and keeps the server's order. All four fields are
     * read with getString, so one tenant missing any of them fails the whole list.
     */
    override suspend fun listTenants(): Result<List<TenantSummary>> = try {
        val request: SimpleGraphQLRequest<JsonObject> = SimpleGraphQLRequest(
            LIST_TENANTS_QUERY,
            mapOf("limit" to 200),
            JsonObject::class.java,
            GsonMapVariablesSerializer,
        )
        val response = Amplify.API.query(request)
        if (response.hasErrors()) throw Exception(response.errors.joinToString { it.message })
        val items = response.data?.let { it.unwrapOperation("listTenants") }
            ?.getAsJsonArray("items")
            ?.map { JSONObject(it.toString()) }
            ?: emptyList()
        Result.success(
            items.map { node ->
                TenantSummary(
                    tenantId = node.getString("tenantId"),
                    name = node.getString("name"),
                    planTier = node.getString("planTier"),
                    subscriptionStatus = node.getString("subscriptionStatus"),
                )
            }
        )
    } catch (e: Exception) {
        Result.failure(e)
    }

    override suspend fun getBillingSubscription(tenantId: String): Result<BillingSubscriptionDto?> =
        try {
            // A null node, meaning no subscription exists for the tenant, is a success carrying
            // null rather than a failure.
            Result.success(fetchSubscriptionNode(tenantId)?.toBillingSubscriptionDto())
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Expects currentPeriodEnd in milliseconds and always sets status to ACTIVE. Worked example:
     * 1_000_000_000_000 plus three days (259_200_000 ms) gives graceUntil 1_000_259_200_000 before
     * conversion with toAwsTimestamp.
     */
    override suspend fun grantSubscription(
        tenantId: String,
        planTier: String,
        currentPeriodEnd: Long,
        paymentMode: String,
        notes: String?,
        grantedBy: String,
    ): Result<Unit> = try {
        // The result chooses the branch: a non-null node means update, and null means create.
        val existing = fetchSubscriptionNode(tenantId)
        val graceUntilMs = currentPeriodEnd + GRACE_PERIOD_MILLIS
        // Any tier other than the three listed falls back to the BASIC pair (1, 3).
        val defaults = defaultLimitsFor(planTier)

        // The map is mutable so that only the create branch can add limit fields.
        val input = mutableMapOf<String, Any?>(
            "tenantId" to tenantId,
            "planTier" to planTier,
            "status" to "ACTIVE",
            "currentPeriodEnd" to currentPeriodEnd.toAwsTimestamp(),
            "graceUntil" to graceUntilMs.toAwsTimestamp(),
            "paymentMode" to paymentMode,
            "notes" to notes,
            "grantedBy" to grantedBy,
        )
        if (existing != null) {
            // Update: locationLimit/seatLimit are left as they are.
            val document = UPDATE_MUTATION
            runMutation(document, mapOf("input" to input))
        } else {
            // Create: default limits to the plan tier.
            input["locationLimit"] = defaults.first
            // For "PRO" the pair is (3, 10), which gives locationLimit 3 and seatLimit 10.
            input["seatLimit"] = defaults.second
            val document = CREATE_MUTATION
            runMutation(document, mapOf("input" to input))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Checking first turns an absent subscription into a clear error instead of sending an update.
     * The update input carries only tenantId and status.
     */
    override suspend fun cancelSubscription(tenantId: String): Result<Unit> = try {
        fetchSubscriptionNode(tenantId)
            ?: throw Exception("No subscription found for this tenant.")
        val document = UPDATE_MUTATION
        val input = mapOf("tenantId" to tenantId, "status" to "CANCELLED")
        runMutation(document, mapOf("input" to input))
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ─── Internals ────────────────────────────────────────────────────────────────

    private suspend fun fetchSubscriptionNode(tenantId: String): JSONObject? {
        // Throws on GraphQL errors, and each caller wraps the call in try/catch.
        val request: SimpleGraphQLRequest<JsonObject> = SimpleGraphQLRequest(
            GET_QUERY,
            mapOf("tenantId" to tenantId),
            JsonObject::class.java,
            GsonMapVariablesSerializer,
        )
        val response = Amplify.API.query(request)
        if (response.hasErrors()) throw Exception(response.errors.joinToString { it.message })
        // Returns null when data is absent, when the node has no entries, or when tenantId is
        // absent or JSON null. get() returning null makes `?.isJsonNull == false` false, so an
        // absent tenantId also filters the node out.
        return response.data?.let { it.unwrapOperation("getBillingSubscription") }
            ?.takeIf { it.entrySet().isNotEmpty() }
            ?.takeIf { it.get("tenantId")?.isJsonNull == false }
            ?.let { JSONObject(it.toString()) }
    }

    /**
     * Timestamps are read as integers and multiplied by 1000. For example, 1_700_000_000 becomes
     * 1_700_000_000_000. A JSON-null timestamp maps to null, while a missing planTier or status
     * makes getString throw.
     */
    private fun JSONObject.toBillingSubscriptionDto(): BillingSubscriptionDto =
        BillingSubscriptionDto(
            tenantId = getString("tenantId"),
            planTier = getString("planTier"),
            status = getString("status"),
            currentPeriodEnd = if (isNull("currentPeriodEnd")) null else getLong("currentPeriodEnd") * 1000,
            graceUntil = if (isNull("graceUntil")) null else getLong("graceUntil") * 1000,
            paymentMode = optNullableString("paymentMode"),
            notes = optNullableString("notes"),
            grantedBy = optNullableString("grantedBy"),
        )

    /** Plan-tier defaults — initial values for a newly created subscription. */
    private fun defaultLimitsFor(planTier: String): Pair<Int, Int> = when (planTier) {
        "BASIC" -> 1 to 3
        "PRO" -> 3 to 10
        "ENTERPRISE" -> 10 to 50
        else -> 1 to 3
    }

    companion object {
        // 3-day grace period after the current period ends.
        private val GRACE_PERIOD_MILLIS: Long = TimeUnit.DAYS.toMillis(3)

        // Unambiguous characters — no 0/O/1/I.
        private const val KEY_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        /**
         * One SecureRandom instance is shared by every generated key group.
         */
        private val random = SecureRandom()

        /**
         * Takes no variables. The selected fields are requested, but runMutation discards them.
         */
        private val ENSURE_MUTATION = """
            mutation EnsureSubscription {
              ensureSubscription { status currentPeriodEnd }
            }
        """.trimIndent()

        /**
         * licenseKey is non-null in the schema, so the argument is always supplied.
         */
        private val REDEEM_MUTATION = """
            mutation RedeemLicenseKey(${'$'}licenseKey: String!) {
              redeemLicenseKey(licenseKey: ${'$'}licenseKey) { status currentPeriodEnd }
            }
        """.trimIndent()

        /**
         * Only licenseKey is selected; generateLicenseKey returns the key it minted locally.
         */
        private val CREATE_LICENSE_KEY_MUTATION = """
            mutation CreateLicenseKey(${'$'}input: CreateLicenseKeyInput!) {
              createLicenseKey(input: ${'$'}input) { licenseKey }
            }
        """.trimIndent()

        /**
         * The limit variable carries the 500 passed by listLicenseKeys.
         */
        private val LIST_LICENSE_KEYS_QUERY = """
            query ListLicenseKeys(${'$'}limit: Int) {
              listLicenseKeys(limit: ${'$'}limit) {
                items { licenseKey status durationDays note redeemedByEmail createdAt }
              }
            }
        """.trimIndent()

        /**
         * nextToken is selected here, but only the items array is read.
         */
        private val LIST_TENANTS_QUERY = """
            query ListTenants(${'$'}limit: Int) {
              listTenants(limit: ${'$'}limit) {
                items {
                  tenantId
                  name
                  planTier
                  subscriptionStatus
                }
                nextToken
              }
            }
        """.trimIndent()

        /**
         * The tenantId variable is typed ID!, and fetchSubscriptionNode always supplies it.
         */
        private val GET_QUERY = """
            query GetBillingSubscription(${'$'}tenantId: ID!) {
              getBillingSubscription(tenantId: ${'$'}tenantId) {
                $FIELD_SELECTION
              }
            }
        """.trimIndent()

        private val CREATE_MUTATION = """
            mutation CreateBillingSubscription(${'$'}input: CreateBillingSubscriptionInput!) {
              createBillingSubscription(input: ${'$'}input) {
                $FIELD_SELECTION
              }
            }
        """.trimIndent()

        private val UPDATE_MUTATION = """
            mutation UpdateBillingSubscription(${'$'}input: UpdateBillingSubscriptionInput!) {
              updateBillingSubscription(input: ${'$'}input) {
                $FIELD_SELECTION
              }
            }
        """.trimIndent()

        /**
         * Interpolated into GET_QUERY, CREATE_MUTATION and UPDATE_MUTATION so all three select the
         * same fields. Its leading and trailing whitespace is left in place, which GraphQL
         * ignores.
         */
        private const val FIELD_SELECTION = """
            tenantId
            planTier
            status
            currentPeriodEnd
            graceUntil
            locationLimit
            seatLimit
            paymentMode
            notes
            grantedBy
        """
    }
}
