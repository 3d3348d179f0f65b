package com.quavotia.parkingapp.data.repository

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import androidx.test.core.app.ApplicationProvider
import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.PreferencesManager
import com.quavotia.parkingapp.data.printing.BluetoothPrinterScanner
import com.quavotia.parkingapp.data.printing.BuiltInPrinter
import com.quavotia.parkingapp.data.sync.SyncScheduler
import com.quavotia.parkingapp.fake
import kotlinx.coroutines.runBlocking
import net.nyx.printerservice.PrinterService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice

/** Gives the hidden channel socket the printer opens first a Robolectric socket per connection. */
@Implements(BluetoothDevice::class)
class ChannelSocketDevice : ShadowBluetoothDevice() {
    @Implementation fun createRfcommSocket(channel: Int): BluetoothSocket =
        Shadow.newInstanceOf(BluetoothSocket::class.java).also { opened = it }

    companion object { lateinit var opened: BluetoothSocket }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ChannelSocketDevice::class])
class PrinterRepositoryImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val repo = PrinterRepositoryImpl(
        app,
        PreferencesManager(app),
        fake<ParkingRepository>("calculateCharge" to 40.0),
        object : SyncScheduler {
            override fun schedulePeriodic() = Unit
            override fun requestImmediateSync() = Unit
        },
    )
    private val parked = ParkingRecord(
        id = "r1", tenantId = "t", operatorUserId = "anna", vehicleNumber = "KA01AB1234",
        vehicleType = "CAR", entryTime = 1_700_000_000_000L, ticketNo = "KT-07",
    )

    @Test fun testPageAndTicketReachABondedBluetoothPrinterAsEscPos() = runBlocking {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(device).setName("RPP02N")
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(device))
        repo.setPrinter(BluetoothPrinterScanner.bondedDevices(app).single())

        // What the last connection wrote; ESC @ starts each job on the wire.
        fun received() = shadowOf(ChannelSocketDevice.opened).outputStreamSink
            .let { String(ByteArray(it.available()).also(it::read), Charsets.ISO_8859_1) }
        assertTrue(repo.testPrint().isSuccess)
        received().let { assertTrue(it, it.startsWith("\u001B@") && "PRINTER TEST" in it) }
        assertTrue(repo.printCheckInTicket(parked).isSuccess)
        received().let { assertTrue(it, it.startsWith("\u001B@") && "KA01AB1234" in it) }
    }

    @Test fun ticketReachesTheBuiltInPrinterServiceAsABitmap() = runBlocking {
        val service = PrinterService.register(app)
        repo.setPrinter(BuiltInPrinter.device)

        assertTrue(repo.printCheckInTicket(parked).isSuccess)
        assertEquals(384, service.printed.single().width)
    }
}
