package payment.sms;

/** Test code only: makes the billing stand-in answer paid or unpaid. */
public class Billing {
    public static void answerPaid(boolean paid) {
        SmsSender.answer = paid;
    }
}
