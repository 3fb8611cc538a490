// Stand-in for BaseRecyclerViewAdapterHelper 2.9 (com.chad.library): a row that can open its sub-rows in the list.
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    /** Depth of the row: a row is the parent of the rows below it with a deeper level. */
    int getLevel();
}
