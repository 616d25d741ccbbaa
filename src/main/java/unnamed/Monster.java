package unnamed;

public class Monster
  extends Actor
{
  MonsterAi ai;
  
  int spawnParam;
  
  public Monster(GameScreen world)
  {
    super(world);
  }
  
  public void initWithType(int typeId)
  {
    super.initWithType(typeId);
    // A mapData row overwrites hp. Monsters made in play (spawned hoplites, boss copies) keep 100.
    this.maxHp = 100;
    this.hp = this.maxHp;
    this.ai = new MonsterAi((byte)0, this);
  }
  
  public void updateMovement()
  {
    // The tile column and row of the next position, as in Hero.checkTileCollisions.
    int col = (this.posX + this.velX) / 16;
    int row = (this.posY + this.velY) / 16;
    if ((this.velX != 0) && (this.world.map.tiles[row][col] == 1)) {
      this.velX = 0;
    }
    if (this.velY > 0)
    {
      // A falling monster rests on the last pixel of the row above the solid tile.
      if (this.world.map.tiles[row][((this.posX + this.velX) / 16)] == 1)
      {
        this.posY = (row * 16 - 1);
        this.velY = 0;
      }
    }
    else if ((this.world.map.tiles[(row + 1)][col] == 0) || (this.posY % 16 < 15))
    {
      this.velY = 15;
    }
  }
  
  public void update()
  {
    Hero hero = this.world.hero;
    updateBoxes();
    // A monster at 0 hp or kicked down (types 5 and 6) is dying: it stops and is no longer moved
    // on the tiles. Only ready, moving and attacking actions are left to the AI.
    if ((this.hp <= 0) || ((this.typeId < 7) && (this.action == 6)))
    {
      this.active = false;
      setVelocity(0, 0);
    }
    else if ((this.action <= 3) || (this.action == 5))
    {
      this.ai.update(hero);
    }
    if (this.typeId == 7)
    {
      // Boss1 attacks with 3, 1 and 2 in turn, turning to the hero each time. After 2 it drops its
      // copies (phase 5); after 2 or a hurt (7) it goes to 0, where MonsterAi starts 3 again.
      if ((this.animEnded) && (((this.action >= 1) && (this.action <= 3)) || (this.action == 7)))
      {
        setFacing(this.posX < hero.posX ? 0 : 1);
        if (this.action == 3)
        {
          setState(1);
        }
        else if (this.action == 1)
        {
          setState(2);
        }
        else
        {
          if (this.action == 2) {
            this.ai.phase = 5;
          }
          setState(0);
        }
      }
    }
    else if (this.typeId == 8)
    {
      // Boss2 casts only from action 0.
      if ((this.action == 2) && (this.animEnded)) {
        setState(0);
      }
    }
    else if (this.action == 13)
    {
      // The stun lasts 30 updates, counted in ai.counter, which types 5 and 6 use for nothing else.
      this.ai.counter += 1;
      if (this.ai.counter > 30)
      {
        this.ai.counter = 0;
        setState(2);
      }
    }
    else
    {
      this.ai.counter = 0;
      if ((this.action == 4) || (this.action == 12))
      {
        if (this.animEnded) {
          setState(2);
        }
      }
      else if (this.action == 9)
      {
        // The chain drags the monster 20 px an update toward the hero until they touch or the pull
        // ends. ai.state 1 sends it back to fighting from action 2.
        if ((this.animEnded) || (collidesWith(hero)))
        {
          setVelocity(0, 0);
          setState(2);
          this.ai.state = 1;
        }
        else
        {
          this.velX = (this.posX < hero.posX ? 20 : -20);
        }
      }
      else if ((this.action == 11) && (this.animEnded))
      {
        setState(8);
      }
    }
    // Boxes are rebuilt after any state change so they match the new action's current frame.
    updateBoxes();
    // The attacks: 5 (also boss1's copies), boss1's 1 to 3, boss2's 2 and its copies' 1. The hero
    // is hurt as on spikes, and the invincibility that follows keeps one attack to one hit.
    if (((this.action == 5) || ((this.typeId == 7) && (this.action >= 1) && (this.action <= 3)) || ((this.typeId == 8) && ((this.action == 1) || (this.action == 2)))) && (this.attackBox[2] != 0) && (!hero.invincible) && (attackHits(hero)))
    {
      applyDamage(10, hero);
      GameScreen.spawnEffect(2, 0, this.damageDealt, 0);
      if (hero.hp > 0)
      {
        hero.setState(15);
        hero.setVelocity(0, 0);
        hero.invincible = true;
        hero.invincibleTimer = 16;
      }
      else
      {
        hero.hp = 0;
        hero.setState(16);
        hero.setVelocity(0, 0);
        hero.active = false;
        if (!this.world.endingFlag) {
          this.world.endingFlag = true;
        }
      }
    }
  }
}
