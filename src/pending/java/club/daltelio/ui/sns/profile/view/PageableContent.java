package club.daltelio.ui.sns.profile.view;

/**
 * Adds no members; it only marks a note list that pages.
 */
public interface PageableContent extends NoteListContent{

}
