// Stand-in for RongCloud IMLib's io.rong.message.VoiceMessage. The app only recognises the type.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
}
