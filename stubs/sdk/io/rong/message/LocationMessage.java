// Stand-in for RongCloud IMLib's io.rong.message.LocationMessage. The app only recognises the type.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {
}
