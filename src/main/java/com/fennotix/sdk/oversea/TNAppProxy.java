/*
 * Gives the inland entry the region name oversea and inherits its logging unchanged.
 */
package com.fennotix.sdk.oversea;

/**
 * 海外版入口: the same calls as the inland entry, logged under the tag "TNAppProxy.oversea".
 */
public class TNAppProxy extends com.fennotix.sdk.inland.TNAppProxy {
    public TNAppProxy() {
        super("oversea");
    }
}
