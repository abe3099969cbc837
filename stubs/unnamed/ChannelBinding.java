// Stand-in for Flutter's MethodChannel and MethodCall (no registry serves them).
package unnamed;

import java.util.Map;

public final class ChannelBinding {
    public interface Handler {
        void onMethodCall(Call call, ChannelResult result);
    }

    public static final class Call {
        public final String method;
        private final Map<String, Object> arguments;

        public Call(String method, Map<String, Object> arguments) {
            this.method = method;
            this.arguments = arguments;
        }

        @SuppressWarnings("unchecked")
        public <T> T argument(String key) {
            // Null arguments throw NullPointerException here, whereas Flutter's
            // MethodCall.argument gives null.
            return (T) arguments.get(key);
        }
    }

    private final EngineHandle.Messenger messenger;
    private final String name;

    public ChannelBinding(EngineHandle.Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setHandler(Handler handler) {
        messenger.handlers.put(name, handler);
    }
}
