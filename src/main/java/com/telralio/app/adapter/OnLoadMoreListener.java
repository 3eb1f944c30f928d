/*
 * Callback the list adapters invoke when scrolling nears the end of the list.
 */
package com.telralio.app.adapter;

public interface OnLoadMoreListener {
    void onLoadMore();
}
