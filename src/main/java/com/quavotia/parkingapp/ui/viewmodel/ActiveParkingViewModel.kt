/*
 * Hands the UI the repository's streams of active parking records, either unfiltered or filtered
 * by a search query.
 */
package com.quavotia.parkingapp.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.repository.ParkingRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

@HiltViewModel
class ActiveParkingViewModel @Inject constructor(
    private val parkingRepository: ParkingRepository,
) : ViewModel() {

    val activeRecords: Flow<List<ParkingRecord>> = parkingRepository.activeRecords

    /**
     * Passes the query through unchanged, and this ViewModel does not cache the results.
     */
    fun search(query: String): Flow<List<ParkingRecord>> = parkingRepository.search(query)
}
