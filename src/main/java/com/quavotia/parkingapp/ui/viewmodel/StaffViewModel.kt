/*
 * Manages the staff roster and the owner PIN for the UI, checking input before writing through
 * StaffRepository. One roster flow from the repository is shared and split into active and removed
 * lists by isActive. Saves and owner-PIN changes run in viewModelScope, hold busy true while they
 * run, and report validation or conflict messages through the error flow instead of throwing.
 * onDone is called only after a successful write, and removal only toggles isActive, so a member
 * moves between the two lists.
 */
package com.quavotia.parkingapp.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavotia.parkingapp.data.Staff
import com.quavotia.parkingapp.data.repository.SessionUser
import com.quavotia.parkingapp.data.repository.StaffRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

// A PIN is 4 to 6 digits.
private val PIN_PATTERN = "^\\d{4,6}$".toRegex()

/** Staff management and owner PIN setup. */
@HiltViewModel
class StaffViewModel @Inject constructor(
  private val repository: StaffRepository,
) : ViewModel() {

  /** The full roster, including removed members. */
  private val all: StateFlow<List<Staff>> = repository.observeAll()
    .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

  // Derived from all, so the active and removed lists share one repository subscription.
  val staff: StateFlow<List<Staff>> = all
    .map { it.filter { m -> m.isActive } }
    .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

  /** Members who were removed. */
  val removedStaff: StateFlow<List<Staff>> = all
    .map { it.filter { m -> !m.isActive } }
    .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

  val currentUser: StateFlow<SessionUser?> = repository.currentUser

  // Read once at construction; it changes again only when setOwnerPin succeeds.
  private val _hasOwnerPin = MutableStateFlow(repository.hasOwnerPin())
  val hasOwnerPin: StateFlow<Boolean> = _hasOwnerPin.asStateFlow()

  private val _error = MutableStateFlow<String?>(null)
  val error: StateFlow<String?> = _error.asStateFlow()

  private val _busy = MutableStateFlow(false)
  val busy: StateFlow<Boolean> = _busy.asStateFlow()

  fun clearError() { _error.value = null }

  /**
   * Create (existing == null) or update a staff member. Leave [pin] blank
   * when editing to keep the current PIN unchanged.
   */
  fun save(existing: Staff?, name: String, pin: String, role: String, onDone: () -> Unit) {
    val trimmedName = name.trim()
    if (trimmedName.isBlank()) { _error.value = "Enter a name."; return }
    // A new member always needs a valid PIN; when editing, an empty pin skips the check, so ""
    // passes but "123" or "12a" fails.
    if ((existing == null || pin.isNotEmpty()) && !PIN_PATTERN.matches(pin)) {
      _error.value = "PIN must be 4 to 6 digits."; return
    }
    viewModelScope.launch {
      _busy.value = true
      try {
        // The conflict checks run only when a PIN is given; a PIN already held by the member being
        // edited is accepted because taken.id equals existing.id.
        if (pin.isNotEmpty()) {
          val taken = repository.findByPin(pin)
          if (taken != null && taken.id != existing?.id) {
            _error.value = "That PIN is already in use by another staff member."
            return@launch
          }
          // A staff PIN must also differ from the owner PIN.
          if (repository.isOwnerPin(pin)) {
            _error.value = "That PIN is the owner PIN. Choose a different PIN."
            return@launch
          }
        }
        if (existing == null) repository.create(trimmedName, pin, role)
        else repository.update(existing.id, trimmedName, pin, role)
        _error.value = null
        // Reached only when the write returned; every early return above skips onDone.
        onDone()
      } finally {
        // Resets busy on early returns and on exceptions from the repository alike.
        _busy.value = false
      }
    }
  }

  /** Soft-remove: marks the member inactive. */
  fun remove(staff: Staff) = viewModelScope.launch {
    repository.setActive(staff.id, false)
  }

  /** Bring a removed member back into the active roster. */
  fun restore(staff: Staff) = viewModelScope.launch {
    repository.setActive(staff.id, true)
  }

  /**
   * Set (or change) the owner PIN. Requires confirmation to match and
   * must be unique across staff PINs.
   */
  fun setOwnerPin(pin: String, confirm: String, onDone: () -> Unit) {
    if (!PIN_PATTERN.matches(pin)) { _error.value = "PIN must be 4 to 6 digits."; return }
    if (pin != confirm) { _error.value = "PINs don't match."; return }
    viewModelScope.launch {
      _busy.value = true
      try {
        // The owner PIN must not match any PIN that findByPin finds among staff.
        if (repository.findByPin(pin) != null) {
          _error.value = "A staff member already uses that PIN. Choose a different PIN."
          return@launch
        }
        repository.setOwnerPin(pin)
        // This flag is not observed from the repository, so it is set here by hand to show the new
        // PIN exists.
        _hasOwnerPin.value = true
        _error.value = null
        onDone()
      } finally {
        _busy.value = false
      }
    }
  }
}
