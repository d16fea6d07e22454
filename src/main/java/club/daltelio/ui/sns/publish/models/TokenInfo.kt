/*
 * Holds temporary AWS credentials together with the bucket and region names.
 */
package club.daltelio.ui.sns.publish.models

import club.daltelio.baselibrary.model.NoProguard

import com.google.gson.annotations.SerializedName

/**
 * Gson maps each property from the JSON key named in its SerializedName annotation, so renaming a
 * property leaves parsing unchanged.
 */
data class TokenInfo(
    @SerializedName(value = "aws_access_key_id")
    var accessKeyId: String,
    @SerializedName(value = "aws_secret_access_key")
    var secretAccessKey: String,
    @SerializedName(value = "aws_session_token")
    var sessionToken: String,
    @SerializedName(value = "aws_bucket")
    var bucket: String,
    @SerializedName(value = "region")
    var region: String
) : NoProguard {
}
