/*
 * Wraps one page of a POI search: the page index, the page count and the PoiInfo list for that
 * page.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;
import java.util.List;

public class PoiSearchResponse implements Serializable {
    private static final long serialVersionUID = -7643206490704099989L;

    public int pageIndex; // 页码
    public int pageCount; // 总页数


    public List<PoiInfo> pois; // POI 列表

}
