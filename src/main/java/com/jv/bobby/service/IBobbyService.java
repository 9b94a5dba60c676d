/*
 * Hand-written binder interface whose Stub checks the interface descriptor and then dispatches
 * incoming transactions to getPid or refreshGeofences; BobbyService implements the Stub and
 * returns it from onBind.
 */
package com.jv.bobby.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBobbyService extends IInterface {

    int getPid();

    void refreshGeofences();

    abstract class Stub extends Binder implements IBobbyService {
        public Stub() {
            // Registers the descriptor so a caller in the same process can get this object back
            // through queryLocalInterface.
            attachInterface(this, "com.jv.bobby.service.IBobbyService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes are positional: FIRST_CALL_TRANSACTION is getPid and the next is
            // refreshGeofences. A caller must write the same descriptor and use the same codes,
            // and unknown codes go to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.jv.bobby.service.IBobbyService");
                    return true;
                case FIRST_CALL_TRANSACTION:
                    data.enforceInterface("com.jv.bobby.service.IBobbyService");
                    int pid = getPid();
                    reply.writeNoException();
                    reply.writeInt(pid);
                    return true;
                case FIRST_CALL_TRANSACTION + 1:
                    data.enforceInterface("com.jv.bobby.service.IBobbyService");
                    refreshGeofences();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
