/*
 * Gson wrapper that maps the notificationList JSON field to a nullable list of notifications.
 */
package club.daltelio.ui.message.cflooks.model

import com.google.gson.annotations.SerializedName

data class SnsMessageNoticationsReponseData(
        @SerializedName("notificationList") var notificationsList: List<SnsMessageNotificationsModel>?)
