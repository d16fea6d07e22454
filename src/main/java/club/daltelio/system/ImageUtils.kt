/*
 * Image helpers that load bitmaps into views, decode and shrink images from content URIs or Base64
 * text, and write bitmaps to files or the gallery. The display methods all lead to
 * displayFrescoImage, which fills a FrescoUtils config and calls display. Decoding a URI reads the
 * stream twice, first for bounds and then for pixels, and then scales and recompresses the result;
 * buildBitmapInfo wraps that bitmap with the photo's metadata. Caught exceptions are logged
 * through XlogManager and end as null, the fallback icon, or false.
 */
package club.daltelio.system

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.widget.ImageView
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.analytics.ExceptionReporter
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.utils.DensityUtils
import com.google.android.gms.common.util.IOUtils as IoUtils
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.fresco.FrescoUtils
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.album.model.BitmapInfo
import club.daltelio.ui.album.model.PhotoInfo
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object ImageUtils {
    /**
     * The bitmap loads through ShareImageHelper, and ImageViewCallback then shows either the
     * bitmap or the failureResId drawable.
     */
    fun loadImage(imageView: ImageView, url: String?, failureResId: Int) {
        val listener = ImageViewCallback(imageView, failureResId)
        ShareImageHelper.getInstance().loadBitmap(imageView.context, url, listener)
    }

    fun displayImage(v: FrescoImageView, url: String?, failResId: Int) {
        displayImageWithSize(v, url, false, failResId, null)
    }

    fun displayImageWithFlag(v: FrescoImageView, url: String?, isRound: Boolean, failResId: Int) {
        displayImageWithSize(v, url, isRound, failResId, null)
    }

    fun displayImageWithSize(v: FrescoImageView, url: String?, isRound: Boolean, failResId: Int, size: Point?) {
        displayFrescoImage(v, url, isRound, failResId, size, 0)
    }

    /**
     * An empty or null url returns at once and leaves the view unchanged. radius is in dp and
     * becomes pixels, so 8 gives 24 px on a density-3 screen.
     */
    fun displayFrescoImage(v: FrescoImageView, url: String?, isRound: Boolean, failResId: Int, size: Point?, radius: Int) {
        if (StringUtils.isEmpty(url)) {
            return
        }
        val r = ScreenUtils.dp2px(FFApplication.getInstance(), radius.toFloat())
        FrescoUtils.getInstance().newConfig().setImageView(v)
                .setUrl(url)
                .setResize(size)
                .setCornerRadius(r)
                .setRounded(isRound)
                .setResId(failResId)
                .display()
    }

    /**
     * 设置顶部banner的高度
     *
     * @param iv 垂直方向上，比例必须为 750:240
     */
    fun setBannerHeight(iv: FrescoImageView) {
        val screenWidth = ScreenUtils.getScreenWidth()

        val params = iv.layoutParams
        var width = iv.width
        // A view that has not been laid out reports width 0, so the width is estimated from the
        // screen, and the 750:240 ratio is applied with integer math. A 1080 px screen at density
        // 3 gives 1080 - 180 = 900 px wide and 900 * 240 / 750 = 288 px high.
        if (width == 0) {
            // banner实际占用的宽度为整个屏幕宽度减去两边的 30dp
            width = screenWidth - DensityUtils.dp2px(FFApplication.getInstance(), 60)
        }
        params.height = width * 240 / 750
    }

    /**
     * 将图片转换成base64编码的字节码
     *
     * @param bitmap 图片
     * @return base64编码的字节码
     */
    fun bitmapToBase64(bitmap: Bitmap?): String {
        if (bitmap == null) {
            return ""
        }
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val bitmapBytes = baos.toByteArray()
        return Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
    }

    /**
     * Downsamples the image so it is no wider than maxWidth, and recompresses JPEGs toward
     * maxSizeKb. An exception partway through returns whatever bitmap had been built by then,
     * which may be null.
     */
    fun decodeBitmapFromUri(context: Context, uri: Uri, maxWidth: Int, quality: Int, maxSizeKb: Int = 500): Bitmap? {
        var bitmap: Bitmap? = null
        var in1: InputStream? = null
        var in2: InputStream? = null
        var currentQuality = quality
        try {
            val options = BitmapFactory.Options()
            val options2 = BitmapFactory.Options()
            // This pass reads only the dimensions and the MIME type and uses up in1, so the pixels
            // come from a second stream, in2.
            options.inJustDecodeBounds = true
            in1 = context.contentResolver.openInputStream(uri)
            BitmapFactory.decodeStream(in1, null, options)
            // The integer division happens before the float conversion. 3000 / 1000 gives 3 and
            // 2500 / 1000 gives 2, and any width below maxWidth gives 0, which the decoder treats
            // as no sampling.
            val scale = (options.outWidth / maxWidth).toFloat()
            //调整压缩比
            options2.inSampleSize = scale.toInt()
            //压缩大小
            if ("image/png" == options.outMimeType) {
                // PNGs keep alpha with ARGB_8888. Other formats use RGB_565, which has no alpha
                // and uses half the memory per pixel.
                options2.inPreferredConfig = Bitmap.Config.ARGB_8888
            } else {
                options2.inPreferredConfig = Bitmap.Config.RGB_565
            }
            in2 = context.contentResolver.openInputStream(uri)
            bitmap = BitmapFactory.decodeStream(in2, null, options2)

            if (bitmap != null) {
                //调整图片宽度，防止过大
                if (bitmap.width > maxWidth){

                    // Sampling can still leave the image too wide. For example, 1500 px with
                    // maxWidth 1000 scales both axes by 0.667, which keeps the aspect ratio.
                    val scale1 = maxWidth.toFloat() / bitmap.width.toFloat()

                    val matrix = Matrix()
                    matrix.setScale(scale1, scale1)

                    // if you unable to scale smoothly then set true
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                }

                //只压缩JPEG格式
                if ("image/jpeg" == options.outMimeType) {
                    //压缩高质量的图片
                    var bitmapSize = Integer.MAX_VALUE
                    // bitmapSize starts at Int.MAX_VALUE, so the loop runs at least once. Each
                    // pass compresses the current bitmap, decodes it back and lowers the quality
                    // by 10. The loop stops when the bytes fit under maxSizeKb * 1024 or the
                    // quality reaches 50 or less. Starting at 90 allows passes at 90, 80, 70 and
                    // 60, and the losses add up because each pass works on the previous decoded
                    // result.
                    while (maxSizeKb * 1024 < bitmapSize) {
                        val out = ByteArrayOutputStream()
                        bitmap!!.compress(Bitmap.CompressFormat.JPEG, currentQuality, out)
                        val result = out.toByteArray()
                        bitmap = BitmapFactory.decodeByteArray(result, 0, result.size)
                        bitmapSize = result.size
                        currentQuality -= 10
                        if (currentQuality <= 50) {
                            break
                        }
                    }
                }
            }

        } catch (e: Exception) {
            XlogManager.logInfo("getBitmapFromUri", e.message)
            e.printStackTrace()
        } finally {
            IoUtils.closeQuietly(in1)
            IoUtils.closeQuietly(in2)
        }
        if (bitmap != null) {
            XlogManager.logWarning("bitmapSize", bitmap.rowBytes.times(bitmap.height).toString())
        }

        return bitmap
    }

    /**
     * Expects comma-separated text whose second part is Base64 image data, as in a data URI. Empty
     * text, text without a comma, bad Base64 and bytes that cannot be decoded all fall back to the
     * new_icon mipmap.
     */
    fun decodeBitmapFromImagesString(activity: Activity, sImages: String?): Bitmap? {
        var bitmap: Bitmap? = null
        if (StringUtils.isEmpty(sImages)) {
            bitmap = BitmapFactory.decodeResource(activity.resources,
                    club.daltelio.R.mipmap.new_icon)
        } else {
            try {
                val imagesArr = if (sImages != null) sImages!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray() else null
                val imagesBytes = Base64.decode(imagesArr!![1], Base64.DEFAULT)
                bitmap = BitmapFactory.decodeByteArray(imagesBytes, 0, imagesBytes.size)
            } catch (e: Exception) {
                XlogManager.logInfo("getBitmapFromImagesFile", e.message)
                e.printStackTrace()
            }

        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.resources,
                    club.daltelio.R.mipmap.new_icon)
        }
        return bitmap
    }

    fun decodeBase64Bitmap(base64: String): Bitmap? {
        var bitmap: Bitmap? = null
        // Base64.decode runs outside the try, so malformed Base64 reaches the caller as an
        // IllegalArgumentException. Bytes that are not an image make decodeByteArray return null.
        val imagesBytes = Base64.decode(base64, Base64.DEFAULT)
        try {
            bitmap = BitmapFactory.decodeByteArray(imagesBytes, 0, imagesBytes.size)
        } catch (e: Exception) {
            XlogManager.logInfo("getBitmapFromBase64", e.message)
            e.printStackTrace()
        }

        return bitmap
    }

    /**
     * Path, name and size are always copied. Width, height, bitmap and type are set only when
     * decoding succeeds, and they describe the decoded, possibly scaled bitmap.
     */
    fun buildBitmapInfo(context: Context, photoInfo: PhotoInfo, maxWidth: Int, quality: Int, maxSizeKb: Int): BitmapInfo {
        val bitmapInfo = BitmapInfo()
        bitmapInfo.imagePath = photoInfo.path
        bitmapInfo.imageName = photoInfo.name
        bitmapInfo.imageSize = photoInfo.size

        var bitmap: Bitmap? = null
        if (!TextUtils.isEmpty(photoInfo.path)) {
            val fileUri = Uri.fromFile(File(photoInfo.path!!))
            bitmap = ImageUtils.decodeBitmapFromUri(context, fileUri, maxWidth, quality, maxSizeKb)
        }

        if (bitmap != null) {
            bitmapInfo.imageWidth = bitmap!!.width
            bitmapInfo.imageHeight = bitmap!!.height
            bitmapInfo.bitmap = bitmap
            bitmapInfo.imageType = getImageExtension(photoInfo.mimeType)
        }
        return bitmapInfo
    }

    /**
     * Only image/png maps to png. Every other value, including null, maps to jpg.
     */
    private fun getImageExtension(mimeType: String?): String {
        return if ("image/jpeg" == mimeType) {
            "jpg"
        } else if ("image/png" == mimeType) {
            "png"
        } else "jpg"
    }

    /**
     * Creates any missing parent folders and writes a quality-100 JPEG. Errors are logged and are
     * not reported to the caller.
     */
    fun saveBitmapToFile(file: File, bitmap: Bitmap?) {
        if (bitmap == null) {
            return
        }
        try {
            val dir = file.parentFile
            if (!dir.exists()) {
                dir.mkdirs()
            }

            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            }
        } catch (e: Exception) {
            XlogManager.logInfo("saveBitmapToLocal", e.message)
            e.printStackTrace()
        }

    }

    fun saveBitmapToGallery(activity: Activity, bitmap: Bitmap?, fileName: String): Boolean {
        if (bitmap == null) {
            ExceptionReporter.reportUnloadException("imageutils saveBitmapToLocal bitmap is null")
            return false
        }
        val width = bitmap.width
        val screenWidth = ScreenUtils.getScreenWidth()
        // Quality shrinks as the bitmap gets wider than the screen, with a floor of 50. On a 1080
        // px screen, a 1200 px bitmap gets 1080 * 70 / 1200 = 63, and a 2160 px bitmap gets 35,
        // which is raised to 50.
        var quality = 70

        if (width > screenWidth) {
            quality = screenWidth * 70 / width
        }
        if (quality < 50) {
            quality = 50
        }
        try {
            val storagePath = StoragePaths.getClubDirectory(activity)
            if (StringUtils.isEmpty(storagePath)) {
                return false
            }
            val home = File(storagePath)
            val file = File(home, fileName)

            val outputStream = FileOutputStream(file)
            val result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            outputStream.flush()
            outputStream.close()

            // Registers the file in MediaStore by path and MIME type, then asks the media scanner
            // to scan it. The returned value reflects only the compress step.
            val values = ContentValues()
            values.put("_data", file.absolutePath)// 文件的绝对路径
            values.put("mime_type", "image/jpeg")

            activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

            activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            return result
        } catch (e: IOException) {
            XlogManager.logInfo("image_save", e.message)
            e.printStackTrace()
        } catch (e: Exception) {
            XlogManager.logInfo("image_save", e.message)
            e.printStackTrace()
        }

        return false
    }
}
