/*
 * Posts page of the profile pager, which is also its fallback page. It loads through
 * SnsNoteListPresenter and supplies the no-posts-yet string, which the base class shows as its
 * empty-state prompt.
 */
package club.daltelio.ui.sns.profile.fragment

import club.daltelio.R
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.ui.sns.profile.contract.NoteListContract
import club.daltelio.ui.sns.profile.header.SnsNoteListPresenter

@EventId(eventCode = 27)
class PostsFragment : BaseSnsUserCenterListFragment() {

    override fun getUid(): String {
        return resources.getString(R.string.no_posts_yet)
    }

    override fun createPresenter(): NoteListContract.NoteListPresenter {
        return SnsNoteListPresenter(this)
    }

}
