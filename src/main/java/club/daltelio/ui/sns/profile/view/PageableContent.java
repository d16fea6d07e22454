package club.daltelio.ui.sns.profile.view;

/**
 * A note list that pages: onLoadMore asks for the next page.
 */
public interface PageableContent extends NoteListContent{

    void onLoadMore();
}
