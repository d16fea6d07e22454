/*
 * Photo variant of the similar-notes screen, reached by its route path: it supplies
 * SimilarPhotosAdapter and, after base setup, adds a 10 dp divider in a fixed colour between
 * items.
 */
package club.daltelio.ui.sns.index.discover.similar

import club.daltelio.annotation.Route
import club.daltelio.baselibrary.ext.dip
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.decoration.DividerItemDecoration
import club.daltelio.ui.sns.index.model.SnsNote

@EventId(eventCode = 53)
@Route(paths = ["/discover_similar_photos"])
class SimilarPhotosActivity: SimilarNotesActivity() {


    override fun createAdapter(): BaseItemAdapter<SnsNote> = SimilarPhotosAdapter()


    override fun onPostInit() {
        super.onPostInit()

        recyclerView.addItemDecoration(DividerItemDecoration(dip(10), 0xfff2f2f2.toInt()))
    }

}
