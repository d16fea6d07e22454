package club.daltelio.ui.web.model

/**
 * 页面栈操作的参数model
 *
 * @param needHandle 是否需要处理页面栈
 * @param pop 原生跳转页面的回跳栈删除位置,一个位置占1个element
 * @param push 跳转页面路径
 */
data class ActivityStackOperation(
    val needHandle: Boolean,
    val pop: ArrayList<Int>?,
    val push: String?
)
