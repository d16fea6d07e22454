package club.daltelio.check

import club.daltelio.ui.album.model.BitmapInfo

/**
 * Sticky EventBus payload: the pictures picked for a new post.
 */
class PhotosSelectedEvent(val photos: List<BitmapInfo>)
