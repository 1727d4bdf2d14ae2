import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A shopkeeper's list, the quantity panel and the purchase; a master's skill list and learning
 * for money. Too little money leads to the pay screen; the billing stand-in answers unpaid.
 */
public class ShopTest extends GameHarness {
    @Test
    public void buyLearnAndPay() throws Exception {
        newGame();
        for (int i = 0; i < 5; i++)
            step(LEFT);
        step(DOWN); // (4, 12): the shopkeeper stands below
        step(DOWN);
        talk();
        assertEquals(49, GameCanvas.screenState);
        key(FIRE); // 金创药, 50 taels
        assertEquals(55, GameCanvas.screenState);
        hold(DOWN, 1);
        assertEquals(2, canvas.quantity);
        key(FIRE);
        assertEquals(400, GameData.gold);
        assertEquals(7, held(0));
        dismiss();
        key(SOFT2);
        key(SOFT2);

        for (int i = 0; i < 11; i++)
            step(RIGHT);
        step(UP);
        step(UP); // (15, 10): the master stands above
        step(UP);
        talk();
        assertEquals(38, GameCanvas.screenState);
        key(FIRE); // 基本剑法, 300 taels
        assertEquals(39, GameCanvas.screenState);
        key(FIRE);
        assertEquals(100, GameData.gold);
        assertEquals(0, GameData.party[0].skills[0][0]);
        assertEquals(38, GameCanvas.screenState);
        dismiss();

        key(DOWN); // 太极拳, 1500 taels: too little money
        key(FIRE);
        key(FIRE);
        assertEquals(110, GameCanvas.screenState);
        frames(3);
        key(SOFT2); // declined
        assertEquals(39, GameCanvas.screenState);
        key(FIRE);
        key(RIGHT); // the pay screen's last page
        key(SOFT1); // confirmed: the stand-in answers unpaid
        frames(10);
        assertEquals(39, GameCanvas.screenState);
        assertEquals(100, GameData.gold);
        assertEquals(1, GameData.party[0].skills.length);
        assertFalse(SmsPayment.busy);
        frames(5); // the canvas goes on painting

        payment.sms.Billing.answerPaid(true); // a paid point grants its reward
        try {
            key(FIRE);
            key(RIGHT);
            key(SOFT1);
            frames(10);
            assertEquals(110, GameCanvas.screenState); // this point takes two messages
            key(RIGHT);
            key(SOFT1);
            frames(10);
        } finally {
            payment.sms.Billing.answerPaid(false);
        }
        assertEquals(39, GameCanvas.screenState);
        assertEquals(20100, GameData.gold);
        assertEquals(1, held(21));
    }
}
