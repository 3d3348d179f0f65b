/*
 * Room database holding parking_records and staff at schema version 6, together with the
 * migrations that bring older databases up to it. Each migrationToN call returns a new Migration
 * from N-1 to N. Room applies them in sequence from the installed version, so a version-3 database
 * runs 3→4, 4→5 and 5→6 in turn. Only the step to version 2 rebuilds a table; the later steps add
 * columns or the staff table.
 */
package com.quavotia.parkingapp.data

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.util.UUID

/**
 * Opening an older database at this version needs a chain of migrations that ends here;
 * migrationTo6 is the step that reaches 6.
 */
@Database(
    entities = [ParkingRecord::class, Staff::class],
    version = 6,
    exportSchema = true
)
abstract class ParkingDatabase : RoomDatabase() {
    abstract fun parkingDao(): ParkingDao
    abstract fun staffDao(): StaffDao

    companion object {
        /**
         * Migration v1 -> v2: rebuilds parking_records with tenantId/locationId/
         * operatorUserId/syncStatus and related columns, and backfills every
         * existing row with a generated id, a tenantId generated once for this
         * migration, locationId 'default', operatorUserId 'local-device',
         * syncStatus 'PENDING' and version 1.
         *
         * UUID backfill uses a pure-SQL approximation (randomblob + hex
         * formatting), since raw SupportSQLiteDatabase has no portable UUID
         * generator; the resulting string is still unique per row in practice.
         */
        fun migrationTo2() = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite cannot change a column's NOT NULL/DEFAULT clause via ALTER TABLE,
                // so the table is rebuilt explicitly.
                // All pre-existing rows share one tenantId generated at migration time.
                val migrationTenantId = UUID.randomUUID().toString()
                // The new table carries only the version-2 columns; lastSyncedVersion, ticketNo
                // and the reprint columns are added by the later migrations.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS parking_records_new (
                        id TEXT NOT NULL PRIMARY KEY,
                        tenantId TEXT NOT NULL,
                        locationId TEXT NOT NULL,
                        operatorUserId TEXT NOT NULL,
                        deviceId TEXT,
                        vehicleNumber TEXT NOT NULL,
                        vehicleType TEXT NOT NULL,
                        entryTime INTEGER NOT NULL,
                        exitTime INTEGER,
                        calculatedAmount REAL,
                        status TEXT NOT NULL,
                        paymentMode TEXT,
                        syncStatus TEXT NOT NULL,
                        version INTEGER NOT NULL,
                        overrideFlag INTEGER NOT NULL,
                        overrideReason TEXT,
                        voidedFlag INTEGER NOT NULL,
                        voidedBy TEXT,
                        voidedReason TEXT,
                        entryPhotoRef TEXT,
                        exitPhotoRef TEXT,
                        passId TEXT
                    )
                    """.trimIndent()
                )
                // Old ids are not copied. Each row gets a fresh random id, because randomblob and
                // random are evaluated per row. migrationTenantId is spliced in as one literal
                // shared by all rows. Columns left out of the list, such as deviceId,
                // overrideReason, voidedBy and passId, become NULL, and overrideFlag and
                // voidedFlag start at 0.
                db.execSQL(
                    """
                    INSERT INTO parking_records_new
                        (id, tenantId, locationId, operatorUserId, vehicleNumber, vehicleType,
                         entryTime, exitTime, calculatedAmount, status, paymentMode,
                         syncStatus, version, overrideFlag, voidedFlag)
                    SELECT
                        lower(hex(randomblob(4)) || '-' || hex(randomblob(2)) || '-4' ||
                            substr(hex(randomblob(2)), 2) || '-' ||
                            substr('89ab', abs(random()) % 4 + 1, 1) || substr(hex(randomblob(2)), 2) || '-' ||
                            hex(randomblob(6))),
                        '$migrationTenantId',
                        'default',
                        'local-device',
                        vehicleNumber, vehicleType, entryTime, exitTime, calculatedAmount, status, paymentMode,
                        'PENDING', 1, 0, 0
                    FROM parking_records
                    """.trimIndent()
                )
                // The drop has to come before the rename, since the new table cannot take a name
                // that still exists.
                db.execSQL("DROP TABLE parking_records")
                db.execSQL("ALTER TABLE parking_records_new RENAME TO parking_records")
            }
        }

        fun migrationTo3() = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing rows get NULL, which mergeRemoteRecord reads as version 0.
                db.execSQL("ALTER TABLE parking_records ADD COLUMN lastSyncedVersion INTEGER")
            }
        }

        fun migrationTo4() = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing rows start with a NULL ticketNo.
                db.execSQL("ALTER TABLE parking_records ADD COLUMN ticketNo TEXT")
            }
        }

        fun migrationTo5() = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Because of IF NOT EXISTS, a staff table that already exists is left as it is,
                // and its columns are not changed here.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS staff (
                        id TEXT NOT NULL PRIMARY KEY,
                        tenantId TEXT NOT NULL,
                        name TEXT NOT NULL,
                        pinHash TEXT NOT NULL,
                        role TEXT NOT NULL,
                        isActive INTEGER NOT NULL,
                        syncStatus TEXT NOT NULL,
                        updatedAt INTEGER NOT NULL
                    )
                """.trimIndent())
            }
        }

        fun migrationTo6() = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite adds a NOT NULL column to a table with rows only when a default is given,
                // so existing rows start with reprintCount 0. The other two columns are nullable
                // and start as NULL.
                db.execSQL("ALTER TABLE parking_records ADD COLUMN reprintCount INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE parking_records ADD COLUMN lastReprintAt INTEGER")
                db.execSQL("ALTER TABLE parking_records ADD COLUMN lastReprintBy TEXT")
            }
        }
    }
}
