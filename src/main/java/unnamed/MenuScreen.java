/*
 * Runs a title menu and an in-game menu as one state machine. render draws the current state, and
 * handleKey moves the cursor or changes state; both switch on state, and mode picks which menu
 * layout applies. The states cover an opening animation, the main list, a music toggle, two
 * sliding text panels, exit prompts and two-entry pickers. Leaving for play swaps objects on the
 * shared canvas (controller, frames, dialogText, textImages), changes the canvas state and drops
 * the sprite. Panel and intro animations advance once per render call, so they only progress while
 * frames are drawn.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen
{
  /**
   * Starts at 1, the first entry in both menu kinds. In state 0 it ranges 1..optionCount, while
   * states 3 and 8 use only 0 and 1.
   */
  byte cursor = 1;
  /**
   * Set only by the constructor: 6 for kind 1 and 5 for kind 2. It is the wrap distance for cursor
   * in state 0 and a frame offset in state 3.
   */
  byte optionCount;
  /**
   * Holds every frame this menu paints. clearMap sets it to null, and render dereferences it in
   * most states.
   */
  Sprite map;
  MainMidlet midlet;
  /**
   * Never assigned here, so it stays 0 and picks which indexFrames row sets the opening
   * animation's length.
   */
  int animIndex;
  int frameIndex = 0;
  /**
   * Shared by states 4 and 5: 0 means the panel is growing, 1 means it is open and showing text,
   * and 2 means it is shrinking.
   */
  int phase = 0;
  int tick = 0;
  Image image;
  /**
   * Panel size step from 0 to 12. It grows by 2 per render, so it opens in 6 frames. It shrinks by
   * 1, so it closes after 13 frames when it passes below 0.
   */
  int slideOffset;
  /**
   * Help page, kept in 0..2 by handleKey. Each page shifts the help text up by 60 px.
   */
  int pageIndex;
  boolean blink;
  WrappedText helpView;
  WrappedText aboutView;
  /**
   * Wrapped once by the constructor to screenWidth - 20 and shown in the state 4 panel.
   */
  String controlsText = "【按键操作】/2键或上键：上跳跃/8键或下键：无/4键或左键：向左/6键或右键：向右/5键或确定键：确定和攻击/0键：重击（击晕）/*:释放必杀技能/1键：左跳/3键：右跳/左软键：系统菜单/特定场合使用按键：/7键：空中向下攻击/或踹倒敌人，障碍物/9键：用绳索拉敌人/每次切关自动保存进度";

  /**
   * Wrapped to screenWidth - 40 and shown in the state 5 panel.
   */
  String contactText = "【公司简称】/示例工作室/【客服电话】/000-00000000-0000/【客服邮箱】/support@mail.example";
  boolean done;
  /**
   * -1 is the opening animation, 0 the main list, 1 the music toggle, 2 and 6 the yes/no exit
   * prompts, 4 and 5 the sliding text panels, and 3 and 8 two-entry pickers. State 7 is handled
   * only by handleKey.
   */
  int state;
  /**
   * The kind passed to the constructor. Both methods test for 1 or 2 to choose the layout and the
   * state a sub-screen returns to.
   */
  byte mode;
  public static final byte KIND_TITLE = 1;
  public static final byte KIND_MENU = 2;
  public static final byte KIND_HELP = 3;
  public static final byte KIND_STAGE = 4;
  public static final byte KIND_CONFIRM = 5;
  public static final byte KIND_EXIT = 6;
  public static final byte KIND_SAVE = 7;
  public static final byte CHOICE_START = 1;
  public static final byte CHOICE_HELP = 4;
  public static final byte CHOICE_OPTIONS = 2;
  public static final byte CHOICE_BACK = 5;
  public static final byte CHOICE_QUIT = 3;
  public static final byte SUB_FIRST = 1;
  public static final byte SUB_SECOND = 2;
  public static final byte SUB_THIRD = 3;

  /**
   * Sets map, midlet and mode, then prepares both text views. Their wrap widths are fixed from
   * GameScreen.screenWidth at this moment.
   */
  public MenuScreen(Sprite map, MainMidlet midlet, byte kind)
  {
    this.midlet = midlet;
    this.map = map;
    this.mode = kind;
    // Kind 1 starts in state -1 so the opening animation plays before the 6-entry menu. Kind 2
    // opens directly on a 5-entry menu. Any other kind leaves state 0 and optionCount 0.
    if (this.mode == 1) {
      this.state = -1;
      this.optionCount = 6;
    }
    else if (this.mode == 2) {
      this.state = 0;
      this.optionCount = 5;
    }
    // One small system font is shared by both text views.
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    this.helpView = new WrappedText(font);
    this.helpView.setContent(this.controlsText, GameScreen.screenWidth - 20, 0);

    this.aboutView = new WrappedText(font);
    this.aboutView.setContent(this.contactText, GameScreen.screenWidth - 40, 0);
  }

  /**
   * Draws one frame for the current state. For states -1, 4 and 5 it also advances counters, so
   * calling it more than once per shown frame speeds those animations up.
   */
  public void render(Graphics g)
  {
    switch (this.state)
    {
    case 0:
      if (this.mode == 1)
      {
        this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, 0, 9, 0, g);//画背景
        // Cursor 1..6 maps to frames 3..8.
        this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, 2 + this.cursor, 0, 0, g);//画选项及光标
        // The clip is reset to the full screen first so feeImage is drawn over the whole menu
        // whenever musicOn is set.
        if (this.midlet.canvas.musicOn)
        {
          g.setClip(0 + GameScreen.offsetX, 0, GameScreen.screenWidth, GameScreen.screenHeight);
          g.drawImage(this.midlet.canvas.feeImage, 0 + GameScreen.offsetX, 0, 0);
        }
      }
      else if (this.mode == 2)
      {
        this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, 0, 0, 0, g);

        this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, 1, 0, 0, g);

        // Kind 2 frame choice: cursor 1..3 gives frames 2..4; cursor 4 gives frame 5 with music on
        // and 6 with it off; cursor 5 gives frame 7.
        if (this.cursor == 4) {
          if (GameScreen.musicStarted)
            this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, 1 + this.cursor, 0, 0, g);
          else {
            this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, 2 + this.cursor, 0, 0, g);
          }
        }
        else if (this.cursor == 5)
          this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, 2 + this.cursor, 0, 0, g);
        else {
          this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, 1 + this.cursor, 0, 0, g);
        }
      }

      // With touchLayout set, the canvas bottom bar is drawn over the menu.
      if (this.midlet.canvas.touchLayout) {
        this.midlet.canvas.drawBottomBar(g);
      }
      break;
    case -1:
      this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, 0, this.frameIndex, 0, g);
      this.frameIndex += 1;

      // Once frameIndex reaches the animation length, for example 10 renders for a 10-frame row,
      // it wraps to 0 and state goes from -1 to 0. Kind 1 sub-screens return to -1, so the
      // animation replays each time.
      if (this.frameIndex >= this.map.indexFrames[this.animIndex].length) {
        this.frameIndex = 0;
        this.state += 1;
      }
      break;
    case 1:
      // Frame 1 or 2 shows the current music setting. The labels mean change (bottom-left) and
      // back (bottom-right), matching the soft keys handled for state 1.
      this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, 0, 0, 0, g);
      if (GameScreen.musicStarted)
        this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, 1, 0, 0, g);
      else {
        this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, 2, 0, 0, g);
      }

      g.drawString("改变", 0 + GameScreen.offsetX, GameScreen.screenHeight - 4, GameScreen.ANCHOR_BOTTOM_LEFT);
      g.drawString("返回", GameScreen.screenWidth + GameScreen.offsetX, GameScreen.screenHeight - 4, GameScreen.ANCHOR_BOTTOM_RIGHT);
      break;
    case 4:
      g.setColor(0);
      g.fillRect(0 + GameScreen.offsetX, 0, GameScreen.screenWidth, GameScreen.screenHeight);

      g.setColor(0);
      // The clip is centred and scales with slideOffset/12. With centerX 120, centerY 160,
      // screenWidth 240, screenHeight 320 and slideOffset 6: x = 120 - 45 - 20 = 55, width 130, y
      // = 100, height 120. At 12, width is 220 and height 240.
      g.setClip(GameScreen.centerX - (GameScreen.screenWidth / 2 - 30) * this.slideOffset / 12 - 20 + GameScreen.offsetX, GameScreen.centerY - (GameScreen.screenHeight / 2 - 40) * this.slideOffset / 12, (GameScreen.screenWidth / 2 - 30) * this.slideOffset / 6 + 40, (GameScreen.screenHeight / 2 - 40) * this.slideOffset / 6);

      // The panel fill has a fixed size, so only the part inside the growing clip shows.
      ImageUtil.fillRect(g, 10 + GameScreen.offsetX, 40, GameScreen.screenWidth - 60 + 40, GameScreen.screenHeight - 80, -872415232);

      g.setClip(0 + GameScreen.offsetX, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      g.setColor(16514786);
      // The outline uses the same rectangle but is drawn after the clip reset, so the border is
      // not cut off.
      g.drawRect(GameScreen.centerX - (GameScreen.screenWidth / 2 - 30) * this.slideOffset / 12 - 20 + GameScreen.offsetX, GameScreen.centerY - (GameScreen.screenHeight / 2 - 40) * this.slideOffset / 12, (GameScreen.screenWidth / 2 - 30) * this.slideOffset / 6 + 40, (GameScreen.screenHeight / 2 - 40) * this.slideOffset / 6);

      if (this.phase == 0) {
        this.slideOffset += 2;

        // Steps of 2 from 0 land exactly on 12, since closing always resets slideOffset to 0.
        if (this.slideOffset >= 12) this.phase = 1;
      }
      else if (this.phase == 1) {
        g.drawString("返回", GameScreen.screenWidth + GameScreen.offsetX, GameScreen.screenHeight - 4, GameScreen.ANCHOR_BOTTOM_RIGHT);

        // Frame 5 is the help panel's heading; the contact panel uses frame 6.
        this.map.paintFrame(GameScreen.centerX - 10, GameScreen.centerY - 218, 5, 0, g);
        g.setClip(0 + GameScreen.offsetX, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        // Only the text's y origin depends on pageIndex: 60, 0 and -60 for pages 0..2. The other
        // bounds stay fixed, which is what scrolls the text.
        this.helpView.drawVisibleText(g, GameScreen.screenWidth / 2, 60 - this.pageIndex * 60, 20, 60, GameScreen.screenHeight - 120, Graphics.HCENTER);

        // The page hints mean page up and page down. Page 2 shows only up, page 0 only down, and
        // page 1 shows both.
        if (this.pageIndex == 2) {
          g.drawString("上翻", 50 + GameScreen.offsetX, GameScreen.screenHeight - 24, 0);
        } else if (this.pageIndex == 0)
          g.drawString("下翻", 75 + GameScreen.offsetX, GameScreen.screenHeight - 24, 0);
        else {
          g.drawString("上翻", 50 + GameScreen.offsetX, GameScreen.screenHeight - 24, 0);
          g.drawString("下翻", 75 + GameScreen.offsetX, GameScreen.screenHeight - 24, 0);
        }
      }
      else if (this.phase == 2) {
        // Shrinks by one step per frame. When it passes 0, it resets and returns to -1 in kind 1
        // or 0 in kind 2.
        this.slideOffset -= 1;

        if (this.slideOffset < 0) {
          this.slideOffset = 0;
          this.phase = 0;

          if (this.mode == 1) this.state = -1; else if (this.mode == 2) this.state = 0; 
        }
      }
      break;
    // Same growing, open and shrinking cycle as state 4. aboutView is drawn at a fixed y of 60, so
    // pageIndex does not move it.
    case 5:
      g.setColor(0);
      g.fillRect(0 + GameScreen.offsetX, 0, GameScreen.screenWidth, GameScreen.screenHeight);

      g.setColor(0);
      g.setClip(GameScreen.centerX - (GameScreen.screenWidth / 2 - 30) * this.slideOffset / 12 - 20 + GameScreen.offsetX, GameScreen.centerY - (GameScreen.screenHeight / 2 - 40) * this.slideOffset / 12, (GameScreen.screenWidth / 2 - 30) * this.slideOffset / 6 + 40, (GameScreen.screenHeight / 2 - 40) * this.slideOffset / 6);

      ImageUtil.fillRect(g, 10 + GameScreen.offsetX, 40, GameScreen.screenWidth - 60 + 40, GameScreen.screenHeight - 80, -872415232);

      g.setClip(0 + GameScreen.offsetX, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      g.setColor(16514786);
      g.drawRect(GameScreen.centerX - (GameScreen.screenWidth / 2 - 30) * this.slideOffset / 12 - 20 + GameScreen.offsetX, GameScreen.centerY - (GameScreen.screenHeight / 2 - 40) * this.slideOffset / 12, (GameScreen.screenWidth / 2 - 30) * this.slideOffset / 6 + 40, (GameScreen.screenHeight / 2 - 40) * this.slideOffset / 6);

      if (this.phase == 0) {
        this.slideOffset += 2;

        if (this.slideOffset >= 12) this.phase = 1;
      }
      else if (this.phase == 1) {
        g.drawString("返回", GameScreen.screenWidth + GameScreen.offsetX, GameScreen.screenHeight - 4, GameScreen.ANCHOR_BOTTOM_RIGHT);

        this.map.paintFrame(GameScreen.centerX - 10, GameScreen.centerY - 218, 6, 0, g);
        g.setClip(0 + GameScreen.offsetX, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        this.aboutView.drawVisibleText(g, GameScreen.centerX, 60, 20, 60, GameScreen.screenHeight - 120, Graphics.HCENTER);
      }
      else if (this.phase == 2) {
        this.slideOffset -= 1;

        if (this.slideOffset < 0) {
          this.slideOffset = 0;
          this.phase = 0;

          if (this.mode == 1) this.state = -1; else if (this.mode == 2) this.state = 0; 
        }
      }
      break;
    // Asks whether to connect to the network and quit. No is bottom-left and yes is bottom-right,
    // matching state 2's soft keys.
    case 2:
      g.setColor(0);
      g.fillRect(0 + GameScreen.offsetX, 0, GameScreen.screenWidth, GameScreen.screenHeight);

      g.setColor(16777215);
      g.drawString("连接网络", GameScreen.centerX - 30 + GameScreen.offsetX, GameScreen.centerY - 8, 0);
      g.drawString("并退出游戏？", GameScreen.centerX - 40 + GameScreen.offsetX, GameScreen.centerY - 8 + 30, 0);

      g.drawString("否", 0 + GameScreen.offsetX, GameScreen.screenHeight - 4, GameScreen.ANCHOR_BOTTOM_LEFT);
      g.drawString("是", GameScreen.screenWidth + GameScreen.offsetX, GameScreen.screenHeight - 4, GameScreen.ANCHOR_BOTTOM_RIGHT);
      break;
    // Plain quit confirmation, with no on the left soft key and yes on the right.
    case 6:
      g.setColor(0);
      g.fillRect(0 + GameScreen.offsetX, 0, GameScreen.screenWidth, GameScreen.screenHeight);

      g.setColor(16777215);
      g.drawString("确认退出", GameScreen.centerX + GameScreen.offsetX, GameScreen.centerY, GameScreen.ANCHOR_TOP_CENTER);

      g.drawString("否", 0 + GameScreen.offsetX, GameScreen.screenHeight - 4, GameScreen.ANCHOR_BOTTOM_LEFT);
      g.drawString("是", GameScreen.screenWidth + GameScreen.offsetX, GameScreen.screenHeight - 4, GameScreen.ANCHOR_BOTTOM_RIGHT);
      break;
    // Cursor 0 or 1 selects frame 8 or 9. The confirm label sits bottom-left, matching the
    // KEY_SOFT_LEFT accepted in handleKey.
    case 8:
      this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, 0, 0, 0, g);
      this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, 8 + this.cursor, 0, 0, g);

      g.drawString("确定", 20 + GameScreen.offsetX, GameScreen.screenHeight - 10, GameScreen.ANCHOR_BOTTOM_LEFT);
      break;
    case 3:
      // Frames are offset by optionCount, so in kind 1 cursor 0 shows frame 9 and cursor 1 frame
      // 10.
      if (this.cursor == 0) {
        // Draws frame 11 of the opening animation's row as the backdrop for both choices.
        this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, 0, 11, 0, g);

        this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, this.optionCount + 3, 0, 0, g);
      }
      else {
        this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, 0, 11, 0, g);

        this.map.paintFrameAt(GameScreen.centerX, GameScreen.centerY, this.optionCount + 4, 0, 0, g);
      }
    }
  }

  /**
   * Only the current state's case runs, and keys not listed for it are ignored. State -1 has no
   * case, so input during the opening animation does nothing.
   */
  public void handleKey(int keyCode)
  {
    // Each number key (2, 8, 4, 6, 5) is paired with the handset key for the same direction or
    // select. KEY_SOFT_LEFT pairs with the label drawn bottom-left and KEY_SOFT_RIGHT with the one
    // drawn bottom-right.
    switch (this.state)
    {
    case 8:
      // With two entries, up and down both just toggle cursor between 0 and 1.
      if ((keyCode == GameScreen.KEY_NUM2) || (keyCode == GameScreen.KEY_UP)) {
        if (this.cursor > 0) this.cursor -= 1;
        else this.cursor = 1; 
      }
      else if ((keyCode == GameScreen.KEY_NUM8) || (keyCode == GameScreen.KEY_DOWN)) {
        if (this.cursor < 1) this.cursor += 1;
        else this.cursor = 0;
      }
      else if ((keyCode == GameScreen.KEY_NUM5) || (keyCode == GameScreen.KEY_FIRE) || (keyCode == GameScreen.KEY_SOFT_LEFT))
      {
        // Entry 1 restarts play through a new TriggerScript with firstRunDone cleared. Entry 0
        // rebuilds the kind-1 menu from "/firstscreen", resets the game and reloads the title
        // music.
        if (this.cursor == 1)
        {
          this.midlet.canvas.controller = new TriggerScript(this.midlet.canvas, 50);
          this.state = 0;
          this.cursor = 1;
          this.midlet.canvas.setState(GameScreen.STATE_LOADING);
          this.midlet.canvas.firstRunDone = false;
        }
        else {
          MapLoader mapLoader = new MapLoader();
          mapLoader.load("/firstscreen");
          // The rebuilt kind 1 menu becomes canvas.firstMenu, and clearMap then drops this menu's
          // sprite before the game is reset.
          this.midlet.canvas.firstMenu = new MenuScreen(new Sprite(mapLoader, 0), this.midlet, (byte)1);

          this.midlet.canvas.setState(GameScreen.STATE_TITLE);
          clearMap();
          this.midlet.canvas.resetGame();

          // The old track is closed before track 0 is loaded. It only starts playing if
          // musicStarted is set.
          this.midlet.canvas.sound.close();
          this.midlet.canvas.sound.load("/mid/0.mid", -1);

          if (GameScreen.musicStarted)
          {
            this.midlet.canvas.sound.start();
          }
        }
      }break;
    // Kind 1 lays out entries as pairs (1,2), (3,4), (5,6). Up and down step by 2 with wrap, so up
    // from 1 gives -1 + 6 = 5 and down from 6 gives 8 - 6 = 2. Kind 2 steps by 1, so up from 1
    // gives 5.
    case 0:
      if ((keyCode == GameScreen.KEY_NUM2) || (keyCode == GameScreen.KEY_UP)) {
        if (this.mode == 1) {
          this.cursor = (byte)(this.cursor - 2);

          if (this.cursor < 1)
          {
            this.cursor = (byte)(this.cursor + this.optionCount);
          }
        }
        else if (this.mode == 2) {
          this.cursor = (byte)(this.cursor - 1);

          if (this.cursor < 1)
          {
            this.cursor = (byte)(this.cursor + this.optionCount);
          }
        }

      }
      else if ((keyCode == GameScreen.KEY_NUM8) || (keyCode == GameScreen.KEY_DOWN)) {
        if (this.mode == 1) {
          this.cursor = (byte)(this.cursor + 2);

          if (this.cursor > this.optionCount)
          {
            this.cursor = (byte)(this.cursor - this.optionCount);
          }
        }
        else if (this.mode == 2) {
          this.cursor = (byte)(this.cursor + 1);

          if (this.cursor > this.optionCount)
          {
            this.cursor = (byte)(this.cursor - this.optionCount);
          }
        }
      }
      else if ((keyCode == GameScreen.KEY_NUM4) || (keyCode == GameScreen.KEY_LEFT)) {
        if (this.mode == 1)
        {
          // Left from an odd entry wraps to its partner: 1 - 1 = 0, which is even, so it becomes
          // 2. Left from 2 gives 1.
          this.cursor = (byte)(this.cursor - 1);

          if (this.cursor % 2 == 0) this.cursor = (byte)(this.cursor + 2);
        }
      }
      else if ((keyCode == GameScreen.KEY_NUM6) || (keyCode == GameScreen.KEY_RIGHT)) {
        if (this.mode == 1)
        {
          // Right from 2 gives 3, which is odd, so it becomes 1. Right from 1 gives 2, which
          // stays.
          this.cursor = (byte)(this.cursor + 1);

          if (this.cursor % 2 == 1) this.cursor = (byte)(this.cursor - 2);
        }
      }
      else if (((keyCode == GameScreen.KEY_NUM5) || (keyCode == GameScreen.KEY_FIRE) || (keyCode == GameScreen.KEY_SOFT_LEFT))) {
        // In kind 1, entry 1 starts the intro, 2 opens the music toggle, 3 continues from the
        // save, 4 opens help, 5 asks to quit and 6 opens contact details.
        if (this.mode == 1)
        {
          if (this.cursor == 1)
          {
            // Activation runs on its own thread, and the screen switch below does not wait for it.
            // musicOn is cleared only if pay and saveCount both return without throwing. On
            // an exception it stays set, so the menu keeps drawing feeImage.
            if (this.midlet.canvas.musicOn) {
              new Thread(new Runnable() {
                public void run() {
                  try {
                    MenuScreen.this.midlet.canvas.paymentListener.pay(MenuScreen.this.midlet, MenuScreen.this.midlet.canvas, 8, "关卡激活", 0);

                    MenuScreen.this.midlet.canvas.settings.saveCount(1);

                    MenuScreen.this.midlet.canvas.musicOn = false;
                  }
                  catch (Exception e)
                  {
                    e.printStackTrace();
                  }
                }
              }).start();
            }

            // Fresh frame slots for play; this path allocates 10, and the state 3 select allocates
            // 8.
            this.midlet.canvas.frames = new Sprite[10];
            this.midlet.canvas.controller = new TriggerScript(this.midlet.canvas, 50);
            this.midlet.canvas.setState(GameScreen.STATE_INTRO);

            this.midlet.canvas.dialogText = new WrappedText(this.midlet.canvas.font);

            this.midlet.canvas.dialogText.setContent("游戏故事发生在一个叫月落城的地方，月落城是世界上为数不多的大都市，月落城也成为正义和平的代表，就这样过了几百年，突然有一天所有人都不变的狂暴不按具有攻击性。原来一位上古恶魔来到了月落城，受到他的控制而丧失心志。只有心志坚定，没有欲望的人才能摆脱恶魔的控制。", GameScreen.screenWidth / 2 - 20, 0);

            // One image is loaded per existing textImages slot, so the array length decides how
            // many files are read.
            for (int i = 0; i < this.midlet.canvas.textImages.length; i++)
            {
              this.midlet.canvas.textImages[i] = ImageUtil.loadImage("/Drama" + i + ".png");
            }

            // Set to 1 on the intro path and 2 when a save is loaded.
            this.midlet.canvas.mode = 1;
            clearMap();
            // The canvas stops holding this menu once play begins.
            this.midlet.canvas.firstMenu = null;

            this.cursor = 0;
          }
          else if (this.cursor == 2) {
            this.state = 1;
          }
          else if (this.cursor == 3) {
            this.midlet.canvas.frames = new Sprite[10];

            // A non-empty save supplies the level as its first value, and play loads with track 1.
            // An empty save falls through to the same intro setup as entry 1.
            if (!this.midlet.canvas.saveData.isEmpty()) {
              this.midlet.canvas.levelIndex = this.midlet.canvas.saveData.loadValues()[0];
              this.midlet.canvas.mode = 2;

              this.midlet.canvas.setState(GameScreen.STATE_LOADING);
              this.midlet.canvas.sound.close();
              this.midlet.canvas.sound.load("/mid/1.mid", -1);
            }
            else {
              if (this.midlet.canvas.musicOn) {
                new Thread(new Runnable() {
                  public void run() {
                    try {
                      MenuScreen.this.midlet.canvas.paymentListener.pay(MenuScreen.this.midlet, MenuScreen.this.midlet.canvas, 8, "关卡激活", 0);

                      MenuScreen.this.midlet.canvas.settings.saveCount(1);

                      MenuScreen.this.midlet.canvas.musicOn = false;
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
                  }
                }).start();
              }

              this.midlet.canvas.controller = new TriggerScript(this.midlet.canvas, 50);
              this.midlet.canvas.setState(GameScreen.STATE_INTRO);

              this.midlet.canvas.dialogText = new WrappedText(this.midlet.canvas.font);

              this.midlet.canvas.dialogText.setContent("游戏故事发生在一个叫月落城的地方，月落城是世界上为数不多的大都市，月落城也成为正义和平的代表，就这样过了几百年，突然有一天所有人都不变的狂暴不按具有攻击性。原来一位上古恶魔来到了月落城，受到他的控制而丧失心志。只有心志坚定，没有欲望的人才能摆脱恶魔的控制。", GameScreen.screenWidth / 2 - 20, 0);

              for (int i = 0; i < this.midlet.canvas.textImages.length; i++)
              {
                this.midlet.canvas.textImages[i] = ImageUtil.loadImage("/Drama" + i + ".png");
              }

              this.midlet.canvas.mode = 1;
            }

            this.cursor = 0;
            // Runs after either branch, so both the loaded and intro paths drop the sprite and the
            // canvas menu reference.
            clearMap();
            this.midlet.canvas.firstMenu = null;
          }
          else if (this.cursor == 4) {
            this.state = 4;
          }
          else if (this.cursor == 5) {
            this.state = 6;

          }
          else if (this.cursor == 6)
            this.state = 5;
        }
        else if (this.mode == 2) {
          // In kind 2, entry 1 resumes play, 2 opens help, 3 contact details, 4 toggles music and
          // 5 rebuilds the title menu.
          if (this.cursor == 1) {
            this.midlet.canvas.setState(GameScreen.STATE_PLAYING);

          }
          else if (this.cursor == 4) {
            // render reads musicStarted directly, so entry 4's frame switches on the next frame.
            GameScreen.musicStarted = !GameScreen.musicStarted;

            if (GameScreen.musicStarted) {
              this.midlet.canvas.sound.start();
            } else {
              this.midlet.canvas.sound.stop();
            }
          }

          else if (this.cursor == 2) {
            this.state = 4;
          }
          else if (this.cursor == 5) {
            // Same title rebuild as state 8 entry 0: a new kind 1 menu, a game reset and track 0.
            MapLoader mapLoader = new MapLoader();
            mapLoader.load("/firstscreen");
            this.midlet.canvas.firstMenu = new MenuScreen(new Sprite(mapLoader, 0), this.midlet, (byte)1);

            this.midlet.canvas.setState(GameScreen.STATE_TITLE);
            clearMap();
            this.midlet.canvas.resetGame();

            this.midlet.canvas.sound.close();
            this.midlet.canvas.sound.load("/mid/0.mid", -1);

            if (GameScreen.musicStarted)
            {
              this.midlet.canvas.sound.start();
            }
          }
          else if (this.cursor == 3) {
            this.state = 5;
          }
        }
      }break;
    // Only kind 1 moves the cursor here, but select works in either kind. Unlike states 0 and 8,
    // KEY_SOFT_LEFT does not select here.
    case 3:
      if ((keyCode == GameScreen.KEY_NUM2) || (keyCode == GameScreen.KEY_UP)) {
        if (this.mode == 1) {
          this.cursor = (byte)(this.cursor - 1);

          if (this.cursor < 0) this.cursor = 1;

        }

      }
      else if ((keyCode == GameScreen.KEY_NUM8) || (keyCode == GameScreen.KEY_DOWN)) {
        if (this.mode == 1) {
          this.cursor = (byte)(this.cursor + 1);

          if (this.cursor > 1) this.cursor = 0;

        }

      }
      else if ((keyCode == GameScreen.KEY_NUM5) || (keyCode == GameScreen.KEY_FIRE))
      {
        this.midlet.canvas.frames = new Sprite[8];

        // Loading needs both a non-empty save and cursor 0. Any other case, including cursor 0
        // with an empty save, goes to the intro.
        if ((!this.midlet.canvas.saveData.isEmpty()) && (this.cursor == 0)) {
          this.midlet.canvas.levelIndex = this.midlet.canvas.saveData.loadValues()[0];
          this.midlet.canvas.mode = 2;

          this.midlet.canvas.setState(GameScreen.STATE_LOADING);
          this.midlet.canvas.sound.close();
          this.midlet.canvas.sound.load("/mid/1.mid", -1);
        }
        else {
          this.midlet.canvas.controller = new TriggerScript(this.midlet.canvas, 50);
          this.midlet.canvas.setState(GameScreen.STATE_INTRO);

          this.midlet.canvas.dialogText = new WrappedText(this.midlet.canvas.font);

          this.midlet.canvas.dialogText.setContent("游戏故事发生在一个叫月落城的地方，月落城是世界上为数不多的大都市，月落城也成为正义和平的代表，就这样过了几百年，突然有一天所有人都不变的狂暴不按具有攻击性。原来一位上古恶魔来到了月落城，受到他的控制而丧失心志。只有心志坚定，没有欲望的人才能摆脱恶魔的控制。", GameScreen.screenWidth / 2 - 20, 0);

          for (int i = 0; i < this.midlet.canvas.textImages.length; i++)
          {
            this.midlet.canvas.textImages[i] = ImageUtil.loadImage("/Drama" + i + ".png");
          }

          this.midlet.canvas.mode = 1;
        }
        clearMap();
        this.midlet.canvas.firstMenu = null;
      }break;
    case 4:
    case 5:
      // Closing can only start from the fully open phase. pageIndex is reset so the next opening
      // shows page 0.
      if ((this.phase == 1) && (keyCode == GameScreen.KEY_SOFT_RIGHT)) {
        this.phase = 2;
        this.pageIndex = 0;
      }

      // Paging keys act in every phase but the closing one and are clamped to 0..2 for both
      // panels.
      if ((this.phase != 2) && ((keyCode == GameScreen.KEY_DOWN) || (keyCode == GameScreen.KEY_NUM8))) {
        // Down from page 2 goes to 3 and is clamped back to 2.
        this.pageIndex += 1;

        if ((this.state == 4) && (this.pageIndex > 2)) this.pageIndex = 2;
 
        if ((this.state == 5) && (this.pageIndex > 2)) this.pageIndex = 2;

      }
      else if ((keyCode == GameScreen.KEY_UP) || (keyCode == GameScreen.KEY_NUM2)) {
        // Up is not gated by phase and floors at 0.
        this.pageIndex -= 1;
        if (this.pageIndex < 0) this.pageIndex = 0;

      }
      break;
    case 6:
      if (keyCode == GameScreen.KEY_SOFT_RIGHT) {
        // Billing lets go of the MIDlet on a background thread, and exitApp is called right after
        // without waiting for it.
        new Thread(new Runnable()
        {
          public void run() {
            MenuScreen.this.midlet.canvas.paymentListener.detachMidlet(MenuScreen.this.midlet);
          }
        })
          .start();
        // exitApp runs even if detachMidlet has not finished.
        this.midlet.exitApp();
      }
      else if (keyCode == GameScreen.KEY_SOFT_LEFT) {
        // Back goes to -1 in kind 1, replaying the animation, or to 0 otherwise.
        if (this.mode == 1) this.state = -1; else this.state = 0; 
      }
      break;
    case 1:
      if (keyCode == GameScreen.KEY_SOFT_LEFT) {
        // Same toggle as kind 2 entry 4. The sound is started or stopped to match the new flag.
        GameScreen.musicStarted = !GameScreen.musicStarted;

        if (GameScreen.musicStarted) {
          this.midlet.canvas.sound.start();
        } else {
          this.midlet.canvas.sound.stop();
        }
      }
      else if (keyCode == GameScreen.KEY_SOFT_RIGHT) {
        if (this.mode == 1) this.state = -1; else this.state = 0; 
      }
      break;
    case 2:
      if (keyCode == GameScreen.KEY_SOFT_RIGHT) {
        try {
          // If the platform cannot handle the request, the exception is only printed and the app
          // still exits.
          this.midlet.platformRequest("http://games.example/more");
        } catch (ConnectionNotFoundException e) {
          e.printStackTrace();
        }
        this.midlet.exitApp();
      }
      else if (keyCode == GameScreen.KEY_SOFT_LEFT) {
        if (this.mode == 1)
          this.state = -1;
        else
          this.state = 0;
      }
      break;
    // State 7 reverses state 2's keys: right quits straight away, and left makes the platform
    // request and then quits.
    case 7:
      if (keyCode == GameScreen.KEY_SOFT_RIGHT)
        this.midlet.exitApp();
      else if (keyCode == GameScreen.KEY_SOFT_LEFT) {
        try {
          this.midlet.platformRequest("http://games.example/more");
        } catch (ConnectionNotFoundException e) {
          e.printStackTrace();
        }
        this.midlet.exitApp();
      }
      break;
    }
  }

  /**
   * Drops the sprite reference so its frames can be collected. render would then dereference a
   * null map in most states, so this object should not be drawn after the call.
   */
  public void clearMap()
  {
    if (this.map != null)
    {
      this.map = null;
    }
  }
}
