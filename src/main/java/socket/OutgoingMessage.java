package socket;

/**
 * A message for the chat server, sent as {"mtype": mtype, "msg": msg}. A chat message's msg
 * names its chat with "chid" and "ctype".
 */
public class OutgoingMessage {
    final int mtype;
    final Object msg;

    public OutgoingMessage(int mtype, Object msg) {
        this.mtype = mtype;
        this.msg = msg;
    }
}
