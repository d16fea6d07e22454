package club.daltelio.baselibrary.statistic.exception

/**
 * 统计事件调用异常
 *
 */

class StatEventException : RuntimeException("Stat event is not valid, Please check again")
