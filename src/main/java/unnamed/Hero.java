/*
 * Drives the player's actor. onKeyPressed turns key codes into action states, velocities and
 * camera offsets. tick counts down timers, applies scripted motion and picks the next action when
 * an animation ends. checkTileCollisions stops, lands, drops or hurts the hero against the world's
 * 16-pixel tile map, and updateEntities resolves attack hits and body contact with one entry of
 * world.sprites. The action number ties these together, and the static GameScreen.actionTimer is
 * shared by the jump states and cleared by the overriding setState; initWithType loads the frame
 * tables and stats the other methods read.
 */
package unnamed;

import java.util.Random;

/**
 * Player actor whose behaviour is keyed on the inherited action number, with the numbers below
 * compared directly rather than through names.
 */
public class Hero
  extends Actor
{
  /**
   * Set for 16 ticks after a tile-3 hit; while true, further tile-3 contact costs no hp.
   */
  boolean invincible = false;
  
  /**
   * Counted down once per tick; e.g. 16 clears invincible on the sixteenth tick.
   */
  int invincibleTimer = 0;
  
  /**
   * Damage handed to applyDamage on every landed hit; initWithType sets it to 10.
   */
  int attackPower;
  
  int jumpTimer;
  
  /**
   * Set by the fire key and read when an attack animation ends to keep the 3, 4, 5 chain going.
   */
  boolean attackHeld = false;
  
  /**
   * Consumed by tick when a finished action 22 leads to zone 26.
   */
  boolean alertPlayed = false;
  
  /**
   * Only passes the world on; stats and frame tables come from initWithType.
   */
  public Hero(GameScreen world)
  {
    super(world);
  }
  
  /**
   * Checks the hero against the sprite at index: first an active attack box against the sprite's
   * typeId, then body overlap against a PatrolEnemy by its role. Both checks can act in one call,
   * but the early returns skip the second.
   */
  public void updateEntities(int index)
  {
    // An all-zero attackBox means no attack is active, and the && keeps attackHits from running in
    // that case.
    if (((this.attackBox[0] != 0) || (this.attackBox[1] != 0) || (this.attackBox[2] != 0) || (this.attackBox[3] != 0)) && (attackHits((Actor)this.world.sprites.elementAt(index))))
    {
      if (((Actor)this.world.sprites.elementAt(index)).typeId == 5)
      {
        Monster monster = (Monster)this.world.sprites.elementAt(index);
        // Monsters already in actions 8, 15 or 7 ignore hits, which also stops a defeated monster
        // in state 8 from being hit again.
        if ((monster.action == 8) || (monster.action == 15) || (monster.action == 7)) {
          return;
        }
        monster.setFacing(this.facing);
        // Action 22 holds the monster in 13 with ai state 1 and no motion; the guard keeps
        // repeated overlap on later frames from restarting state 13.
        if (this.action == 22)
        {
          if (monster.action != 13)
          {
            monster.setState(13);
            monster.ai.state = 1;
            monster.setVelocity(0, 0);
          }
        }
        else if (this.action == 24)
        {
          // Action 24 only sets state 9 here and deals no damage.
          monster.setState(9);
        }
        else if (this.action == 17)
        {
          // Action 17 defeats outright by zeroing hp, without applyDamage or a hit effect.
          monster.setState(11);
          monster.hp = 0;
        }
        else if ((this.action == 6) && (monster.action == 0))
        {
          // Action 6 only affects a monster that is in action 0.
          monster.setFacing(this.facing);
          monster.setState(6);
        }
        else if ((this.action != 6) && (monster.action != 1))
        {
          // A monster in state 13 takes attackPower damage; any other is staggered into 4,
          // stopped, and given ai state 1.
          if ((monster.action == 13) || (monster.action == 8))
          {
            applyDamage(this.attackPower, monster);
            // The effect gets the hit sprite's index and the hero's damageDealt value.
            GameScreen.spawnEffect(1, index, this.damageDealt, 0);
            // hp is clamped to 0 before state 8, so negative totals such as 5 minus 10 never
            // remain.
            if (monster.hp <= 0)
            {
              monster.hp = 0;
              monster.setState(8);
            }
          }
          else
          {
            monster.setState(4);
            monster.setVelocity(0, 0);
            monster.ai.state = 1;
          }
        }
      }
      else if (((Actor)this.world.sprites.elementAt(index)).typeId == 6)
      {
        Monster monster = (Monster)this.world.sprites.elementAt(index);
        if ((monster.action == 8) || (monster.action == 15) || (monster.action == 7)) {
          return;
        }
        monster.setFacing(this.facing);
        // A new Random is made on each hit that reaches this branch.
        Random random = new Random();
        if (this.action == 22)
        {
          if (monster.action != 13)
          {
            monster.setState(13);
            monster.ai.state = 1;
            monster.setVelocity(0, 0);
          }
        }
        else if (this.action == 24)
        {
          monster.setState(9);
        }
        else if (this.action == 17)
        {
          monster.setState(11);
          monster.hp = 0;
        }
        else if ((this.action == 6) && (monster.action == 0))
        {
          monster.setFacing(this.facing);
          monster.setState(6);
        }
        else if ((this.action != 6) && (monster.action != 1))
        {
          // nextInt can be negative, so the remainder runs from -9 to 9 and only 6 to 9 give state
          // 4; e.g. 17 gives 7 and state 4, while -13 gives -3 and state 12 unless the monster is
          // already in 13.
          if (random.nextInt() % 10 > 5) {
            monster.setState(4);
          } else if (monster.action != 13) {
            monster.setState(12);
          }
          monster.setVelocity(0, 0);
          monster.ai.state = 1;
        }
        // Damage follows the reaction in the same call, so a monster just put in 12 is hurt at
        // once; action 22 only holds and never damages here.
        if ((this.action != 22) && ((monster.action == 13) || (monster.action == 12)))
        {
          applyDamage(this.attackPower, monster);
          GameScreen.spawnEffect(1, index, this.damageDealt, 0);
          if (monster.hp <= 0)
          {
            monster.hp = 0;
            monster.setState(8);
          }
        }
      }
      else if (((Actor)this.world.sprites.elementAt(index)).typeId == 7)
      {
        Monster monster = (Monster)this.world.sprites.elementAt(index);
        // This type ignores hits while in actions 8, 7, 4, 5 or 6, so putting a survivor into 7
        // keeps the next frames' overlaps from hitting again.
        if ((monster.action != 8) && (monster.action != 7) && (monster.action != 4) && (monster.action != 5) && (monster.action != 6))
        {
          applyDamage(this.attackPower, monster);
          GameScreen.spawnEffect(1, index, this.damageDealt, 0);
          if (monster.hp > 0)
          {
            monster.setState(7);
            monster.ai.counter = 0;
          }
          else
          {
            monster.hp = 0;
            monster.setState(8);
            monster.ai.counter = 0;
            // Defeating this type also triggers zone 25 through the controller.
            this.world.controller.onZone(25);
          }
        }
      }
      else if (((Actor)this.world.sprites.elementAt(index)).typeId == 8)
      {
        Monster monster = (Monster)this.world.sprites.elementAt(index);
        // Damage applies only outside actions 1 and 3. At zero hp the monster goes to state 0, not
        // 8, and the level picks the scene that follows: zone 24 on level 10, zone 30 elsewhere.
        if (((monster.action != 1) && (monster.action != 3)))
        {
          applyDamage(this.attackPower, monster);
          GameScreen.spawnEffect(1, index, this.damageDealt, 0);
          if (monster.hp <= 0)
          {
            monster.hp = 0;
            monster.setState(0);
            monster.ai.counter = 0;
            if (this.world.levelIndex == 10) {
              this.world.controller.onZone(35);
            } else {
              this.world.controller.onZone(41);
            }
          }
        }
      }
      else if (((Actor)this.world.sprites.elementAt(index)).typeId == 4)
      {
        // A PatrolEnemy reacts to attacks only when the hero is in 6 and it is in 17, moving it to
        // 18.
        PatrolEnemy enemy = (PatrolEnemy)this.world.sprites.elementAt(index);
        if ((this.action == 6) && (enemy.action == 17)) {
          enemy.setState(18);
        }
      }
    }
    // Body contact is checked even when no attack is active.
    if (collidesWith((Actor)this.world.sprites.elementAt(index))) {
      if (((Actor)this.world.sprites.elementAt(index)).typeId == 4)
      {
        PatrolEnemy enemy = (PatrolEnemy)this.world.sprites.elementAt(index);
        if (enemy.role == 5)
        {
          // Role 5 ends play through endingFlag; setting it again would change nothing.
          if (!this.world.endingFlag) {
            this.world.endingFlag = true;
          }
        }
        else if ((enemy.role == 0) && (enemy.action == 1))
        {
          // The hero enters 9 once, then is placed on the enemy each call: posY is enemy.posY plus
          // the hero's box height, e.g. a box from 100 to 140 gives enemy.posY + 40.
          if (this.action != 9)
          {
            setState(9);
            setVelocity(0, 0);
          }
          this.posX = enemy.posX;
          this.posY = (enemy.posY + (this.hitBox[3] - this.hitBox[1]));
          // The enemy is turned to face opposite the hero.
          if (this.facing == 0) {
            enemy.setFacing(1);
          } else {
            enemy.setFacing(0);
          }
          enemy.setState(2);
          
          // The camera follows the enemy with a vertical offset of 96 and no horizontal offset
          // while the hero rides it.
          this.world.cameraTarget = enemy;
          this.world.cameraOffsetY = 96;
          this.world.cameraOffsetX = 0;
          GameScreen.actionTimer = 0;
        }
        else if ((enemy.role == 12) && (enemy.action == 30))
        {
          if (this.action != 9)
          {
            setState(9);
            setVelocity(0, 0);
          }
          this.posX = enemy.posX;
          this.posY = (enemy.posY + (this.hitBox[3] - this.hitBox[1]));
          // For role 12 only a hero facing 0 turns the enemy; otherwise its facing is kept.
          if (this.facing == 0) {
            enemy.setFacing(1);
          }
          enemy.setState(27);
          GameScreen.actionTimer = 0;
        }
        else if ((enemy.role == 2) && (!overlaps(this.hitBox[0] - this.velX, this.hitBox[1] - this.velY, this.hitBox[2] - this.velX, this.hitBox[3] - this.velY, enemy.hitBox[0], enemy.hitBox[1], enemy.hitBox[2], enemy.hitBox[3])))
        {
          // Role 2 reacts only when the box before this frame's velocity did not overlap, so only
          // on the first frame of contact.
          if (enemy.action == 4) {
            enemy.setState(5);
          }
        }
        else if ((enemy.role == 9) && (!overlaps(this.hitBox[0] - this.velX, this.hitBox[1] - this.velY, this.hitBox[2] - this.velX, this.hitBox[3] - this.velY, enemy.hitBox[0], enemy.hitBox[1], enemy.hitBox[2], enemy.hitBox[3])))
        {
          if (enemy.action == 20) {
            // The remainder's absolute value is 0 to 9, so values 0 to 3 spawn a monster, about
            // four times in ten, never on level 0.
            if ((Math.abs(new Random().nextInt() % 10) < 4) && (this.world.levelIndex != 0))
            {
              Monster spawned = new Monster(this.world);
              spawned.initWithType(5);
              
              // The new monster shares the enemy's column, so the scan below walks down that
              // column.
              spawned.posX = enemy.posX;
              
              // place the new monster on the first solid tile below
              int row = enemy.posY / 16;
              for (;; row++) {
                if (this.world.map.tiles[row][(enemy.posX / 16)] == 1)
                {
                  // row*16-1 puts the monster one pixel above the solid tile, e.g. row 12 gives
                  // 191, the same rule hero landings use.
                  spawned.posY = (row * 16 - 1);
                  spawned.setFacing(1);
                  spawned.ai.state = 1;
                  spawned.setState(2);
                  
                  this.world.sprites.addElement(spawned);
                  // The return ends the whole call right after the spawn, so this sprite is not
                  // processed further this time.
                  enemy.setState(26);
                  return;
                }
              }
            }
            else
            {
              // A failed roll or level 0 moves the enemy to 21 without spawning.
              enemy.setState(21);
            }
          }
        }
        else if (enemy.role == 1)
        {
          // Role 1 knocks the hero into 14 and costs 10 hp on every call with contact, whatever
          // invincible holds.
          setState(14);
          this.velY = 15;
          
          this.hp -= 10;
          if (this.hp <= 0)
          {
            this.hp = 0;
            this.world.endingFlag = true;
          }
        }
        else if (enemy.role != 3) {
          if (enemy.role == 4)
          {
            // Role 4 is a wall: the hero is put half a box width plus one pixel beyond the edge on
            // his side, e.g. enemy left edge 200 and width 20 give posX 189.
            if (this.posX < enemy.posX) {
              this.posX = (enemy.hitBox[0] - (this.hitBox[2] - this.hitBox[0]) / 2 - 1);
            } else {
              this.posX = (enemy.hitBox[2] + (this.hitBox[2] - this.hitBox[0]) / 2 + 1);
            }
          }
          else if (enemy.role == 6)
          {
            // Role 6 bounces only a falling hero whose previous posY was at or above the enemy
            // top, and only once while the enemy stays in 14.
            if ((this.velY > 0) && (this.posY - this.velY <= enemy.hitBox[1]) && (enemy.action != 14))
            {
              enemy.setState(14);
              if (enemy.facing == 1)
              {
                setFacing(0);
                // The hero faces and moves opposite to the enemy's facing, with the enemy's
                // velocityX and an upward velocityY.
                setVelocity(-enemy.velocityX, -enemy.velocityY);
              }
              else
              {
                setFacing(1);
                setVelocity(enemy.velocityX, -enemy.velocityY);
              }
              setState(20);
              
              // Clearing moveDirection stops a held direction from counting as walking during the
              // bounce.
              this.world.moveDirection = 0;
            }
          }
          else if ((enemy.role != 7) && (enemy.role != 13))
          {
            // Roles 8 and 10 act as platforms: a hero coming down from above lands one pixel above
            // their top.
            if ((enemy.role == 8) || (enemy.role == 10))
            {
              if ((this.velY > 0) && (this.posY - this.velY <= enemy.hitBox[1]))
              {
                this.onGround = false;
                enemy.onGround = false;
                // The landing action depends on input: walking (1) if a direction is held, else
                // standing (0) with motion stopped.
                if (this.world.moveDirection != 0)
                {
                  if (this.action != 1) {
                    setState(1);
                  }
                }
                else
                {
                  setState(0);
                  setVelocity(0, 0);
                }
                this.posY = (enemy.hitBox[1] - 1);
                this.velY = 0;
              }
              // Side contact pushes the hero out by the overlap; e.g. right edge 210 against an
              // enemy left edge 205 moves posX back by 5.
              if (this.velX != 0) {
                if (this.hitBox[2] - this.velX <= enemy.hitBox[0]) {
                  this.posX -= this.hitBox[2] - enemy.hitBox[0];
                } else if (this.hitBox[0] - this.velX >= enemy.hitBox[2]) {
                  this.posX -= this.hitBox[0] - enemy.hitBox[2];
                }
              }
            }
          }
          else if ((this.velY > 0) && (this.posY - this.velY <= enemy.hitBox[1]))
          {
            // Roles 7 and 13 land the hero exactly on the enemy top, with no one-pixel gap, and
            // role 7 is also moved to 15.
            this.onGround = false;
            enemy.onGround = false;
            if (this.world.moveDirection != 0)
            {
              if (this.action != 1) {
                setState(1);
              }
            }
            else
            {
              setState(0);
              setVelocity(0, 0);
            }
            this.posY = enemy.hitBox[1];
            this.velY = 0;
            if (enemy.role == 7) {
              enemy.setState(15);
            }
          }
        }
      }
    }
  }
  
  /**
   * Per-frame update: invincibility countdown, action-specific motion, then the next action once
   * the animation has ended, and finally updateBoxes.
   */
  public void tick()
  {
    if (this.invincible)
    {
      this.invincibleTimer -= 1;
      if (this.invincibleTimer <= 0) {
        this.invincible = false;
      }
    }
    if (this.action == 20)
    {
      // Action 20 switches to falling speed 10 halfway through its frames, e.g. frame 4 of 8.
      if (this.frameIndex == this.frameSeq[this.action].length / 2) {
        this.velY = 10;
      }
    }
    else if (this.action == 14)
    {
      // Action 14 starts falling at speed 15 a third of the way in, e.g. frame 3 of 9.
      if (this.frameIndex == this.frameSeq[this.action].length / 3) {
        this.velY = 15;
      }
    }
    else if (this.action == 2)
    {
      // Rising with negative velY adds its size to actionTimer each tick, e.g. 15 per tick at -15;
      // reaching actionLimit turns the jump into the fall 23.
      if (GameScreen.actionTimer < GameScreen.actionLimit)
      {
        GameScreen.actionTimer -= this.velY;
      }
      else
      {
        setState(23);
        GameScreen.actionTimer = 0;
        this.velY = 15;
      }
    }
    else if ((this.action == 23) && (GameScreen.actionTimer != 0))
    {
      // While falling the shared timer is held at 0.
      GameScreen.actionTimer = 0;
    }
    else if (this.action == 26)
    {
      // Action 26, the diagonal jump from keys 1 and 3, uses the same timer and turns into the
      // fall 27.
      if (GameScreen.actionTimer < GameScreen.actionLimit)
      {
        GameScreen.actionTimer -= this.velY;
      }
      else
      {
        setState(27);
        GameScreen.actionTimer = 0;
        this.velY = 15;
      }
    }
    else if ((this.action == 27) && (GameScreen.actionTimer != 0))
    {
      GameScreen.actionTimer = 0;
    }
    else if (this.action == 25)
    {
      // On each tick whose frame index is 1 to 5 the hero moves along an arc: up 50 twice, level
      // once, down 50 twice, for a net 85 pixels forward and no height change; facing 0 moves
      // left.
      if (this.frameIndex == 1)
      {
        if (this.facing == 0) {
          this.posX -= 15;
        } else {
          this.posX += 15;
        }
        this.posY -= 50;
      }
      else if (this.frameIndex == 2)
      {
        if (this.facing == 0) {
          this.posX -= 15;
        } else {
          this.posX += 15;
        }
        this.posY -= 50;
      }
      else if (this.frameIndex == 3)
      {
        if (this.facing == 0) {
          this.posX -= 25;
        } else {
          this.posX += 25;
        }
        this.posY += 0;
      }
      else if (this.frameIndex == 4)
      {
        if (this.facing == 0) {
          this.posX -= 15;
        } else {
          this.posX += 15;
        }
        this.posY += 50;
      }
      else if (this.frameIndex == 5)
      {
        if (this.facing == 0) {
          this.posX -= 15;
        } else {
          this.posX += 15;
        }
        this.posY += 50;
      }
    }
    else if ((this.action == 28) && (this.frameIndex >= 37)) {
      setState(0);
    }
    // The animEnded flag is read through world.hero.
    if (this.world.hero.animEnded) {
      if (this.action == 3)
      {
        // With attackHeld the combo steps 3 to 4 to 5 to 3; otherwise the queued pendingAction
        // starts and the queue resets to 0.
        if (this.attackHeld)
        {
          setState(4);
        }
        else
        {
          setState(this.pendingAction);
          this.pendingAction = 0;
        }
        // A pending attack sound is handled once after action 3 by zone 27, and the flag is
        // cleared.
        if (this.world.attackSoundPending)
        {
          this.world.controller.onZone(27);
          this.world.attackSoundPending = false;
        }
      }
      else if (this.action == 4)
      {
        if (this.attackHeld)
        {
          setState(5);
        }
        else
        {
          setState(this.pendingAction);
          this.pendingAction = 0;
        }
      }
      else if (this.action == 5)
      {
        if (this.attackHeld)
        {
          setState(3);
        }
        else
        {
          setState(this.pendingAction);
          this.pendingAction = 0;
        }
      }
      else if (this.action != 20) {
        if ((this.action == 15) || (this.action == 22) || (this.action == 6) || (this.action == 17))
        {
          // Zone 15 (the key tip) starts only when alertPlayed was set and the finished action is
          // 22, and the flag is cleared so it starts once.
          if ((this.alertPlayed) && (this.action == 22))
          {
            this.alertPlayed = false;
            this.world.controller.onZone(26);
          }
          setState(0);
        }
        else if (this.action == 24)
        {
          // Action 24 chains into the arc move 25, which then returns to standing.
          setState(25);
        }
        else if (this.action == 25)
        {
          setState(0);
        }
        else if (this.action == 14)
        {
          setState(0);
        }
        else if (this.action == 28)
        {
          setState(0);
        }
      }
    }
    // updateBoxes runs last so the boxes match the positions changed above.
    updateBoxes();
  }
  
  /**
   * Runs the base setup first, since typeId must be set before it indexes world.frames; hp and
   * energy start full at 100.
   */
  public void initWithType(int typeId)
  {
    super.initWithType(typeId);
    this.maxHp = 100;
    this.hp = this.maxHp;
    this.maxEnergy = 100;
    this.energy = this.maxEnergy;
    this.attackPower = 10;
    // mirrorFlag is 2 when facing 0 and 0 otherwise.
    this.mirrorFlag = (this.facing == 0 ? 2 : 0);
    this.frameSeq = this.world.frames[this.typeId].indexFrames;
    this.frameBoxes = this.world.frames[this.typeId].vertexFrames;
  }
  
  protected void onKeyPressed(int keyCode)
  {
    // moveDirection changes even when the action below blocks motion.
    if ((keyCode == GameScreen.KEY_LEFT) || (keyCode == GameScreen.KEY_NUM4)) {
      this.world.moveDirection = GameScreen.DIR_LEFT;
    } else if ((keyCode == GameScreen.KEY_RIGHT) || (keyCode == GameScreen.KEY_NUM6)) {
      this.world.moveDirection = GameScreen.DIR_RIGHT;
    }
    if ((keyCode == GameScreen.KEY_UP) || (keyCode == GameScreen.KEY_NUM2))
    {
      // Jumps start only from 0, 1 or 9, rising at -15 with the camera back on the hero and a
      // vertical offset of 48.
      if ((this.action == 0) || (this.action == 1) || (this.action == 9))
      {
        setState(2);
        GameScreen.actionTimer = 0;
        this.velY = -15;
        this.world.cameraTarget = this.world.hero;
        this.world.cameraOffsetY = 48;
      }
    }
    else if ((keyCode == GameScreen.KEY_LEFT) || (keyCode == GameScreen.KEY_NUM4))
    {
      // Walking starts from standing, but speed is set only outside the thirteen actions listed
      // next; in 9 or 20 only facing and camera turn.
      if (this.action == 0) {
        setState(1);
      }
      if ((this.action != 18) && (this.action != 9) && (this.action != 20) && (this.action != 14) && (this.action != 28) && (this.action != 15) && (this.action != 22) && (this.action != 6) && (this.action != 3) && (this.action != 4) && (this.action != 5) && (this.action != 25) && (this.action != 24))
      {
        this.velX = -10;
        setFacing(0);
        this.world.cameraOffsetX = -48;
      }
      if ((this.action == 9) || (this.action == 20))
      {
        setFacing(0);
        this.world.cameraOffsetX = -48;
      }
    }
    else if ((keyCode == GameScreen.KEY_RIGHT) || (keyCode == GameScreen.KEY_NUM6))
    {
      if (this.action == 0) {
        setState(1);
      }
      if ((this.action != 18) && (this.action != 9) && (this.action != 20) && (this.action != 14) && (this.action != 28) && (this.action != 15) && (this.action != 22) && (this.action != 6) && (this.action != 3) && (this.action != 4) && (this.action != 5) && (this.action != 25) && (this.action != 24))
      {
        this.velX = 10;
        setFacing(1);
        this.world.cameraOffsetX = 48;
      }
      if ((this.action == 9) || (this.action == 20))
      {
        setFacing(1);
        this.world.cameraOffsetX = 48;
      }
    }
    else if ((keyCode == GameScreen.KEY_DOWN) || (keyCode == GameScreen.KEY_NUM8))
    {
      // Down leaves 18 only while velY is 0, starting a fall at 15.
      if ((this.action == 18) && (this.velY == 0))
      {
        setState(23);
        this.velY = 15;
      }
    }
    else if ((keyCode == GameScreen.KEY_FIRE) || (keyCode == GameScreen.KEY_NUM5))
    {
      // Fire starts the combo from 0 or 1; during 3, 4 or 5 it queues the next step for tick to
      // start when the animation ends.
      this.attackHeld = true;
      if ((this.action == 0) || (this.action == 1))
      {
        setState(3);
        this.pendingAction = 0;
        setVelocity(0, 0);
      }
      else if (this.action == 3)
      {
        this.pendingAction = 4;
      }
      else if (this.action == 4)
      {
        this.pendingAction = 5;
      }
      else if (this.action == 5)
      {
        this.pendingAction = 3;
      }
    }
    else if (keyCode == GameScreen.KEY_NUM1)
    {
      // Key 1 is a diagonal jump left at (-10, -15) in state 26, sharing the jump timer with
      // action 2.
      if ((this.action == 0) || (this.action == 1) || (this.action == 9))
      {
        setFacing(0);
        setState(26);
        
        GameScreen.actionTimer = 0;
        setVelocity(-10, -15);
        this.world.cameraTarget = this.world.hero;
        this.world.cameraOffsetY = 48;
        this.world.cameraOffsetX = -48;
      }
    }
    else if (keyCode == GameScreen.KEY_NUM3)
    {
      if ((this.action == 0) || (this.action == 1) || (this.action == 9))
      {
        setFacing(1);
        setState(26);
        
        GameScreen.actionTimer = 0;
        setVelocity(10, -15);
        this.world.cameraTarget = this.world.hero;
        this.world.cameraOffsetY = 48;
        this.world.cameraOffsetX = 48;
      }
    }
    else if (keyCode == GameScreen.KEY_STAR)
    {
      if ((this.action == 0) || (this.action == 1)) {
        // The star action costs 50 energy; with 40 left the key does nothing.
        if (this.energy >= 50)
        {
          this.energy -= 50;
          setState(28);
          setVelocity(0, 0);
        }
      }
    }
    else if ((keyCode != GameScreen.KEY_NUM9) && (keyCode != GameScreen.KEY_NUM7))
    {
      // Keys 9 and 7 are ignored; key 0 starts action 22 from standing or walking.
      if (keyCode == GameScreen.KEY_NUM0)
      {
        if ((this.action == 0) || (this.action == 1))
        {
          setState(22);
          setVelocity(0, 0);
        }
      }
      else if (keyCode == GameScreen.KEY_SOFT_LEFT)
      {
        // The left soft key opens the pause menu through the world.
        this.world.setState(GameScreen.STATE_PAUSE_MENU);
      }
    }
  }
  
  /**
   * Tile values steer the result: 1 blocks, 2 snaps the hero into state 18, 3 costs hp, and 0
   * below a standing hero starts a fall.
   */
  public void checkTileCollisions()
  {
    // The tile column and row of the next position on 16-pixel tiles, e.g. x 100 with velX 10
    // gives column 6.
    int col = (this.posX + this.velX) / 16;
    int row = (this.posY + this.velY) / 16;
    // In the airborne actions 2, 23, 26 and 27 posX is moved back by velX while velX is kept; in
    // other actions velX is zeroed.
    if ((this.velX != 0) && (this.world.map.tiles[row][col] == 1)) {
      if ((this.action == 2) || (this.action == 23) || (this.action == 26) || (this.action == 27)) {
        this.posX -= this.velX;
      } else {
        this.velX = 0;
      }
    }
    if ((this.action != 18) && (this.world.map.tiles[row][col] == 2))
    {
      // Tile 2 snaps posX to the column's left edge, e.g. column 6 gives 96, and starts 18 facing
      // right at speed 15.
      this.posX = (col * 16);
      this.velX = 0;
      this.velY = 15;
      setState(18);
      setFacing(1);
    }
    // Landings put posY at row*16-1, whose remainder mod 16 is 15 (e.g. 191). Any other remainder,
    // or an empty tile below, starts a fall.
    if ((this.onGround) && ((this.action == 0) || (this.action == 1) || (this.action == 3) || (this.action == 4) || (this.action == 5) || (this.action == 22)) && ((this.world.map.tiles[(row + 1)][col] == 0) || (((this.posY + this.velY) % 16 < 15) && (this.action != 23))))
    {
      System.out.println("下落");
      setState(23);
      this.velY = 15;
    }
    if (this.velY != 0) {
      if (this.velY > 0)
      {
        // These falling actions land on a solid tile at row*16-1, e.g. row 12 gives 191; with no
        // direction held the pending velX is applied once and cleared.
        if ((this.action == 23) || (this.action == 27) || (this.action == 17) || (this.action == 20))
        {
          if (this.world.map.tiles[row][((this.posX + this.velX) / 16)] == 1)
          {
            if (this.world.moveDirection != 0) {
              setState(1);
            } else {
              setState(0);
              this.posX += this.velX;
              this.velX = 0;
            }
            this.posY = (row * 16 - 1);
            this.velY = 0;
          }
        }
        else if (this.action == 18)
        {
          // Action 18 stops moving down once it reaches an empty tile.
          if (this.world.map.tiles[row][((this.posX + this.velX) / 16)] == 0) {
            this.velY = 0;
          }
        }
        else if ((this.action == 14) && (this.world.map.tiles[row][((this.posX + this.velX) / 16)] == 1) && (this.world.map.tiles[(row - 1)][((this.posX + this.velX) / 16)] == 0))
        {
          // Action 14 lands only on a solid tile whose tile above is empty.
          setState(0);
          this.posY = (row * 16 - 1);
          this.velY = 0;
        }
      }
      else if (this.world.map.tiles[((this.velY + this.hitBox[1]) / 16)][((this.posX + this.velX) / 16)] == 1) {
        // Moving up, the top of the hit box is tested; hitting a solid tile ends the jump and
        // starts the fall at 15.
        if ((this.action == 2) || (this.action == 26))
        {
          if (this.action == 2) {
            setState(23);
          } else {
            setState(27);
          }
          GameScreen.actionTimer = 0;
          this.velY = 15;
        }
        else
        {
          this.velY = 15;
        }
      }
    }
    // Tile 3 costs 30 hp unless in 14 or invincible; from 100 hp the fourth hit reaches 0 and ends
    // play.
    if ((this.action != 14) && (this.world.map.tiles[((this.posY + this.velY) / 16)][((this.posX + this.velX) / 16)] == 3)) {
      if (!this.invincible)
      {
        this.hp -= 30;
        if (this.hp > 0)
        {
          // A survivor is stunned in 15 with 16 ticks of invincibility.
          setState(15);
          setVelocity(0, 0);
          this.invincible = true;
          this.invincibleTimer = 16;
        }
        else
        {
          this.hp = 0;
          setState(16);
          setVelocity(0, 0);
          if (!this.world.endingFlag) {
            this.world.endingFlag = true;
          }
        }
      }
    }
  }
  
  /**
   * Leaving 2 or 26 clears the shared actionTimer before the base class changes state, so the next
   * jump counts from 0.
   */
  public void setState(int action)
  {
    if ((this.action == 2) || (this.action == 26)) {
      GameScreen.actionTimer = 0;
    }
    super.setState(action);
  }
}
