package com.alipay.sdk.app.k;

/**
 * Both overloads end in NullPointerException, so neither ever returns normally.
 */
public final class b {

    /**
     * Always throws NullPointerException, so every forwarded call from a ends in an exception.
     */
    public final void a(String throwType, String throwMsg, Throwable throwable) {
        throw null;
    }

    /**
     * Like the other overload, this never returns.
     */
    public final void a(String key, String value, String type) {
        throw null;
    }

}
