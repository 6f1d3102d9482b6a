/*
 * Wraps one page of SchoolModel results with total rows, page index, total pages and page size.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;
import java.util.List;

public class SchoolPage implements Serializable {

    public Long totalRow;
    public Integer pageIndex;
    public Long totalPage;
    public Integer pageSize;
    public List<SchoolModel> list;

    public SchoolPage() {
        super();
    }

}
