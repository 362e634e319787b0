/*
 * On a critical hit, logs and plays a random hit effect; truncating 72 plus a value in [0, 2)
 * makes each id equally likely.
 */
package engine.support;

import android.util.Log;

import engine.util.SoundManager;

import java.util.Random;

public final class CritSoundHelper {

	public static void triggerCrit(boolean aCrit) {
		if (aCrit) {
			// 随机选取 72 或 73 号音效
			int soundId=(int) (72.0 + new Random().nextDouble() * 2.0);
			Log.d("MusicHelper","crit:"+soundId);
			SoundManager.getInstance().playEffect(soundId);
		}
	}
}
