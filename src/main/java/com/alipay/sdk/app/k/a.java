/*
 * Static entry points that pass an error report or a key-value-type triple on to the writer held
 * in field a, doing nothing while that field is null.
 */
package com.alipay.sdk.app.k;

public final class a {
    private static b a;

    public static void a(String throwType, String throwMsg, Throwable throwable) {
        b writer = a;
        if (writer != null) {
            writer.a(throwType, throwMsg, throwable);
            throw null;
        }
    }

    public static void a(String key, String value, String type) {
        b writer = a;
        if (writer != null) {
            writer.a(key, value, type);
            throw null;
        }
    }

}
