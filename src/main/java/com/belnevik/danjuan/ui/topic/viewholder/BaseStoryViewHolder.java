/*
 * Lets an adapter hold every topic-detail row kind as one type and call bind without knowing which
 * kind it has.
 */
package com.belnevik.danjuan.ui.topic.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 话题详情列表的行：头部、故事、空行，各自把 bind 的数据转成自己的类型
 */
public abstract class BaseStoryViewHolder extends RecyclerView.ViewHolder {

    public BaseStoryViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object data);
}
