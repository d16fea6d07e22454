package club.daltelio.ui.sns.index.adapter;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.ui.sns.detail.view.SnsDetailView;
import club.daltelio.ui.sns.index.model.SnsNote;
import club.daltelio.ui.sns.index.viewholders.SnsPhotosViewHolder;
import club.daltelio.ui.sns.index.viewholders.SnsVideoViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: Multi types adapter for SnsNote
 */
public class SnsNoteAdapter extends BaseItemAdapter<SnsNote> {
    @Override
    public BaseViewHolder<SnsNote> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types must match SnsNote.getNoteType(): 1 is a photo note, 2 a video note.
        switch (viewType) {
            case 1:
                // photo note
                return new SnsPhotosViewHolder(parent);

            case 2:
                // video note
                return new SnsVideoViewHolder(parent);

            // Any other note type yields a null holder, so unknown types must be filtered out
            // before reaching this adapter.
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItems().get(position).getNoteType();
    }

    /**
     * The detail page listens to the rows: likes, follows, deletes and clicks go back to it.
     */
    public void setActivity(SnsDetailView activity) {
        setOnItemViewClickListener(activity);
    }

    /**
     * Shows the single note of the detail page.
     */
    public void setNote(SnsNote note) {
        List<SnsNote> notes = new ArrayList<>();
        notes.add(note);
        setData(notes);
    }
}
