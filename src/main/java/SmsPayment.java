/*
 * Runs a confirmation screen for paid features bought by text message. The payment items come from
 * a text resource into parallel static arrays indexed by item. The player pages through the
 * confirmation text and confirms or cancels with keys. paint then drives a tick counter that
 * starts the send and shows the result. On success or refusal, onConfirm or onCancel applies the
 * item's category outcome and switches screen. The static currentIndex, remaining counts, sendOk
 * and workerDone flags are state shared between the static send path, the paint loop and the
 * worker thread.
 */
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import payment.sms.SmsSender;

public class SmsPayment implements Runnable{
	
	/**
	 * Selects the branch setupItem takes: 0 builds the message text, 1 applies single-message
	 * defaults.
	 */
	int mode;
	/**
	 * Cleared before the worker runs and set by run() when it finishes; paint waits on it at tick
	 * 6.
	 */
	public static boolean workerDone = true;
	private Thread worker = null;
	/**
	 * Parallel arrays, one slot per item row of the config, all sized in loadConfig.
	 */
	static byte[] categories;
	/**
	 * Messages still to send for each item; starts at totalFee / unitFee.
	 */
	static byte[] remaining;
	static String[] titles;
	static String[] confirmMessages;
	static byte[] totalFee;
	static byte[] unitFee;
	static String[] texts;
	static String[] addresses;
	/**
	 * A nonzero value makes markNotified pin the item's remaining count to 1 after a completed
	 * payment.
	 */
	static byte[] oneShot;
	static boolean pagingEnabled;
	static boolean showSender;
	private int tickCount;
	
	
	
	//支付类型
	public static final byte ACTION_NONE = 0;
	public static final byte ACTION_SEND  = 1;
	public static final byte ACTION_RETRY = 2;
	public static final byte ACTION_CANCEL = 3;
	public static final byte ACTION_CONFIRM = 4;
	public static final byte ACTION_CLOSE = 5;
	public static final byte ACTION_NEXT = 6;
	public static final byte ACTION_EXIT = 7;	
	
	/**
	 * Item the dialog and the static send and result methods work on.
	 */
	public static int currentIndex;
	static boolean busy;
	static String commandPrefix = "";
	static String commandSuffix = "";
	static String headerText;
	static String channelCode = "83";
	static String routeCode = "144";
	static String spacer = "";
	static String operatorCode;
	static String regionCode;
	static String provinceCode;
	static String cityCode;
	static String tariffCode;
	static String categoryCode;
	static String indexCode;
	static String extraCode;
	static String defaultAddress;
	
	boolean dialogOpen;// show dialog on next tick
	int pageCount;
	int pageIndex;
	
	/**
	 * Result of the last sendSms call, read by paint when it shows and applies the outcome.
	 */
	static boolean sendOk = true;
	
	private String schemePrefix = "sms://";
	String payload = "123";

	//状态变量
	public static final byte STATE_READY  = 1;
	public static final byte STATE_SENDING = 2;
	public static final byte STATE_WAITING = 3;	
	public static final byte STATE_DONE   = 4;
	public static final byte STATE_FAILED = 5;
	
	/**
	 * Lines shown per page and the width passed to GameCanvas.splitText.
	 */
	private int itemsPerPage = 11;
	private int lineWidth = 11;
	
	public SmsPayment() {
		
		loadConfig();
		
		
	}
	/**
	 * Expects two "name=value" setting rows, then one row per item with eight '#'-separated
	 * columns. Numeric columns go through Byte.parseByte, so values must fit -128..127, and a zero
	 * unit fee throws on the division.
	 */
	private void loadConfig() {
		
		//读取支付点配置信息
		String contents = ResourceLoader.readText("/payPoint.txt");
				
		String[] rows = StringUtil.split(contents, "\n");
		// Only the exact text "true" after '=' enables a setting.
		pagingEnabled =StringUtil.split(rows[0],"=")[1].equals("true") ;
		showSender = StringUtil.split(rows[1],"=")[1].equals("true") ;
		int size = rows.length - 2; // the first two rows hold the settings
		
		//初始化支付选项数据
		remaining = new byte[size];
		unitFee = new byte[size];
		texts = new String[size];
		addresses = new String[size];
		categories = new byte[size];
		totalFee = new byte[size];
		oneShot = new byte[size];
		titles = new String[size];
		confirmMessages = new String[size];
		
		for (int i=0; i<size; i++) {
		    String[] columns = StringUtil.split(rows[i+2], "#");
		    unitFee[i] = Byte.parseByte(columns[0]);
		    texts[i] = columns[1];
		    
		    addresses[i] = columns[2];
		    categories[i] = Byte.parseByte(columns[3]);
		    totalFee[i] = Byte.parseByte(columns[4]);
		    oneShot[i] = Byte.parseByte(columns[5]);
		    titles[i] = columns[6];
		    // A total of 6 with a unit of 2 gives 3 messages to send.
		    remaining[i] = (byte)(totalFee[i] / unitFee[i]);
		    // Runs after the columns are stored, so setupItem may overwrite the text, address,
		    // unit fee or count just read.
		    setupItem(i);
		    String tmp = totalFee[i]+ "" + remaining[i]+ "" + unitFee[i] + "元/条(不含通信费)。是否发送？";
		    if(showSender)
		    	confirmMessages[i] = "点击“确定”，可开启["+titles[i]+""+columns[7]+tmp;
		    else
		    	confirmMessages[i] = columns[7] + tmp;
		}
		
		
	}
	/**
	 * Always returns true; marks a send as pending until trySendCurrent clears busy.
	 */
	public boolean selectIndex(int index) {
		currentIndex = index;
		busy = true;
		return true;
	}
	
	/**
	 * Only one-shot items are reset and reported to SmsSender, keyed by the decimal index string.
	 */
	static void markNotified() {
		if ((oneShot[currentIndex]) != 0) {
			remaining[currentIndex] = 1;
			SmsSender.markPaid(currentIndex+"", 0);
		}
	}
	
	/**
	 * True when the remaining count still equals the full message count, meaning no message of
	 * this item has been sent yet.
	 */
	private boolean isFullyPaid() {
		return (remaining[currentIndex] == (totalFee[currentIndex] / unitFee[currentIndex]));
	}
	
	private void resetDialog() {
		dialogOpen = false;
		pageCount = 0;
		pageIndex = 0;
		tickCount = 0;
	}
	
	/**
	 * Hands the prepared confirmation to SmsSender.pay with an amount of ten times the item's
	 * total fee. A true result uses up one message and confirms once none remain. A false result
	 * cancels.
	 */
	static void trySendCurrent() {
	
		// Pads the index to two digits: 7 gives "07", 12 stays "12".
		String temp = (currentIndex < 10 ? "0" : "") + currentIndex;
		if (SmsSender.pay(GameMIDlet.instance, GameMIDlet.display, confirmMessages[currentIndex]
		            , commandPrefix, commandSuffix, temp, "", 10 * totalFee[currentIndex])) {
			if (--remaining[currentIndex] <= 0) { 
				onConfirm();
	       }
		} else {
			onCancel();
		}
			
		// resetDialog is private, so the current screen must be an SmsPayment; this closes its
		// dialog and zeroes its tick counter.
		GameCanvas.currentScreen.resetDialog();
		busy = false;
	}
	
	public void setupItem(int index) {
		
		switch(mode)
		{
			case 0:buildMessageText(index);break;
			case 1:setItemDefaults(index);break;
		}
		
	}
	
	void buildMessageText(int index) {
		
	    switch(categories[index]) {
	        case 1:
	          categoryCode = "01";
	          break;
	        case 2:
	          categoryCode = "02";
	          break;
	        case 3:
	          categoryCode = "06";
	          break;
	        default:
	          categoryCode = "17";
	          break;
	    }
	    
	    
	    // Two-digit index code, the same padding as in trySendCurrent.
	    if (index < 10) indexCode = "0" + Integer.toString(index);
	    else indexCode = Integer.toString(index);
	    // Replaces the configured address and text with the shared static codes joined by single
	    // spaces.
	    addresses[index] = defaultAddress;
	    texts[index] = headerText + " "
	                + channelCode + " "
	                + routeCode + " "
	                + spacer + " "
	                + operatorCode + " "
	                + regionCode + " "
	                + provinceCode + " "
	                + cityCode + " "
	                + tariffCode + " "
	                + categoryCode + " " + indexCode + " " + spacer;
	}
	
	/**
	 * Makes the item a single message costing the whole fee.
	 */
	void setItemDefaults(int index) {
		
		unitFee[index] = totalFee[index];
		remaining[index] = 1;
		
		int v4 = 4;
		
	    switch(categories[index]) {
        case 1:
          v4 = 1;
          break;
        case 3:
          v4 = 2;
          break;
        case 5:
          v4 = 3;
          break;
        default:
          v4 = 4;
        break;
	    }
		
	}
	
	
	/**
	 * Draws the backdrop, the current page of text, paging arrows and soft-key labels. While the
	 * dialog is open, each call also advances the send state machine, so the timing of a payment
	 * depends on the paint rate.
	 */
	public void paint(Graphics g, int x, int y)
	{
		
		Painter.drawRect((byte)1, x, y, 240, 320, true, 20, 0x000000, 10000);

		
		String msg = confirmMessages[currentIndex];
		if (!isFullyPaid()) {
			int payTime = (totalFee[currentIndex] / unitFee[currentIndex]);
			// After a partial payment the text shows progress: with 3 messages and 2 remaining it
			// reports 1 sent and offers the 2nd.
			msg = titles[currentIndex]+ "]功能，需要花费" + totalFee[currentIndex] + "" + payTime + ""+ unitFee[currentIndex] + "元/条（不含通讯费）。您已经发送了" + (payTime - remaining[currentIndex])  + "条短信，是否继续发送第" + ( payTime - remaining[currentIndex] + 1) + "";
		}
		 String[] lines  = GameCanvas.splitText(msg, lineWidth);
		 
		 // 23 lines at 11 per page gives (23 - 1) / 11 + 1 = 3 pages.
		 pageCount = (lines.length - 1) / itemsPerPage + 1;
		 if (pageIndex >= pageCount || pageIndex < 0) {
			 // Wraps an out-of-range page: -1 becomes 2 and 3 becomes 0 with three pages.
			 pageIndex = (pageIndex + pageCount) % pageCount;
		 }
		 int curPos = pageIndex * itemsPerPage;
		 for (int i=0; i<itemsPerPage; ++i) {
			 int lineNum = curPos + i;
			 if (lineNum >= lines.length) {
				 break;
			 }
			 Painter.drawText((byte)4, lines[lineNum], x+5+115, y+10+i*19, 17, 0xFFF8A9, 10000);
			 
		 }
		 //handle paging
		 

		if (pageIndex != 0) {
			Painter.drawText((byte)4, "<<", x + 240/2-1, y + 320 - 1, 40, (GameCanvas.blinkTick % 3 == 0 ? 0xFFFFFF :  0xFF0000 ) , 10000);
		}
		
		if (pageIndex != pageCount - 1) {
			Painter.drawText((byte)4, ">>", x + 240/2+1, y + 320 - 1, 36, (GameCanvas.blinkTick % 3 == 0 ? 0xFFFFFF :  0xFF0000), 10000);
		}

		
		if (dialogOpen) {
			int w = 120;
			int h = 24;
			int dx = x + 240/2 - w/2; 
			int dy = y + 320/2 - 10; 
			Painter.drawRect((byte)1, dx, dy, w+4, h+4, true, 20, 0x000000, 10000);
			Painter.drawRect((byte)1, dx+1, dy+1, w+2, h+2, true, 20, 0x6EB0FF, 10000);
			Painter.drawRect((byte)1, dx+2, dy+2, w, h, true, 20, 0x000000, 10000);
			
			
			// Ticks 0 to 4 only count. Tick 5 triggers the send. Tick 6 holds until workerDone is
			// set. Later ticks count on toward 40.
			if (tickCount == 5) {
				trySendCurrent();
				tickCount++;
			} else if (tickCount == 6) {
				if (workerDone) {
					tickCount++;
				}
			} else {
				tickCount++;
			}
		     
			if (tickCount < 20) {
				Painter.drawText((byte)4, "", dx + w/2, dy + 2, 17, 0xFFFFFF, 10000);
			} else {
				Painter.drawText((byte)4, sendOk ? "" : "", dx + w/2, dy + 2, 17, 0xFFFFFF, 10000);
		    }
	              
	    	    // At tick 40 a successful send uses up one message and either confirms or re-arms
	    	    // the dialog at tick 0. The save runs after either success case.
	    	    if (tickCount >= 40) {
	    	        if (sendOk) {
	    	            remaining[currentIndex]--;
	    	            if (remaining[currentIndex] == 0) {
	    	                onConfirm(); 
	    	            }
	    	            else {
	    	                selectIndex(-1);
	    	                tickCount = 0;
	    	            }
	    	            GameCanvas.writeSaveData();
	    	        } else {
	    	            onCancel();
	    	        }
	    	        resetDialog();
	    	    }
		}
		//soft key labels
	    if(!pagingEnabled||pageIndex == pageCount - 1)
	    	Painter.drawText((byte)4, "", x + 2, y + 320 - 2, 36, 0xFFF8A9, 10000);
	    
	    Painter.drawText((byte)4, "", x + 240 - 2, y + 320 - 2, 40, 0xFFF8A9, 10000);
		
	}
	
	/**
	 * Merges count into an existing [id, count] short pair, searching from the end. Otherwise it
	 * appends a new pair.
	 */
	public static void accumulateItem(Vector vector, ItemDef[] itemDefs, int itemId, int count, boolean isBuy)
    {
        int flag = 1;
        for(int i = vector.size() - 1; i >= 0; i--)
        {
            short entry[] = (short[])vector.elementAt(i);
            if(entry[0] == itemId)
            {
                // Merged counts are capped at 99. A newly appended entry keeps count as given.
                entry[1] = (short)Math.min(99, entry[1] + count);
                flag = 0;
                break;
            }
        }

        if(flag != 0)
            vector.addElement(new short[] {
                (short)itemId, (short)count
            });
        if(isBuy) {
        	GameCanvas.queueText("" + itemDefs[itemId].name + count + "");
        }
        
    }
	
	/**
	 * Keys are ignored while the dialog runs. With paging enabled, confirming opens the dialog
	 * only from the last page.
	 */
	public void handleKey(int key)
	{
		if(dialogOpen) return;
		switch(key) {
			case -7: onCancel();break;
			case -6: if(pagingEnabled && pageIndex != pageCount-1) break;
				dialogOpen = true;
				break;
			case -3:
			// 52 and 54 are the MIDP codes for keys 4 and 6, paging back and forward alongside -3
			// and -4.
			case 52: if(pageIndex>0)pageIndex--;
				break;
			case -4:
			case 54: 
				if(pageIndex<pageCount-1)pageIndex++;break;
		
		}
	
	}
	
	
	static boolean hasRemaining(int itemType) {
	    return remaining[itemType] > 0;
	}
	

	/**
	 * Returns the first item with the given category, or 0 when none matches, which cannot be told
	 * apart from item 0.
	 */
	byte indexOfKind(int kind) {
	    for (int i = 0; i < categories.length; i++) {
	        if (categories[i] == kind) {
	          return (byte) i;
	        }
	}
	    return 0;
	}
	/**
	 * Sends at most once per start, since workerDone is set at the end of the pass. Threads
	 * waiting on the MIDlet's lock are woken after the send.
	 */
	public void run()
	{
		while(!workerDone)
		{
			sendSms();
			try
			{
				synchronized (GameMIDlet.instance.lock) {
					GameMIDlet.instance.lock.notifyAll();
				}
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
			workerDone = true;
		}
	}
	
	
	
	public boolean sendSms() {
	    // A blank address fails at once without opening a connection.
	    if (addresses[currentIndex].trim().equals("")) {
	      sendOk = false;
	      return false;
	    }
	    sendOk = true;
	    MessageConnection conn = null;
	    TextMessage smsTextMsg = null;
	    String address = schemePrefix + addresses[currentIndex];
	    payload = texts[currentIndex];
	    try {
	      conn = (MessageConnection)Connector.open(address);
	      
	      smsTextMsg = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
	      smsTextMsg.setAddress(address);
	      smsTextMsg.setPayloadText(payload);
	      conn.send(smsTextMsg);
	    } catch(Exception e) {
	    	sendOk = false;
	    	e.printStackTrace();
	    	System.out.println("message null");
	    }
	    return sendOk;
	  }

	
	//apply a completed payment and move to the next screen
	private static void onConfirm() {
		
		// Each category chooses the next screen; categories 2 and 3 first change game state.
		switch(categories[currentIndex])
		{
		
		case 1:
			GameCanvas.setScreen((byte) 7);
			break;
		case 2:
			// Restores every non-null team member to full HP and an active, alive state, then
			// resets the turn counter.
			for(int i=0;i< Team.members.length;i++)
				if(Team.members[i]!=null)
				{
					Team.members[i].hp = Team.members[i].maxHp;
					Team.members[i].alive = true;
					Team.members[i].refresh();
					Team.members[i].active = true;
					Team.members[i].setState((byte)0);
					
				}
			GameCanvas.setScreen((byte) 19);
			Team.turn = 0;
			break;
		case 3:
			GameData.addGold(20000);
			GameCanvas.queueText("获得"+ 20000 + "两，请及时存档");
			
			GameData.addItem(GameData.partyItems, GameData.partyDefs,21 ,1 ,true );
			
			// Returns to state 39, 69 or 82 when one of those was recorded, else screen 7.
			if(GameCanvas.returnState == 39)
				GameCanvas.setScreen((byte) 39);
			else if(GameCanvas.returnState == 69)
				GameCanvas.setScreen((byte) 69);	
			else if(GameCanvas.returnState == 82)
				GameCanvas.setScreen((byte) 82);
			else
				
				GameCanvas.setScreen((byte) 7);
			
			break;
		case 4:
			GameCanvas.setScreen((byte) 7);
		break;
		case 5:
			 GameCanvas.setScreen((byte) 7);
		break;
		}
	    // Runs after the category outcome for every category, then persists the game.
	    markNotified();
	    GameCanvas.writeSaveData();                          
	  }
	  
	  /**
	   * Screen choice mirrors onConfirm without granting anything; category 2 marks the team as
	   * defeated instead.
	   */
	  private static void onCancel() {
		  switch(categories[currentIndex])
			{
			
			case 1:
				GameCanvas.setScreen((byte) 7);
				break;
			case 2:
				Team.defeated=true;   
            	GameCanvas.setScreen((byte) 14);
				break;
			case 3:
				if(GameCanvas.returnState == 39)
					GameCanvas.setScreen((byte) 39);
				else if(GameCanvas.returnState == 69)
					GameCanvas.setScreen((byte) 69);	
				else if(GameCanvas.returnState == 82)
					GameCanvas.setScreen((byte) 82);
				else
					
					GameCanvas.setScreen((byte) 7);
				break;
			case 4:
				GameCanvas.setScreen((byte) 7);
			break;
			case 5:
				 GameCanvas.setScreen((byte) 7);
			break;
			}
	  }  
}
