// Stand-in for Flutter's engine, DartExecutor and messenger (no registry serves them): it runs no Dart.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class EngineHandle {
    public final Executor executor = new Executor();

    public static final class Executor {
        public final Messenger messenger = new Messenger();
    }

    public static final class Messenger {
        final Map<String, ChannelBinding.Handler> handlers = new HashMap<>();

        // The Dart side's call to a channel; one with no handler answers notImplemented.
        public void invokeMethod(String channel, String method, Map<String, Object> arguments, ChannelResult result) {
            ChannelBinding.Handler handler = handlers.get(channel);
            if (handler == null) {
                result.notImplemented();
            } else {
                handler.onMethodCall(new ChannelBinding.Call(method, arguments), result);
            }
        }
    }
}
