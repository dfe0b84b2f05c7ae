// Stand-in for the unserved library ConvenientBanner (com.bigkoo.convenientbanner): a tapped page, by its data index.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
