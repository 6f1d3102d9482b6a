// Stand-in for the Qupai SDK's Assert.
package com.duanqu.qupai.utils;

public class Assert {

    public static void assertSame(Object expected, Object actual) {
        if (expected != actual) {
            throw new AssertionError("expected " + expected + " but was " + actual);
        }
    }
}
