package com.belnevik.danjuan.api.response.light;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.Light;

import java.util.List;

/**
 * light_id : 1
 * comment_id : 1
 * latlng : 123,45
 * address : 有个梦想
 * icon : icon
 * content : 图文
 * user_id : 1
 * user_vip : 1
 */

public class LightListDataResponse extends DataResponse {

    /**
     * Lights for a list request; the header sample stores latlng as one comma-joined string.
     */
    public List<Light> items;

}
