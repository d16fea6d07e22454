/*
 * Describes one presigned upload target: where to send it, under which key, and how.
 */
package club.daltelio.ui.sns.publish.models

import club.daltelio.baselibrary.model.NoProguard

data class AwsPreSignUploadInfo(
    var uploadUrl: String, // 上传视频的URL
    var remotePath: String, // 视频的key
    var httpMethod: String // 上传的方法
) : NoProguard {
}
