package club.daltelio.baselibrary.statistic.model

/**
 * The body of an answer that carries no data ({}).
 */
class EmptyResponse
