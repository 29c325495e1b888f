/*
 * Event sender bound to the mediation server. Its requests are built by ProtoRequestBuilder, which
 * stamps timing into the headers of mediation messages.
 */
package ads.ui;

import network.EventSender;
import proto.MessageBase;
import requests.AdRequest;

public final class SecondaryAdProvider extends EventSender {

	public final ProtoRequestBuilder builder;

	public static SecondaryAdProvider instance;

	public SecondaryAdProvider() {
		super(ServerConfigs.mediationServer);
		builder = new ProtoRequestBuilder();
	}

	@Override
	public final AdRequest.Builder createRequest(MessageBase message, String host) {
		return builder.request(message, host);
	}

}
