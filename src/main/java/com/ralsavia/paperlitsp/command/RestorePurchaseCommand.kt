/*
 * Restores purchases by binding to the billing service. Once the service connects, it passes the
 * activity, an optional side-menu view and the service to the restore presenter with the "restore"
 * tag. execute only starts the bind and calls the navigator at once, so the restore itself runs
 * later in onServiceConnected. The service reference is held only between connect and disconnect.
 */
package com.ralsavia.paperlitsp.command

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.support.v4.app.FragmentActivity
import com.ralsavia.billing.services.BillingBinder
import com.ralsavia.billing.services.BillingSPService
import com.ralsavia.paperlitsp.presentation.presenters.RestoreHandler
import com.ralsavia.paperlitsp.presentation.view.SideMenuView
import com.ralsavia.paperlitsp.util.Injector
import com.ralsavia.reader.callbacks.ReaderCallbacks

class RestorePurchaseCommand(activity: FragmentActivity?) : ActionCommand(activity, null), ServiceConnection {

    lateinit var restorePurchasePresenter: RestoreHandler
    lateinit var navigator: ReaderCallbacks

    /**
     * Set in onServiceConnected and cleared to null in onServiceDisconnected.
     */
    private var billingService: BillingSPService? = null

    override fun execute() {
        BillingSPService.bind(activity, this@RestorePurchaseCommand)
        navigator.onSearchRequested(activity)
    }

    // ServiceConnection
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // The binder is assumed to be a BillingBinder; any other binder throws
        // ClassCastException.
        billingService = (binder as BillingBinder).getService()
        // Null when the activity is not a SideMenuView, and the presenter gets null as well.
        val restoreView = restoreView
        restorePurchasePresenter.restore(activity, restoreView, billingService, "restore")
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        billingService = null
    }

    /**
     * Recomputed on every read; an activity that does not implement SideMenuView gives null.
     */
    private val restoreView: SideMenuView?
        get() = if (activity is SideMenuView) {
            activity as SideMenuView
        } else {
            null
        }

    init {
        Injector.inject(this)
    }
}
