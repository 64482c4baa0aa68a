/*
 * Picks zh-CN or en from the JVM default locale; any zh locale, such as zh-TW, also yields zh-CN.
 */
package com.zaltanix.common.utils

import java.util.Locale

object LanguageUtils {

    /**
     * "zh-CN" when the default locale's language-country text contains "zh", else "en".
     */
    @JvmStatic
    fun getLanguage(): String {
        val current = Locale.getDefault()
        val desc = current.language + "-" + current.country
        return if (desc.contains("zh")) "zh-CN" else "en"
    }
}
