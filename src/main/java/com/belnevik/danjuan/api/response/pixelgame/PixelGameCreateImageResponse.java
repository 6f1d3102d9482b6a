/*
 * Extends DataResponse with a single public String url field only.
 */
package com.belnevik.danjuan.api.response.pixelgame;

import com.belnevik.danjuan.api.response.base.DataResponse;

public class PixelGameCreateImageResponse extends DataResponse {

    // 图片路径
    public String url;

}
