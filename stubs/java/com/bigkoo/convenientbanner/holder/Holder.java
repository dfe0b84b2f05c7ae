// Stand-in for the unserved library ConvenientBanner (com.bigkoo.convenientbanner): one banner page's view and binding.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
