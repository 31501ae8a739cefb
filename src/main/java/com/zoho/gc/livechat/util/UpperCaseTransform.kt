/*
 * A regex replacement function that trims each match and upper-cases it with Locale.ROOT, so the
 * result does not depend on the device language.
 */
package com.zoho.gc.livechat.util

import java.util.Locale

object UpperCaseTransform : Function1<MatchResult, CharSequence> {
  override fun invoke(match: MatchResult): CharSequence = match.value.trim().toString().uppercase(Locale.ROOT)

}
