// Stand-in for RongCloud IMLib's io.rong.imlib.model.Message: a copy of one stored message of the
// connected user. Changing it changes nothing in the store until it is passed back to RongIMClient.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Message implements Parcelable {

    public enum MessageDirection {
        SEND, RECEIVE
    }

    /**
     * Only three states here. RongCloud's SentStatus also has RECEIVED, READ and more.
     */
    public enum SentStatus {
        SENDING, FAILED, SENT
    }

    public static class ReceivedStatus {
        private static final int LISTENED = 2;
        private static final int DOWNLOADED = 4;

        private int flag;

        public ReceivedStatus(int flag) {
            this.flag = flag;
        }

        public boolean isListened() {
            return (flag & LISTENED) != 0;
        }

        public void setListened() {
            flag |= LISTENED;
        }

        public boolean isDownload() {
            return (flag & DOWNLOADED) != 0;
        }

        public void setDownload() {
            flag |= DOWNLOADED;
        }
    }

    // Bodies are not parcelable, so a parcel carries the message id and the body is found here
    // again (same process).
    private static final Map<Integer, MessageContent> CONTENTS = new ConcurrentHashMap<>();

    private final int messageId;
    private final MessageDirection messageDirection;
    private final ReceivedStatus receivedStatus;
    private final long sentTime;
    private MessageContent content;
    private SentStatus sentStatus;

    public Message(int messageId, MessageDirection messageDirection, MessageContent content,
                   SentStatus sentStatus, ReceivedStatus receivedStatus, long sentTime) {
        this.messageId = messageId;
        this.messageDirection = messageDirection;
        this.sentStatus = sentStatus;
        this.receivedStatus = receivedStatus;
        this.sentTime = sentTime;
        setContent(content);
    }

    public int getMessageId() {
        return messageId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
        if (content != null) {
            CONTENTS.put(messageId, content);
        }
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public long getSentTime() {
        return sentTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageId);
        dest.writeInt(messageDirection.ordinal());
        dest.writeInt(sentStatus.ordinal());
        dest.writeInt(receivedStatus.flag);
        dest.writeLong(sentTime);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            int id = in.readInt();
            // The content is null when no body was ever stored under this id, as in another
            // process. RongCloud's own Message reads its body back from the parcel.
            return new Message(id, MessageDirection.values()[in.readInt()], CONTENTS.get(id),
                    SentStatus.values()[in.readInt()], new ReceivedStatus(in.readInt()), in.readLong());
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
