/*
 * Looks up the title bar and photo grid by id in the inflated layout and assigns them to
 * AlbumActivity's fields; unbind clears both. The lookups throw if a view is missing or has the
 * wrong type.
 */
package club.daltelio.ui.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.daltelio.R;
import club.daltelio.widget.CustomTitleLinearLayout;

public class AlbumActivity_ViewBinding implements Unbinder {
    private AlbumActivity target;

    @UiThread
    public AlbumActivity_ViewBinding(AlbumActivity target, View source) {
        this.target = target;

        target.mCustomTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mCustomTitle'", CustomTitleLinearLayout.class);
        target.mPhotoRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list_photo, "field 'mPhotoRecyclerView'", RecyclerView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        AlbumActivity target = this.target;
        // A second unbind throws, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCustomTitle = null;
        target.mPhotoRecyclerView = null;

    }
}
