package messages;

/**
 * Chat message types and their "mtype" codes, one table for the module and the chat server.
 * ChatConnection handles 0, negative codes and 250..253 itself, so no type uses them.
 */
public enum MessageType {
    WM_JOIN(1),
    WM_TXT_MSG(2),
    WM_NFY_ATTACH(3),
    WM_NFY_USERSTATUS(4),
    WM_NFY_MEMBERADD(5),
    WM_NFY_MEMBERDELETE(6),
    WM_NFY_INVITE(7),
    WM_NFY_REMOVE(8),
    WM_NFY_INFOMSG(9),
    WM_NFY_TYPING(10),
    WM_NFY_IDLE(11),
    WM_NFY_TXTENTRD(12),
    WM_NFY_TITLECHANGE(13),
    WM_CONTACTS_MSG(14),
    WM_STATUS_CHANGE(15),
    WM_CUSTOM_MSG(16),
    WM_CROSSPRD_MSG(17),
    ZOHO_MSG(18),
    WM_ACS_MSG(19),
    WM_CONTACTS_UPDATE(20),
    WM_CONTACTS_DETAILS(21);

    private final int code;

    MessageType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
