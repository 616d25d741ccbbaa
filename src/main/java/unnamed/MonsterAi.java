/*
 * Steers one Monster on each call to update, choosing behaviour by the owner's typeId. Types 5 and
 * 6 run a state machine: they rebuild two reach boxes ahead of the owner and wait until the target
 * is in the long box. They then face the target, close in while within 160 horizontally, and
 * attack while the short box touches it. Type 7 spawns two of its own type at the target's x, ten
 * calls apart, once phase is 5. Type 8 acts every 41 calls, either spawning one of its type or
 * switching its own action.
 */
package unnamed;

import java.util.Random;

public class MonsterAi {
	/**
	 * Values for state. Only 0 to 3 are handled in update; 4 to 6 leave everything unchanged.
	 */
	public static final byte APPROACH = 0;
	public static final byte ALIGN = 1;
	public static final byte RETREAT = 2;
	public static final byte ATTACK = 3;
	public static final byte PAUSE = 4;
	public static final byte RECOVER = 5;
	public static final byte SPIN = 6;
	byte state;
	Monster owner;
	int[] leftRect = new int[4];
	/**
	 * Boxes are {left, top, right, bottom}, rebuilt on every update for types 5 and 6. longBox
	 * reaches 100 ahead of the facing side and closeBox a third of that.
	 */
	int[] longBox = new int[4];
	int[] closeBox = new int[4];
	/**
	 * Call counter that serves as the spawn timer for types 7 and 8.
	 */
	int counter = 0;
	int phase;
	Random random;

	public MonsterAi(byte state, Monster owner) {
		this.state = state;
		this.owner = owner;
		this.random = new Random();
	}

	public void update(Actor target) {
		if (this.owner.typeId == 5 || this.owner.typeId == 6) {
			// Facing 0 extends the boxes right of posX and facing 1 extends them left. reach / 3
			// truncates toward zero, so the short box reaches 33 either way.
			int reach = this.owner.facing == 0 ? 100 : -100;
			if (this.owner.facing == 0) {
				this.longBox[0] = this.owner.posX;
				this.longBox[2] = this.owner.hitBox[2] + reach;
			} else {
				this.longBox[0] = this.owner.hitBox[0] + reach;
				this.longBox[2] = this.owner.posX;
			}

			this.longBox[1] = this.owner.hitBox[1];
			this.longBox[3] = this.owner.hitBox[3];
			if (this.owner.facing == 0) {
				this.closeBox[0] = this.owner.posX;
				this.closeBox[2] = this.owner.hitBox[2] + reach / 3;
			} else {
				this.closeBox[0] = this.owner.hitBox[0] + reach / 3;
				this.closeBox[2] = this.owner.posX;
			}

			this.closeBox[1] = this.owner.hitBox[1];
			this.closeBox[3] = this.owner.hitBox[3];
			if (this.state == 0) {
				if (this.owner.boxHitsOther(this.longBox, target)) {
					this.state = 1;
					if (this.owner.typeId == 5 || this.owner.typeId == 6) {
						this.owner.setState(1);
					}
				}
			} else if (this.state == 1) {
				if (this.owner.typeId == 5 || this.owner.typeId == 6) {
					// Only actions 2 and 3 steer. From action 1, the owner moves to action 2 once
					// that animation ends.
					if (this.owner.action == 2 || this.owner.action == 3) {
						if (this.owner.posX < target.posX) {
							this.owner.setFacing(0);
						} else {
							this.owner.setFacing(1);
						}

						if (this.owner.boxHitsSprite(this.closeBox, target)) {
							this.state = 3;
							this.owner.setState(5);
						} else if ((this.owner.posX > target.posX ? this.owner.posX - target.posX : target.posX - this.owner.posX) < 160) {
							this.owner.setState(3);
							if (this.owner.facing == 1) {
								this.owner.velX = -10;
							} else if (this.owner.facing == 0) {
								this.owner.velX = 10;
							}

							this.state = 2;
						} else if (this.owner.action != 2 && this.owner.animEnded) {
							this.owner.setState(2);
						}
					} else if (this.owner.action == 1 && this.owner.animEnded) {
						this.owner.setState(2);
					}
				}
			} else if (this.state == 2) {
				if (this.owner.typeId == 5 || this.owner.typeId == 6) {
					// While action 3 runs, velX keeps pointing at the target. Reaching 160 or more
					// returns to state 1 and stops.
					if (this.owner.action == 3) {
						if (this.owner.posX < target.posX) {
							this.owner.setFacing(0);
							this.owner.velX = 10;
						} else {
							this.owner.setFacing(1);
							this.owner.velX = -10;
						}

						if (this.owner.boxHitsSprite(this.closeBox, target)) {
							this.state = 3;
							this.owner.setState(5);
							this.owner.velX = 0;
						} else if ((this.owner.posX > target.posX ? this.owner.posX - target.posX : target.posX - this.owner.posX) < 160) {
							if (this.owner.action != 3 && this.owner.animEnded) {
								this.owner.setState(3);
							}
						} else {
							this.state = 1;
							this.owner.setState(2);
							this.owner.velX = 0;
						}
					}
				}
			} else if (this.state == 3) {
				// Decisions wait for the current animation to end, so each attack plays through
				// before the owner turns or falls back.
				if (this.owner.animEnded) {
					if (this.owner.boxHitsSprite(this.closeBox, target)) {
						if (this.owner.posX < target.posX) {
							this.owner.setFacing(0);
						} else {
							this.owner.setFacing(1);
						}

						if (this.owner.action != 5) {
							this.owner.setState(5);
						}
					} else {
						this.state = 1;
						this.owner.setState(2);
					}
				}
			} else if (this.state == 5) {
			} else if (this.state == 4) {
			} else if (this.state == 6) {
			}
		} else if (this.owner.typeId == 7) {
			if (this.owner.action == 0) {
				this.owner.setState(3);
			} else if (this.owner.action != 4 && this.owner.action != 5 && this.owner.action != 6) {
				if (this.phase == 5) {
					++this.counter;
					Monster spawned;
					// Both spawns land at the target's x with a fixed y of 559, take the owner's
					// facing and are appended to world.sprites.
					if (this.counter == 10) {
						spawned = new Monster(this.owner.world);
						spawned.initWithType(7);
						spawned.posX = target.posX;
						spawned.posY = 559;
						spawned.setFacing(this.owner.facing);
						spawned.setState(5);
						this.owner.world.sprites.addElement(spawned);
					} else if (this.counter == 20) {
						spawned = new Monster(this.owner.world);
						spawned.initWithType(7);
						spawned.posX = target.posX;
						spawned.posY = 559;
						spawned.setFacing(this.owner.facing);
						spawned.setState(5);
						this.owner.world.sprites.addElement(spawned);
						this.counter = 0;
						this.phase = 0;
					}
				}
			}
		} else if (this.owner.typeId == 8) {
			++this.counter;
			// counter passes 40 on the 41st call and is reset to 0 afterwards, whatever happened.
			if (this.counter > 40) {
				Monster spawned;
				// The difference is signed, so a target to the right always passes. A target 200
				// or more to the left, or an owner not in action 0, leads straight to a spawn.
				if (this.owner.posX - target.posX < 200 && this.owner.action == 0) {
					// Math.abs(nextInt() % 3) is 0, 1 or 2, so about one call in three spawns and
					// the rest switch the owner to action 2.
					if (Math.abs(this.random.nextInt() % 3) == 0) {
						spawned = new Monster(this.owner.world);
						spawned.initWithType(8);
						spawned.posX = target.posX;
						// Level 10 spawns at y 575; every other level uses 527.
						if (this.owner.world.levelIndex == 10) {
							spawned.posY = 575;
						} else {
							spawned.posY = 527;
						}

						spawned.setFacing(this.owner.facing);
						spawned.setState(1);
						this.owner.world.sprites.addElement(spawned);
					} else {
						this.owner.setState(2);
					}
				} else {
					spawned = new Monster(this.owner.world);
					spawned.initWithType(8);
					spawned.posX = target.posX;
					if (this.owner.world.levelIndex == 10) {
						spawned.posY = 575;
					} else {
						spawned.posY = 527;
					}

					spawned.setFacing(this.owner.facing);
					spawned.setState(1);
					this.owner.world.sprites.addElement(spawned);
				}

				this.counter = 0;
			}
		}

	}
}
