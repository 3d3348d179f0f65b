package com.quavotia.parkingapp.data.sync

import com.amplifyframework.api.graphql.SimpleGraphQLRequest
import com.amplifyframework.kotlin.core.Amplify
import com.google.gson.JsonObject
import com.quavotia.parkingapp.data.Staff
import com.quavotia.parkingapp.data.StaffDao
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
import org.json.JSONObject

/**
 * [EntitySyncAdapter] for the (`tenantId`, `staffId`)-keyed `StaffMember` model.
 *
 * Pushes try the create mutation first and fall back to the update mutation on a
 * conditional-check failure. Pulls list the signed-in tenant's staff ordered by
 * `updatedAt`. Remote items never overwrite a local row whose `syncStatus` is
 * still `"PENDING"`.
 *
 * This class calls the Amplify singleton directly.
 */
@Singleton
class StaffSyncAdapter @Inject constructor(
  private val dao: StaffDao,
  private val authRepository: AuthRepository,
) : EntitySyncAdapter<Staff> {

  override val modelName = "StaffMember"

  override suspend fun mergeRemote(item: Staff) {
    val existing = dao.getById(item.id)
    // A row still marked "PENDING" holds local edits not yet pushed, so the remote copy is dropped
    // rather than overwriting them. A missing local row is inserted.
    if (existing?.syncStatus == "PENDING") return
    dao.upsert(item)
  }

  // `request()` passes `JsonObject::class.java` as the response type so the
  // response is read as a raw `JsonObject`. The `variables` argument is a plain
  // `Map<String, Any?>`, serialized by `GsonMapVariablesSerializer`.
  //
  // `isActive` (the model property) is sent as the GraphQL schema's `active` field.
  private fun request(document: String, item: Staff): SimpleGraphQLRequest<JsonObject> =
    SimpleGraphQLRequest(
      document,
      mapOf(
        "input" to mapOf(
          "tenantId" to item.tenantId,
          "staffId" to item.id,
          "name" to item.name,
          "pinHash" to item.pinHash,
          "role" to item.role,
          "active" to item.isActive,
        ),
      ),
      JsonObject::class.java,
      GsonMapVariablesSerializer,
    )

  override suspend fun push(item: Staff): PushOutcome {
    return try {
      var response = Amplify.API.mutate(request(CREATE_MUTATION, item))

      // Only a conditional-check failure, meaning the row already exists, switches to the update
      // mutation. Any other create error falls through as retryable.
      if (response.hasErrors() && response.isConditionalCheckFailure()) {
        response = Amplify.API.mutate(request(UPDATE_MUTATION, item))
      }

      if (response.hasErrors()) {
        return PushOutcome.RetryableFailure(
          Exception(response.errors.joinToString { it.message }),
        )
      }

      // Only mark as synced if the local row wasn't edited again while pushing.
      val currentLocal = dao.getById(item.id)
      // A differing `updatedAt` means the row was edited during the push. It stays unsynced for
      // the next push while this push still reports `Pushed`. A row deleted meanwhile is not
      // recreated.
      if (currentLocal?.updatedAt == item.updatedAt) {
        dao.upsert(item.copy(syncStatus = "SYNCED"))
      }
      PushOutcome.Pushed
    } catch (e: Exception) {
      PushOutcome.RetryableFailure(e)
    }
  }

  override suspend fun pull(since: Long): PullPage<Staff> {
    var newWatermark = since
    val tenantId = (authRepository.authState.first() as? AuthUiState.SignedIn)?.tenantId

    // No signed-in tenant means there's no tenant-scoped partition to pull from
    // at all — short-circuit to an empty, non-advancing page, leaving the
    // watermark unchanged.
    if (tenantId == null) return PullPage(emptyList(), newWatermark, hasMore = false)

    val request = SimpleGraphQLRequest<JsonObject>(
      LIST_BY_UPDATED_AT_QUERY,
      mapOf(
        "tenantId" to tenantId,
        "updatedAt" to mapOf("gt" to since.toIso8601()),
        "limit" to 200,
      ),
      JsonObject::class.java,
      GsonMapVariablesSerializer,
    )

    val operation = Amplify.API.query(request).data?.unwrapOperation("listStaffMemberByTenantIdAndUpdatedAt")

    if (operation != null) {
      val remoteItems = operation.getAsJsonArray("items").map { JSONObject(it.toString()) }

      // The watermark advances to the newest `updatedAt` on this page. For example, since=1000
      // with items at 1500 and 1200 gives 1500. Items whose `updatedAt` can't be parsed are
      // ignored, and an empty page keeps `since`.
      remoteItems.mapNotNull { it.optIso8601Millis("updatedAt") }
        .maxOrNull()?.let { newWatermark = it }

      val page = remoteItems.map { it.toStaff() }
      // A non-null `nextToken` tells the caller more rows remain past this page.
      val hasNext = !operation.get("nextToken").isJsonNull
      return PullPage(page, newWatermark, hasNext)
    }

    // Missing data or operation yields an empty, non-advancing page instead of an exception.
    return PullPage(emptyList(), newWatermark, hasMore = false)
  }

  /**
   * Returns an empty list when no tenant is signed in.
   */
  override suspend fun unsyncedLocal(): List<Staff> =
    signedInTenant()?.let { dao.getUnsynced(it) }.orEmpty()

  /**
   * Keyed per tenant, e.g. "StaffMember_t1", so tenants keep separate watermarks. When signed out,
   * the key is "StaffMember_".
   */
  override suspend fun watermarkKey(): String =
    "${modelName}_${signedInTenant().orEmpty()}"

  private suspend fun signedInTenant(): String? =
    (authRepository.authState.first() as? AuthUiState.SignedIn)?.tenantId

  companion object {
    private const val FIELD_SELECTION = "tenantId staffId name pinHash role active updatedAt"

    private val CREATE_MUTATION = """
      mutation CreateStaffMember(${'$'}input: CreateStaffMemberInput!) {
        createStaffMember(input: ${'$'}input) { $FIELD_SELECTION }
      }
    """.trimIndent()

    private val UPDATE_MUTATION = """
      mutation UpdateStaffMember(${'$'}input: UpdateStaffMemberInput!) {
        updateStaffMember(input: ${'$'}input) { $FIELD_SELECTION }
      }
    """.trimIndent()

    private val LIST_BY_UPDATED_AT_QUERY = """
      query ListStaffMemberByTenantIdAndUpdatedAt(${'$'}tenantId: ID!, ${'$'}updatedAt: ModelStringKeyConditionInput, ${'$'}limit: Int) {
        listStaffMemberByTenantIdAndUpdatedAt(tenantId: ${'$'}tenantId, updatedAt: ${'$'}updatedAt, limit: ${'$'}limit, sortDirection: ASC) {
          items { $FIELD_SELECTION }
          nextToken
        }
      }
    """.trimIndent()
  }
}

/** Maps a remote staff record to a [Staff] row marked as synced. */
private fun JSONObject.toStaff(): Staff = Staff(
    id        = getString("staffId"),
    tenantId  = getString("tenantId"),
    name      = getString("name"),
    pinHash   = getString("pinHash"),
    role      = getString("role"),
    isActive  = optBoolean("active", true),
    syncStatus = "SYNCED",
    updatedAt = optIso8601Millis("updatedAt") ?: 0L,
)
