package club.daltelio.ui.share.listener

/**
 * 分享监听接口
 */
interface ShareListener {

    /**
     * 分享开始
     */
    fun onStart()

    /**
     * 分享错误
     */
    fun onError(errorCode:Int,errorMsg:String?)

    /**
     * 分享完成
     */
    fun onFinish()

    /**
     * 分享取消
     */
    fun onCancel()
}
