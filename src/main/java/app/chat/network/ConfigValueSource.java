package app.chat.network;

public final class ConfigValueSource implements hf.a_2 {
	@Override
	public final Object invoke() {
		return ze.k_2.a;
	}
}
