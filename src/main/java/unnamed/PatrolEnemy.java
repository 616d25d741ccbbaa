/*
 * Runs the behaviour of an object that pins or throws the hero, switches linked partners, and can
 * move while carrying the hero. updateBehavior refreshes the hit boxes first, then acts on the
 * current action. Actions 6 and 7 flip when the hero or a sprite presses or leaves it, setting
 * every role-4 partner whose formationId equals formation to 8 or 9. Finally, a fixed table
 * advances certain actions when their animation ends.
 */
package unnamed;

public class PatrolEnemy extends Actor {
	/**
	 * Group id that other PatrolEnemy objects name in their formation field.
	 */
	byte formationId;
	/**
	 * Group of partners this object switches; in action 28, a value above 0 also enables movement.
	 */
	byte formation;
	/**
	 * Step added to posX and posY on each action-28 update; both steps are negated on reaching a
	 * tile of value 4.
	 */
	byte velocityX;
	byte velocityY;
	/**
	 * True when the hero, not another sprite, pressed it into action 7; the camera then follows a
	 * partner until the hero steps off.
	 */
	boolean touchingPlayer;

	public PatrolEnemy(GameScreen screen) {
		super(screen);
	}

	public void updateBehavior() {
		this.updateBoxes();
		if (this.action == 2) {
			if (this.world.hero.action == 9) {
				// In the first half of the action-2 frames, the hero sits at the hitBox edge on
				// the facing side, and in the second half at the opposite edge. posY is the box
				// bottom plus the hero's height plus 20.
				if (this.frameIndex < this.frameSeq[this.action].length / 2) {
					if (this.facing == 0) {
						this.world.hero.posX = this.hitBox[2];
					} else {
						this.world.hero.posX = this.hitBox[0];
					}

					this.world.hero.posY = this.hitBox[3] + (this.world.hero.hitBox[3] - this.world.hero.hitBox[1]) + 20;
				} else {
					if (this.facing == 0) {
						this.world.hero.posX = this.hitBox[0];
					} else {
						this.world.hero.posX = this.hitBox[2];
					}

					this.world.hero.posY = this.hitBox[3] + (this.world.hero.hitBox[3] - this.world.hero.hitBox[1]) + 20;
				}
			} else {
				// The hold ends as soon as the hero leaves action 9.
				this.setState(1);
			}
		} else if (this.action == 27) {
			// After frame 14 of action 27, a hero in action 9 is released into action 23 with velY
			// 15.
			if (this.world.hero.action == 9 && this.frameIndex > 14) {
				this.world.hero.setState(23);
				this.world.hero.velY = 15;
			}
		} else if (this.action == 6) {
			// Cleared on each action-6 update, so only a hero contact during this update sets it.
			this.touchingPlayer = false;
			int i;
			PatrolEnemy other;
			if (this.collidesWith(this.world.hero)) {
				this.setState(7);
				this.touchingPlayer = true;
				if (this.world.levelIndex == 1) {
					this.world.controller.onZone(18);
				} else if (this.world.levelIndex == 9) {
					this.world.controller.onZone(33);
				} else if (this.world.levelIndex == 11) {
					this.world.controller.onZone(37);
				}
			}

			// Only sprites from spriteCount onward are checked, and role-3 sprites never trigger.
			for(i = this.world.spriteCount; i < this.world.sprites.size(); ++i) {
				if (this.collidesWith((Actor)this.world.sprites.elementAt(i)) && ((Actor)this.world.sprites.elementAt(i)).role != 3) {
					this.setState(7);
				}
			}

			if (this.action == 7) {
				for(i = 0; i < this.world.sprites.size(); ++i) {
					if (((Actor)this.world.sprites.elementAt(i)).typeId == 4) {
						// The cast relies on every typeId-4 sprite being a PatrolEnemy.
						other = (PatrolEnemy)this.world.sprites.elementAt(i);
						if (other.formationId == this.formation && other.role == 4) {
							other.setState(8);
							if (this.touchingPlayer) {
								this.world.cameraTarget = other;
								this.world.cameraOffsetX = 0;
							}
						}
					}
				}
			}
		} else if (this.action == 7) {
			int i;
			PatrolEnemy other;
			// Sprites are checked from index 0 here. Any overlapping sprite whose role is not 3
			// keeps action 7, and the return also skips the end-of-animation step below.
			if (!this.collidesWith(this.world.hero) && this.touchingPlayer) {
				this.world.cameraTarget = this.world.hero;
				this.world.cameraOffsetX = 48;
				this.world.cameraOffsetY = 48;

				for(i = 0; i < this.world.sprites.size(); ++i) {
					if (this.collidesWith((Actor)this.world.sprites.elementAt(i)) && ((Actor)this.world.sprites.elementAt(i)).role != 3) {
						return;
					}
				}

				this.setState(6);

				for(i = 0; i < this.world.sprites.size(); ++i) {
					if (((Actor)this.world.sprites.elementAt(i)).typeId == 4) {
						other = (PatrolEnemy)this.world.sprites.elementAt(i);
						if (other.formationId == this.formation && other.role == 4) {
							other.setState(9);
						}
					}
				}
			} else if (!this.collidesWith(this.world.hero)) {
				// Without the hero, only sprites from spriteCount onward that are not type 4 can
				// hold it down, and these are cast to Monster.
				for(i = this.world.spriteCount; i < this.world.sprites.size(); ++i) {
					if (((Actor)this.world.sprites.elementAt(i)).typeId != 4) {
						Monster monster = (Monster)this.world.sprites.elementAt(i);
						if (this.collidesWith(monster)) {
							return;
						}
					}
				}

				this.setState(6);

				for(i = 0; i < this.world.sprites.size(); ++i) {
					if (((Actor)this.world.sprites.elementAt(i)).typeId == 4) {
						other = (PatrolEnemy)this.world.sprites.elementAt(i);
						if (other.formationId == this.formation && other.role == 4) {
							other.setState(9);
						}
					}
				}
			}
		} else if (this.action == 28 && this.formation > 0) {
			this.posX += this.velocityX;
			this.posY += this.velocityY;
			// The hero moves by the same step only while both onGround flags are false and it
			// still collides.
			if (!this.onGround && !this.world.hero.onGround) {
				if (!this.collidesWith(this.world.hero)) {
					this.world.hero.onGround = true;
					this.onGround = true;
				} else {
					this.world.hero.posX += this.velocityX;
					this.world.hero.posY += this.velocityY;
				}
			}

			// tiles is indexed [row][column] with 16-pixel tiles: posX 40 and posY 100 read
			// tiles[6][2].
			if (this.world.map.tiles[this.posY / 16][this.posX / 16] == 4) {
				this.velocityX = (byte)(-this.velocityX);
				this.velocityY = (byte)(-this.velocityY);
			}
		} else if (this.action == 28 || this.action == 16 || this.action == 15) {
			if (!this.onGround && !this.world.hero.onGround && !this.collidesWith(this.world.hero)) {
				this.world.hero.onGround = true;
				this.onGround = true;
			}
		} else if (this.action == 19 && !this.onGround) {
			// Action 19 tests with touches instead of collidesWith.
			if (!this.world.hero.onGround && !this.touches(this.world.hero)) {
				this.world.hero.onGround = true;
				this.onGround = true;
			}
		} else if (this.action == 22 && !this.onGround && !this.world.hero.onGround && !this.collidesWith(this.world.hero)) {
			this.world.hero.onGround = true;
			this.onGround = true;
		}

		// A finished animation moves actions 5, 21, 8, 9, 14, 15, 18 and 27 on to fixed follow-on
		// actions; other actions stay as they are.
		if (this.animEnded) {
			if (this.action == 5) {
				this.setState(4);
			} else if (this.action == 21) {
				this.setState(26);
			} else if (this.action == 8) {
				this.setState(10);
			} else if (this.action == 9) {
				this.setState(11);
			} else if (this.action == 14) {
				this.setState(13);
			} else if (this.action == 15) {
				this.setState(16);
			} else if (this.action == 18) {
				this.setState(19);
			} else if (this.action == 27) {
				this.setState(29);
			}
		}

	}
}
