/*
 * Wraps a single Light entity in a DataResponse subclass; the public light field stays null until
 * something assigns it.
 */
package com.belnevik.danjuan.api.response.light;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.Light;

/**
 * light_id : 1
 * user_id : 2
 * story_id : 1
 * comment_id : 25
 * create_time : 1455181647263
 * update_time : 1455181647265
 */

public class LightDataResponse extends DataResponse {

    public Light light;

}
