/*
 * Defines the integer codes for how shared content is built and how a Messenger link is shown.
 */
package club.daltelio.ui.share.model

/**
 * 直接拼接的url链接
 */
const val STYLE_URL_LINK = 0

/**
 * 通过链接数组，下载转成bitmap的分享方式
 */
const val STYLE_IMAGES_LINK = 1

/**
 * 通过本地file地址数组（裁剪过的图）的分享方式
 */
const val STYLE_IMAGES_FILE = 2


const val MESSENGER_LINK_SHOW_TYPE_DEFAULT = 0;
const val MESSENGER_LINK_SHOW_TYPE_LINK_CONTENT =1
const val MESSENGER_LINK_SHOW_TYPE_ACTION_BUTTON = 2
