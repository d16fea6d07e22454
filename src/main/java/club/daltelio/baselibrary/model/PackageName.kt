package club.daltelio.baselibrary.model

/**
 * A page's {"packageName": "..."} query for an installed app.
 */
class PackageName(
        var packageName: String? = null
)
