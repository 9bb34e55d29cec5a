// Stand-in for the kaluga library (com.dranoren.kaluga): fills a string template's placeholders.
package com.dranoren.kaluga.base.text

/**
 * Fills the `%s`-style placeholders of this template (`%s`, `%1$s`, `%d`, …) with [args], in the
 * default locale.
 */
fun String.format(vararg args: Any): String = String.format(this, *args)
