package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Actor
{
  /**
   * When true, draw also outlines the attack box in red and the hit box in blue.
   */
  boolean showBoxes = false;
  
  GameScreen world;
  
  int posX;
  int posY;
  int prevY;
  int velX;
  int velY;
  int prevDir;
  int action;
  int pendingAction;
  int[] frameData;
  int facing;
  int mirrorFlag;
  int typeId;
  short[][] frameSeq;
  short[][] frameBoxes;
  int frameIndex;
  boolean animEnded;
  int[] hitBox = new int[4];
  int[] attackBox = new int[4];
  boolean onGround = true;
  boolean active = true;
  
  public byte role = 0;
  
  int hp;
  
  int energy;
  
  int maxHp;
  
  int maxEnergy;
  
  int damageDealt;
  
  public static final byte STATE_STAND = 0;
  
  public static final byte STATE_HURT = 5;
  
  public static final byte STATE_JUMP_START = 6;
  
  public static final byte STATE_ATTACK_STOP = 4;
  
  public static final byte STATE_LAND = 7;
  
  public static final byte STATE_DEAD = 8;
  
  public static final byte STATE_REST = 0;
  
  public static final byte STATE_WALK = 1;
  
  public static final byte STATE_FALL = 2;
  
  public static final byte STATE_CLIMB = 3;
  
  public static final byte STATE_ATTACK = 4;
  
  public static final byte STATE_CROUCH = 5;
  
  public static final byte STATE_GUARD = 6;
  
  public static final byte STATE_SLIDE = 7;
  
  public static final byte STATE_RUN = 8;
  
  public static final byte STATE_THROW = 9;
  
  public static final byte STATE_BRAKE = 10;
  
  public static final byte STATE_ROLL = 11;
  
  public static final byte STATE_SPECIAL = 12;
  
  public static final byte STATE_VICTORY = 13;
  
  public Actor(GameScreen world)
  {
    this.world = world;
  }
  
  public void initWithType(int typeId)
  {
    this.typeId = typeId;
    this.posX = 100;
    this.posY = 100;
    
    this.action = 0;
    this.facing = 1;
    // mirrorFlag 2 means the frame is drawn mirrored, which happens for facing 0.
    this.mirrorFlag = (this.facing == 0 ? 2 : 0);
    this.frameSeq = this.world.frames[this.typeId].indexFrames;
    this.frameBoxes = this.world.frames[this.typeId].vertexFrames;
  }
  
  public void applyDamage(int power, Actor target)
  {
    // The bonus is 0 to 9 on top of the base, e.g. power 10 deals 10 to 19.
    this.damageDealt = (Math.abs(new Random().nextInt() % 10) + power);
    target.hp -= this.damageDealt;
  }
  
  public void draw(Graphics g)
  {
    // Sprites more than 200 pixels outside the screen are neither drawn nor animated, because
    // advanceFrame is skipped too.
    if ((this.posX - GameScreen.cameraX < -200) || (this.posX - GameScreen.cameraX > GameScreen.screenWidth + 200) || (this.posY - GameScreen.cameraY < -200) || (this.posY - GameScreen.cameraY > GameScreen.screenHeight + 200))
    {
      return;
    }
    this.world.frames[this.typeId].paintFrameAt(this.posX - GameScreen.cameraX + this.world.shakeOffsetX, this.posY - GameScreen.cameraY + this.world.shakeOffsetY, this.action, this.frameIndex, this.mirrorFlag, g);
    
    // Animation advances once per draw, so frame timing follows the render rate.
    advanceFrame();
    if (!this.showBoxes) {
      return;
    }
    updateBoxes();
    g.setClip(0, 0, 240, 320);
    g.setColor(16711680);
    g.drawRect(this.attackBox[0] - GameScreen.cameraX + this.world.shakeOffsetX, this.attackBox[1] - GameScreen.cameraY + this.world.shakeOffsetY, this.attackBox[2] - this.attackBox[0], this.attackBox[3] - this.attackBox[1]);
    
    g.setColor(255);
    g.drawRect(this.hitBox[0] - GameScreen.cameraX + this.world.shakeOffsetX, this.hitBox[1] - GameScreen.cameraY + this.world.shakeOffsetY, this.hitBox[2] - this.hitBox[0], this.hitBox[3] - this.hitBox[1]);
  }
  
  public void advanceFrame()
  {
    // animEnded stays true for just one advance after the sequence wraps.
    if (this.animEnded) {
      this.animEnded = false;
    }
    this.frameIndex += 1;
    if (this.frameIndex >= this.frameSeq[this.action].length)
    {
      this.animEnded = true;
      this.frameIndex = 0;
    }
  }
  
  public void updateBoxes()
  {
    short i = this.frameSeq[this.action][this.frameIndex];
    // A frame box row holds hit-box offsets at entries 4 to 7 and attack-box offsets at 8 to 11. A
    // shorter row means no box, and the box is zeroed.
    if (this.frameBoxes[i].length > 4)
    {
      if (this.mirrorFlag == 2) {
        // Mirroring uses the right offset for the left edge. Offsets -5 and 15 at x 100 give
        // 95..115 normally and 85..105 mirrored.
        this.hitBox[0] = (this.posX - this.frameBoxes[i][6]);
      } else {
        this.hitBox[0] = (this.posX + this.frameBoxes[i][4]);
      }
      this.hitBox[1] = (this.posY + this.frameBoxes[i][5]);
      
      this.hitBox[2] = (this.hitBox[0] + this.frameBoxes[i][6] - this.frameBoxes[i][4]);
      this.hitBox[3] = (this.hitBox[1] + this.frameBoxes[i][7] - this.frameBoxes[i][5]);
    }
    else
    {
      for (int j = 0; j < this.hitBox.length; j++) {
        this.hitBox[j] = 0;
      }
    }
    if (this.frameBoxes[i].length > 8)
    {
      if (this.mirrorFlag == 2) {
        this.attackBox[0] = (this.posX - this.frameBoxes[i][10]);
      } else {
        this.attackBox[0] = (this.posX + this.frameBoxes[i][8]);
      }
      this.attackBox[1] = (this.posY + this.frameBoxes[i][9]);
      
      this.attackBox[2] = (this.attackBox[0] + this.frameBoxes[i][10] - this.frameBoxes[i][8]);
      
      this.attackBox[3] = (this.attackBox[1] + this.frameBoxes[i][11] - this.frameBoxes[i][9]);
    }
    else
    {
      for (int j = 0; j < this.attackBox.length; j++) {
        this.attackBox[j] = 0;
      }
    }
  }
  
  public void setFacing(int facing)
  {
    this.facing = facing;
    if (this.facing == 0) {
      this.mirrorFlag = 2;
    } else {
      this.mirrorFlag = 0;
    }
  }
  
  public void setVelocity(int velX, int velY)
  {
    this.velX = velX;
    this.velY = velY;
  }
  
  public void setState(int action)
  {
    // The animation always restarts at frame 0, even when the action is unchanged.
    this.action = action;
    this.frameIndex = 0;
    this.animEnded = false;
  }
  
  public void move()
  {
    this.posX += this.velX;
    this.posY += this.velY;
  }
  
  protected boolean overlaps(int left, int top, int right, int bottom, int otherLeft, int otherTop, int otherRight, int otherBottom)
  {
    // Edges are inclusive, so boxes that only share a border count as overlapping.
    return (otherLeft <= right) && (otherTop <= bottom) && (otherRight >= left) && (otherBottom >= top);
  }
  
  public boolean attackHits(Actor other)
  {
    return overlaps(this.attackBox[0], this.attackBox[1], this.attackBox[2], this.attackBox[3], other.hitBox[0], other.hitBox[1], other.hitBox[2], other.hitBox[3]);
  }
  
  public boolean boxHitsSprite(int[] box, Actor other)
  {
    return overlaps(box[0], box[1], box[2], box[3], other.hitBox[0], other.hitBox[1], other.hitBox[2], other.hitBox[3]);
  }
  
  public boolean collidesWith(Actor other)
  {
    return overlaps(this.hitBox[0], this.hitBox[1], this.hitBox[2], this.hitBox[3], other.hitBox[0], other.hitBox[1], other.hitBox[2], other.hitBox[3]);
  }
  
  public boolean touches(Actor other)
  {
    // The other box is extended one pixel down, so standing directly on it counts as touching.
    return overlaps(this.hitBox[0], this.hitBox[1], this.hitBox[2], this.hitBox[3], other.hitBox[0], other.hitBox[1], other.hitBox[2], other.hitBox[3] + 1);
  }
  
  public boolean boxHitsOther(int[] box, Actor other)
  {
    return overlaps(box[0], box[1], box[2], box[3], other.hitBox[0], other.hitBox[1], other.hitBox[2], other.hitBox[3]);
  }
  
  public boolean boxesOverlap(int[] box, int[] otherBox)
  {
    return overlaps(box[0], box[1], box[2], box[3], otherBox[0], otherBox[1], otherBox[2], otherBox[3]);
  }
}
