package club.daltelio.ui.video.loader

/**
 * Checks the permission needed to load videos and asks for it when it is missing.
 * Returns true while the user is being asked.
 */
interface PermissionChecker2 {

    fun requestStoragePermission(): Boolean
}
