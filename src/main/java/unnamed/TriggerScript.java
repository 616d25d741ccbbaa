/*
 * Runs a level's zone triggers. onZone receives an absolute zone number and turns it into an index
 * by subtracting game.zoneBase. It then either shows a one-off tip on the GameScreen at once, or
 * arms a scripted sequence by setting finished. update() plays the armed sequence, using step as a
 * per-call counter: each call runs the action keyed to the current step value and then adds one,
 * so "step 60" means the sixtieth call. Sequences move the hero and sprites, steer the camera,
 * show dialogue and, in tutorial zones, wait for a given key in game.lastKey. Each sequence ends
 * by resetting step to 0, clearing finished and setting the zone's fired entry, after which onZone
 * returns early for that zone.
 */
package unnamed;

public class TriggerScript {
    /**
     * One flag per zone index, sized by the constructor's zoneCount. A set entry makes onZone
     * return at once for that zone. Entries are set in onZone for instant tips and for zones 4, 12
     * and 20, and at the end of an update() sequence for all others.
     */
    boolean[] fired;
	GameScreen game;
	/**
	 * Counts update() calls within the running sequence, so the step values tested in update() are
	 * timings measured in calls. Every sequence ending puts it back to 0 so the next sequence
	 * starts at its first action. The walk-in check may jump it straight to 5.
	 */
	int step = 0;
	/**
	 * Set true by onZone when it arms a sequence and set back to false by every ending in
	 * update(), so it is true for the length of a sequence. The instant-tip zones leave it
	 * unchanged.
	 */
	boolean finished = false;
	/**
	 * Index, relative to game.zoneBase, of the zone last accepted by onZone; update() picks its
	 * branch from it. It is written only after the fired check passes, so a repeat of an already
	 * fired zone leaves the current value intact.
	 */
	int zoneId;
	/**
	 * Action codes passed to setState on the hero and on sprites, and compared with hero.action,
	 * as in the ANIM_WALK checks in update().
	 */
	public static final byte ANIM_IDLE = 0;
    public static final byte ANIM_WALK = 1;
    public static final byte ANIM_JUMP = 2;
    public static final byte ANIM_FALL = 3;
    public static final byte ANIM_HURT = 4;
    public static final byte ANIM_CLIMB = 5;
    public static final byte ANIM_ATTACK = 6;
    public static final byte ANIM_GUARD = 7;
    public static final byte ANIM_FIRE = 8;
    public static final byte ANIM_DASH = 9;
    public static final byte ANIM_SPIN = 10;
    public static final byte ANIM_CROUCH = 11;
    public static final byte ANIM_STAND = 12;
    public static final byte ANIM_CAST = 13;
    public static final byte ANIM_BLOCK = 14;
    public static final byte ANIM_DIE = 15;
    public static final byte ANIM_RISE = 16;
    public static final byte ANIM_PUSH = 17;
    public static final byte ANIM_KNOCKBACK = 18;
    public static final byte ANIM_LAND = 19;
    public static final byte ANIM_SLIDE = 20;
    public static final byte ANIM_TURN = 21;
    public static final byte ANIM_POUNCE = 22;
    public static final byte ANIM_SWIM = 23;
    public static final byte ANIM_SUMMON = 24;
    public static final byte ANIM_BOW = 25;
    public static final byte ANIM_LEAP = 26;
    public static final byte ANIM_TAUNT = 27;
    public static final byte ANIM_WAVE = 28;
    public static final byte ANIM_LOOK = 29;
    public static final byte ANIM_REST = 30;


	/**
	 * Every zone number later passed to onZone must lie from game.zoneBase to game.zoneBase +
	 * zoneCount - 1; otherwise indexing fired throws ArrayIndexOutOfBoundsException.
	 */
	public TriggerScript(GameScreen game, int zoneCount) {
        fired = new boolean[zoneCount];	  
        this.game = game;
    }
    // Zones that show a tip right away are handled here; any other zone starts a scripted sequence run by update()
    public void onZone(int zone) {
        // For example, with zoneBase 100, zone 106 becomes index 6 and takes the vine-swing tip
        // branch below.
        if(fired[(zone - game.zoneBase)]) return;

		zoneId = zone - game.zoneBase;

		// Instant-tip zones set nextState, holdTime and the text fields on game, call showText,
		// and mark fired straight away. Like every showText call in this file, they pass
		// screenWidth - 20 and 0. update() has no branch for zones 1, 19, 6, 10 or 17.
		if(zoneId == 1){
			game.nextState = 2;
			game.holdTime = 30;
			game.textVisible = true;
			game.transitionState = 0;
			game.textTimer = 0;
			game.textDelay = 20;
			game.showText("按1,3可进行左右斜跳，跳上高处。", game.screenWidth - 20, 0);
            fired[zoneId] = true;
		}else if(zoneId == 19){
			// Zone 19 sets only nextState and holdTime, with no text.
			game.nextState = 2;
			game.holdTime = 30;
            fired[zoneId] = true;
		}else if(zoneId == 4){
			// Zones 4, 12 and 20 arm their update() branch only when hero.action is 18, the value
			// of ANIM_KNOCKBACK. They are marked fired either way, so arriving in any other action
			// skips their sequence for good.
			if (game.hero.action == 18) {
                finished = true;
			}

            fired[zoneId] = true;
		}else if(zoneId == 12){
			if (game.hero.action == 18) {
                finished = true;
			}
            fired[zoneId] = true;
		}else if(zoneId == 20){
			if (game.hero.action == 18) {
                finished = true;
			}
            fired[zoneId] = true;
        }else if(zoneId == 6){
			game.nextState = 2;
			game.holdTime = 40;
			game.textVisible = true;
			game.transitionState = 0;
			game.textTimer = 0;
			game.textDelay = 30;
			game.showText("拽住藤条时会随着惯性左右摇摆，找准时机按1,3跳跃到安全的地方。", game.screenWidth - 20, 0);
			fired[zoneId] = true;
		}else if(zoneId == 10){
			game.nextState = 1;
			game.holdTime = 40;
			game.textVisible = true;
			game.transitionState = 0;
			game.textTimer = 0;
			game.textDelay = 30;
			game.showText("碎石台：一旦被踩会在短时间内碎裂，所以只能短暂踏足。", game.screenWidth - 20, 0);
			fired[zoneId] = true;
		}else if(zoneId == 17){
			game.nextState = 2;
			game.holdTime = 40;
			game.textVisible = true;
			game.transitionState = 0;
			game.textTimer = 0;
			game.textDelay = 20;
			game.showText("危险！！下方有地刺！！", game.screenWidth - 20, 0);
			fired[zoneId] = true;
		}else{
            // Every other index arms a sequence without marking fired; the matching update()
            // branch marks it when the sequence completes.
            finished = true;
        }
    }
    /**
     * Advances the armed sequence by one call. Branches that close a sequence return before the
     * final step++, which leaves step at 0; every other path falls through and increments it.
     * Key-wait branches reread game.lastKey on each call, so the key only has to be current on one
     * call once the step guard allows it.
     */
    public void update() {
        if(zoneId == 0) {
            if (step == 0) {
                game.hero.setState(ANIM_WALK);
                // The hero walks at velocity 10 for nine calls, steps 0 to 8, before the step-9
                // attack stops it.
                game.hero.setVelocity(10, 0);
            } else if (step == 9) {
                game.hero.setState(ANIM_ATTACK);
                game.hero.setVelocity(0, 0);
            } else if (step == 10) {
                ((Monster)game.sprites.elementAt(game.spriteCount)).setState(ANIM_GUARD);
            } else if (step == 12) {
                game.hero.setState(ANIM_IDLE);
                ((Monster)game.sprites.elementAt(game.spriteCount)).setState(ANIM_FIRE);
            } else if (step == 20) {
                // removeElementAt shifts later Vector elements down by one. After this removal,
                // elementAt(spriteCount) names the sprite that was one place further on, and the
                // camera follows that sprite. The same index is removed again at steps 40 and 225,
                // taking away three successive sprites in all.
                game.sprites.removeElementAt(game.spriteCount);
                game.cameraTarget = (Monster)game.sprites.elementAt(game.spriteCount);
                game.cameraOffsetX = 0;
                ((Monster)game.sprites.elementAt(game.spriteCount)).setState(ANIM_FALL);
                ((Monster)game.sprites.elementAt(game.spriteCount)).setVelocity(-10, 0);
            }else if(step == 28){
                game.hero.setState(ANIM_POUNCE);
            }else if(step == 32){
                ((Monster)game.sprites.elementAt(game.spriteCount)).setState(ANIM_GUARD);
                ((Monster)game.sprites.elementAt(game.spriteCount)).setVelocity(0, 0);
            }else if(step == 35){
                ((Monster)game.sprites.elementAt(game.spriteCount)).setState(ANIM_FIRE);
                game.hero.setState(ANIM_IDLE);
            }else if (step == 40) {
                game.sprites.removeElementAt(game.spriteCount);
                game.cameraTarget = (Monster)game.sprites.elementAt(game.spriteCount);
                game.cameraOffsetX = 0;
            }else if(step == 60){
                game.textVisible = true;
                game.showText("塞克斯：回去这里不属于你小矮子，击败魔王的功劳是我的，我一个人就可以", game.screenWidth - 20, 0);
            }else if(step == 100){
                // The camera alternates between the hero (cameraOffsetX 48) and the spriteCount
                // monster (offset 0), and each switch comes 30 calls before the next line of
                // dialogue.
                game.cameraTarget = game.hero;
                game.cameraOffsetX = 48;
            }else if(step == 130){
                game.showText("罗杰：塞克斯冷静一点，魔王正在窥探你的心灵。", game.screenWidth - 20, 0);
            }else if(step == 160){
                game.cameraTarget = (Monster)game.sprites.elementAt(game.spriteCount);
                game.cameraOffsetX = 0;
            }else if(step == 190){
                game.showText("塞克斯：少废话，如果你跟过来我就杀了你", game.screenWidth - 20, 0);
            }else if(step == 220){
                // transitionState is set to 2 here as the monster jumps. That sprite is removed
                // five calls later, and the scene closes at step 255.
                game.transitionState = 2;
                ((Monster)game.sprites.elementAt(game.spriteCount)).setState(ANIM_JUMP);
            }else if(step == 225){
                game.sprites.removeElementAt(game.spriteCount);
                game.cameraTarget = game.hero;
                game.cameraOffsetX = 48;
            }else if(step == 255){
                // transitionState was already set to 2 at step 220, so this closing step does not
                // touch it.
                step = 0;
                finished = false;
                fired[zoneId] = true;
                return;
            }
        }else if(zoneId == 2){
			// Walk-in check, repeated in many branches. A hero that isn't walking is set to
			// ANIM_SWIM with velocity (0, 15), and step counts up from 0. A walking hero has step
			// forced to 5, so the following step == 5 test runs in this same call. Example: a
			// walking hero reaches the step-5 action on the first call, and any other hero on the
			// sixth.
			if(step == 0){
				if (game.hero.action != ANIM_WALK) {
					game.hero.setState(ANIM_SWIM);
					game.hero.setVelocity(0, 15);
					game.moveDirection = 0;
				}else{
					step = 5;
				}
			}
			// The hero walks for three calls (steps 5 to 7) and stops at step 8, where the tip
			// appears. holdTime stays -1 until KEY_NUM7 resets it to 0.
			if(step == 5){
				game.hero.setState(ANIM_WALK);
				game.hero.setVelocity(10, 0);
			}else if(step == 8){
				game.hero.setState(ANIM_IDLE);
				game.hero.setVelocity(0, 0);
				game.nextState = 7;
				game.holdTime = -1;
				game.textVisible = true;
				game.transitionState = 0;
				game.textTimer = 0;
				game.showText("如果有敌人在专心的看风景没有察觉到你的出现，你可以在背后偷袭他。",game.screenWidth - 20, 0);
			}else if(step > 8){
				// This check runs on every call after step 8, and step keeps counting while the key is
				// not pressed.
				if(game.lastKey == GameScreen.KEY_NUM7){
					game.holdTime = 0;
					game.hero.setState(ANIM_ATTACK);
					step = 0;
					finished = false;
					fired[zoneId] = true;
					game.transitionState = 2;
					return;
				}
			}
        }else if(zoneId == 3){
			// Unlike zone 2, the tip appears at step 5 with no walk. The else branch tests
			// KEY_NUM3 on every call whose step isn't 5.
			if(step == 0){
				if (game.hero.action != ANIM_WALK) {
					game.hero.setState(ANIM_SWIM);
					game.hero.setVelocity(0, 15);
					game.moveDirection = 0;
				}else{
					step = 5;
				}
			}
			if(step == 5){
				game.hero.setState(ANIM_IDLE);
				game.hero.setVelocity(0, 0);
				game.nextState = 2;
				game.holdTime = -1;
				game.textVisible = true;
				game.transitionState = 0;
				game.textTimer = 0;
				game.showText("当墙壁上有战争残留下来的木板可以尝试滑行下落，已减少直接跳下对主角的伤害",game.screenWidth - 20, 0);
			}else{
				// The leap launches with velocity (10, -15).
				if(game.lastKey == GameScreen.KEY_NUM3){
					game.hero.setState(ANIM_LEAP);
					game.hero.setVelocity(10,-15);
					game.holdTime = 0;
					step = 0;
					finished = false;
					fired[zoneId] = true;
					game.transitionState = 2;
					return;
				}
			}
        }else if(zoneId == 4){
			// Reached only when onZone saw hero.action 18. Step 0 clears moveDirection and shows
			// the slide-attack tip. From step 1 on, KEY_NUM7 sets ANIM_PUSH and velY 15, then
			// closes the sequence with transitionState 2.
			if(step == 0){
				game.moveDirection = 0;
				game.nextState = 7;
				game.holdTime = -1;
				game.textVisible = true;
				game.transitionState = 0;
				game.textTimer = 0;
				game.showText("当滑落下方有敌人时，根据提示按键可偷袭敌人",game.screenWidth - 20, 0);
			}else{
				if(game.lastKey == GameScreen.KEY_NUM7){
					game.holdTime = 0;
					game.hero.setState(ANIM_PUSH);
					game.hero.velY = 15;
					step = 0;
					finished = false;
					fired[zoneId] = true;
					game.transitionState = 2;
					return;
				}
			}
		}else if(zoneId == 5){
			// Springboard tip. The accepted key closes the wait without changing the hero's
			// action; it only resets holdTime and marks the zone.
			if(step == 0){
				if (game.hero.action != ANIM_WALK) {
					game.hero.setState(ANIM_SWIM);
					game.hero.setVelocity(0, 15);
					game.moveDirection = 0;
				}else{
					step = 5;
				}
			}
			if(step == 5){
				game.hero.setState(ANIM_IDLE);
				game.hero.setVelocity(0, 0);
				game.nextState = 4;
				game.holdTime = -1;
				game.textVisible = true;
				game.transitionState = 0;
				game.textTimer = 0;
				game.showText("跳板：玩家可通过它弹射到远处或高处。",game.screenWidth - 20, 0);
			}else{
				if(game.lastKey == GameScreen.KEY_NUM5 || game.lastKey == GameScreen.KEY_FIRE){
					game.holdTime = 0;
					step = 0;
					finished = false;
					fired[zoneId] = true;
					game.transitionState = 2;
					return;
				}
			}
		}else if(zoneId == 7){
			// Two tips in turn: the door tip at step 5, then at step 10 the chain tip, shown while
			// the sprite at fixed index 6, cast to PatrolEnemy, is set to ANIM_SPIN. Steps 6 to 9
			// land in the else branch, where the step > 10 guard holds off the key.
			if(step == 0){
				if (game.hero.action != ANIM_WALK) {
					game.hero.setState(ANIM_SWIM);
					game.hero.setVelocity(0, 15);
					game.moveDirection = 0;
				}else{
					step = 5;
				}
			}
			if(step == 5){
				game.hero.setState(ANIM_IDLE);
				game.hero.setVelocity(0, 0);
				game.hero.setFacing(1);
				game.textVisible = true;
				game.transitionState = 0;
				game.textTimer = 0;
				game.showText("古代机关门，可通过压住机关开启。",game.screenWidth - 20, 0);
			}else if(step == 10){
				((PatrolEnemy)game.sprites.elementAt(6)).setState(ANIM_SPIN);
				game.hero.setState(ANIM_IDLE);
				game.hero.setVelocity(0, 0);
				game.hero.setFacing(1);
				game.showText("主角可以使用锁链把远处的敌人拉过来，压住机关。",game.screenWidth - 20, 0);
				game.nextState = 5;
				game.holdTime = -1;
			}else{
				// KEY_NUM9 is accepted only after both tips, from step 11 on.
				if(step > 10 && game.lastKey == GameScreen.KEY_NUM9){
					game.holdTime = 0;
					game.hero.setState(ANIM_SUMMON);
					step = 0;
					finished = false;
					fired[zoneId] = true;
					game.transitionState = 2;
					return;
				}
			}
		}else if(zoneId == 22){
			// Zones 22 and 26 repeat zone 7's pattern with no tips and no transitionState change.
			// Zone 22 uses the PatrolEnemy at index 2 with the hero facing 1; zone 26 uses index 8
			// with facing 0. Both set the spin at step 5 and again at step 10.
			if(step == 0){
				if (game.hero.action != ANIM_WALK) {
					game.hero.setState(ANIM_SWIM);
					game.hero.setVelocity(0, 15);
					game.moveDirection = 0;
				}else{
					step = 5;
				}
			}
			if(step == 5){
				game.hero.setState(ANIM_IDLE);
				game.hero.setVelocity(0, 0);
				game.hero.setFacing(1);
				((PatrolEnemy)game.sprites.elementAt(2)).setState(ANIM_SPIN);
			}else if(step == 10){
				((PatrolEnemy)game.sprites.elementAt(2)).setState(ANIM_SPIN);
				game.hero.setState(ANIM_IDLE);
				game.hero.setVelocity(0, 0);
				game.hero.setFacing(1);
				game.nextState = 5;
				game.holdTime = -1;
			}else{
				if(step > 10 && game.lastKey == GameScreen.KEY_NUM9){
					game.holdTime = 0;
					game.hero.setState(ANIM_SUMMON);
					step = 0;
					finished = false;
					fired[zoneId] = true;
					return;
				}
			}
		}else if(zoneId == 26){
			if(step == 0){
				if (game.hero.action != ANIM_WALK) {
					game.hero.setState(ANIM_SWIM);
					game.hero.setVelocity(0, 15);
					game.moveDirection = 0;
				}else{
					step = 5;
				}
			}
			if(step == 5){
				game.hero.setState(ANIM_IDLE);
				game.hero.setVelocity(0, 0);
				game.hero.setFacing(0);
				((PatrolEnemy)game.sprites.elementAt(8)).setState(ANIM_SPIN);
			}else if(step == 10){
				((PatrolEnemy)game.sprites.elementAt(8)).setState(ANIM_SPIN);
				game.hero.setState(ANIM_IDLE);
				game.hero.setVelocity(0, 0);
				game.hero.setFacing(0);
				game.nextState = 5;
				game.holdTime = -1;
			}else{
				if(step > 10 && game.lastKey == GameScreen.KEY_NUM9){
					game.holdTime = 0;
					game.hero.setState(ANIM_SUMMON);
					step = 0;
					finished = false;
					fired[zoneId] = true;
					return;
				}
			}
		}else {
			// Zone 8 closes on its first update() call, so arming it only marks it fired, with no
			// other state change.
			if(zoneId == 8){
				step = 0;
				finished = false;
				fired[zoneId] = true;
				return;
			}else if(zoneId == 9){
				if(step == 0){
					if (game.hero.action != ANIM_WALK) {
						game.hero.setState(ANIM_SWIM);
						game.hero.setVelocity(0, 15);
						game.moveDirection = 0;
					}else{
						step = 5;
					}
				}
				if(step == 5){
					// The monster at spriteCount moves at velocity -10 during steps 5–14 and stops
					// at step 15. KEY_NUM0 counts only after that.
					game.hero.setState(ANIM_IDLE);
					game.hero.setVelocity(0, 0);
					game.hero.setFacing(1);
					game.textVisible = true;
					game.transitionState = 0;
					game.textTimer = 0;
					game.showText("按0键：可以消耗法力值，释放地震术来击晕敌人（眩晕时无法招架）。",game.screenWidth - 20, 0);
					game.nextState = 8;
					game.holdTime = -1;
					((Monster)game.sprites.elementAt(game.spriteCount)).setState(ANIM_FALL);
					((Monster)game.sprites.elementAt(game.spriteCount)).setVelocity(-10, 0);
				}else if(step == 15){
					((Monster)game.sprites.elementAt(game.spriteCount)).setState(ANIM_IDLE);
					((Monster)game.sprites.elementAt(game.spriteCount)).setVelocity(0, 0);
				}else{
					// This is the only place in update() that sets hero.alertPlayed, alongside the
					// ANIM_POUNCE action for the earthquake key.
					if(step > 15 && game.lastKey == GameScreen.KEY_NUM0){
						game.holdTime = 0;
						game.hero.setState(ANIM_POUNCE);
						step = 0;
						finished = false;
						fired[zoneId] = true;
						game.transitionState = 2;
						game.hero.alertPlayed = true;
						return;
					}
				}
			}else if(zoneId == 15){
				// No walk-in: the tip shows on the first call. A later accepted key sets
				// attackHeld, ANIM_FALL and attackSoundPending, and rewinds the spriteCount
				// monster's frameIndex to 0.
				if(step == 0){
					game.hero.setState(ANIM_IDLE);
					game.hero.setVelocity(0, 0);
					game.hero.setFacing(1);
					game.textVisible = true;
					game.transitionState = 0;
					game.textTimer = 0;
					game.showText("按5键：可进行攻击，连点可3连击（持盾怪只在眩晕时可受到伤害）。",game.screenWidth - 20, 0);
					game.nextState = 4;
					game.holdTime = -1;
				}else{
					// Either KEY_NUM5 or KEY_FIRE ends this tip.
					if(step > 0 && (game.lastKey == GameScreen.KEY_NUM5 || game.lastKey == GameScreen.KEY_FIRE)){
						game.holdTime = 0;
						game.hero.attackHeld = true;
						game.hero.setState(ANIM_FALL);
						step = 0;
						finished = false;
						fired[zoneId] = true;
						game.transitionState = 2;
						game.attackSoundPending = true;
						((Monster)game.sprites.elementAt(game.spriteCount)).frameIndex = 0;
						return;
					}
				}
			}else if(zoneId == 16){
				// Same shape as zone 15 but waits for KEY_STAR. The hero takes ANIM_WAVE, and
				// attackSoundPending is not set.
				if(step == 0){
					game.hero.setState(ANIM_IDLE);
					game.hero.setVelocity(0, 0);
					game.hero.setFacing(1);
					game.textVisible = true;
					game.transitionState = 0;
					game.textTimer = 0;
					game.showText("按*键：释放强力攻击技能。",game.screenWidth - 20, 0);
					game.nextState = 9;
					game.holdTime = -1;
				}else{
					if(step > 0 && (game.lastKey == GameScreen.KEY_STAR)){
						game.holdTime = 0;
						game.hero.attackHeld = true;
						game.hero.setState(ANIM_WAVE);
						step = 0;
						finished = false;
						fired[zoneId] = true;
						game.transitionState = 2;
						((Monster)game.sprites.elementAt(game.spriteCount)).frameIndex = 0;
						return;
					}
				}
			}else if(zoneId == 11){
				if(step == 0){
					if(game.hero.action != ANIM_WALK) {
						game.hero.setState(ANIM_SWIM);
						game.hero.setVelocity(0, 15);
						game.moveDirection = 0;
					}else{
						step = 5;
					}
				}
				// Stops the hero and shows the log-kick tip, with the same nextState 7 used by the
				// other KEY_NUM7 waits.
				if(step == 5){
					game.hero.setState(ANIM_IDLE);
					game.hero.setVelocity(0, 0);
					game.moveDirection = 0;
					game.nextState = 7;
					game.holdTime = -1;
					game.textVisible = true;
					game.transitionState = 0;
					game.textTimer = 0;
					game.showText("当有木头当住了你的去路不用着急，你的力量足够踢倒它。",game.screenWidth - 20, 0);
				}else{
					// KEY_NUM7 counts only from step 6 on, once the tip is up.
					if(step > 5 && (game.lastKey == GameScreen.KEY_NUM7)){
						game.holdTime = 0;
						game.hero.setState(ANIM_ATTACK);
						step = 0;
						finished = false;
						fired[zoneId] = true;
						game.transitionState  = 2;
						return;
					}
				}
			}else if(zoneId == 18){
				if(step == 0){
					if(game.hero.action != ANIM_WALK) {
						game.hero.setState(ANIM_SWIM);
						game.hero.setVelocity(0, 15);
						game.moveDirection = 0;
					}else{
						step = 5;
					}
				}
				// Same as zone 11, but with no tip text and no transitionState change when the key
				// arrives.
				if(step == 5){
					game.hero.setState(ANIM_IDLE);
					game.hero.setVelocity(0, 0);
					game.moveDirection = 0;
					game.nextState = 7;
					game.holdTime = -1;
				}else{
					if(step > 5 && (game.lastKey == GameScreen.KEY_NUM7)){
						game.holdTime = 0;
						game.hero.setState(ANIM_ATTACK);
						step = 0;
						finished = false;
						fired[zoneId] = true;
						return;
					}
				}
			}else if(zoneId == 21 || zoneId == 25 || zoneId == 27 || zoneId == 28) {
				if(step == 0){
					if(game.hero.action != ANIM_WALK) {
						game.hero.setState(ANIM_SWIM);
						game.hero.setVelocity(0, 15);
						game.moveDirection = 0;
					}else{
						step = 5;
					}
				}
				// Four zones share this branch. The hero stops and waits for KEY_NUM7, with no tip
				// and no change to transitionState.
				if(step == 5){
					game.hero.setState(ANIM_IDLE);
					game.hero.setVelocity(0, 0);
					game.moveDirection = 0;
					game.nextState = 7;
					game.holdTime = -1;
				}else{
					if(step > 5 && (game.lastKey == GameScreen.KEY_NUM7)){
						game.holdTime = 0;
						game.hero.setState(ANIM_ATTACK);
						step = 0;
						finished = false;
						fired[zoneId] = true;
						return;
					}
				}
			}else if(zoneId == 12){
				// Zones 12 and 20 repeat zone 4's wait with no tip and no transitionState change;
				// like zone 4, they run only when onZone saw hero.action 18.
				if(step == 0){
					game.moveDirection = 0;
					game.nextState = 7;
					game.holdTime = -1;
				}else{
					if(game.lastKey == GameScreen.KEY_NUM7){
						game.holdTime = 0;
						game.hero.setState(ANIM_PUSH);
						game.hero.velY = 15;
						step = 0;
						finished = false;
						fired[zoneId] = true;
						return;
					}
				}
			}else if(zoneId == 20){
				if(step == 0){
					game.moveDirection = 0;
					game.nextState = 7;
					game.holdTime = -1;
				}else{
					if(game.lastKey == GameScreen.KEY_NUM7){
						game.holdTime = 0;
						game.hero.setState(ANIM_PUSH);
						game.hero.velY = 15;
						step = 0;
						finished = false;
						fired[zoneId] = true;
						return;
					}
				}
			}else if(zoneId == 13){
				// Fixed-timing dialogue scene. The hero walks for 20 calls at velocity 10, then
				// the camera moves to the spriteCount monster. Lines appear at steps 30 and 90,
				// the camera returns to the hero at 80, and the scene closes at 140.
				if(step == 0) {
					game.hero.setState(ANIM_WALK);
					game.hero.setVelocity(10, 0);
				}else if(step == 20){
					game.hero.setState(ANIM_IDLE);
					game.hero.setVelocity(0, 0);
					game.cameraTarget = (Monster)game.sprites.elementAt(game.spriteCount);
					game.cameraOffsetX = 0;
				}else if(step == 30){
					game.textVisible = true;
					game.showText("塞克斯：罗杰你果然跟了后来，我现在是魔王大人的奴仆，受死吧。", game.screenWidth - 20, 0);
				}else if(step == 80){
					game.cameraTarget = game.hero;
					game.cameraOffsetX = 48;
				}else if(step == 90){
					game.showText("罗杰：看来非战不可了，但我必须的赢，因为这不关系到我一个人。", game.screenWidth - 20, 0);
				}else if(step == 140){
					game.transitionState = 2;
					step = 0;
					finished = false;
					fired[zoneId] = true;
					return;
				}
			}else if(zoneId == 14){
				if(step == 0) {
					game.hero.setState(ANIM_IDLE);
					game.hero.setVelocity(0, 0);
					((Monster)game.sprites.elementAt(game.spriteCount)).setState(ANIM_IDLE);
					game.textVisible = true;
					game.showText("塞克斯：你做的很好，谢谢你只能怪我意志与信仰不够坚定。", game.screenWidth - 20, 0);
					// Removes every Monster whose typeId is 7 and whose action is 4, 5 or 6. The
					// i-- after removeElementAt rechecks the same index, because the next element
					// has shifted into it. Example: with matches at 3 and 4, removing index 3
					// moves the other match to 3, and i-- followed by i++ tests it.
					for (int i = 0; i < game.sprites.size(); i++) {
						if (((Actor)game.sprites.elementAt(i)).typeId == 7) {
							Actor m = (Monster)game.sprites.elementAt(i);
							if (m.typeId == 7 &&
									(m.action == 4 || m.action == 5 || m.action == 6)) {
								game.sprites.removeElementAt(i);
								i--;
							}
						}
					}
				}else if(step == 50){
					game.showText("罗杰：对不起，塞克斯。", game.screenWidth - 20, 0);
				}else if(step == 80){
					((Monster)game.sprites.elementAt(game.spriteCount)).setState(ANIM_FIRE);
					game.transitionState = 2;
					step = 0;
					finished = false;
					fired[zoneId] = true;
					return;
				}
			}else if(zoneId == 23){
				// Three-line exchange after a 20-call walk-in. Each camera cut is followed 10
				// calls later by a line, and each line stays up 50 calls before the next cut: cuts
				// at 20, 80, 140 and 200, lines at 30, 90 and 150. The scene closes at 210.
				if(step == 0) {
					game.hero.setState(ANIM_WALK);
					game.hero.setVelocity(10, 0);
				}else if(step == 20){
					game.hero.setState(ANIM_IDLE);
					game.hero.setVelocity(0, 0);
					game.cameraTarget = (Monster)game.sprites.elementAt(game.spriteCount);
					game.cameraOffsetX = 0;
				}else if(step == 30){
					game.textVisible = true;
					game.showText("魔王:几百年来，你是唯一一个能见到我的凡人，不过今天你休想活着回去。", game.screenWidth - 20, 0);
				}else if(step == 80){
					game.cameraTarget = game.hero;
					game.cameraOffsetX = 48;
				}else if(step == 90){
					game.showText("罗杰:今天我是报着视死如归的信念来消灭你的，就算死，我也要把你送回地狱。", game.screenWidth - 20, 0);
				}else if(step == 140){
					game.cameraTarget = (Monster)game.sprites.elementAt(game.spriteCount);
					game.cameraOffsetX = 0;
				}else if(step == 150){
					game.textVisible = true;
					game.showText("魔王:哈哈，笑死人了，你真以为你能打败我，我马上把你烧成焦炭。", game.screenWidth - 20, 0);
				}else if(step == 200){
					game.cameraTarget = game.hero;
					game.cameraOffsetX = 48;
				}else if(step == 210){
					game.transitionState = 2;
					step = 0;
					finished = false;
					fired[zoneId] = true;
					return;
				}
			}else if(zoneId == 24){
				// Starts with no walk-in. The camera cuts to the spriteCount monster, and every
				// typeId 8 sprite in action 1 is removed, using the same i-- recheck as zone 14.
				if(step == 0) {
					game.hero.setState(ANIM_IDLE);
					game.hero.setVelocity(0, 0);
					game.cameraTarget = (Monster)game.sprites.elementAt(game.spriteCount);
					game.cameraOffsetX = 0;

					for (int i = 0; i < game.sprites.size(); i++) {
						if (((Actor)game.sprites.elementAt(i)).typeId == 8) {
							Actor m = (Monster)game.sprites.elementAt(i);
							if (m.typeId == 8 && m.action == 1) {
								game.sprites.removeElementAt(i);
								i--;
							}
						}
					}
				}else if(step == 20){
					game.textVisible = true;
					game.showText("魔王:有两下子，不过今天耗费了这么多力量，如果继续打下去，可能真的会输。", game.screenWidth - 20, 0);
				}else if(step == 70){
					game.showText("魔王:我要毁灭这个世界不能就这样失败。", game.screenWidth - 20, 0);
				}else if(step == 100){
					game.cameraTarget = game.hero;
					game.cameraOffsetX = 48;
				}else if(step == 120){
					game.textVisible = true;
					game.showText("罗杰:可恶，你这个恶魔，无论你跑到天涯海角我也会找到并消灭你，记住天涯海角。", game.screenWidth - 20, 0);
				}else if(step == 170){
					((Monster)game.sprites.elementAt(game.spriteCount)).setState(ANIM_FALL);
					// The monster has just been set to ANIM_FALL, and the sequence closes at step
					// 170 with transitionState 2.
					game.transitionState = 2;
					step = 0;
					finished = false;
					fired[zoneId] = true;
					return;
				}
			} else if (zoneId == 29) {
				// Same timings as zone 23, with different lines.
				if(step == 0) {
					game.hero.setState(ANIM_WALK);
					game.hero.setVelocity(10, 0);
				}else if(step == 20){
					game.hero.setState(ANIM_IDLE);
					game.hero.setVelocity(0, 0);
					game.cameraTarget = (Monster)game.sprites.elementAt(game.spriteCount);
					game.cameraOffsetX = 0;
				}else if(step == 30){
					game.textVisible = true;
					game.showText("魔王:你来的太迟了，我的力量已经恢复了，没人能阻止我。", game.screenWidth - 20, 0);
				}else if(step == 80){
					game.cameraTarget = game.hero;
					game.cameraOffsetX = 48;
				}else if(step == 90){
					game.showText("罗杰:就算你现在非常强大，我也不会退缩，如果我死了，这个世界就将毁灭。", game.screenWidth - 20, 0);
				}else if(step == 140){
					game.cameraTarget = (Monster)game.sprites.elementAt(game.spriteCount);
					game.cameraOffsetX = 0;
				}else if(step == 150){
					game.textVisible = true;
					game.showText("魔王:来把让你看看我真正的实力。", game.screenWidth - 20, 0);
				}else if(step == 200){
					game.cameraTarget = game.hero;
					game.cameraOffsetX = 48;
				}else if(step == 210){
					game.transitionState = 2;
					step = 0;
					finished = false;
					fired[zoneId] = true;
					return;
				}
			}else if(zoneId == 30){
				// Same structure as zone 24: sprite cleanup at step 0, lines at 20, 60 and 120,
				// the camera back on the hero at 100, and the close at 170.
				if(step == 0) {
					game.hero.setState(ANIM_IDLE);
					game.hero.setVelocity(0, 0);
					game.cameraTarget = (Monster)game.sprites.elementAt(game.spriteCount);
					game.cameraOffsetX = 0;
					for (int i = 0; i < game.sprites.size(); i++) {
						if (((Actor)game.sprites.elementAt(i)).typeId == 8) {
							Actor m = (Monster)game.sprites.elementAt(i);
							if (m.typeId == 8 && m.action == 1) {
								game.sprites.removeElementAt(i);
								i--;
							}
						}
					}
				}else if(step == 20){
					game.textVisible = true;
					game.showText("魔王:不可能！我竟然会失败！可恶！！！", game.screenWidth - 20, 0);
				}else if(step == 60){
					game.showText("魔王:我一定会东山再起，那时候我会把你撕成碎片！", game.screenWidth - 20, 0);
				}else if(step == 100){
					game.cameraTarget = game.hero;
					game.cameraOffsetX = 48;
				}else if(step == 120){
					game.textVisible = true;
					game.showText("罗杰:我会阻止你无论是现在还是未来，只要我活着，我就不会让你猖狂下去。", game.screenWidth - 20, 0);
				}else if(step == 170){
					((Monster)game.sprites.elementAt(game.spriteCount)).setState(ANIM_FALL);
					game.transitionState = 2;
					step = 0;
					finished = false;
					fired[zoneId] = true;
					return;
				}
			}
        }
        // Reached by every call that doesn't close a sequence, including key waits, so step keeps
        // growing while the player holds off. The step > N guards compare against this count.
        step ++;
    }   
}
