/*
 * Implementers supply an empty-state View and the BaseSnsDataService used with it.
 */
package club.daltelio.ui.sns.detail.view

import android.view.View
import club.daltelio.ui.sns.index.dataservice.BaseSnsDataService

interface ViewDataProvider {

    fun getEmptyView(): View

    fun getDataService(): BaseSnsDataService

}
