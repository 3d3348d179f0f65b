package com.quavotia.parkingapp.data.sync

import com.amplifyframework.api.graphql.GraphQLResponse
import com.amplifyframework.api.graphql.SimpleGraphQLRequest
import com.amplifyframework.kotlin.core.Amplify
import com.google.gson.JsonObject
import com.quavotia.parkingapp.data.PreferencesManager
import com.quavotia.parkingapp.data.SharedSettings
import com.quavotia.parkingapp.data.graphql.GsonMapVariablesSerializer
import com.quavotia.parkingapp.data.graphql.isConditionalCheckFailure
import com.quavotia.parkingapp.data.graphql.optIso8601Millis
import com.quavotia.parkingapp.data.repository.AuthRepository
import com.quavotia.parkingapp.data.repository.AuthUiState
import kotlinx.coroutines.flow.first
import org.json.JSONObject
import javax.inject.Inject
import javax.inject.Singleton
import com.quavotia.parkingapp.data.graphql.optNullableString
import org.json.JSONArray

/**
 * Reconciles [SharedSettings], a single row keyed by the tenant, with the AppSync
 * `TenantSettings` model.
 *  - **One shared row per tenant.** [pull] refetches the row and only reports it when
 *    its `updatedAt` is newer than `since`.
 *  - **A first push CREATEs the row.** When the create fails its condition check, a
 *    real local setup is written with an UPDATE; a seed only overwrites a remote row
 *    that still holds factory defaults, otherwise the seed is discarded and the push
 *    reports [PushOutcome.Conflict].
 *
 * Auth-gated: does nothing until someone is signed in with a tenant.
 */
@Singleton
class SettingsSyncAdapter @Inject constructor(
    private val prefs: PreferencesManager,
    private val authRepository: AuthRepository,
) : EntitySyncAdapter<SharedSettings> {

    override val modelName = PreferencesManager.SETTINGS_MODEL

    override suspend fun unsyncedLocal(): List<SharedSettings> {
        // When signed out, nothing is reported as pending and the tenant binding is left
        // unchanged.
        val tenantId = signedInTenant() ?: return emptyList()
        // A different account on a shared device claims its own row — never the last
        // tenant's numbers (see [PreferencesManager.bindSettingsTenant]).
        prefs.bindSettingsTenant(tenantId)
        return listOfNotNull(prefs.pendingSharedSettings())
    }

    override suspend fun push(item: SharedSettings): PushOutcome {
        return try {
            val created = Amplify.API.mutate(request(CREATE_MUTATION, item))
            var resp: GraphQLResponse<JsonObject>? = created
            // The row already exists: decide whether this device may overwrite it.
            if (created.hasErrors() && created.isConditionalCheckFailure()) {
                // Only a condition-check failure leads here. Any other create error falls through
                // to the error branch below as a retryable failure.
                resp = if (!item.isSeed) {
                    // A real local setup: the owner saved, so the save is written over
                    // the existing row.
                    Amplify.API.mutate(request(UPDATE_MUTATION, item))
                } else {
                    // A seed collided. Only a remote row still holding factory
                    // defaults gets replaced by it.
                    val remoteNow = fetchRemote(tenantId = item.tenantId)
                    // A null fetch (no data, or no row) also falls through to discarding the seed.
                    if (remoteNow != null && remoteNow.isFactoryDefault()) {
                        Amplify.API.mutate(request(UPDATE_MUTATION, item))
                    } else {
                        // The remote row holds real settings: drop the local seed.
                        prefs.discardSeed()
                        null
                    }
                }
            }
            // `resp` is null only when the seed was discarded, so Conflict is reported and the row
            // is never marked pushed.
            val body = resp ?: return PushOutcome.Conflict

            if (body.hasErrors()) {
                // All error messages are joined into one exception. A failed UPDATE is retried the
                // same way as a failed CREATE.
                val detail = body.errors.joinToString { it.message }
                PushOutcome.RetryableFailure(Exception(detail))
            } else {
                // This runs only after a CREATE or UPDATE returned without errors.
                prefs.markSharedSettingsPushed(item)
                PushOutcome.Pushed
            }
        } catch (e: Exception) {
            // Transport exceptions from any mutate or query become retryable rather than
            // propagating.
            PushOutcome.RetryableFailure(e)
        }
    }

    override suspend fun pull(since: Long): PullPage<SharedSettings> {
        val tenantId = signedInTenant()
            // Signed out: there are no tenant rows to fetch and the cursor stays put.
            ?: return PullPage(emptyList(), since, hasMore = false)

        val data = fetchRemote(tenantId)
            ?: return PullPage(emptyList(), since, hasMore = false)
        // A row without `updatedAt` counts as 0, which is never newer than a non-negative `since`,
        // so that row is never reported.
        val remoteUpdated = data.optIso8601Millis("updatedAt") ?: 0L
        // Nothing to apply when never-set or already merged.
        if (remoteUpdated <= since) {
            return PullPage(emptyList(), since, hasMore = false)
        }
        // The cursor advances to the row's own `updatedAt`, so the same row is not reported twice.
        // For example, with `since` 1000 and `updatedAt` 2000, the row is returned with `newWatermark`
        // 2000. A later pull with 2000 returns nothing.
        return PullPage(
            items = listOf(data.toSharedSettings()),
            newWatermark = remoteUpdated,
            hasMore = false,
        )
    }

    override suspend fun mergeRemote(item: SharedSettings) {
        prefs.applyRemoteSettings(item)
    }

    // ── Tenant ─────────────────────────────────────────────────────────────────

    private suspend fun signedInTenant(): String? =
        (authRepository.authState.first() as? AuthUiState.SignedIn)
            ?.tenantId
            ?.takeIf { it.isNotBlank() }

    // ── Transport ──────────────────────────────────────────────────────────────

    private fun request(document: String, item: SharedSettings): SimpleGraphQLRequest<JsonObject> = SimpleGraphQLRequest(
        document,
        mapOf(
            "input" to mapOf(
                "tenantId" to item.tenantId,
                "billingModel" to item.billingModel,
                "vehicleTypesJson" to item.vehicleTypesJson,
                "rate2Wheeler" to item.rate2Wheeler,
                "rate4Wheeler" to item.rate4Wheeler,
                "rateOther" to item.rateOther,
                "basePrice" to item.basePrice,
                "hourlyRate" to item.hourlyRate,
                "receiptBusinessName" to item.receiptBusinessName,
                "receiptAddress" to item.receiptAddress,
                "ticketPrefix" to item.ticketPrefix,
                "ticketResetMode" to item.ticketResetMode,
                "ownerPinHash" to item.ownerPinHash,
                "upiQrText" to item.upiQrText,
            ),
        ),
        JsonObject::class.java,
        GsonMapVariablesSerializer,
    )

    private suspend fun fetchRemote(tenantId: String?): JSONObject? {
        val query = SimpleGraphQLRequest<JsonObject>(
            GET_QUERY,
            mapOf("tenantId" to tenantId),
            JsonObject::class.java,
            GsonMapVariablesSerializer,
        )
        val data = Amplify.API.query(query).data ?: return null
        // The row sits under `getTenantSettings` (null when none exists), or the data
        // object is the row itself.
        val row = when {
            // Without the operation key, the whole data object is taken as the row.
            !data.has(OPERATION) -> data
            // The operation key is present but not an object (a JSON null): no row exists for this
            // tenant.
            !data.get(OPERATION).isJsonObject -> return null
            else -> data.getAsJsonObject(OPERATION)
        }
        // The row is converted to `org.json` so that `optIso8601Millis` and `toSharedSettings` can
        // read it.
        return JSONObject(row.toString())
    }

    companion object {
        private const val OPERATION = "getTenantSettings"

        /**
         * `updatedAt` must stay in this selection because [pull] orders rows by it. All three
         * documents share this list.
         */
        private const val FIELD_SELECTION =
            "tenantId billingModel vehicleTypesJson rate2Wheeler rate4Wheeler " +
                "rateOther basePrice hourlyRate receiptBusinessName receiptAddress " +
                "ticketPrefix ticketResetMode ownerPinHash upiQrText updatedAt"

        private const val CREATE_MUTATION = "mutation CreateTenantSettings(\$input: CreateTenantSettingsInput!) {\n" +
            "  createTenantSettings(input: \$input) { $FIELD_SELECTION }\n}"
        private const val UPDATE_MUTATION = "mutation UpdateTenantSettings(\$input: UpdateTenantSettingsInput!) {\n" +
            "  updateTenantSettings(input: \$input) { $FIELD_SELECTION }\n}"
        private const val GET_QUERY = "query GetTenantSettings(\$tenantId: ID!) {\n" +
            "  getTenantSettings(tenantId: \$tenantId) { $FIELD_SELECTION }\n}"
    }
}

/**
 * Compared as a set, so order and duplicate codes don't matter.
 */
private val DEFAULT_TYPE_CODES = setOf("2-WHEELER", "4-WHEELER", "OTHER")

// Returns true if the backend object carries none of the customized fields, i.e. it is the seeded
// factory default. The rate columns are not checked here; only the nullable/customizable fields
// are used as the "factory" signal.
internal fun JSONObject.isFactoryDefault(): Boolean {
    // Unparseable JSON or an entry without "code" yields null here, and null type codes still
    // count as factory default below.
    val typeCodes = optNullableString("vehicleTypesJson")
        ?.let { raw ->
            runCatching {
                val arr = JSONArray(raw)
                (0 until arr.length()).map { arr.getJSONObject(it).getString("code") }.toSet()
            }.getOrNull()
        }
    // A missing prefix or business name is treated as its seeded value, so null and "KT-" both
    // pass.
    return optNullableString("ownerPinHash") == null &&
        optNullableString("upiQrText") == null &&
        (optNullableString("ticketPrefix") ?: PreferencesManager.DEFAULT_TICKET_PREFIX) == PreferencesManager.DEFAULT_TICKET_PREFIX &&
        (optNullableString("receiptBusinessName") ?: PreferencesManager.DEFAULT_BUSINESS_NAME) == PreferencesManager.DEFAULT_BUSINESS_NAME &&
        optNullableString("receiptAddress").isNullOrBlank() &&
        (typeCodes == null || typeCodes == DEFAULT_TYPE_CODES)
}

/**
 * isNull is true for both a missing key and JSON null, so either maps to null rather than
 * optDouble's NaN.
 */
private fun JSONObject.optNullableDouble(key: String): Double? =
    if (isNull(key)) null else optDouble(key)

// Maps a backend settings JSON object into SharedSettings.
internal fun JSONObject.toSharedSettings(): SharedSettings = SharedSettings(
    tenantId = getString("tenantId"),
    billingModel = optNullableString("billingModel"),
    vehicleTypesJson = optNullableString("vehicleTypesJson"),
    rate2Wheeler = optNullableDouble("rate2Wheeler"),
    rate4Wheeler = optNullableDouble("rate4Wheeler"),
    rateOther = optNullableDouble("rateOther"),
    basePrice = optNullableDouble("basePrice"),
    hourlyRate = optNullableDouble("hourlyRate"),
    receiptBusinessName = optNullableString("receiptBusinessName"),
    receiptAddress = optNullableString("receiptAddress"),
    ticketPrefix = optNullableString("ticketPrefix"),
    ticketResetMode = optNullableString("ticketResetMode"),
    ownerPinHash = optNullableString("ownerPinHash"),
    upiQrText = optNullableString("upiQrText"),
)
