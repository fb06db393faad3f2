/*
 * Builds one a object from the string returned by c.a(context).getValue() plus values fetched from
 * the context, checksums its fields with Adler-32, and keeps it in a static field so later calls
 * return the same object.
 */
package com.ta.utdid2.device;

import android.content.Context;

import com.ta.utdid2.a.a.f;

import java.util.zip.Adler32;

public class b {

    private static a      a;
    /**
     * Lock held while a(Context) builds the object, on top of the class lock that b(Context)
     * holds.
     */
    static final Object d_24              = new Object();

    // Adler-32 checksum over the concatenated fields of the given info
    static long a(a info) {
        long checksum = 0L;
        if(info != null) {
            String fingerprint = String.format("%s%s%s%s%s", new Object[]{info.f(), info.getDeviceId(), Long.valueOf(info.a()), info.getImsi(), info.e()});
            // When f.a(fingerprint) is true, or info is null, the result stays 0.
            if(!f.a(fingerprint)) {
                Adler32 adler32 = new Adler32();
                adler32.reset();
                // getBytes() uses the platform default charset, so non-ASCII fields can give
                // different checksums under different charsets.
                adler32.update(fingerprint.getBytes());
                checksum = adler32.getValue();
            }
        }

        return checksum;
    }

    private static a a(Context context) {
        a info = null;
        if(context != null) {
            synchronized(d_24) {
                String storedValue = c.a(context).getValue();
                if(!f.a(storedValue)) {
                    String trimmedValue = storedValue;
                    // Drops only one trailing newline: "x\n\n" becomes "x\n".
                    if(storedValue.endsWith("\n")) {
                        trimmedValue = storedValue.substring(0, storedValue.length() - 1);
                    }

                    info = new a();
                    long currentTime = System.currentTimeMillis();
                    String deviceId = com.ta.utdid2.a.a.d.a(context);
                    String imsi = com.ta.utdid2.a.a.d.c(context);
                    info.d(deviceId);
                    info.b(deviceId);
                    info.b(currentTime);
                    info.c(imsi);
                    info.e(trimmedValue);
                    // Set last, so the checksum reads the fields assigned just above.
                    info.a(a(info));
                }
            }
        }

        return info;
    }

    public static synchronized a b(Context context) {
        a result;
        // A null context returns null without caching, and so does a null from a(Context), so a
        // later call can still build the object.
        if(a != null) {
            result = a;
        } else {
            if(context != null) {
                result = a(context);
                a = result;
            } else {
                result = null;
            }
        }

        return result;
    }
}
