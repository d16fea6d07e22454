/*
 * Liked-notes page of the profile pager. It loads through LikedSnsPresenter and supplies the
 * no-likes-yet string, which the base class shows as its empty-state prompt text.
 */
package club.daltelio.ui.sns.profile.fragment

import club.daltelio.R
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.ui.sns.profile.contract.NoteListContract
import club.daltelio.ui.sns.profile.header.LikedSnsPresenter

@EventId(eventCode = 27)
class LikedFragment : BaseSnsUserCenterListFragment() {

    override fun getUid(): String {
        return resources.getString(R.string.no_likeds_yet)
    }

    override fun createPresenter(): NoteListContract.NoteListPresenter {
        return LikedSnsPresenter(this)
    }

}
