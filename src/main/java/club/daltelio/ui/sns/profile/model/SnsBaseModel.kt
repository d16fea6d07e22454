package club.daltelio.ui.sns.profile.model

/**
 * 差异化数据实体
 *
 * @param T 冗余数据范型
 * @property type 数据类型标识
 * @property data 数据实体
 */
data class SnsBaseModel<T>(var type: Int,
                           var data: T)
