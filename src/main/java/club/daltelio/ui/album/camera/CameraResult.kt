package club.daltelio.ui.album.camera

/**
 * Carries a captured photo's file path with its orientation, width and height.
 */
class CameraResult(val orientation: Int, val width :Int, val height : Int, val cameraPath: String)
