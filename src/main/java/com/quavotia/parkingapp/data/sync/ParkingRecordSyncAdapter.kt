/*
 * Syncs ParkingRecord rows between the local ParkingDao and the GraphQL API for the signed-in
 * tenant. Outbound, push sends never-acknowledged rows as creates and the rest as
 * version-conditioned updates, and both serialize through toGraphQLInput. Successful writes go
 * through markPushed, so an edit made while a push is in flight stays pending. Inbound, pull
 * fetches up to 200 records updated after a millisecond watermark, oldest first, and maps them
 * with toParkingRecord into SYNCED rows. The tenant comes from the first emitted auth state, and
 * when signed out unsyncedLocal and pull return nothing.
 */
package com.quavotia.parkingapp.data.sync

import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.graphql.optNullableString
import com.quavotia.parkingapp.data.graphql.toAwsTimestamp
import com.quavotia.parkingapp.data.graphql.toAwsTimestampOrNull
import org.json.JSONObject
import com.amplifyframework.api.graphql.SimpleGraphQLRequest
import com.amplifyframework.kotlin.core.Amplify
import com.google.gson.JsonObject
import com.quavotia.parkingapp.data.ParkingDao
import com.quavotia.parkingapp.data.graphql.GsonMapVariablesSerializer
import com.quavotia.parkingapp.data.graphql.isConditionalCheckFailure
import com.quavotia.parkingapp.data.graphql.optIso8601Millis
import com.quavotia.parkingapp.data.graphql.toIso8601
import com.quavotia.parkingapp.data.graphql.unwrapOperation
import com.quavotia.parkingapp.data.repository.AuthRepository
import com.quavotia.parkingapp.data.repository.AuthUiState
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * The same map serves both create and update inputs, and its keys mirror FIELD_SELECTION without
 * updatedAt. Nullable fields appear in the map with null values. Local times are milliseconds
 * (toParkingRecord multiplies remote values by 1000) and pass through the toAwsTimestamp helpers
 * on the way out.
 */
internal fun ParkingRecord.toGraphQLInput(): Map<String, Any?> = mapOf(
    "tenantId" to tenantId,
    "recordId" to id,
    "locationId" to locationId,
    "operatorUserId" to operatorUserId,
    "deviceId" to deviceId,
    "vehicleNumber" to vehicleNumber,
    "vehicleType" to vehicleType,
    "entryTime" to entryTime.toAwsTimestamp(),
    "exitTime" to exitTime.toAwsTimestampOrNull(),
    "calculatedAmount" to calculatedAmount,
    "status" to status,
    "paymentMode" to paymentMode,
    "version" to version,
    "overrideFlag" to overrideFlag,
    "overrideReason" to overrideReason,
    "voidedFlag" to voidedFlag,
    "voidedBy" to voidedBy,
    "voidedReason" to voidedReason,
    "entryPhotoRef" to entryPhotoRef,
    "exitPhotoRef" to exitPhotoRef,
    "passId" to passId,
    "ticketNo" to ticketNo,
    "reprintCount" to reprintCount,
    "lastReprintAt" to lastReprintAt.toAwsTimestampOrNull(),
    "lastReprintBy" to lastReprintBy
)

/**
 * Required fields are read with get*, which throws JSONException when a field is missing. That
 * exception escapes pull, but it is turned into RetryableFailure when reached through push. Remote
 * timestamps are seconds, so an entryTime of 1_000 becomes 1_000_000 ms. Missing flags default to
 * false and a missing reprintCount defaults to 0.
 */
internal fun JSONObject.toParkingRecord(): ParkingRecord {
    // The remote version serves as both the current and the base version of the synced record.
    val version = getInt("version")
    return ParkingRecord(
        id = getString("recordId"),
        tenantId = getString("tenantId"),
        locationId = getString("locationId"),
        operatorUserId = getString("operatorUserId"),
        deviceId = optNullableString("deviceId"),
        vehicleNumber = getString("vehicleNumber"),
        vehicleType = getString("vehicleType"),
        entryTime = getLong("entryTime") * 1_000L,
        exitTime = if (isNull("exitTime")) null else getLong("exitTime") * 1_000L,
        calculatedAmount = if (isNull("calculatedAmount")) null else getDouble("calculatedAmount"),
        status = getString("status"),
        paymentMode = optNullableString("paymentMode"),
        syncStatus = "SYNCED",
        version = version,
        lastSyncedVersion = version,
        overrideFlag = optBoolean("overrideFlag", false),
        overrideReason = optNullableString("overrideReason"),
        voidedFlag = optBoolean("voidedFlag", false),
        voidedBy = optNullableString("voidedBy"),
        voidedReason = optNullableString("voidedReason"),
        entryPhotoRef = optNullableString("entryPhotoRef"),
        exitPhotoRef = optNullableString("exitPhotoRef"),
        passId = optNullableString("passId"),
        ticketNo = optNullableString("ticketNo"),
        reprintCount = optInt("reprintCount", 0),
        lastReprintAt = if (isNull("lastReprintAt")) null else getLong("lastReprintAt") * 1_000L,
        lastReprintBy = optNullableString("lastReprintBy")
    )
}

/**
 * ParkingRecord-specific implementation of the generic [EntitySyncAdapter] contract,
 * translating it into Amplify GraphQL calls and [ParkingDao] writes.
 *
 * Updates are sent with an optimistic-locking `condition` against
 * [ParkingRecord.lastSyncedVersion], so the server rejects a concurrent edit
 * instead of overwriting it. A rejected condition arrives in the response's
 * `errors` list, so `push` checks `response.hasErrors()` explicitly.
 */
@Singleton
class ParkingRecordSyncAdapter @Inject constructor(
    private val dao: ParkingDao,
    private val authRepository: AuthRepository,
) : EntitySyncAdapter<ParkingRecord> {

    /**
     * Used as the prefix of the tenant-scoped watermarkKey below.
     */
    override val modelName: String = "ParkingRecord"

    /**
     * All reconciliation of a remote record with an existing local row happens inside the DAO's
     * mergeRemoteRecord.
     */
    override suspend fun mergeRemote(item: ParkingRecord) {
        dao.mergeRemoteRecord(item)
    }

    /**
     * Any Exception thrown by the create, update or reconcile path, including DAO writes and
     * parsing, is returned as RetryableFailure instead of propagating.
     */
    override suspend fun push(item: ParkingRecord): PushOutcome = try {
        // A null lastSyncedVersion means the server has never acknowledged this record, so it is
        // created. Otherwise it is updated under the version condition.
        if (item.lastSyncedVersion == null) pushCreate(item) else pushUpdate(item)
    } catch (e: Exception) {
        PushOutcome.RetryableFailure(e)
    }

    override suspend fun unsyncedLocal(): List<ParkingRecord> {
        // Signed out: nothing to sync.
        val tenant = signedInTenant() ?: return emptyList()
        // The DAO query filtered by tenant decides which rows count as unsynced, so rows of
        // another tenant stay on the device and are not pushed.
        return dao.getUnsyncedRecords(tenant)
    }

    /**
     * Keeps one watermark per tenant, such as "ParkingRecord_" plus the tenant id, so switching
     * tenants does not reuse another tenant's position and skip records. The tenant part is empty
     * when signed out.
     */
    override suspend fun watermarkKey(): String = "${modelName}_${signedInTenant().orEmpty()}"

    /**
     * Sends only the input with no condition, so a duplicate is detected by the server's
     * conditional check.
     */
    private suspend fun pushCreate(item: ParkingRecord): PushOutcome {
        val response = Amplify.API.mutate(
            SimpleGraphQLRequest<JsonObject>(
                CREATE_MUTATION,
                mapOf("input" to item.toGraphQLInput()),
                JsonObject::class.java,
                GsonMapVariablesSerializer,
            ),
        )
        if (!response.hasErrors()) {
            val created = response.data?.unwrapOperation("createParkingRecord")
            // Prefers the version the server returned. If the response has no data or no version,
            // it falls back to the local version. For example, a server version of 3 becomes
            // lastSyncedVersion 3.
            val remoteVersion = created?.get("version")?.asInt ?: item.version
            // The copy keeps item.version, which markPushed compares against the stored row to
            // detect edits made during the push.
            markPushed(
                item.copy(
                    syncStatus = "SYNCED",
                    lastSyncedVersion = remoteVersion,
                ),
            )
            return PushOutcome.Pushed
        }
        // A conditional-check failure on create means the record already exists
        // on the server: adopt the server's version instead of failing the pass.
        return if (response.isConditionalCheckFailure()) reconcileExistingCreate(item)
        else PushOutcome.RetryableFailure(Exception(response.errors.joinToString { it.message }))
    }

    /**
     * Adopts only the server's version and keeps the local field values. The row is marked SYNCED
     * without merging the server's fields into it.
     */
    private suspend fun reconcileExistingCreate(item: ParkingRecord): PushOutcome {
        // A null result covers a response without data as well as a missing record. A parse
        // failure inside fetchRemote throws and is caught by push.
        val remote = fetchRemote(item.tenantId, item.id)
            ?: return PushOutcome.RetryableFailure(Exception("create conflict but record not found on server"))
        markPushed(
            item.copy(
                syncStatus = "SYNCED",
                lastSyncedVersion = remote.version,
            ),
        )
        return PushOutcome.Pushed
    }

    /**
     * For example, a row edited to version 5 with lastSyncedVersion 4 is sent with condition
     * version eq 4. On success, the sent version 5 becomes lastSyncedVersion.
     */
    private suspend fun pushUpdate(item: ParkingRecord): PushOutcome {
        val response = Amplify.API.mutate(
            SimpleGraphQLRequest<JsonObject>(
                UPDATE_MUTATION,
                mapOf(
                    "input" to item.toGraphQLInput(),
                    "condition" to mapOf("version" to mapOf("eq" to item.lastSyncedVersion)),
                ),
                JsonObject::class.java,
                GsonMapVariablesSerializer,
            ),
        )
        if (!response.hasErrors()) {
            markPushed(item.copy(syncStatus = "SYNCED", lastSyncedVersion = item.version))
            return PushOutcome.Pushed
        }
        // Only a version-condition failure counts as a conflict. Any other GraphQL error is joined
        // into one message and retried.
        if (!response.isConditionalCheckFailure()) {
            return PushOutcome.RetryableFailure(Exception(response.errors.joinToString { it.message }))
        }
        // The server's version no longer matches: flag the record as conflicting.
        dao.updateRecord(item.copy(syncStatus = "CONFLICT"))
        // The CONFLICT write above replaces the row with the pushed copy directly, without the
        // version check that markPushed performs.
        return PushOutcome.Conflict
    }

    /**
     * Writes back a pushed row as synced, unless it was edited again (checkout, reprint) while the
     * push was in flight: then the edit stays pending and only the version it was pushed at is kept.
     */
    private suspend fun markPushed(pushed: ParkingRecord) {
        // If the row was deleted while the push was running, nothing is written back.
        val current = dao.getRecordById(pushed.id) ?: return
        // Suppose version 5 was pushed. If the row is still at 5, the SYNCED copy is saved. If a
        // checkout moved it to 6, the row keeps its pending status with lastSyncedVersion 5, so
        // the next update is conditioned on 5.
        dao.updateRecord(
            if (current.version == pushed.version) pushed
            else current.copy(lastSyncedVersion = pushed.lastSyncedVersion),
        )
    }

    /**
     * Tenant of the signed-in user, or null when signed out.
     */
    private suspend fun signedInTenant(): String? = when (val state = authRepository.authState.first()) {
        is AuthUiState.SignedIn -> state.tenantId
        else -> null
    }

    /**
     * Only the response data is inspected, not its errors, so any missing data yields null.
     */
    private suspend fun fetchRemote(tenantId: String, recordId: String): ParkingRecord? {
        val response = Amplify.API.query(
            SimpleGraphQLRequest<JsonObject>(
                GET_QUERY,
                mapOf("tenantId" to tenantId, "recordId" to recordId),
                JsonObject::class.java,
                GsonMapVariablesSerializer,
            ),
        )
        val item = response.data?.unwrapOperation("getParkingRecord") ?: return null
        // Converts the Gson object to an org.json object so the shared toParkingRecord mapper can
        // be reused.
        return JSONObject(item.toString()).toParkingRecord()
    }

    override suspend fun pull(since: Long): PullPage<ParkingRecord> {
        // Signed out returns an empty page that keeps the watermark unchanged and reports no more
        // pages.
        val tenantId = (authRepository.authState.first() as? AuthUiState.SignedIn)?.tenantId
            ?: return PullPage(emptyList(), since, hasMore = false)
        // Uses a strict greater-than filter on updatedAt, sent as ISO-8601, with at most 200 items
        // and ascending order set in the query document.
        val response = Amplify.API.query(
            SimpleGraphQLRequest<JsonObject>(
                LIST_BY_UPDATED_AT_QUERY,
                mapOf(
                    "tenantId" to tenantId,
                    "updatedAt" to mapOf("gt" to since.toIso8601()),
                    "limit" to 200,
                ),
                JsonObject::class.java,
                GsonMapVariablesSerializer,
            ),
        )
        // A response without data, for example one that carries only errors, yields an empty page
        // rather than a failure.
        val page = response.data?.unwrapOperation("listParkingRecordByTenantIdAndUpdatedAt")
            ?: return PullPage(emptyList(), since, hasMore = false)
        val rows = page.getAsJsonArray("items").map { JSONObject(it.toString()) }
        // The new watermark is the newest updatedAt on this page, or the old one if none.
        val newWatermark = rows.mapNotNull { it.optIso8601Millis("updatedAt") }.maxOrNull() ?: since
        // The nextToken itself is never passed on, because pull takes no token. Further pages are
        // reached only by calling pull again with newWatermark.
        val hasMore = !page["nextToken"].isJsonNull
        // Mapping runs after the watermark is computed, and a toParkingRecord failure here
        // propagates out of pull.
        return PullPage(rows.map { it.toParkingRecord() }, newWatermark, hasMore = hasMore)
    }

    /**
     * In these GraphQL documents, ${'$'} emits a literal dollar for GraphQL variables, while
     * $FIELD_SELECTION is interpolated by Kotlin.
     */
    companion object {
        // Scalar fields selected by every operation below.
        private val FIELD_SELECTION = """
            tenantId
            recordId
            locationId
            operatorUserId
            deviceId
            vehicleNumber
            vehicleType
            entryTime
            exitTime
            calculatedAmount
            status
            paymentMode
            version
            overrideFlag
            overrideReason
            voidedFlag
            voidedBy
            voidedReason
            entryPhotoRef
            exitPhotoRef
            passId
            ticketNo
            reprintCount
            lastReprintAt
            lastReprintBy
            updatedAt
        """.trimIndent()

        /**
         * pushCreate reads only version from the selected fields that this returns.
         */
        private val CREATE_MUTATION = """
            mutation CreateParkingRecord(${'$'}input: CreateParkingRecordInput!) {
              createParkingRecord(input: ${'$'}input) {
                $FIELD_SELECTION
              }
            }
        """.trimIndent()

        /**
         * The condition is declared optional, but pushUpdate always supplies it.
         */
        private val UPDATE_MUTATION = """
            mutation UpdateParkingRecord(${'$'}input: UpdateParkingRecordInput!, ${'$'}condition: ModelParkingRecordConditionInput) {
              updateParkingRecord(input: ${'$'}input, condition: ${'$'}condition) {
                $FIELD_SELECTION
              }
            }
        """.trimIndent()

        /**
         * Looks a record up by the tenantId and recordId pair.
         */
        private val GET_QUERY = """
            query GetParkingRecord(${'$'}tenantId: ID!, ${'$'}recordId: ID!) {
              getParkingRecord(tenantId: ${'$'}tenantId, recordId: ${'$'}recordId) {
                $FIELD_SELECTION
              }
            }
        """.trimIndent()

        /**
         * Ascending order puts the oldest changes after the watermark first, so the newest
         * updatedAt on a full page is where the next pull resumes.
         */
        private val LIST_BY_UPDATED_AT_QUERY = """
            query ListParkingRecordByTenantIdAndUpdatedAt(${'$'}tenantId: ID!, ${'$'}updatedAt: ModelStringKeyConditionInput, ${'$'}limit: Int) {
              listParkingRecordByTenantIdAndUpdatedAt(tenantId: ${'$'}tenantId, updatedAt: ${'$'}updatedAt, limit: ${'$'}limit, sortDirection: ASC) {
                items {
                  $FIELD_SELECTION
                }
                nextToken
              }
            }
        """.trimIndent()
    }
}
