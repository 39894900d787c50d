/*
 * Extends the boss record with cast, guard and jump attacks plus defence, crit and gold values,
 * none of which are read from the stream.
 */
package game.data;

import java.io.DataInputStream;
import java.io.IOException;

public class LastBossType extends BossType {

	public int castHitFrame;
	public int guardHitFrame;
	public int jumpHitFrame;
	public int def;
	public int castDamage;
	public int guardDamage;
	public int jumpDamage;
	public int crit;
	public int castKnockBack;
	public int guardKnockBack;
	public int jumpKnockBack;
	public int gold;

	public LastBossType() {
	}

	public void readData(DataInputStream ds) throws IOException {
		// The super read must run first so the stream is consumed in the shared boss layout; every
		// inherited attack value it loads is then overwritten below.
		super.readData(ds);
		// Fixed values replace the ones just loaded.
		super.attack1HitFrame = 21;
		super.attack2HitFrame = 14;
		super.attack3HitFrame = 16;
		this.castHitFrame = 26;
		this.guardHitFrame = 31;
		this.jumpHitFrame = 50;
		this.def = 83;
		super.attack1Damage = 5;
		super.attack2Damage = 6;
		super.attack3Damage = 7;
		this.castDamage = 7;
		this.guardDamage = 7;
		this.jumpDamage = 7;
		this.crit = 7;
		super.attack1KnockBack = 0;
		super.attack2KnockBack = 0;
		super.attack3KnockBack = 0;
		this.castKnockBack = 0;
		this.guardKnockBack = 0;
		this.jumpKnockBack = 10;
		this.gold = 10;
	}
}
