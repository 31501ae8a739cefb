/*
 * Supplies a Kotlin no-argument function whose invoke does nothing and returns Unit.
 */
package app.chat.network;

public final class ConfigValueSource implements kotlin.jvm.functions.Function0 {
	@Override
	public final Object invoke() {
		return kotlin.Unit.INSTANCE;
	}
}
