/*
 * Assigns the AppConfiguration that CoverUrlResolver builds every URL template from.
 */
package com.ralsavia.paperlitsp.util;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;

public final class CoverUrlResolverFields {

    public static void setConfiguration(CoverUrlResolver instance, AppConfiguration object) {
        instance.configuration = object;
    }
}
