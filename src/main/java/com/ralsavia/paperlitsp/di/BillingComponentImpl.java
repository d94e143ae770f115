/*
 * Dagger component that fills billing objects' fields from the parent AppComponent through static
 * injector setters. injectBillingService sets three dependencies on a BillingSPService, and
 * injectBillingListener sets two on a RestoreRunnable. Each dependency is fetched from
 * appComponent at call time and checked non-null. Construction goes only through Builder.
 */
package com.ralsavia.paperlitsp.di;

import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.billing.services.BillingSPServiceInjector;
import com.ralsavia.billing.tasks.RestoreInjector;
import com.ralsavia.billing.tasks.RestoreRunnable;

public final class BillingComponentImpl implements BillingComponent {
  private final AppComponent appComponent;

  /**
   * Holds only the parent component; every dependency below is pulled from it at injection time.
   */
  private BillingComponentImpl(AppComponent appComponent) {
    this.appComponent = appComponent;

  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void injectBillingService(BillingSPService instance) {
    checkBillingService(instance);
  }

  @Override
  public void injectBillingListener(RestoreRunnable instance) {
    checkBillingListener(instance);
  }

  private BillingSPService checkBillingService(BillingSPService instance) {
    // Setters run in order, and a null getter result throws before the later setters run, leaving
    // the service partly injected. The pairing comes from the getters: setDownloadManager receives
    // getEventTracker() and setLibraryAccess receives getTaskDispatcher().
    BillingSPServiceInjector.setBillingService(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getBillingManager(), "Cannot return null from a non-@Nullable component method"));
    BillingSPServiceInjector.setDownloadManager(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    BillingSPServiceInjector.setLibraryAccess(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getTaskDispatcher(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private RestoreRunnable checkBillingListener(RestoreRunnable instance) {
    // The sync controller comes from getTaskDispatcher and the client from getRalsaviaService. A
    // null from the first getter stops before the client is set.
    RestoreInjector.setSyncController(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getTaskDispatcher(), "Cannot return null from a non-@Nullable component method"));
    RestoreInjector.setClient(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getRalsaviaService(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Rejects null immediately; build() separately catches the case where this method was never
     * called.
     */
    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = dagger.internal.Preconditions.checkNotNull(appComponent);
      return this;
    }

    public BillingComponent build() {
      // Fails if appComponent was never called, so the component never holds a null app component.
      dagger.internal.Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new BillingComponentImpl(appComponent);
    }
  }
}
