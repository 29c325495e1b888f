/*
 * Wraps any proto message into an AdRequest. request() makes a timing message from the config, and
 * buildRequest copies the message into a builder and lets the subclass fill it. The result is
 * serialized into the payload, and the host is set beside it.
 */
package ads.ui;

import messages.TimingMessage;
import proto.ByteString;
import proto.MessageBase;
import requests.AdRequest;

import java.util.List;

public abstract class RequestBuilder {

	public final TimingConfig config;
	public final List extras;

	public RequestBuilder() {
		this(0);
	}

	/**
	 * Every instance gets a fresh TimingConfig with timing enabled. extras stays null, so
	 * createTiming always receives null extras.
	 */
	public RequestBuilder(int adCount) {
		TimingConfig timingConfig = new TimingConfig();
		timingConfig.enabled = true;
		config = timingConfig;
		extras = null;
	}

	public final AdRequest.Builder request(MessageBase request,
			String httpHost) {
		TimingMessage timingProto = config.createTiming(extras, false);
		return buildRequest(request, httpHost, timingProto);
	}

	public abstract void fillRequest(MessageBase.MessageBuilderBase request,
			TimingMessage timingProto);

	public final AdRequest.Builder
		buildRequest(MessageBase request,
			String httpHost, TimingMessage timingProto) {
		MessageBase.MessageBuilderBase rb = request.toBuilder();
		// The subclass must edit the builder before serialization below; changes made after that
		// step would not reach the payload.
		fillRequest(rb, timingProto);
		AdRequest.Builder message = (AdRequest.Builder) AdRequest.DEFAULT
				.toBuilder();
		byte[] bytes = rb.build().toByteArray();
		ByteString.ArrayBytes empty = ByteString.EMPTY;
		int length = bytes.length;
		// The full serialized array, from 0 to length, is copied into the payload byte string.
		ByteString.ArrayBytes payload = new ByteString.ArrayBytes(ByteString.COPIER.copy(bytes, 0, length));
		// copyOnWrite comes before each write to the instance. The payload sets bit 4 of bitField
		// and the host sets bit 2.
		message.copyOnWrite();
		AdRequest withPayload = (AdRequest) message.instance;
		withPayload.bitField |= 4;
		withPayload.payload = payload;
		message.copyOnWrite();
		AdRequest withHost = (AdRequest) message.instance;
		withHost.bitField |= 2;
		withHost.host = httpHost;
		return message;
	}
}
