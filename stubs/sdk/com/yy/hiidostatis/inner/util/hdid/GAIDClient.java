// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): the Google advertising id, asked of
// Google Play services' advertising-id service once per process; null where that service is missing.
// Blocks: call it off the main thread.
package com.yy.hiidostatis.inner.util.hdid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.yy.hiidostatis.inner.util.log.L;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GAIDClient {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private static boolean asked;
    private static String gaid;

    public static synchronized String getGAID(Context context) {
        if (!asked) {
            gaid = ask(context);
            asked = true;
        }
        return gaid;
    }

    private static String ask(Context context) {
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(new Intent(ACTION).setPackage(GMS_PACKAGE), conn, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(1, data, reply, 0); // getId()
            reply.readException();
            return reply.readString();
        } catch (Exception e) {
            L.warn(GAIDClient.class, "getGAID exception %s", e);
            return null;
        } finally {
            reply.recycle();
            data.recycle();
            context.unbindService(conn);
        }
    }
}
