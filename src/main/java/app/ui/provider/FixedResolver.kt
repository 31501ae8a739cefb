/*
 * Resolver that ignores its input and always returns the holder given at construction.
 */
package app.ui.provider

import fg.ResolverInput
import fg.ViewStateHolder

class FixedResolver(
	target: ViewStateHolder.State,
) : ViewStateHolder.Resolver {

	@JvmField
	val target: ViewStateHolder = target

	override fun resolve(input: ResolverInput): ViewStateHolder {
		return target
	}
}
