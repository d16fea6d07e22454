/*
 * Copies two extras from a Bundle onto a SnsDetailActivity: "intent_data" into note and "note_id"
 * into noteId. A null bundle or an absent key leaves the field untouched, and a failed cast is
 * printed and skipped so the other extra is still read.
 */
package club.daltelio.ui.sns.index;

import android.os.Bundle;

import club.daltelio.baselibrary.route.Router;
import club.daltelio.router.ExtraBinder;
import club.daltelio.ui.sns.index.model.SnsNote;

public final class SnsDetailActivity$$Router<T extends SnsDetailActivity> implements ExtraBinder<T> {
  @Override
  public final void bind(T target, Bundle source) {
    if (source != null) {
      if (source.containsKey("intent_data")) {
        try {
          target.note = Router.cast(source.get("intent_data"));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (source.containsKey("note_id")) {
        try {
          target.noteId = Router.cast(source.get("note_id"));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
