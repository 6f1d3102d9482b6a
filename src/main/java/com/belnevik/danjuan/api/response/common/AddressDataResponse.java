/*
 * Payload whose allCity field lists Province objects, plus the inherited DataResponse timestamp.
 */
package com.belnevik.danjuan.api.response.common;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.Province;

import java.util.List;

public class AddressDataResponse extends DataResponse {
    public List<Province> allCity;
}
