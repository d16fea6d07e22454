/*
 * Contract for the similar-notes screen: its data view is a load-more view of notes.
 */
package club.daltelio.ui.sns.index.discover.similar

import club.daltelio.baselibrary.pattern.loadmore.LoadMoreContract
import club.daltelio.ui.sns.index.model.SnsNote

interface SimilarNotesView: LoadMoreContract {

    interface SimilarNotesDataView: LoadMoreContract.LoadMoreView<SnsNote>
}
