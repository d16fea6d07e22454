/*
 * Ties a non-null page url to its TraceInfo; both are read-only.
 */
package club.daltelio.ui.web.model

import club.daltelio.baselibrary.model.TraceInfo

data class WebPageTraceInfo(
    val url: String,
    val traceInfo: TraceInfo
)
