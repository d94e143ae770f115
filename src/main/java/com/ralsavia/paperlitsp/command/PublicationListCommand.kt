/*
 * Loads the publication list through the injected interactor. When that succeeds inside
 * PPNativeHomeActivity, it hands the publication ids and the activity's template id to the
 * navigator. The interactor reports back through this command's onSuccess or onError.
 * Injector.inject in init fills both lateinit fields, and they must be set before execute runs.
 */
package com.ralsavia.paperlitsp.command

import android.support.v4.app.FragmentActivity
import android.widget.Toast
import com.ralsavia.paperlitcore.domain.PublicationList
import com.ralsavia.paperlitcore.domain.error.PurchaseError
import com.ralsavia.paperlitsp.R
import com.ralsavia.paperlitsp.business.interactor.IssueInteractor
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity
import com.ralsavia.paperlitsp.util.Injector
import com.ralsavia.reader.callbacks.ReaderCallbacks

class PublicationListCommand(activity: FragmentActivity) : ActionCommand(activity, null), IssueInteractor.IssueLoadCallback {

    /**
     * To call the interactor
     */
    lateinit var publicationListUseCase: IssueInteractor

    /**
     * Needed to access to the `onSearchRequested` method
     */
    lateinit var navigator: ReaderCallbacks

    override fun execute() {
        // Results come back through onSuccess or onError on this command.
        publicationListUseCase.load(this)
    }

    override fun onSuccess(publications: PublicationList?) {
        // A null list, or an activity of any other type, leaves the success path with nothing to
        // do.
        if (publications != null && activity is PPNativeHomeActivity) {
            val publicationIds = ArrayList<String>()
            for (item in publications.items) {
                publicationIds.add(item.publicationId)
            }
            // onSearchRequested runs before onIssuesPageLoaded, and the ids keep the order of the
            // list.
            navigator.onSearchRequested(activity)
            navigator.onIssuesPageLoaded(activity, publicationIds, (activity as PPNativeHomeActivity).getTemplateId())
        }
    }

    override fun onError(purchaseError: PurchaseError?) {
        // Every failure shows the same generic error toast; the PurchaseError itself is not read.
        Toast.makeText(activity, activity.resources.getString(R.string.error), Toast.LENGTH_LONG).show()
    }

    init {
        Injector.inject(this)
    }

}
