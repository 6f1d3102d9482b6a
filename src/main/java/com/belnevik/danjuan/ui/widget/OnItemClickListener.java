/*
 * Callback that receives a clicked item view together with its position.
 */
package com.belnevik.danjuan.ui.widget;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View itemView, int position);
}
