/*
 * Hosts the game in an Android activity and connects it to the Purchase billing SDK. purchaseItem
 * places an order by index into payCodes, and the SDK answers through onBillingFinish, which only
 * stores the result. applyBilling later matches the returned Paycode back to that index, sets the
 * same entry in flags, grants the reward for that index and saves. SaveManager persists flags
 * through readFlags and writeFlags, and the static queries expose flags[0] and flags[1] to the
 * engine.
 */
package com.lm.kof.dx;

import android.os.Bundle;

import com.lm.fm.core.XActivity;

import engine.data.Level;
import engine.fight.auto.AutoBattleController;
import engine.ui.MessageOverlay;
import engine.support.SaveManager;
import engine.screen.BaseScreen;
import engine.ui.scene.LoadingScene;
import engine.util.SoundManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class MainActivity extends XActivity implements OnPurchaseListener {

	private static final String[] payCodes = {
			"YOUR_PAYCODE_01",
			"YOUR_PAYCODE_03",
			"YOUR_PAYCODE_04",
			"YOUR_PAYCODE_02",
			"YOUR_PAYCODE_05",
			"YOUR_PAYCODE_06",
			"YOUR_PAYCODE_08",
			"YOUR_PAYCODE_09"
			};
	public static final String[] descriptions = {
		"开启所有剧情，感受仙侠世界。",
		"立即发送短信原地复活，并且本关金甲护身无限法力。",
		"立即永久解锁此技能。",
		"",
		"",
		"",
		"",
		"",
	};
	/**
	 * Indexed by purchase index minus 3, so index 3 gives 50 and index 7 gives 1000.
	 */
	private static final int[] goldRewards = {50,110,280,600,1000};
	/**
	 * One entry per paycode at the same index; the saved form is exactly payCodes.length booleans,
	 * so readFlags and writeFlags must agree on that count.
	 */
	public static boolean[] flags = new boolean[payCodes.length];
	public static MainActivity instance2;
	public static short stage;
	private static int billingCode;
	/**
	 * Handoff from the SDK callback to applyBilling; a non-null value means an answer not yet
	 * handled.
	 */
	private static HashMap billingResult;
	/**
	 * Gold owed while no hero is loaded; applyBilling adds it to focus.turnCount once a hero
	 * exists.
	 */
	private static int pendingGold;

	public static boolean isManaCostEnabled() {
		return !flags[1];
	}
	public static void clearSecondFlag() {
		flags[1] = false;
	}
	public static boolean hasFirstFlag() {
		return flags[0];
	}
	public static boolean isHurtEnabled() {
		return !flags[1];
	}
	/**
	 * aIndex must lie within payCodes; the outcome arrives later through onBillingFinish.
	 */
	public static void purchaseItem(int aIndex) {
		Purchase.getInstance().order(instance2, payCodes[aIndex], instance2);
	}
	/**
	 * Reads flags.length booleans in index order, matching writeFlags; a shorter stream throws
	 * part-way and leaves the flags read so far in place.
	 */
	public static void readFlags(DataInputStream in) throws IOException {
	    for(int i = 0; i < flags.length; i++ ) {
	        flags[i] = in.readBoolean();
	    }
	}
	public static void writeFlags(DataOutputStream out) throws IOException {
	    for(int i = 0; i < flags.length; i++ ) {
            out.writeBoolean(flags[i]);
        }
	}
	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		// The SDK answers on its own thread: the answer waits for the game thread (applyBilling).
		billingCode = code;
		billingResult = arg1;
	}

	/**
	 * Runs on the game thread at every tick (BaseScreen.tickTimers), so an answer changes the hero
	 * and the screens between two frames. Gold bought while no hero is loaded waits for one.
	 */
	public static void applyBilling() {
		Level game=engine.GameCanvas.game;
		if (pendingGold > 0 && game != null && game.focus != null) {
			// For example, the 30 queued by a purchase of index 0 lands here on the first tick
			// after level 2 has loaded a hero.
			game.focus.turnCount += pendingGold;
			pendingGold = 0;
			SaveManager.saveGame();
		}
		HashMap arg1 = billingResult;
		int code = billingCode;
		if (arg1 == null) {
			return;
		}
		// Cleared before the code check, so a failed or unmatched answer is used once and not seen
		// again on the next tick.
		billingResult = null;
		// Only result codes 102 and 104 grant anything; any other code returns before the menu is
		// closed.
		if(code!=102&&code!=104) {
			return;
		}
		BaseScreen.closeMenu();
		
		String paycode = (String) arg1.get("Paycode");
		int index = -1;
		for (int i = 0; i < payCodes.length; i++) {
			if(payCodes[i].equals(paycode)) {
				index=i;
				break;
			}
		}
		// An unknown Paycode sets no flag and saves nothing, although the menu is already closed.
		if (index == -1) {
			return;
		}
		flags[index] = true;
		switch(index) {
		case 0:
			// Bought from the stage select at start-up there is no hero yet: the level 2 load brings it.
			pendingGold+=30;
			LoadingScene.startNewGame(2);
			break;
		case 1:
			// Cases 1 to 7 use game.focus directly, so they need a hero to be loaded when the
			// answer is applied.
			AutoBattleController hero=engine.GameCanvas.game.focus;
			hero.syncStats();
			hero.getFlagSet().clear(24576);
			hero.getFlagSet().set(24);
			hero.setStartFrame((short)18);
			break;
		case 2:
			// Uses the value of stage at the moment the answer is applied, not when the order was
			// placed.
			engine.GameCanvas.game.focus.skillBar.unlockSkill(stage);
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			// Example: index 5 adds goldRewards[2], which is 280.
			engine.GameCanvas.game.focus.turnCount += goldRewards[index - 3];
			break;
		}
		MessageOverlay.show("支付成功，已自动存档");
		SaveManager.saveGame();
		SaveManager.saveFee();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before SDK setup so that purchaseItem can pass this activity to order as both
		// activity and listener.
		instance2=this;
		try {
			Purchase.getInstance().setAppInfo("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY");
			Purchase.getInstance().init(this, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onInitFinish(int arg0) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sound pauses with the activity, and onResume brings the music back.
		SoundManager.getInstance().pauseAll();
	}
	@Override
	public void onQueryFinish(int arg0, HashMap arg1) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		SoundManager.getInstance().resumeMusic();
	}
	@Override
	public void onUnsubscribeFinish(int arg0) {
	}

}
