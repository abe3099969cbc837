// Stand-in for Flutter's MethodChannel.Result (no registry serves it).
package unnamed;

public interface ChannelResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
