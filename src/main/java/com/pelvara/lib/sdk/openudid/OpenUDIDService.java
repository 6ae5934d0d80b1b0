/*
 * Serves a stored identifier to clients that bind to this service. Each transaction reads the
 * string saved under "openudid" in private preferences and returns it, or null when none is saved.
 */
package com.pelvara.lib.sdk.openudid;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class OpenUDIDService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return new Binder() {
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                SharedPreferences preferences = getSharedPreferences("openudid_prefs", 0);
                // The request's first int is written back unchanged ahead of the string. The code
                // and flags are ignored, and every call returns true.
                reply.writeInt(data.readInt());
                reply.writeString(preferences.getString("openudid", null));
                return true;
            }
        };
    }
}
