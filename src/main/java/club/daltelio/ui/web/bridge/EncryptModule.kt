/*
 * Encrypts the data string from the page's JSON with AESEncryptUtil and returns the ciphertext
 * under a data property with code 0, or code 1 when no ciphertext is produced.
 */
package club.daltelio.ui.web.bridge

import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.utils.AESEncryptUtil
import club.daltelio.baselibrary.view.TracedPage
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonParser

/**
 * 对传入的明文进行加密
 *
 */
class EncryptModule : JsHandler<String> {
    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        var encryptResult: String? = null
        // Null input, malformed JSON, a missing data key and encryption errors are all caught
        // here, which leaves encryptResult null and leads to the code 1 reply.
        try {
            val obj = JsonParser().parse(data).asJsonObject
            encryptResult = AESEncryptUtil.encrypt(obj["data"].asString)
        } catch (throwable: Throwable) {
            XlogManager.logInfo("encrypt_execute", throwable.message)
            throwable.logException()
        }

        if (encryptResult != null) {
            val response = buildResult(0, "")
            response.addProperty("data", encryptResult)
            callback?.onCallBack(response.toString())
        } else {
            val response = buildResult(1, "")
            callback?.onCallBack(response.toString())
            //todo 加密失败到底取不取原始字符串 ？
        }
    }
}
