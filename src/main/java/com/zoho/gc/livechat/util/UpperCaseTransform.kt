package com.zoho.gc.livechat.util

import of.q_2
import java.util.Locale

object UpperCaseTransform : Function1<MatchResult, CharSequence> {
  /**
   * Locale.ROOT gives the same casing on every device locale, e.g. no Turkish dotted I.
   */
  override fun invoke(match: MatchResult): CharSequence = q_2.A0(match.value).toString().toUpperCase(Locale.ROOT)

}
