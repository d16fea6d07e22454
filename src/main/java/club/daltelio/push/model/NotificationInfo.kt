/*
 * A plain holder of six nullable strings, each null until set; nothing here parses or checks them.
 */
package club.daltelio.push.model

/**
 * What a received push shows: title, text, the link it opens, its images and the push id.
 */
class NotificationInfo {
    var title: String? = null
    var messageBody: String? = null
    var pushUrl: String? = null
    var imageUrl: String? = null
    var largeIcon: String? = null
    var pushId: String? = null
}
