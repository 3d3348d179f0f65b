/*
 * Stand-in for the built-in printer's vendor service interface (an AIDL interface of the device,
 * not served by any registry). It holds only the members BuiltInPrinter calls, and a Stub that
 * hands out an in-process implementation.
 */
package net.nyx.printerservice.print;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterService extends IInterface {
    String DESCRIPTOR = "net.nyx.printerservice.print.IPrinterService";

    int printBitmap(Bitmap bitmap, int alignment, int mode) throws RemoteException;

    int paperOut(int pixels) throws RemoteException;

    int getPrinterModel(String[] model) throws RemoteException;

    int getPrinterVersion(String[] version) throws RemoteException;

    String getServiceVersion() throws RemoteException;

    int getPrinterStatus() throws RemoteException;

    abstract class Stub extends Binder implements IPrinterService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind an in-process binder; null for any other binder. */
        public static IPrinterService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, whereas an AIDL-generated Stub wraps
            // it in a Proxy that forwards each call through transact.
            return local instanceof IPrinterService ? (IPrinterService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
