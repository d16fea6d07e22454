/*
 * Pairs a view with the gender string it stands for.
 */
package club.daltelio.ui.splash

import android.view.View

data class GenderItem(val view: View, val gender: String)
