/*
 * Pairs a view with the language string it stands for.
 */
package club.daltelio.ui.splash

import android.view.View

data class LanguageItem(val view: View, val language: String)
