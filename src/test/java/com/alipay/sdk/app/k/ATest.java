/*
 * Checks only that the two calls on a return without throwing.
 */
package com.alipay.sdk.app.k;

import org.junit.Test;

public class ATest {

    @Test
    public void bothCallsReturnQuietlyWithoutWriter() {
        a.a("type", "message", new RuntimeException());
        a.a("key", "value", "type");
    }
}
