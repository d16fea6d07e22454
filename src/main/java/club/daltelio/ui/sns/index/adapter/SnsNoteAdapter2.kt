/*
 * Feeds the note feed a mixed list in which banner lists and SnsNote objects sit side by side,
 * each drawn by one of the five creators registered at construction. The helpers search that list
 * by type: removeNote and getFirstNote skip anything that is not an SnsNote, and the banner
 * methods put the whole banner list in as a single item.
 */
package club.daltelio.ui.sns.index.adapter

import club.daltelio.baselibrary.widget.recyclerview.MultiTypeAdapter
import club.daltelio.ui.sns.index.model.ApiBanner
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.viewholders.NoteAdsViewHolderCreator
import club.daltelio.ui.sns.index.viewholders.PopularTopAdsViewHolderCreator
import club.daltelio.ui.sns.index.viewholders.SnsPhotosViewHolderCreator
import club.daltelio.ui.sns.index.viewholders.SnsVideoViewHolderCreator
import club.daltelio.ui.sns.index.viewholders.TipLayoutViewHolderCreator

class SnsNoteAdapter2 : MultiTypeAdapter() {

    init {
        typeManager.register(NoteAdsViewHolderCreator())
                .register(PopularTopAdsViewHolderCreator())
                .register(TipLayoutViewHolderCreator())
                .register(SnsPhotosViewHolderCreator())
                .register(SnsVideoViewHolderCreator())
    }


    /**
     * Removes only the first note whose noteId matches, then stops; if none matches, the list is
     * left unchanged.
     */
    fun removeNote(snsNote: SnsNote) {
        val list = getItems()
        for (i in list.indices) {
            val o = list[i]
            if (o is SnsNote) {
                val note = o
                if (note.noteId == snsNote.noteId) {
                    removeItem(i)
                    break
                }
            }
        }
    }


    /**
     * Returns null when the list holds no notes, for example when only the banner row is present.
     */
    fun getFirstNote(): SnsNote? {
        val list = getItems()
        for (i in list.indices) {
            val o = list[i]
            if (o is SnsNote) {
                return o
            }
        }
        return null
    }

    /**
     * The banner list travels as a single item, which PopularTopAdsViewHolderCreator shows as the
     * banner row.
     */
    fun insertBanners(banners: List<ApiBanner>, position: Int) {
        // position may range from 0 to the current size; notifying a single insertion keeps the
        // existing rows in place instead of redrawing them all.
        getItems().add(position, banners)
        notifyItemInserted(position)
    }

    /**
     * Makes the banner row the only item; notes added later follow it.
     */
    fun setBanners(banners: List<ApiBanner>) {
        setData(arrayListOf<Any>(banners))
    }

}
