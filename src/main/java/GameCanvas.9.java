import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas {
	protected final static byte ICON_HERB = 35;
	protected final static byte ICON_UNIVERSE = 70;

	GameData game;

	byte[][] mapData = new byte[mapTemplate.length][mapTemplate[0].length];
	boolean recordLocked;
	int counter;
	byte[] cellFlags;
	byte[] tileIds;

	public static final int LEVEL_LIMIT = 11;

	static RecordStore recordStore;
	static byte[][] slotData = new byte[slotCount][4];
	static short[] recordScores = new short[slotCount];
	byte saveProgress;
	boolean flagSet;
	short[] fontOffsets;

	/**
	 * Runs one step of saving per call and returns true only once the step counter reaches 8.
	 * Steps 0, 1 and 5 to 7 do nothing but advance the counter. Step 8 returns without advancing,
	 * so it keeps returning true until saveProgress is reset elsewhere. Any exception in step 4
	 * sets the counter back to 0, clears recordLocked, queues an error message and returns false.
	 */
	public boolean doSaveStep (int slot) {
		switch (saveProgress) {
			case 2:{
				game.setElementState((game.elements)[GameData.currentScene].getX(), (game.elements)[GameData.currentScene].getY(), (game.elements)[GameData.currentScene].kind, (game.elements)[GameData.currentScene].power);
			}
			break;
			case 3:
				openRecordStore();
			break;
			case 4:{
				try {
					ByteArrayOutputStream bas = new ByteArrayOutputStream();
					DataOutputStream das = new DataOutputStream(bas);
					fillSlot (slot);
					for (int i = 0; i < slotData [slot].length; i++) {
						das.writeByte(slotData [slot] [i]);
					}
					das.writeShort(recordScores[slot]);
					das.writeBoolean(flagSet);
				// From here on, every field's type and order must match the reads in loadRecord
				// exactly. A field added, dropped or resized on only one side shifts every later
				// read.
				for (int i=0; i < mapData.length; i++) for(int j=0; j < mapData[i].length; j++) das.writeByte(mapData[i][j]);
				for (int i = 0; i < 300; i++) das.writeByte(ResourceLoader.resourceBytes[i]);
				das.writeShort(game.equipLimit);
				das.writeShort(game.stockLimit);
				das.writeShort(game.formation);
				das.writeBoolean(game.autoSave);
				das.writeByte(GameData.currentScene);
				das.writeShort(game.scoreValue);
				das.writeShort(game.bestScore);
				das.writeByte(game.menuCursor);
				das.writeByte(GameData.menuPage);
				das.writeByte(game.selectedTab);
				das.writeByte(game.selectedRow);
				das.writeByte(game.sortMode);	
				das.writeByte(game.pageIndex);
				das.writeShort(game.playTime);
				// Written without a length prefix. loadRecord fills the existing nameBytes array,
				// so its length must be the same on both sides.
				das.write(game.nameBytes);
				das.writeInt(game.coins);
				if (game.extraData == null) {
					das.writeShort(0);
				} else {
					das.writeShort(game.extraData.length);
					das.write(game.extraData);
				}
				if (game.statusBytes == null) {
					das.writeShort(0);
				} else {
					das.writeShort(game.statusBytes.length);
					das.write(game.statusBytes);						
				}
				// Each row is written at its own length, but loadRecord reads rows of exactly 10
				// bytes. Inventory rows must stay 10 bytes wide.
				byte[][] bArray = toByteMatrix(Inventory.entries);
				if (bArray != null) {				       
					das.writeShort(bArray.length);
					for (int i = 0; i < bArray.length; i++) {
						for (int j = 0; j < bArray[i].length; j++) {
							das.writeByte(bArray[i][j]);
						}
					}
				} else {
					das.writeShort(0);
				}
				// The four lists below are read back as 2 shorts per row. pendingSkills is read
				// back as 8 shorts per row.
				short[][] sArray = toShortMatrix(game.pendingPoints);
				if (sArray != null) {				       
					das.writeShort(sArray.length);
					for (int i = 0; i < sArray.length; i++) {
						for (int j = 0; j < sArray[i].length; j++) {
							das.writeShort(sArray[i][j]);
						}
					}
				} else {
					das.writeShort(0);
				}
				sArray = toShortMatrix(game.pendingItems);
				if (sArray != null) {				       
					das.writeShort(sArray.length);
					for (int i = 0; i < sArray.length; i++) {
						for (int j = 0; j < sArray[i].length; j++) {
							das.writeShort(sArray[i][j]);
						}	
					}
				} else {
					das.writeShort(0);
				}
				sArray = toShortMatrix(game.pendingBoxes);
				if (sArray != null) {				       
					das.writeShort(sArray.length);
					for (int i = 0; i < sArray.length; i++) {
						for (int j = 0; j < sArray[i].length; j++) {
							das.writeShort(sArray[i][j]);
						}	
					}
				} else {
					das.writeShort(0);
				}
				sArray = toShortMatrix(game.pendingTrades);
				if (sArray != null) {				       
					das.writeShort(sArray.length);
					for (int i = 0; i < sArray.length; i++) {
						for (int j = 0; j < sArray[i].length; j++) {
							das.writeShort(sArray[i][j]);
						}	
					}
				} else {
					das.writeShort(0);
				}
				sArray = toShortMatrix(game.pendingSkills);
				if (sArray != null) {				       
					das.writeShort(sArray.length);
					for (int i = 0; i < sArray.length; i++) {
						for (int j = 0; j < sArray[i].length; j++) {
							das.writeShort(sArray[i][j]);
						}	
					}
				} else {
					das.writeShort(0);
				}

				if (game.flags != null) {
					// The length goes out as one byte and is read back signed. Only 1 to 127 flags
					// round-trip; a larger count reads as zero or negative and the flags are not
					// read.
					das.writeByte(game.flags.length);
					for (int i = 0; i < game.flags.length; i ++) {
						das.writeByte(game.flags [i]);
					}
				} else {
					das.writeByte(0);
				}
				for (int i = 0; i < 6; i++) {
					das.writeByte(GameData.slotOrder [i]);
				}
				byte value = (byte)game.party.length;
				das.writeByte(value);
				for (int i = 0; i < value; i++) {
					das.writeByte(game.party[i].classId);					
					das.writeShort(game.party[i].level);
					das.writeShort(game.party[i].exp);
					das.writeShort(game.party[i].maxHp);
					das.writeShort(game.party[i].hp);
					das.writeShort(game.party[i].mp);
					das.writeShort(game.party[i].attack);
					das.writeBoolean(game.party[i].alive);
					// The equipment and stats arrays carry no length prefix. loadRecord reads them
					// into the member's existing arrays, whose shapes must match the ones saved
					// here.
					for (int j = 0; j < game.party[i].equipment.length; j++) {
						for (int k = 0; k < game.party[i].equipment[j].length; k++) {
							das.writeShort(game.party[i].equipment[j][k]);
						}
					}
					if (game.party[i].skillSlots == null) {
						das.writeByte(0);
					} else {
						// Skill rows are read back as 4 bytes each, so rows of any other width
						// misalign the rest of the record.
						das.writeByte(game.party[i].skillSlots.length);
						for (int j = 0; j < game.party[i].skillSlots.length; j++) {
							for (int k = 0; k < game.party[i].skillSlots[j].length; k++) {
								das.writeByte(game.party[i].skillSlots[j][k]);
							}
						}
					}
					for (int j = 0; j < game.party[i].stats.length; j++) {
						das.writeShort(game.party[i].stats[j]);
					}
				}
				if (game.reserveIds != null) {
					value = (byte)game.reserveIds.length;
					// The reserve count is written even when reserves is null. loadRecord reads
					// that many reserve blocks whenever the count is positive. Reserve blocks
					// carry no alive flag, unlike party blocks.
					das.writeByte(value);
					for (int i = 0; i < value; i++) {
						das.writeByte(game.reserveIds[i]);
					}
					if (game.reserves != null) {
						for (int i = 0; i < value; i++) {
							das.writeByte(game.reserves[i].classId);					
							das.writeShort(game.reserves[i].level);
							das.writeShort(game.reserves[i].exp);
							das.writeShort(game.reserves[i].maxHp);
							das.writeShort(game.reserves[i].hp);
							das.writeShort(game.reserves[i].mp);
							das.writeShort(game.reserves[i].attack);
							for (int j = 0; j < game.reserves[i].equipment.length; j++) {
								for (int k = 0; k < game.reserves[i].equipment[j].length; k++) {
									das.writeShort(game.reserves[i].equipment[j][k]);
								}
							}
							if (game.reserves[i].skillSlots == null) {
								das.writeByte(0);
							} else {
								das.writeByte(game.reserves[i].skillSlots.length);
								for (int j = 0; j < game.reserves[i].skillSlots.length; j++) {
									for (int k = 0; k < game.reserves[i].skillSlots[j].length; k++) {
										das.writeByte(game.reserves[i].skillSlots[j][k]);
									}
								}
							}
							for (int j = 0; j < game.reserves[i].stats.length; j++) {
								das.writeShort(game.reserves[i].stats[j]);
							}
						}
					}
				} else {
					das.writeByte(0);
				}
				das.writeInt(WorldMap.selectedMarker);
				das.writeInt(WorldMap.markerX);
				das.writeInt(WorldMap.markerY);
				byte [] data = bas.toByteArray();
				bas.close();
				das.close();
				try {
					// Record ids in a RecordStore start at 1, so slot 0 is record 1. setRecord
					// throws when that id does not exist yet, and the record is then appended
					// instead.
					recordStore.setRecord(slot + 1, data, 0, data.length);
				} catch (Exception e) {
					// the record does not exist yet
					recordStore.addRecord(data, 0, data.length);
				}
				recordStore.closeRecordStore();
				} catch (Exception e) {
					saveProgress = 0;
					recordLocked = false;
					queueText("保存出错！");
					return false;
				}
			}
			break;
			case 8:{
				return true;
			}
			default:{
			}
		}
		saveProgress ++;
		return false;
	}
	
	/**
	 * Always reads the slot header: slotData, the score and flagSet. With loadMap false it stops
	 * there and returns true. Returns false on any exception or when the slot is marked empty.
	 */
	public boolean loadRecord (int slot, boolean loadMap) {
		openRecordStore();
		try {
			ByteArrayInputStream bas = new ByteArrayInputStream (recordStore.getRecord (slot + 1));
			DataInputStream das = new DataInputStream (bas);
			for (int i = 0; i < slotData [slot].length; i++) {
				slotData [slot] [i] = das.readByte();
			}
			recordScores[slot] = das.readShort();
			flagSet = das.readBoolean();
			if (loadMap) {
				// A zero in byte 1 of the slot header marks a slot with no game stored.
				if (slotData [slot] [1] == 0) {
					game.flushDialog();
					bas.close();
					das.close();
					recordStore.closeRecordStore();
					return false;
				} else {
					GameData.phase = 1;
					for (int i = 0; i < mapData.length; i++) {
						for(int j = 0; j < mapData[i].length; j++) {
							mapData[i][j] = das.readByte();
						}
					}
					ResourceLoader.resourceBytes = new byte [300];
					for (int i = 0; i < 300; i++) {
						ResourceLoader.resourceBytes[i] = das.readByte();
					}
					game.equipLimit = das.readShort();
					game.stockLimit = das.readShort();
					game.formation = das.readShort();
					game.autoSave = das.readBoolean();
					GameData.currentScene = das.readByte();
					game.scoreValue = das.readShort();
					game.bestScore = das.readShort();
					game.menuCursor  = das.readByte();
					GameData.menuPage  = das.readByte();
					game.selectedTab  = das.readByte();
					game.selectedRow  = das.readByte();
					game.sortMode  = das.readByte();
					game.pageIndex  = das.readByte();
					game.playTime = das.readShort();
					das.read(game.nameBytes);
					game.coins = das.readInt();
					short value = das.readShort();
					if (value == 0) {
						game.extraData = null;
					} else {
						game.extraData = new byte [value];
						das.read (game.extraData);
					}
					value = das.readShort();
					if (value == 0) {
						game.statusBytes = null;
					} else {
						game.statusBytes = new byte [value];
						das.read (game.statusBytes);
					}
					// The list is cleared before reading, so a stored count of 0 leaves it empty
					// rather than keeping the old rows.
					Inventory.entries.removeAllElements();
					value = das.readShort();
					if (value > 0) {
						byte [][] ac  = new byte [value][10];
						for (int i = 0; i < ac.length; i++) {
							for (int j = 0; j < ac[i].length; j++) {
								ac[i][j] = das.readByte();
							}
							Inventory.entries.addElement(ac[i]);
						}
					}
					// Rebuilt only after every entry is back in the list.
					Inventory.rebuild();
					game.pendingPoints.removeAllElements();
					value = das.readShort();
					if (value > 0) {
						short[][] ac  = new short[value][2];
						for (int i = 0; i < ac.length; i++) {
							for (int j = 0; j < ac[i].length; j++) {
								ac[i][j] = das.readShort();
							}
							game.pendingPoints.addElement(ac[i]);
						}
					}
					game.pendingItems.removeAllElements();
					value = das.readShort();
					if (value > 0) {
						short[][] ac  = new short[value][2];
						for (int i = 0; i < ac.length; i++) {
							for (int j = 0; j < ac[i].length; j++) {
								ac[i][j] = das.readShort();
							}
							game.pendingItems.addElement(ac[i]);
						}
					}
					game.pendingBoxes.removeAllElements();
					value = das.readShort();
					if (value > 0) {
						short[][] ac  = new short[value][2];
						for (int i = 0; i < ac.length; i++) {
							for (int j = 0; j < ac[i].length; j++) {
								ac[i][j] = das.readShort();
							}
							game.pendingBoxes.addElement(ac[i]);
						}
					}
					game.pendingTrades.removeAllElements();
					value = das.readShort();
					if (value > 0) {
						short[][] ac  = new short[value][2];
						for (int i = 0; i < ac.length; i++) {
							for (int j = 0; j < ac[i].length; j++) {
								ac[i][j] = das.readShort();
							}
							game.pendingTrades.addElement(ac[i]);
						}
					}
					game.pendingSkills.removeAllElements();
					value = das.readShort();
					if (value > 0) {
						short[][] ac  = new short[value][8];
						for (int i = 0; i < ac.length; i++) {
							for (int j = 0; j < ac[i].length; j++) {
								ac[i][j] = das.readShort();
							}
							game.pendingSkills.addElement(ac[i]);
						}
					}

					value = das.readByte();
					if (value > 0) {
						game.flags = new byte [value];
						for (int i = 0; i < game.flags.length; i++) {
							game.flags[i] = das.readByte();
						}
					}
					game.slotOrder = new byte [6];
					for (int i = 0; i < game.slotOrder.length; i++) {
						game.slotOrder[i] = das.readByte();
					}
					value = das.readByte();
					// Must run before the loop, which writes into existing party entries rather
					// than creating them.
					syncParty (true);
					for (int i = 0; i < value; i++) {
						game.party[i].classId = das.readByte();
						game.party[i].level = das.readShort();
						game.party[i].exp = das.readShort();
						game.party[i].maxHp = das.readShort();
						game.party[i].hp = das.readShort();
						game.party[i].mp = das.readShort();
						game.party[i].attack = das.readShort();
						game.party[i].alive = das.readBoolean();
						for (int j = 0; j < game.party[i].equipment.length; j++) {
							for (int k = 0; k < game.party[i].equipment[j].length; k++) {
								game.party[i].equipment[j][k] = das.readShort();
							}
						}
						byte skillCount = das.readByte();
						// A count of 0 leaves the member's current skillSlots untouched rather
						// than setting them to null.
						if (skillCount != 0) {
							game.party[i].skillSlots = new byte [skillCount][4];
							for (int j = 0; j < game.party[i].skillSlots.length; j++) {
								for (int k = 0; k < game.party[i].skillSlots[j].length; k++) {
									game.party[i].skillSlots[j][k] = das.readByte();
								}
							}
						}
						for (int j = 0; j < game.party[i].stats.length; j++) {
							game.party[i].stats[j] = das.readShort();
						}
						// Runs after stats are read, so it works from the loaded values.
						game.party[i].recalculate();
					}
					value = das.readByte();
					if (value > 0) {
						game.reserveIds = new byte [value];
						for (int i = 0; i < value; i++) {
							game.reserveIds[i] = das.readByte();
						}
						// The reserve loop below writes into game.reserves entries, which must
						// exist once this call returns.
						game.exitToMenu();
						for (int i = 0; i < value; i++) {
							game.reserves[i].classId = das.readByte();
							game.reserves[i].level = das.readShort();
							game.reserves[i].exp = das.readShort();
							game.reserves[i].maxHp = das.readShort();
							game.reserves[i].hp = das.readShort();
							game.reserves[i].mp = das.readShort();
							game.reserves[i].attack = das.readShort();
							for (int j = 0; j < game.reserves[i].equipment.length; j++) {
								for (int k = 0; k < game.reserves[i].equipment[j].length; k++) {
										game.reserves[i].equipment[j][k] = das.readShort();
								}
							}
							byte skillCount = das.readByte();
							if (skillCount != 0) {
								game.reserves[i].skillSlots = new byte [skillCount][4];
								for (int j = 0; j < game.reserves[i].skillSlots.length; j++) {
									for (int k = 0; k < game.reserves[i].skillSlots[j].length; k++) {
										game.reserves[i].skillSlots[j][k] = das.readByte();
									}
								}
							}
							for (int j = 0; j < game.reserves[i].stats.length; j++) {
								game.reserves[i].stats[j] = das.readShort();
							}
						}
					}
					WorldMap.selectedMarker = das.readInt();
					WorldMap.markerX = das.readInt();
					WorldMap.markerY = das.readInt();
				}
			}
			bas.close();
			das.close();
			recordStore.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	
	/**
	 * Draws each non-null message 2 px in from the bottom-left or bottom-right corner of a 240 by
	 * 320 view placed at the camera position.
	 */
	public void showMessages(String messageLeft, String messageRight) {
		if (messageLeft != null) {
			Painter.drawText( (byte) 4, messageLeft, WorldMap.cameraX + 2,
							 WorldMap.cameraY + 320 - 2, 36,
							 16775337, 500);
		}
		if (messageRight != null) {
			Painter.drawText( (byte) 4, messageRight,
							 WorldMap.cameraX + 240 - 2,
							 WorldMap.cameraY + 320 - 2, 40,
							 16775337,
							 500);
		}

	}


	private void createSprites() {
		for (int i = 0; i < fontOffsets.length; i ++) {
			Painter.selectFont (fontOffsets [i]);
		}
	}
}
