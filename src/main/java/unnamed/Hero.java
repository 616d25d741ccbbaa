package unnamed;

import java.util.Random;

public class Hero
  extends Sprite2
{
  boolean invincible = false;
  
  int invincibleTimer = 0;
  
  int attackPower;
  
  int jumpTimer;
  
  boolean attackHeld = false;
  
  boolean alertPlayed = false;
  
  public Hero(GameScreen paramGameScreen)
  {
    super(paramGameScreen);
  }
  
  public void updateEntities(int paramInt)
  {
    // An all-zero attack box means the current frame defines none, because updateBoxes zeroes it
    // in that case. Only then is the attack overlap tested.
    if (((this.attackBox[0] != 0) || (this.attackBox[1] != 0) || (this.attackBox[2] != 0) || (this.attackBox[3] != 0)) && (attackHits((Sprite2)this.world.sprites.elementAt(paramInt))))
    {
      if (((Sprite2)this.world.sprites.elementAt(paramInt)).typeId == 5)
      {
        Monster localObject = (Monster)this.world.sprites.elementAt(paramInt);
        // Monsters in actions 8, 15 or 7 ignore hits entirely. Action 8 is the state set below
        // once hp reaches zero.
        if ((((Monster)localObject).action == 8) || (((Monster)localObject).action == 15) || (((Monster)localObject).action == 7)) {
          return;
        }
        ((Monster)localObject).setFacing(this.facing);
        // The hero's current action picks the reaction. Only the last branch deals damage, and
        // only to a monster already in action 13 or 8.
        if (this.action == 22)
        {
          if (((Monster)localObject).action != 13)
          {
            ((Monster)localObject).setState(13);
            ((Monster)localObject).ai.state = 1;
            ((Monster)localObject).setVelocity(0, 0);
          }
        }
        else if (this.action == 24)
        {
          ((Monster)localObject).setState(9);
        }
        else if (this.action == 17)
        {
          ((Monster)localObject).setState(11);
          ((Monster)localObject).hp = 0;
        }
        else if ((this.action == 6) && (((Monster)localObject).action == 0))
        {
          ((Monster)localObject).setFacing(this.facing);
          ((Monster)localObject).setState(6);
        }
        else if ((this.action != 6) && (((Monster)localObject).action != 1))
        {
          if ((((Monster)localObject).action == 13) || (((Monster)localObject).action == 8))
          {
            applyDamage(this.attackPower, (Monster)localObject);
            GameScreen.spawnEffect(1, paramInt, this.damageDealt, 0);
            if (((Monster)localObject).hp <= 0)
            {
              ((Monster)localObject).hp = 0;
              ((Monster)localObject).setState(8);
            }
          }
          else
          {
            ((Monster)localObject).setState(4);
            ((Monster)localObject).setVelocity(0, 0);
            ((Monster)localObject).ai.state = 1;
          }
        }
        // Clearing the local has no effect beyond this block.
        localObject = null;
      }
      else if (((Sprite2)this.world.sprites.elementAt(paramInt)).typeId == 6)
      {
        Monster localObject = (Monster)this.world.sprites.elementAt(paramInt);
        if ((((Monster)localObject).action == 8) || (((Monster)localObject).action == 15) || (((Monster)localObject).action == 7)) {
          return;
        }
        ((Monster)localObject).setFacing(this.facing);
        // A new Random is created for each call.
        Random localRandom = new Random();
        if (this.action == 22)
        {
          if (((Monster)localObject).action != 13)
          {
            ((Monster)localObject).setState(13);
            ((Monster)localObject).ai.state = 1;
            ((Monster)localObject).setVelocity(0, 0);
          }
        }
        else if (this.action == 24)
        {
          ((Monster)localObject).setState(9);
        }
        else if (this.action == 17)
        {
          ((Monster)localObject).setState(11);
          ((Monster)localObject).hp = 0;
        }
        else if ((this.action == 6) && (((Monster)localObject).action == 0))
        {
          ((Monster)localObject).setFacing(this.facing);
          ((Monster)localObject).setState(6);
        }
        else if ((this.action != 6) && (((Monster)localObject).action != 1))
        {
          // nextInt() % 10 ranges from -9 to 9, so only remainders 6 to 9 choose state 4.
          if (localRandom.nextInt() % 10 > 5) {
            ((Monster)localObject).setState(4);
          } else if (((Monster)localObject).action != 13) {
            ((Monster)localObject).setState(12);
          }
          ((Monster)localObject).setVelocity(0, 0);
          ((Monster)localObject).ai.state = 1;
        }
        // Damage is applied after the reaction, so it lands when the monster has just entered
        // action 13 or 12. A hit from action 22 never damages.
        if ((this.action != 22) && ((((Monster)localObject).action == 13) || (((Monster)localObject).action == 12)))
        {
          applyDamage(this.attackPower, (Monster)localObject);
          GameScreen.spawnEffect(1, paramInt, this.damageDealt, 0);
          if (((Monster)localObject).hp <= 0)
          {
            ((Monster)localObject).hp = 0;
            ((Monster)localObject).setState(8);
          }
        }
        localObject = null;
      }
      else if (((Sprite2)this.world.sprites.elementAt(paramInt)).typeId == 7)
      {
        Monster localObject = (Monster)this.world.sprites.elementAt(paramInt);
        // This type takes damage unless it is in action 8, 7, 4, 5 or 6. It is not sent into a
        // hurt state the way types 5 and 6 are.
        if ((((Monster)localObject).action != 8) && (((Monster)localObject).action != 7) && (((Monster)localObject).action != 4) && (((Monster)localObject).action != 5) && (((Monster)localObject).action != 6))
        {
          applyDamage(this.attackPower, (Monster)localObject);
          GameScreen.spawnEffect(1, paramInt, this.damageDealt, 0);
          if (((Monster)localObject).hp > 0)
          {
            ((Monster)localObject).setState(7);
            ((Monster)localObject).ai.counter = 0;
          }
          else
          {
            ((Monster)localObject).hp = 0;
            ((Monster)localObject).setState(8);
            ((Monster)localObject).ai.counter = 0;
            this.world.controller.onZone(25);
          }
        }
        localObject = null;
      }
      else if (((Sprite2)this.world.sprites.elementAt(paramInt)).typeId == 8)
      {
        Monster localObject = (Monster)this.world.sprites.elementAt(paramInt);
        // Damage applies only outside actions 1 and 3. At zero hp the monster goes to state 0, not
        // 8, and the level picks the scene that follows: zone 24 on level 10, zone 30 elsewhere.
        if (((((Monster)localObject).action != 1) && (((Monster)localObject).action != 3)))
        {
          applyDamage(this.attackPower, (Monster)localObject);
          GameScreen.spawnEffect(1, paramInt, this.damageDealt, 0);
          if (((Monster)localObject).hp <= 0)
          {
            ((Monster)localObject).hp = 0;
            ((Monster)localObject).setState(0);
            ((Monster)localObject).ai.counter = 0;
            if (this.world.levelIndex == 10) {
              this.world.controller.onZone(35);
            } else {
              this.world.controller.onZone(41);
            }
          }
        }
        localObject = null;
      }
      else if (((Sprite2)this.world.sprites.elementAt(paramInt)).typeId == 4)
      {
        PatrolEnemy localObject = (PatrolEnemy)this.world.sprites.elementAt(paramInt);
        if ((this.action == 6) && (((PatrolEnemy)localObject).action == 17)) {
          ((PatrolEnemy)localObject).setState(18);
        }
        localObject = null;
      }
    }
    // Body contact is checked even when the attack branch above ran. Only the early returns skip
    // it.
    if (collidesWith((Sprite2)this.world.sprites.elementAt(paramInt))) {
      if (((Sprite2)this.world.sprites.elementAt(paramInt)).typeId == 4)
      {
        PatrolEnemy localObject = (PatrolEnemy)this.world.sprites.elementAt(paramInt);
        if (((PatrolEnemy)localObject).role == 5)
        {
          if (!this.world.endingFlag) {
            this.world.endingFlag = true;
          }
        }
        else if ((((PatrolEnemy)localObject).role == 0) && (((PatrolEnemy)localObject).action == 1))
        {
          if (this.action != 9)
          {
            setState(9);
            setVelocity(0, 0);
          }
          // The hero is pinned to the enemy's position. posY is raised by the hero's hit-box
          // height, e.g. enemy posY 200 with height 30 gives 230.
          this.posX = ((PatrolEnemy)localObject).posX;
          this.posY = (((PatrolEnemy)localObject).posY + (this.hitBox[3] - this.hitBox[1]));
          if (this.facing == 0) {
            ((PatrolEnemy)localObject).setFacing(1);
          } else {
            ((PatrolEnemy)localObject).setFacing(0);
          }
          ((PatrolEnemy)localObject).setState(2);
          
          // The camera switches to follow this enemy, with a vertical offset of 96.
          this.world.cameraTarget = ((PatrolEnemy)localObject);
          this.world.cameraOffsetY = 96;
          this.world.cameraOffsetX = 0;
          GameScreen.actionTimer = 0;
        }
        else if ((((PatrolEnemy)localObject).role == 12) && (((PatrolEnemy)localObject).action == 30))
        {
          if (this.action != 9)
          {
            setState(9);
            setVelocity(0, 0);
          }
          this.posX = ((PatrolEnemy)localObject).posX;
          this.posY = (((PatrolEnemy)localObject).posY + (this.hitBox[3] - this.hitBox[1]));
          if (this.facing == 0) {
            ((PatrolEnemy)localObject).setFacing(1);
          }
          ((PatrolEnemy)localObject).setState(27);
          GameScreen.actionTimer = 0;
        }
        else if ((((PatrolEnemy)localObject).role == 2) && (!overlaps(this.hitBox[0] - this.velX, this.hitBox[1] - this.velY, this.hitBox[2] - this.velX, this.hitBox[3] - this.velY, ((PatrolEnemy)localObject).hitBox[0], ((PatrolEnemy)localObject).hitBox[1], ((PatrolEnemy)localObject).hitBox[2], ((PatrolEnemy)localObject).hitBox[3])))
        {
          if (((PatrolEnemy)localObject).action == 4) {
            ((PatrolEnemy)localObject).setState(5);
          }
        }
        else if ((((PatrolEnemy)localObject).role == 9) && (!overlaps(this.hitBox[0] - this.velX, this.hitBox[1] - this.velY, this.hitBox[2] - this.velX, this.hitBox[3] - this.velY, ((PatrolEnemy)localObject).hitBox[0], ((PatrolEnemy)localObject).hitBox[1], ((PatrolEnemy)localObject).hitBox[2], ((PatrolEnemy)localObject).hitBox[3])))
        {
          if (((PatrolEnemy)localObject).action == 20) {
            // The absolute remainder is 0 to 9 and values 0 to 3 spawn a monster. Level 0 never
            // spawns.
            if ((Math.abs(new Random().nextInt() % 10) < 4) && (this.world.levelIndex != 0))
            {
              Monster localObject1 = new Monster(this.world);
              ((Monster)localObject1).initWithType(5);
              
              ((Monster)localObject1).posX = ((PatrolEnemy)localObject).posX;
              
              // place the new monster on the first solid tile below
              paramInt = ((PatrolEnemy)localObject).posY / 16;
              // The loop walks down tile rows from the enemy's row and leaves only through the
              // return once a tile equal to 1 is found.
              for (;; paramInt++) {
                if (this.world.map.tiles[paramInt][(((PatrolEnemy)localObject).posX / 16)] == 1)
                {
                  ((Monster)localObject1).posY = (paramInt * 16 - 1);
                  ((Monster)localObject1).setFacing(1);
                  ((Monster)localObject1).ai.state = 1;
                  ((Monster)localObject1).setState(2);
                  
                  this.world.sprites.addElement(localObject1);
                  ((PatrolEnemy)localObject).setState(26);
                  return;
                }
              }
            }
            else
            {
              ((PatrolEnemy)localObject).setState(21);
            }
          }
        }
        else if (((PatrolEnemy)localObject).role == 1)
        {
          setState(14);
          this.velY = 15;
          
          // Each contact with this role costs 10 hp and sets state 14 with downward speed 15.
          this.hp -= 10;
          if (this.hp <= 0)
          {
            this.hp = 0;
            this.world.endingFlag = true;
          }
        }
        else if (((PatrolEnemy)localObject).role != 3) {
          if (((PatrolEnemy)localObject).role == 4)
          {
            // The hero is pushed clear of the enemy's box by half the hero's width plus one pixel.
            // For example, enemy left edge 100 and hero width 20 give posX 89.
            if (this.posX < ((PatrolEnemy)localObject).posX) {
              this.posX = (((PatrolEnemy)localObject).hitBox[0] - (this.hitBox[2] - this.hitBox[0]) / 2 - 1);
            } else {
              this.posX = (((PatrolEnemy)localObject).hitBox[2] + (this.hitBox[2] - this.hitBox[0]) / 2 + 1);
            }
          }
          else if (((PatrolEnemy)localObject).role == 6)
          {
            // Treated as a landing only when moving down and the previous posY was at or above the
            // enemy's top edge.
            if ((this.velY > 0) && (this.posY - this.velY <= ((PatrolEnemy)localObject).hitBox[1]) && (((PatrolEnemy)localObject).action != 14))
            {
              ((PatrolEnemy)localObject).setState(14);
              if (((PatrolEnemy)localObject).facing == 1)
              {
                setFacing(0);
                // The launch direction follows the enemy's facing, and the hero turns the opposite
                // way. Vertical launch speed is negated so the hero goes up.
                setVelocity(-((PatrolEnemy)localObject).velocityX, -((PatrolEnemy)localObject).velocityY);
              }
              else
              {
                setFacing(1);
                setVelocity(((PatrolEnemy)localObject).velocityX, -((PatrolEnemy)localObject).velocityY);
              }
              setState(20);
              
              // Clearing moveDirection stops the launch from being read as a held direction key.
              this.world.moveDirection = 0;
            }
          }
          else if ((((PatrolEnemy)localObject).role != 7) && (((PatrolEnemy)localObject).role != 13))
          {
            if ((((PatrolEnemy)localObject).role == 8) || (((PatrolEnemy)localObject).role == 10))
            {
              if ((this.velY > 0) && (this.posY - this.velY <= ((PatrolEnemy)localObject).hitBox[1]))
              {
                this.onGround = false;
                ((PatrolEnemy)localObject).onGround = false;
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
                // The hero rests one pixel above the top edge here, while the branch for roles 7
                // and 13 rests exactly on it.
                this.posY = (((PatrolEnemy)localObject).hitBox[1] - 1);
                this.velY = 0;
              }
              if (this.velX != 0) {
                // If the previous right edge was left of the enemy, the hero is shifted back by
                // the overlap. The next test mirrors this for the left edge.
                if (this.hitBox[2] - this.velX <= ((PatrolEnemy)localObject).hitBox[0]) {
                  this.posX -= this.hitBox[2] - ((PatrolEnemy)localObject).hitBox[0];
                } else if (this.hitBox[0] - this.velX >= ((PatrolEnemy)localObject).hitBox[2]) {
                  this.posX -= this.hitBox[0] - ((PatrolEnemy)localObject).hitBox[2];
                }
              }
            }
          }
          else if ((this.velY > 0) && (this.posY - this.velY <= ((PatrolEnemy)localObject).hitBox[1]))
          {
            this.onGround = false;
            ((PatrolEnemy)localObject).onGround = false;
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
            this.posY = ((PatrolEnemy)localObject).hitBox[1];
            this.velY = 0;
            if (((PatrolEnemy)localObject).role == 7) {
              ((PatrolEnemy)localObject).setState(15);
            }
          }
        }
      }
    }
  }
  
  public void tick()
  {
    if (this.invincible)
    {
      // invincibleTimer counts ticks. Spike damage sets it to 16.
      this.invincibleTimer -= 1;
      if (this.invincibleTimer <= 0) {
        this.invincible = false;
      }
    }
    if (this.action == 20)
    {
      // Fall speed 10 starts at the middle frame of the action, e.g. frame 4 of 8.
      if (this.frameIndex == this.frameSeq[this.action].length / 2) {
        this.velY = 10;
      }
    }
    else if (this.action == 14)
    {
      // Fall speed 15 starts a third of the way through, e.g. frame 3 of 9.
      if (this.frameIndex == this.frameSeq[this.action].length / 3) {
        this.velY = 15;
      }
    }
    else if (this.action == 2)
    {
      if (GameScreen.actionTimer < GameScreen.actionLimit)
      {
        // During a rise velY is negative, so the timer grows by its size each tick, e.g. 15 per
        // tick at -15. At actionLimit the rise turns into a fall.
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
      // A timer left over from a rise is cleared once falling has begun.
      GameScreen.actionTimer = 0;
    }
    else if (this.action == 26)
    {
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
      // This action moves by frame: frames 1 and 2 each rise 50, frame 3 stays level, frames 4 and
      // 5 each drop 50. The net horizontal move is 85 pixels in the facing direction, and the net
      // vertical move is zero.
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
    // This reads the end flag of world.hero, not of this sprite.
    if (this.world.hero.animEnded) {
      // While attack is held the combo cycles 3, 4, 5, 3. Otherwise the queued pendingAction
      // follows and the queue is reset to 0.
      if (this.action == 3)
      {
        if (this.attackHeld)
        {
          setState(4);
        }
        else
        {
          setState(this.pendingAction);
          this.pendingAction = 0;
        }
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
    // Boxes are rebuilt after any state change so they match the new action's current frame.
    updateBoxes();
  }
  
  public void initWithType(int paramInt)
  {
    super.initWithType(paramInt);
    this.maxHp = 100;
    this.hp = this.maxHp;
    this.maxEnergy = 100;
    this.energy = this.maxEnergy;
    this.attackPower = 10;
    // facing 0 maps to mirrorFlag 2 (mirrored drawing), as in setFacing.
    this.mirrorFlag = (this.facing == 0 ? 2 : 0);
    this.frameSeq = this.world.frames[this.typeId].indexFrames;
    this.frameBoxes = this.world.frames[this.typeId].vertexFrames;
  }
  
  protected void onKeyPressed(int paramInt)
  {
    // 52 and 54 are the MIDP KEY_NUM4 and KEY_NUM6 codes, and 4 and 6 are stored as the direction.
    // moveDirection changes even when the action below blocks motion.
    if ((paramInt == -3) || (paramInt == 52)) {
      this.world.moveDirection = 4;
    } else if ((paramInt == -4) || (paramInt == 54)) {
      this.world.moveDirection = 6;
    }
    if ((paramInt == -1) || (paramInt == 50))
    {
      if ((this.action == 0) || (this.action == 1) || (this.action == 9))
      {
        // Starting a rise resets the shared timer that tick() compares against actionLimit.
        setState(2);
        GameScreen.actionTimer = 0;
        this.velY = -15;
        this.world.cameraTarget = this.world.hero;
        this.world.cameraOffsetY = 48;
      }
    }
    else if ((paramInt == -3) || (paramInt == 52))
    {
      if (this.action == 0) {
        setState(1);
      }
      // In any of these actions a left press does not change horizontal speed.
      if ((this.action != 18) && (this.action != 9) && (this.action != 20) && (this.action != 14) && (this.action != 28) && (this.action != 15) && (this.action != 22) && (this.action != 6) && (this.action != 3) && (this.action != 4) && (this.action != 5) && (this.action != 25) && (this.action != 24))
      {
        this.velX = -10;
        setFacing(0);
        this.world.cameraOffsetX = -48;
      }
      // Actions 9 and 20 let the hero turn without moving.
      if ((this.action == 9) || (this.action == 20))
      {
        setFacing(0);
        this.world.cameraOffsetX = -48;
      }
    }
    else if ((paramInt == -4) || (paramInt == 54))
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
    else if ((paramInt == -2) || (paramInt == 56))
    {
      // From action 18, the key drops the hero into a fall only while vertical speed is zero.
      if ((this.action == 18) && (this.velY == 0))
      {
        setState(23);
        this.velY = 15;
      }
    }
    else if ((paramInt == -5) || (paramInt == 53))
    {
      // attackHeld is set on every press. During a combo a press only queues the next step.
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
    else if (paramInt == 49)
    {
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
    else if (paramInt == 51)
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
    else if (paramInt == 42)
    {
      if ((this.action == 0) || (this.action == 1)) {
        // Costs 50 of at most 100 energy, so two uses from full.
        if (this.energy >= 50)
        {
          this.energy -= 50;
          setState(28);
          setVelocity(0, 0);
        }
      }
    }
    else if ((paramInt != 57) && (paramInt != 55))
    {
      if (paramInt == 48)
      {
        if ((this.action == 0) || (this.action == 1))
        {
          setState(22);
          setVelocity(0, 0);
        }
      }
      else if (paramInt == -6)
      {
        this.world.setState((byte)5);
      }
    }
  }
  
  public void checkTileCollisions()
  {
    // i and j are the tile column and row of the next position on 16-pixel tiles, e.g. x 100 with
    // velX 10 gives column 6.
    int i = (this.posX + this.velX) / 16;
    int j = (this.posY + this.velY) / 16;
    if ((this.velX != 0) && (this.world.map.tiles[j][i] == 1)) {
      // In rising or falling actions the horizontal step is undone but velocity is kept. Otherwise
      // horizontal speed is dropped.
      if ((this.action == 2) || (this.action == 23) || (this.action == 26) || (this.action == 27)) {
        this.posX -= this.velX;
      } else {
        this.velX = 0;
      }
    }
    if ((this.action != 18) && (this.world.map.tiles[j][i] == 2))
    {
      // Tile 2 snaps the hero to the column's left edge and starts action 18 moving down.
      this.posX = (i * 16);
      this.velX = 0;
      this.velY = 15;
      setState(18);
      setFacing(1);
    }
    // Landings put posY at j*16-1, whose remainder mod 16 is 15 (e.g. 191). Any other remainder,
    // or an empty tile below, starts a fall.
    if ((this.onGround) && ((this.action == 0) || (this.action == 1) || (this.action == 3) || (this.action == 4) || (this.action == 5) || (this.action == 22)) && ((this.world.map.tiles[(j + 1)][i] == 0) || (((this.posY + this.velY) % 16 < 15) && (this.action != 23))))
    {
      System.out.println("下落");
      setState(23);
      this.velY = 15;
    }
    if (this.velY != 0) {
      if (this.velY > 0)
      {
        if ((this.action == 23) || (this.action == 27) || (this.action == 17) || (this.action == 20))
        {
          if (this.world.map.tiles[j][((this.posX + this.velX) / 16)] == 1)
          {
            if (this.world.moveDirection != 0) {
              setState(1);
            } else {
              setState(0);
              this.posX += this.velX;
              this.velX = 0;
            }
            // The hero rests on the last pixel of the row above the solid tile.
            this.posY = (j * 16 - 1);
            this.velY = 0;
          }
        }
        else if (this.action == 18)
        {
          if (this.world.map.tiles[j][((this.posX + this.velX) / 16)] == 0) {
            this.velY = 0;
          }
        }
        else if ((this.action == 14) && (this.world.map.tiles[j][((this.posX + this.velX) / 16)] == 1) && (this.world.map.tiles[(j - 1)][((this.posX + this.velX) / 16)] == 0))
        {
          setState(0);
          this.posY = (j * 16 - 1);
          this.velY = 0;
        }
      }
      else if (this.world.map.tiles[((this.velY + this.hitBox[1]) / 16)][((this.posX + this.velX) / 16)] == 1) {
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
    // Tile 3 costs 30 hp unless in action 14 or still invincible. From 100 hp the fourth hit
    // reaches zero.
    if ((this.action != 14) && (this.world.map.tiles[((this.posY + this.velY) / 16)][((this.posX + this.velX) / 16)] == 3)) {
      if (!this.invincible)
      {
        this.hp -= 30;
        if (this.hp > 0)
        {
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
  
  public void setState(int paramInt)
  {
    // Leaving or re-entering a rise always clears the shared action timer before the state
    // changes.
    if ((this.action == 2) || (this.action == 26)) {
      GameScreen.actionTimer = 0;
    }
    super.setState(paramInt);
  }
}
