/*
 * Makes the base library's spacing item decoration available in this package and passes the four
 * edge spacings through unchanged.
 */
package club.daltelio.ui.sns.profile.decoration

import club.daltelio.baselibrary.widget.recyclerview.SpaceItemDecoration as SpacingItemDecoration

class SpacingDecoration(left: Int, top: Int, right: Int, bottom: Int) :
  SpacingItemDecoration(left, top, right, bottom)
