// Stand-in for RongCloud IMLib's io.rong.imlib.AnnotationNotFoundException: thrown by
// RongIMClient.registerMessageType for a class that cannot be a message type.
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {
    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
