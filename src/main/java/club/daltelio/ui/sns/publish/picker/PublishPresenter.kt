/*
 * Uploads a post's media, then sends the post to the server. A video gets a sign response from the
 * server and is uploaded through FileUploader, unless the server reports it already exists. Photos
 * are saved as JPEG files, a temporary S3 token is fetched, each file is uploaded to S3, and the
 * object keys are posted once every upload has finished. The text is kept in a field until that
 * final request, cancel sets a flag that blocks it, and progress and failures go to the
 * PublishView.
 */
package club.daltelio.ui.sns.publish.picker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import club.daltelio.R
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.NetworkUtils
import club.daltelio.system.ConfirmDialog
import club.daltelio.system.FileUtils
import club.daltelio.ui.album.model.BitmapInfo
import club.daltelio.ui.sns.publish.dataservice.IPublishDataService
import club.daltelio.ui.sns.publish.models.ImageInfo
import club.daltelio.ui.sns.publish.models.PreSignResponse
import club.daltelio.ui.sns.publish.models.TokenInfo
import club.daltelio.ui.sns.publish.view.PublishView
import club.daltelio.ui.video.model.VideoInfo
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import java.io.File
import java.io.FileOutputStream

class PublishPresenter(val activity: Activity, private val publishView: PublishView) : PublishCallback {

    /**
     * Set at the start of each publish call and read only when the final post request is built,
     * after the asynchronous uploads.
     */
    private var content = ""
    /**
     * Only cancel sets this, and nothing here resets it. Once set, publishPost and
     * publishImagePost return before sending, though uploads already started keep running.
     */
    private var published = false

    override fun cancel() {
        published = true
    }

    /**
     * On Wi-Fi the upload starts at once. Otherwise the user must first confirm a dialog that
     * shows the file size, and cancelling that dialog does nothing.
     */
    override fun publishVideo(videoInfo: VideoInfo, content: String) {
        this.content = content
        if (NetworkUtils.isWifi(activity)) {
            submitVideo(videoInfo)
        } else {
            // 提醒非Wifi
            val message = String.format(activity.getString(R.string.not_wifi_upload_tip),
                    Math.round(videoInfo.fileSize.toFloat() / (1024f * 1024f) * 100f) / 100f)
            // The size shown is in megabytes rounded to two decimals: 1,500,000 bytes is 1.430511,
            // times 100 is 143.05, Math.round gives 143, and dividing by 100 gives 1.43.
            ConfirmDialog.showConfirmDialog(activity, message, activity.getString(R.string.confirm), activity.getString(R.string.update_cancel), object : ConfirmDialog.Callback2 {
                override fun onConfirm() {
                    submitVideo(videoInfo)
                }

                override fun onCancel() {}
            })
        }
    }

    /**
     * saveBitmaps must run before requestImagesToken, because toImageInfos keeps only photos whose
     * imagePath that step has set.
     */
    override fun publishPhotos(bitmapInfoList: MutableList<BitmapInfo>, content: String) {
        this.content = content
        publishView.showEmpty()
        saveBitmaps(bitmapInfoList)
        requestImagesToken(bitmapInfoList)
    }

    private fun saveBitmaps(bitmapInfoList: MutableList<BitmapInfo>) {
        for (bitmapInfo in bitmapInfoList) {
            if (bitmapInfo.bitmap == null) {
                // Skips a photo without a bitmap; that photo is not saved and keeps no imagePath.
                continue
            }
            // Each bitmap is written to a publish folder in the app's files directory, named by
            // its lowercased imageName; a file with the same name is overwritten.
            val file = File(activity.filesDir, "publish/" + bitmapInfo.imageName?.toLowerCase())
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            compressBitmap(bitmapInfo.bitmap!!, file)
            bitmapInfo.imagePath = file.absolutePath
        }
    }

    /**
     * Writes JPEG at quality 100. Any exception is printed and swallowed, so the caller sees no
     * failure.
     */
    private fun compressBitmap(bitmap: Bitmap, file: File) {
        try {
            val fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun submitVideo(videoInfo: VideoInfo) {
        publishView.showEmpty()
        requestVideoSign(videoInfo)
    }

    /**
     * 获取上传文件的签名
     */
    @SuppressLint("CheckResult")
    private fun requestVideoSign(videoInfo: VideoInfo) {
        val body = HashMap<String, String>()
        body["fileName"] = videoInfo.name
        body["mimeType"] = videoInfo.mimeType
        body["fileMd5"] = FileUtils.getFileSignature(File(videoInfo.path), FileUtils.HashType.MD5)
        // Integer division truncates: a duration of 65900 becomes "65".
        body["totalSeconds"] = (videoInfo.duration / 1000).toString()
        body["fileSize"] = videoInfo.fileSize.toString()
        body["width"] = videoInfo.width.toString()
        body["height"] = videoInfo.height.toString()
        // Code 200 with exist == 0 uploads the file, then posts. Any other exist value posts the
        // returned vid without uploading. A non-200 code or a request error hides the progress.
        RetrofitManager.getDefaultRetrofit().create(IPublishDataService::class.java)
                .getVideoSignInfo(body)
                .subscribe({ response ->
                    if (response.code == 200) {
                        if (response.body.exist == 0) {
                            uploadVideoFile(response.body, File(videoInfo.path))
                        } else {
                            publishPost(response.body.vid)
                        }
                    } else {
                        publishView.hideProgress()
                    }
                }, { e ->
                    publishView.hideProgress()
                })
    }

    /**
     * 获取上传图片的签名
     */
    @SuppressLint("CheckResult")
    private fun requestImagesToken(list: MutableList<BitmapInfo>) {
        val body = HashMap<String, List<ImageInfo>>()
        // This same filtered list is passed on to uploadImages, so the images uploaded match those
        // sent in this request.
        val info = toImageInfos(list)
        body["choosedImgs"] = info
        RetrofitManager.getDefaultRetrofit().create(IPublishDataService::class.java)
                .getImagesTokenInfo(body)
                .subscribe({ response -> if (response.code == 200) {
                    uploadImages(activity, response.body.tokenInfo, info)
                } else {
                    publishView.hideProgress()
                }
                }, { _ ->
                    publishView.hideProgress()
                })
    }

    /**
     * Keeps only photos with a non-empty imageName and imagePath; for those, imageSize, imageWidth
     * and imageHeight must be non-null or the !! throws.
     */
    private fun toImageInfos(list: MutableList<BitmapInfo>): ArrayList<ImageInfo> {
        val newList = ArrayList<ImageInfo>()
        list.forEach { bitmapInfo ->
            if (!TextUtils.isEmpty(bitmapInfo.imageName) && !TextUtils.isEmpty(bitmapInfo.imagePath)) {
                val sha1 = FileUtils.getFileSignature(File(bitmapInfo.imagePath), FileUtils.HashType.SHA1)
                newList.add(ImageInfo(bitmapInfo.imageName!!.toLowerCase(), bitmapInfo.imageSize!!.toLong(),
                        bitmapInfo.imagePath!!, sha1, bitmapInfo.imageWidth!!.toLong(), bitmapInfo.imageHeight!!.toLong()))
            }
        }
        return newList
    }

    /**
     * keyMap collects one key per successful upload, and the post is sent when its size equals the
     * list size. A failure hides the progress while other uploads go on. An empty list starts no
     * upload, so no post is sent.
     */
    private fun uploadImages(context: Context, tokenInfo: TokenInfo, imageList: ArrayList<ImageInfo>) {
        val keyMap = HashMap<ImageInfo, String>()
        imageList.forEach({ imageInfo ->
            uploadImage(context, tokenInfo, imageInfo, { success, key ->
                if (success) {
                    keyMap[imageInfo] = key
                    if (keyMap.size == imageList.size) {
                        publishImagePost(keyMap, imageList)
                    }
                } else {
                    publishView.hideProgress()
                }
            })
        })
    }

    /**
     * Builds a new S3 client and TransferUtility for each image from the temporary credentials in
     * tokenInfo; the endpoint comes from AppPrefs, with s3.amazonaws.com as the default.
     */
    private fun uploadImage(context: Context, tokenInfo: TokenInfo, imageInfo: ImageInfo, callback: (Boolean, String) -> Unit) {
        //1.创建S3Credentials对象
        val credentials = BasicSessionCredentials(tokenInfo.accessKeyId,
                tokenInfo.secretAccessKey, tokenInfo.sessionToken)

        //2.创建上传的TransferUtility对象，包含了上传逻辑
        val s3Client = AmazonS3Client(credentials)
        s3Client.setEndpoint(AppPrefs.getInstance().getS3Host("s3.amazonaws.com"))
        // Uploads wait for a network until the SDK's network handler exists.
        TransferNetworkLossHandler.getInstance(context)
        val transferUtility = TransferUtility.builder()
                .context(context)
                .s3Client(s3Client)
                .build()
        val objectKey = buildObjectKey(imageInfo)
        val uploadObserver = transferUtility.upload(tokenInfo.bucket,
                objectKey, File(imageInfo.filePath))
        uploadObserver.setTransferListener(object : TransferListener {
            override fun onStateChanged(i: Int, state: TransferState) {
                // Only COMPLETED reports success, with the key as "/bucket/objectKey", and other
                // states report nothing. onError reports failure with the bare objectKey.
                if (state == TransferState.COMPLETED) {
                    callback(true, "/${tokenInfo.bucket}/$objectKey")
                }
            }

            override fun onProgressChanged(i: Int, l: Long, l1: Long) {
            }

            override fun onError(i: Int, e: Exception?) {
                callback(false, objectKey)
            }
        })
    }

    /**
     * A SHA-1 of "ab34…9f" for ".../img.png" gives "ab/9f/ab34…9f.png", and a path without a dot
     * gets "jpg". The hash needs at least two characters or substring throws.
     */
    private fun buildObjectKey(imageInfo: ImageInfo): String {
        val sha1 = imageInfo.sha1
        val originFileName = imageInfo.filePath
        val suffix = originFileName.split(".");
        val fileType = if (suffix.size >=2) suffix[suffix.size - 1] else "jpg"
        return "${sha1.substring(0, 2)}/${sha1.substring(sha1.length - 2, sha1.length)}/$sha1.$fileType"
    }

    /**
     * Progress goes to publishView.setContentWithStatusBar. Success posts the vid from the sign
     * response, and failure hides the progress.
     */
    private fun uploadVideoFile(preSignResponse: PreSignResponse, file: File) {
        FileUploader.uploadFileAsync(preSignResponse.preSignUploadInfo.uploadUrl, file,
                object : FileUploader.UploadListener {
                    override fun onProgress(progress: Int) {
                        publishView.setContentWithStatusBar(progress)
                    }

                    override fun onSuccess() {
                        publishPost(preSignResponse.vid)
                    }

                    override fun onFailure2() {
                        publishView.hideProgress()
                    }
                })
    }

    /**
     * 通知服务端
     * @param vid 视频ID
     */
    @SuppressLint("CheckResult")
    private fun publishPost(vid: String) {
        // After cancel, no post is sent even if the upload finished.
        if (published) return
        val body = HashMap<String, Any>()
        body["content"] = content
        body["relatedProducts"] = publishView.applyStatusBarStyle()
        // The vid key is left out when vid is empty.
        if (!TextUtils.isEmpty(vid)) {
            body["vid"] = vid
        }
        RetrofitManager.getDefaultRetrofit().create(IPublishDataService::class.java)
                .publishSns(body)
                .subscribe({ _ ->
                    publishView.showProgress()
                }, { _ ->
                    publishView.hideProgress()
                })
    }

    /**
     * Walks imageList rather than keyMap so the keys keep imageList's order, since a HashMap's
     * iteration order is not defined.
     */
    private fun collectUploadedKeys(keyMap: HashMap<ImageInfo, String>, imageList: ArrayList<ImageInfo>): MutableList<String> {
        val newList = mutableListOf<String>()
        for (imageInfo in imageList) {
            if (keyMap.containsKey(imageInfo)) {
                newList.add(keyMap.getValue(imageInfo))
            }
        }
        return newList
    }

    /**
     * 通知服务端
     */
    @SuppressLint("CheckResult")
    private fun publishImagePost(keyMap: HashMap<ImageInfo, String>, imageList: ArrayList<ImageInfo>) {
        if (published) return
        val body = HashMap<String, Any>()
        body["content"] = content
        body["imgFiles"] = collectUploadedKeys(keyMap, imageList)
        body["relatedProducts"] = publishView.applyStatusBarStyle()
        RetrofitManager.getDefaultRetrofit().create(IPublishDataService::class.java)
                .publishSns(body)
                .subscribe({ _ ->
                    fun deleteTempFiles(imageList: ArrayList<ImageInfo>) {
                        imageList.forEach { imageInfo ->
                            File(imageInfo.filePath).delete()
                        }
                    }
                    deleteTempFiles(imageList)
                    publishView.showProgress()
                }, { _ ->
                    publishView.hideProgress()
                })
    }

    fun getPublishView(): PublishView {
        return publishView
    }
}
