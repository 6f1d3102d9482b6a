// Stand-in for RongCloud IMLib's io.rong.message.RichContentMessage (image-and-text body). The app
// only recognises and summarises it; nothing in the app creates one.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {
    private String content;

    public String getContent() {
        return content;
    }
}
