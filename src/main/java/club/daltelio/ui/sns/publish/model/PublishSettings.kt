/*
 * Holds a publish limit that is fixed at 0 and cannot be changed.
 */
package club.daltelio.ui.sns.publish.model

class PublishSettings {
    val limit: Int = 0
}
