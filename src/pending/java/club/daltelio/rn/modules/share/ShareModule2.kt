package club.daltelio.rn.modules.share

import club.daltelio.ui.web.share.BaseShareHandler

abstract class ShareModule2<T> : BaseShareHandler<T>()
