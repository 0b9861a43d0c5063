// Stand-in for the receipt-printer module's message event, not the real library.
package com.ysh.rn.printet.print;

/**
 * Posted on the default EventBus by the print service. type 2: a failure to show to the user.
 */
public class PrintMsgEvent {
    public static final int TYPE_ERROR = 2;

    public int type;
    public String msg;

    public PrintMsgEvent(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
