/*
 * Event sender bound to ServerConfigs.appBrainServer that hands request creation to a
 * RequestHandlerAdapter, created once per handler.
 */
package ads.ui;

import app.messages.StatusRequest;
import app.messages.UpdateRequest;
import messages.TimingMessage;
import network.EventSender;
import proto.MessageBase;
import requests.AdRequest;

public final class RequestHandler extends EventSender {
    public static RequestHandler instance;
    public final RequestHandlerAdapter adapter;

    public RequestHandler() {
        super(ServerConfigs.appBrainServer);
        adapter = new RequestHandlerAdapter();
    }

    @Override
    public final AdRequest.Builder createRequest(MessageBase message, String str) {
        return adapter.request(message, str);
    }

    /**
     * Fills in the timing information of the supported request builders.
     */
    public static final class RequestHandlerAdapter extends RequestBuilder {

        public RequestHandlerAdapter() {
            super(0);
        }

        @Override
        public final void fillRequest(MessageBase.MessageBuilderBase messageBuilderBase, TimingMessage timingMessage) {
            // Both branches make the builder's message mutable before writing, so the write lands
            // on a message the builder owns. Each then sets the timing field and sets bit 1 of
            // bitField0 to mark it present. Builders of any other type are left unchanged.
            if (messageBuilderBase instanceof StatusRequest.Builder) {
                StatusRequest.Builder builder = (StatusRequest.Builder) messageBuilderBase;
                builder.ensureMutable();
                StatusRequest request = (StatusRequest) builder.message;
                StatusRequest defaultInstance = StatusRequest.DEFAULT_INSTANCE;
                request.timing = timingMessage;
                request.bitField0 |= 1;
            } else if (messageBuilderBase instanceof UpdateRequest.Builder) {
                UpdateRequest.Builder builder = (UpdateRequest.Builder) messageBuilderBase;
                builder.ensureMutable();
                UpdateRequest request = (UpdateRequest) builder.message;
                UpdateRequest defaultInstance = UpdateRequest.DEFAULT_INSTANCE;
                request.timing = timingMessage;
                request.bitField0 |= 1;
            }
        }
    }
}
