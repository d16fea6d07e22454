/*
 * Callback that reports which photo view was clicked and its position.
 */
package club.daltelio.ui.sns.index.viewholders;

import android.view.View;

public interface IPhotoClickListener {
    void onPhotoClicked(View view, int position);
}
