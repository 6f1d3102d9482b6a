/*
 * Payload carrying a qrCode string plus the inherited timestamp.
 */
package com.belnevik.danjuan.api.response.common;

import com.belnevik.danjuan.api.response.base.DataResponse;

public class QRCodeDataResponse extends DataResponse {
    public String qrCode;
}
