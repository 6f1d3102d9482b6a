/*
 * Carries one BuildInfo object in the info field, extending DataResponse with nothing else.
 */
package com.belnevik.danjuan.api.response.pixelgame;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.BuildInfo;

public class PixelGameBuildInfoResponse extends DataResponse {

    // 结果
    public BuildInfo info;

}
