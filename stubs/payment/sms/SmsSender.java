package payment.sms;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator's SMS billing SDK, which cannot be had here. It is not the real
 * service: every payment answers unpaid at once, and nothing is recorded.
 */
public class SmsSender {
    /** The answer to every payment: false (unpaid). Only a test in this package may change it. */
    static boolean answer;

    /** Asks to pay a pay point; the stand-in answers unpaid. */
    public static boolean pay(MIDlet midlet, Display display, String text, String prefix, String suffix,
            String point, String extra, int price) {
        return answer;
    }

    /** Reports a paid point; the stand-in records nothing. */
    public static void markPaid(String point, int flag) {
    }
}
