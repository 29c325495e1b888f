/*
 * Adds a timing message to the header of mediation requests and mediation events before they are
 * sent. Both branches build a RequestHeader from DEFAULT with the timing set and store it on the
 * message. Builders of any other type pass through unchanged.
 */
package ads.ui;

import mediation.MediationEvent;
import mediation.MediationRequest;
import mediation.RequestHeader;
import messages.TimingMessage;
import proto.MessageBase;

public final class ProtoRequestBuilder extends RequestBuilder {

	public ProtoRequestBuilder() {
		super(0);
	}
	
	@Override
	public final void fillRequest(MessageBase.MessageBuilderBase request, TimingMessage timingProto) {
		if (request instanceof MediationRequest.Builder) {	
			MediationRequest.Builder builder = (MediationRequest.Builder) request;
			RequestHeader.Builder headerBuilder = (RequestHeader.Builder) RequestHeader.DEFAULT
					.toBuilder();
			// Each write goes to the builder's instance after copyOnWrite, so DEFAULT is never
			// altered.
			headerBuilder.copyOnWrite();
			RequestHeader header = (RequestHeader) headerBuilder.instance;
			header.timing = timingProto;
			header.bitField |= 1;
			(builder).copyOnWrite();
			MediationRequest message = (MediationRequest) builder.instance;
			MediationRequest defaultRequest = MediationRequest.DEFAULT;
			// The whole header is replaced, so any header already on the request is dropped and
			// only the timing remains.
			message.header = (RequestHeader) headerBuilder
					.build();
			message.bitField |= 1;
		} else if (request instanceof MediationEvent.Builder) {
			MediationEvent.Builder mg = (MediationEvent.Builder) request;
			RequestHeader.Builder headerBuilder = (RequestHeader.Builder) RequestHeader.DEFAULT
					.toBuilder();
			headerBuilder.copyOnWrite();
			RequestHeader header = (RequestHeader) headerBuilder.instance;
			header.timing = timingProto;
			header.bitField |= 1;
			mg.copyOnWrite();
			MediationEvent event = (MediationEvent) mg.instance;
			MediationEvent defaultEvent = MediationEvent.DEFAULT;
			event.header = (RequestHeader) headerBuilder
					.build();
			event.bitField |= 1;
		}
	}

}
