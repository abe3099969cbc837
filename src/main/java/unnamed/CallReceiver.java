package unnamed;

/**
 * Is handed a suspended call's CallState, to resume it later.
 */
public interface CallReceiver {
    void receive(CallState call);
}
