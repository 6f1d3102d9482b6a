/*
 * Pairs a MessageType with a list of MessageModel entries; both are public fields that stay null
 * until assigned.
 */
package com.belnevik.danjuan.api.response.message;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.MessageModel;
import com.belnevik.danjuan.model.enumtype.MessageType;

import java.util.List;

public class MessageUnreadDataResponse extends DataResponse {

    public MessageType messageType;
    public List<MessageModel> messages;

}
