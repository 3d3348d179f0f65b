/*
 * Keeps staff records and the owner PIN scoped to the signed-in tenant, which it reads from the
 * auth repository's current state. Staff rows are stored through the DAO and owner PIN hashes
 * through the preferences manager. Each write requests an immediate sync afterwards. The unlocked
 * session user is held only in memory, in a state flow.
 */
package com.quavotia.parkingapp.data.repository

import com.quavotia.parkingapp.data.PinHasher
import com.quavotia.parkingapp.data.PreferencesManager
import com.quavotia.parkingapp.data.Staff
import com.quavotia.parkingapp.data.StaffDao
import com.quavotia.parkingapp.data.sync.SyncScheduler
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.withContext
import java.util.UUID

@Singleton
class StaffRepositoryImpl @Inject constructor(
    private val dao: StaffDao,
    private val prefs: PreferencesManager,
    private val authRepository: AuthRepository,
    private val syncScheduler: SyncScheduler
) : StaffRepository {

    /**
     * Null means locked, and only unlock and lock change it.
     */
    private val _currentUser = MutableStateFlow<SessionUser?>(null)
    override val currentUser: StateFlow<SessionUser?> = _currentUser.asStateFlow()

    /**
     * Reads the auth state at call time rather than observing it, so a call made while signed out
     * passes an empty string as the tenant id to the DAO and preferences.
     */
    private fun getTenantId(): String {
        return (authRepository.authState.value as? AuthUiState.SignedIn)?.tenantId ?: ""
    }

    /**
     * flatMapLatest drops the previous tenant's DAO flow whenever the auth state changes, so a
     * sign-out or tenant switch emits an empty list or the new tenant's rows instead of stale
     * ones.
     */
    override fun observeAll(): Flow<List<Staff>> =
        authRepository.authState.flatMapLatest { authState ->
            val tenantId = (authState as? AuthUiState.SignedIn)?.tenantId
            if (tenantId.isNullOrBlank()) {
                flowOf(emptyList())
            } else {
                dao.observeAll(tenantId)
            }
        }

    /**
     * Returns the first row whose hash accepts the PIN, so if two rows accept the same PIN the
     * DAO's row order decides who matches.
     */
    override suspend fun findByPin(pin: String): Staff? = withContext(Dispatchers.Default) {
        // PIN hashes can't be matched by a query, so load the tenant's active staff
        // and verify the PIN against each row.
        dao.getActive(getTenantId()).firstOrNull { staff ->
            PinHasher.verify(pin, staff.pinHash)
        }
    }

    /**
     * Hashing runs on Dispatchers.Default, off the caller's dispatcher, and the row is stored
     * before the sync request is made.
     */
    override suspend fun create(name: String, pin: String, role: String) {
        val staff = Staff(
            id = UUID.randomUUID().toString(),
            tenantId = getTenantId(),
            name = name,
            pinHash = withContext(Dispatchers.Default) { PinHasher.hash(pin) },
            role = role,
            updatedAt = System.currentTimeMillis()
        )
        dao.upsert(staff)
        syncScheduler.requestImmediateSync()
    }

    /**
     * Does nothing for an unknown id. A blank PIN keeps the stored hash, and the row is marked
     * PENDING before the sync request.
     */
    override suspend fun update(id: String, name: String, pin: String, role: String) {
        val existing = dao.getById(id) ?: return
        val newPinHash = if (pin.isBlank()) existing.pinHash
        else withContext(Dispatchers.Default) { PinHasher.hash(pin) }
        dao.upsert(
            existing.copy(
                name = name,
                pinHash = newPinHash,
                role = role,
                syncStatus = "PENDING",
                updatedAt = System.currentTimeMillis()
            )
        )
        syncScheduler.requestImmediateSync()
    }

    /**
     * Flips the flag instead of deleting the row, with the same early return and PENDING marking
     * as update.
     */
    override suspend fun setActive(id: String, active: Boolean) {
        val existing = dao.getById(id) ?: return
        dao.upsert(
            existing.copy(
                isActive = active,
                syncStatus = "PENDING",
                updatedAt = System.currentTimeMillis()
            )
        )
        syncScheduler.requestImmediateSync()
    }

    /**
     * An owner PIN exists when the preferences hold a hash for the current tenant id.
     */
    override fun hasOwnerPin(): Boolean = prefs.getOwnerPinHash(getTenantId()) != null

    override fun isOwnerPin(pin: String): Boolean {
        val tenantId = getTenantId()
        val hash = prefs.getOwnerPinHash(tenantId)
        // With no stored hash, every PIN is rejected.
        return hash != null && PinHasher.verify(pin, hash)
    }

    /**
     * Unlike create and update, this hashes on the caller's thread.
     */
    override fun setOwnerPin(pin: String) {
        prefs.setOwnerPinHash(getTenantId(), PinHasher.hash(pin))
        syncScheduler.requestImmediateSync()
    }

    override fun clearOwnerPin() {
        prefs.clearOwnerPinHash(getTenantId())
        syncScheduler.requestImmediateSync()
    }

    /**
     * Only the in-memory session changes, and nothing is stored or synced.
     */
    override fun unlock(user: SessionUser) {
        _currentUser.value = user
    }

    override fun lock() {
        _currentUser.value = null
    }
}
