package club.daltelio.baselibrary.statistic.exception

import java.security.InvalidParameterException

/**
 * 统计参数异常
 *
 */

class StatParamsException : InvalidParameterException {
    /**
     * 出错时调用
     */
    constructor() : super("Stat params is not valid, Please check again")

    /**
     * 出错时调用，并输出错误的参数
     *
     * @param params  和错误相关的参数
     */
    constructor(params: String) : super("Stat params is not valid, Please check again $params")
}
