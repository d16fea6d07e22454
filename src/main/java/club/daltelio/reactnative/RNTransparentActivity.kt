/*
 * Subclass that adds nothing, so it behaves exactly like RNActivity.
 */
package club.daltelio.reactnative

class RNTransparentActivity : RNActivity()
