/*
 * Receives the adapter whose selection changed, along with its current selected list.
 */
package com.belnevik.danjuan.ui.friend.adapter;

import com.belnevik.danjuan.db.entity.UserRelation;

import java.util.List;

public interface SelectionListener {

    void onSelectionChanged(Object sender, List<UserRelation> selected);
}
