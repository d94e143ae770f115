/*
 * Names the app's billing component type, adding nothing beyond BillingInjectionTarget.
 */
package com.ralsavia.paperlitsp.di;

import com.ralsavia.billing.BillingInjectionTarget;

public interface BillingComponent extends BillingInjectionTarget {
}
