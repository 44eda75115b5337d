/*
 * Common entry point that share destinations implement.
 */
package com.zaldetix.xy.share;

import com.zaldetix.xy.base.ui.BaseActivity;

abstract class ShareTarget {

    public abstract void share(final int desType, final ShareContent content, final BaseActivity ctx);
    
}
