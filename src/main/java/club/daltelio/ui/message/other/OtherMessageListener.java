/*
 * A subtype of OnItemViewClickListener that declares no members of its own.
 */
package club.daltelio.ui.message.other;

import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener;

public interface OtherMessageListener extends OnItemViewClickListener {
}
