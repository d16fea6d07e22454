/*
 * Pairs an exist flag and a vid string with an AwsPreSignUploadInfo upload target.
 */
package club.daltelio.ui.sns.publish.models

import club.daltelio.baselibrary.model.NoProguard

data class PreSignResponse(var exist : Int,
                      var vid : String,
                      var preSignUploadInfo: AwsPreSignUploadInfo) : NoProguard{
}
