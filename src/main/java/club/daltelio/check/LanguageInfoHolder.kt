package club.daltelio.check

import club.daltelio.baselibrary.language.LanguageInfo

/**
 * EventBus payload: the language the user picked.
 */
class LanguageInfoHolder(val languageInfo: LanguageInfo?)
