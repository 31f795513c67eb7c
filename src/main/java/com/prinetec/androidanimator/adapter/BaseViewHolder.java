/*
 * Base row holder for the RecyclerView adapters here; each subclass fills its row from one item of
 * type T in bind.
 */
package com.prinetec.androidanimator.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    abstract void bind(T item);
}
