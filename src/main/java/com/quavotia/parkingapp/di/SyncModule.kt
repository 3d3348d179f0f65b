/*
 * Registers the sync layer with Hilt. It binds the network monitor, sync engine and scheduler
 * interfaces to single app-wide implementations. It also adds three entity adapters to a
 * multibound set that can be injected as Set<EntitySyncAdapter<*>>. To add another synced entity,
 * contribute its adapter here in the same way.
 */
package com.quavotia.parkingapp.di

import com.quavotia.parkingapp.data.sync.EntitySyncAdapter
import com.quavotia.parkingapp.data.sync.NetworkMonitor
import com.quavotia.parkingapp.data.sync.NetworkMonitorImpl
import com.quavotia.parkingapp.data.sync.ParkingRecordSyncAdapter
import com.quavotia.parkingapp.data.sync.SettingsSyncAdapter
import com.quavotia.parkingapp.data.sync.StaffSyncAdapter
import com.quavotia.parkingapp.data.sync.SyncEngine
import com.quavotia.parkingapp.data.sync.SyncEngineImpl
import com.quavotia.parkingapp.data.sync.SyncScheduler
import com.quavotia.parkingapp.data.sync.SyncSchedulerImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class SyncModule {

    @Binds
    @Singleton
    abstract fun bindNetworkMonitor(impl: NetworkMonitorImpl): NetworkMonitor

    @Binds
    @Singleton
    abstract fun bindSyncEngine(impl: SyncEngineImpl): SyncEngine

    @Binds
    @Singleton
    abstract fun bindSyncScheduler(impl: SyncSchedulerImpl): SyncScheduler

    // Adapters are contributed into a Set<EntitySyncAdapter<*>>.
    @Binds
    @IntoSet
    abstract fun bindStaffSyncAdapter(impl: StaffSyncAdapter): EntitySyncAdapter<*>

    /**
     * Unlike the three bindings above, the adapter bindings have no Singleton scope, so the set
     * may hold new adapter instances each time it is injected.
     */
    @Binds
    @IntoSet
    abstract fun bindSettingsSyncAdapter(impl: SettingsSyncAdapter): EntitySyncAdapter<*>

    @Binds
    @IntoSet
    abstract fun bindParkingRecordSyncAdapter(impl: ParkingRecordSyncAdapter): EntitySyncAdapter<*>
}
