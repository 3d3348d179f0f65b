/*
 * Tells Hilt which implementation class to supply for each repository interface, so the rest of
 * the app depends only on the interfaces. Every binding is a singleton in the app-wide component,
 * so all injections of one interface share a single instance for the app's lifetime. Hilt builds
 * each implementation through that class's own injectable constructor, which is where the
 * repository's dependencies come from.
 */
package com.quavotia.parkingapp.di

import com.quavotia.parkingapp.data.repository.AuthRepository
import com.quavotia.parkingapp.data.repository.AuthRepositoryImpl
import com.quavotia.parkingapp.data.repository.ParkingRepository
import com.quavotia.parkingapp.data.repository.ParkingRepositoryImpl
import com.quavotia.parkingapp.data.repository.PrinterRepository
import com.quavotia.parkingapp.data.repository.PrinterRepositoryImpl
import com.quavotia.parkingapp.data.repository.SettingsRepository
import com.quavotia.parkingapp.data.repository.SettingsRepositoryImpl
import com.quavotia.parkingapp.data.repository.StaffRepository
import com.quavotia.parkingapp.data.repository.StaffRepositoryImpl
import com.quavotia.parkingapp.data.repository.SubscriptionRepository
import com.quavotia.parkingapp.data.repository.SubscriptionRepositoryImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    /**
     * Binds adds no factory body; it only maps the parameter type to the return type. To swap an
     * implementation, change the parameter type here, and callers that inject the interface stay
     * unchanged.
     */
    @Binds
    @Singleton
    abstract fun bindAuthRepository(
        authRepositoryImpl: AuthRepositoryImpl
    ): AuthRepository

    @Binds
    @Singleton
    abstract fun bindParkingRepository(
        parkingRepositoryImpl: ParkingRepositoryImpl
    ): ParkingRepository

    @Binds
    @Singleton
    abstract fun bindStaffRepository(
        staffRepositoryImpl: StaffRepositoryImpl
    ): StaffRepository

    @Binds
    @Singleton
    abstract fun bindPrinterRepository(
        printerRepositoryImpl: PrinterRepositoryImpl
    ): PrinterRepository

    @Binds
    @Singleton
    abstract fun bindSettingsRepository(
        settingsRepositoryImpl: SettingsRepositoryImpl
    ): SettingsRepository

    @Binds
    @Singleton
    abstract fun bindSubscriptionRepository(
        subscriptionRepositoryImpl: SubscriptionRepositoryImpl
    ): SubscriptionRepository
}
