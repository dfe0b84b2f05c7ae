// Stand-in for the unserved library MaterialRefreshLayout (com.cjj): the callbacks of a pull-down / pull-up gesture.
package com.cjj;

public abstract class MaterialRefreshListener {
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
