/*
 * A read-only list fixed at load; getDomains returns that same list, in this order, every time.
 */
package club.daltelio.ui.login

/**
 * Mail domains offered as completions while an email address is typed. Each entry starts with "@",
 * because EmailSuggestPopup matches the typed part from the "@" on against it.
 */
object EmailDomains {
    private val domains = listOf("@gmail.com", "@yahoo.com", "@hotmail.com", "@outlook.com",
            "@icloud.com", "@rediffmail.com", "@live.com", "@aol.com")

    fun getDomains(): List<String> = domains
}
