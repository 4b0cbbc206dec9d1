/*
 * Keeps two save slots, each in its own record store named by the base name plus the slot number.
 * readSlots fills the GameConfig summary arrays; saveGame writes both records and then rereads the
 * summaries; loadGame restores GameConfig, Wallet and PlayerStats, and then the world, game menu
 * and title read their own parts. The data record is a bare sequence of ints and strings, so
 * saveGame and loadGame must handle the same fields in the same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

/**
 * 两个存档，各存在一个记录存储中：记录 1 为概要（种类与三行说明），记录 2 为游戏数据
 */
public final class SaveManager {

	private static final String STORE = "xhdd_save";

	private GameCanvas canvas;

	public SaveManager(GameCanvas canvas) {
		this.canvas = canvas;
		this.readSlots();
	}

	/**
	 * 读出两个存档的概要，填入存档表
	 */
	public final void readSlots() {
		for (int slot = 0; slot < 2; slot++) {
			// Each slot is reset first, so a missing or unreadable store leaves it empty with
			// blank text.
			GameConfig.slotHasSave[slot] = false;
			GameConfig.saveKind[slot] = 0;
			GameConfig.saveSummary1[slot] = "";
			GameConfig.saveSummary2[slot] = "";
			GameConfig.saveSummary3[slot] = "";
			try {
				// With false, an absent store throws instead of being created, and that ends in
				// the catch.
				RecordStore store = RecordStore.openRecordStore(STORE + slot, false);
				DataInputStream in;
				try {
					in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				} finally {
					// The record bytes are already held by the stream, so parsing can happen after
					// the store is closed.
					store.closeRecordStore();
				}
				GameConfig.saveKind[slot] = in.readInt();
				GameConfig.saveSummary1[slot] = in.readUTF();
				GameConfig.saveSummary2[slot] = in.readUTF();
				GameConfig.saveSummary3[slot] = in.readUTF();
				GameConfig.slotHasSave[slot] = true;
			} catch (Exception e) {
				// 没有这个存档
			}
		}
		// 读档时光标从有存档的一格开始
		if (!GameConfig.slotHasSave[GameConfig.selectedDb] && GameConfig.slotHasSave[1 - GameConfig.selectedDb]) {
			GameConfig.selectedDb = 1 - GameConfig.selectedDb;
		}
	}

	/**
	 * 存档；GameConfig.saveSlot 为 2 时记为自动存档
	 */
	public final void saveGame(int slot) {
		PlayerStats stats = GameConfig.playerStats;
		DataSink head = new DataSink();
		// Kind 2 marks an autosave (saveSlot 2); any other save is kind 1.
		head.writeInt(GameConfig.saveSlot == 2 ? 2 : 1);
		head.writeUTF("等级：" + stats.level);
		head.writeUTF("地点：" + this.canvas.mapScene.room.name);
		head.writeUTF("银两：" + Wallet.silver);
		DataSink data = new DataSink();
		data.writeInt(stats.level);
		data.writeInt(stats.exp);
		data.writeInt(stats.expNeeded);
		data.writeInt(stats.hp);
		data.writeInt(stats.qi);
		data.writeInt(stats.cultivation);
		for (int i = 0; i < 4; i++) {
			data.writeInt(Wallet.attributePoints[i]);
		}
		data.writeInt(Wallet.freePoints);
		data.writeInt(Wallet.silver);
		for (int i = 0; i < 3; i++) {
			// Equipment is saved by rowIndex, with -1 for an empty slot.
			data.writeInt(GameConfig.equipped[i] == null ? -1 : GameConfig.equipped[i].rowIndex);
		}
		// The bag is saved as its slot count followed by an item row and a count for each slot.
		data.writeInt(GameConfig.inventory.slots.size());
		for (int i = 0; i < GameConfig.inventory.slots.size(); i++) {
			BagSlot bagSlot = (BagSlot) GameConfig.inventory.slots.elementAt(i);
			data.writeInt(bagSlot.item.rowIndex);
			data.writeInt(bagSlot.count);
		}
		for (int i = 0; i < GameConfig.skillLevels.length; i++) {
			data.writeInt(GameConfig.skillLevels[i]);
		}
		data.writeInt(GameConfig.hpPotionId);
		data.writeInt(GameConfig.qiPotionId);
		data.writeInt(GameConfig.autoHeal ? 1 : 0);
		data.writeInt(GameConfig.mapIndex);
		data.writeInt(GameConfig.maxMapIndex);
		// 自动存档读取后回到世界地图
		data.writeInt(GameConfig.saveSlot == 2 ? 1 : GameConfig.loadMode);
		data.writeInt(GameConfig.tasks.size());
		// Only the task keys are saved; loading puts each one back as both key and value.
		for (Enumeration e = GameConfig.tasks.keys(); e.hasMoreElements();) {
			data.writeUTF((String) e.nextElement());
		}
		// The three scenes append their own state, and loadGame reads them back in the same order.
		this.canvas.mapScene.writeState(data);
		this.canvas.gameMenu.saveState(data);
		this.canvas.titleScene.applySaveData(data);
		try {
			RecordStore store = RecordStore.openRecordStore(STORE + slot, true);
			byte[][] records = { head.toByteArray(), data.toByteArray() };
			try {
				for (int i = 0; i < 2; i++) {
					// In a new store the records get ids 1 and 2 in the order they are added;
					// later saves overwrite those ids.
					if (store.getNumRecords() > i) {
						store.setRecord(i + 1, records[i], 0, records[i].length);
					} else {
						store.addRecord(records[i], 0, records[i].length);
					}
				}
			} finally {
				store.closeRecordStore();
			}
			// A failure is reported through DialogBox, and the summaries are reread in either
			// case.
			GameConfig.selectedDb = slot;
			DialogBox.show("记录成功", false);
		} catch (Exception e) {
			DialogBox.show("记录失败：" + e, true);
		}
		this.readSlots();
	}

	/**
	 * 读档：主角重新创建，回到存档时的地图与位置
	 */
	public final void loadGame(int slot) {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE + slot, false);
			DataInputStream in;
			try {
				in = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
			} finally {
				store.closeRecordStore();
			}
			// The world is reset to its default start before the stored values are applied.
			this.canvas.mapScene.startDefault();
			PlayerStats stats = new PlayerStats();
			stats.level = in.readInt();
			stats.exp = in.readInt();
			stats.expNeeded = in.readInt();
			stats.hp = in.readInt();
			stats.qi = in.readInt();
			stats.cultivation = in.readInt();
			GameConfig.playerStats = stats;
			for (int i = 0; i < 4; i++) {
				Wallet.attributePoints[i] = in.readInt();
			}
			Wallet.freePoints = in.readInt();
			Wallet.silver = in.readInt();
			for (int i = 0; i < 3; i++) {
				int row = in.readInt();
				GameConfig.equipped[i] = row < 0 ? null : new Item(row);
			}
			GameConfig.inventory = new Inventory();
			for (int i = in.readInt(); i > 0; i--) {
				Item item = new Item(in.readInt());
				// Each saved count is replayed as that many add calls, all with one Item object.
				for (int k = in.readInt(); k > 0; k--) {
					GameConfig.inventory.add(item);
				}
			}
			for (int i = 0; i < GameConfig.skillLevels.length; i++) {
				GameConfig.skillLevels[i] = in.readInt();
			}
			GameConfig.hpPotionId = in.readInt();
			GameConfig.qiPotionId = in.readInt();
			GameConfig.autoHeal = in.readInt() == 1;
			GameConfig.mapIndex = in.readInt();
			GameConfig.maxMapIndex = in.readInt();
			GameConfig.loadMode = in.readInt();
			for (int i = in.readInt(); i > 0; i--) {
				String task = in.readUTF();
				GameConfig.tasks.put(task, task);
			}
			this.canvas.mapScene.readState(in);
			this.canvas.gameMenu.loadState(in);
			this.canvas.titleScene.readState(in);
			GameConfig.selectedDb = slot;
		} catch (Exception e) {
			e.printStackTrace();
			DialogBox.show("读取失败", true);
		}
	}
}
