/*
 * Holds a background's Long identifier and its address string as public fields.
 */
package com.belnevik.danjuan.api.response.pixelgame;

import com.belnevik.danjuan.api.response.base.DataResponse;

public class PixelGameBoardDefaultResponse extends DataResponse {

    // 背景ID
    public Long id;
    // 背景地址
    public String url;

}
