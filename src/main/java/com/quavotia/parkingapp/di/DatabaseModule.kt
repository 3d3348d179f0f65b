/*
 * Provides the app's Room database, its two DAOs and the preferences manager to Hilt's app-wide
 * singleton component. The database is built once, and both DAO providers read from that single
 * instance, so every injected DAO works on the same database.
 */
package com.quavotia.parkingapp.di

import android.content.Context
import androidx.room.Room
import com.quavotia.parkingapp.data.ParkingDao
import com.quavotia.parkingapp.data.ParkingDatabase
import com.quavotia.parkingapp.data.PreferencesManager
import com.quavotia.parkingapp.data.StaffDao
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * Room applies the listed migrations one after another, from the stored schema version up to
     * the current one; with no destructive fallback, opening a database whose version has no path
     * here fails instead of wiping its data.
     */
    @Provides
    @Singleton
    fun provideParkingDatabase(
        @ApplicationContext context: Context
    ): ParkingDatabase {
        // Versioned Room migrations, no destructive fallback.
        return Room.databaseBuilder(
            context,
            ParkingDatabase::class.java,
            "parking_database"
        )
            .addMigrations(
                ParkingDatabase.migrationTo2(),
                ParkingDatabase.migrationTo3(),
                ParkingDatabase.migrationTo4(),
                ParkingDatabase.migrationTo5(),
                ParkingDatabase.migrationTo6(),
            )
            .build()
    }

    /**
     * Unscoped, so each injection asks the singleton database for its DAO again.
     */
    @Provides
    fun provideParkingDao(database: ParkingDatabase): ParkingDao {
        return database.parkingDao()
    }

    @Provides
    fun provideStaffDao(database: ParkingDatabase): StaffDao {
        return database.staffDao()
    }

    @Provides
    @Singleton
    fun providePreferencesManager(
        @ApplicationContext context: Context
    ): PreferencesManager {
        return PreferencesManager(context)
    }
}
