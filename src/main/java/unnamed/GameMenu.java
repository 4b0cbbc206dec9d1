/*
 * Runs the in-game menu pages as one state machine held in the state field. update reads key flags
 * from GameConfig and changes player data in GameConfig, Wallet and the inventory, and render
 * draws the page that update left in state. Left and right step around pages 0 to 6 as a ring, and
 * the shop, load, save, help, strengthen, world map, walkthrough and return-to-title pages are
 * entered from elsewhere or from the system menu. Every page reads the shared descLines and
 * messageLines, which wrapDescription and wrapMessage fill, and selectedItem is shared by the bag,
 * item list and shop pages. The order of calls matters: loadSprites, then loadData (it reads every
 * Rect from the sprites and loads the mission and map tables), then setScene or update.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each update call handles the key presses for the current page and then clears them through
 * GameConfig.resetKeys, except on the world map page. render only draws what update decided, so
 * after a key changes state the new page shows on the next render.
 */
public final class GameMenu implements Scene {
   /**
    * Static flag that other classes can read and set; both scripted walkthroughs (states 13 and
    * 15) put it back to false when the player leaves them with the cancel key.
    */
   public static boolean guideActive = false;
   /**
    * Current page: 0 attributes, 1 equipment and stats, 2 skills, 3 bag, 4 item list, 5 mission, 6
    * system menu, 7 shop, 8 load, 9 help, 10 strengthen, 11 world map, 12 save, 13 and 15 scripted
    * walkthroughs, 14 return-to-title question.
    */
   private int state;
   private GameCanvas canvas;
   /**
    * Set while the save page shows its overwrite question; the next fire or confirm writes the
    * slot and cancel only drops the question.
    */
   private boolean overwriteConfirm = false;
   /**
    * Set while the load page asks before loading slot 1 when that slot holds an auto-save.
    */
   private boolean saveConfirm = false;
   /**
    * Where cancel on the save page goes: 0 back to the map scene, anything else to the world map
    * page. The world map sets it to 1 when number key 0 opens the save page.
    */
   public int returnFlag = 0;
   /**
    * When 1, cancel on the menu pages opens the world map page (state 11) instead of the map
    * scene, and is reset to 0 as it is used. The confirm key on the world map and a load whose
    * loadMode is not 0 set it.
    */
   public int exitFlag = 0;
   /**
    * Step of the running walkthrough; states 13 and 15 share this counter and set it back to 0
    * when the player exits.
    */
   private int tutorialStep = 0;
   /**
    * Counts update calls within a walkthrough step; timed steps wait for 20 or 40 calls, and
    * scripted cursor moves happen on calls that are multiples of 3.
    */
   private int tutorialTimer = 0;
   /**
    * Number of scripted cursor moves made in a walkthrough's browsing step; once it reaches 4 the
    * cursor walks back up toward row 0.
    */
   private int tutorialSub = 0;
   /**
    * Gate for the down-key steps of walkthrough 15; each of those steps and each fire step leaves
    * it true for the next one.
    */
   private boolean allocateMode = true;
   /**
    * Page drawn by walkthrough 13: 0 attributes, 1 equipment, 2 skills; each right press moves it
    * on by one.
    */
   private int tutorialHint = 0;
   // 背包
   private Item selectedItem;
   /**
    * Bag slot under the bag cursor; its count is the upper bound of the sell quantity.
    */
   private BagSlot selectedSlot;
   /**
    * Labels of the bag action menu; their indices match actionIndex and actionEnabled.
    */
   private String[] actionNames = {"使用", "设为快捷键", "出售"};
   /**
    * Highlighted entry of the bag action menu, 0 to 2; up and down skip entries whose
    * actionEnabled value is 2.
    */
   private int actionIndex;
   /**
    * Besides marking an entry as skipped, each value is passed to drawShadowText as the text
    * style, so 0 draws the normal palette and 2 the grey one.
    */
   private int[] actionEnabled = {0, 0, 0};// 各个动作状态，2表示不可选（灰色）
   /**
    * Count shown in the quantity dialog, shared by selling from the bag and buying in the shop; it
    * stays between 1 and the current maximum and wraps at both ends.
    */
   private int sellCount = 0;// 买卖的数量
   private boolean actionMenuOpen = false;//动作菜单
   private boolean sellOpen = false;//出售
   /**
    * Update calls since the last left or right press in a quantity dialog; once it passes 5 the
    * count keeps stepping by one each update while scrollActive holds.
    */
   private int sellTimer = 0;
   /**
    * Turns on the held-key repeat in the quantity dialogs; cleared when canvas.sceneChanged is
    * seen.
    */
   private boolean scrollActive = false;
   private int scrollDir = 0;// 0 -1 1 +1
   /**
    * Pixel scroll of long descriptions on the equipment and item list pages; the draw methods
    * advance it and changing the equipment slot resets it to 0 so the text starts again from
    * below.
    */
   private int scrollOffset;
   /**
    * Screen position of the world map image; setScene(11) centres the cursor and clamps x to the
    * range screenWidth − 360 to 0 and y to screenHeight − 360 to 30.
    */
   private int mapOffsetX;
   private int mapOffsetY;
   /**
    * Cursor position in map-image coordinates; moved 8 pixels per update, snapped onto nearby
    * nodes, and written out by saveState.
    */
   private int mapCursorX;
   private int mapCursorY;
   /**
    * Node table used until loadData replaces it from WorldmapInfo.bin; only rows up to
    * GameConfig.maxMapIndex are drawn or can be snapped to.
    */
   private static int[][] mapNodes = {{0, 121, 236, 0}, {1, 66, 267, 1}, {2, 166, 192, 3},
           {3, 193, 107, 1}, {4, 266, 141, 3}, {5, 216, 182, 2},
           {6, 225, 323, 1}, {7, 244, 280, 1}, {8, 299, 252, 2},
           {9, 188, 260, 1}, {10, 122, 184, 2}, {11, 153, 134, 1},
           {12, 246, 103, 1}, {13, 121, 236, 2}};// 地图节点：序号，坐标x，坐标y，图标类型
   /**
    * Rows without a second element carry no map file name; loadData replaces the whole table with
    * two-column rows. Column 1 is the file passed to DialogBox.enter and matched by selectMap.
    */
   private static String[][] mapNames = {{"洛阳", "map1.map"}, {"薛夫人府", "map5.map"},
           {"铜狮岭", "map6.map"}, {"燕京", "map13.map"}, {"破庙", "map15.map"},
           {"洛河平原"}, {"金陵"}, {"小树林"}, {"鬼隐洞"}, {"珠光宝气阁"},
           {"镜心幻境"}, {"花月楼"}, {"平王府"}, {"青衣楼旧址"}};// 地图名和对应的地图文件
   /**
    * True while the cursor sits on a node; mapIndex then names that node, the node name replaces
    * the save hint, and fire travels there.
    */
   private boolean mapSelected;
   /**
    * Row of mapNodes and mapNames chosen on the world map; -1 until a node is picked or selectMap
    * finds a match.
    */
   private int mapIndex;
   /**
    * Call counter of drawCursorFrame; every third call flips blinkFlag, which picks one of the two
    * outline colours.
    */
   private int mapBlink;
   private boolean blinkFlag;
   /**
    * Equipment slot chosen on the strengthen page, 0 to 2, used as an index into
    * GameConfig.equipped.
    */
   private int equipCursor;
   /**
    * Strengthen page stage: true shows the three-slot list; false shows the confirm panel for the
    * chosen slot, with strengthening marking the animation that plays on top of it.
    */
   private boolean strengthenMenu;
   private boolean strengthening;
   /**
    * Text drawn over the strengthen animation; switches to the success text once the animation
    * frame passes 11.
    */
   private String strengthenText;
   /**
    * Item the chosen equipment turns into, from Item.findEnhancedItem; it takes over the equipment
    * slot when the animation ends.
    */
   private Item strengthenTarget;
   private String[] strengthenNames;
   /**
    * Save slot highlighted on the load and save pages, 0 or 1.
    */
   private int storageSlot;
   /**
    * Five system menu entries, in the order of the five cases handled in state 6; entries 1 and 2
    * get an on or off word appended when drawn.
    */
   private String[] mainMenuNames;
   /**
    * Highlighted system menu entry, 0 to 4, wrapping at both ends.
    */
   private int menuCursor;
   /**
    * First item-list row on screen; six rows show at once and listCursor is the selected row.
    */
   private int listOffset;
   private int listVisible;
   private int listCursor;
   /**
    * Item list page contents: one Item for each id from 27 to 52, built in loadData, so the list
    * holds 26 entries and six rows can always be filled.
    */
   private Vector itemList;
   /**
    * Skill page scroll: there are 8 skills and 6 visible rows, so skillScroll stays between 0 and
    * 2 while skillIndex runs from 0 to 7.
    */
   private int skillScroll;
   private int skillVisible;
   private int skillRows;
   private int skillIndex;
   /**
    * Skill upgrade dialog is open; upgradeAffordable decides whether fire pays and raises the
    * level or only closes the dialog.
    */
   private boolean detailOpen;
   private boolean upgradeAffordable;
   /**
    * Shop stock, cleared and rebuilt by setScene(7) according to useSpiritCurrency.
    */
   private Vector shopItems;
   /**
    * Shop currency switch: 0 stocks items 0 to 9 and pays from Wallet.silver, any other value
    * stocks items 20 to 26 and 10 to 18 and pays from cultivation. Public so a caller can set it
    * before setScene(7).
    */
   public int useSpiritCurrency;
   /**
    * Shop quantity dialog is open.
    */
   private boolean buyMode;
   private int shopScroll;
   private int shopVisible;
   private int shopCursor;
   /**
    * Bag cursor over GameConfig.inventory.slots; five rows show, starting at bagScroll.
    */
   private int bagCursor;
   private int bagVisible;
   private int bagScroll;
   /**
    * Equipment slot highlighted on page 1, 0 to 2.
    */
   private int equipSlotIndex;
   private String[] combatNames;
   /**
    * Screen centre; every Rect taken from the sprite pieces is an offset from this point, and
    * whole-page sprites are drawn at it.
    */
   private int originX;
   private int originY;
   private String[] vitalNames;
   private String[] attributeNames;
   private String[] attributeDescriptions;
   /**
    * Attribute row, 0 to 3, indexing attributeNames, attributeDescriptions and
    * Wallet.attributePoints.
    */
   private int attrCursor;
   /**
    * Render counter that runs from 0 to 120; its parity alternates sprites 19 and 20 so selected
    * rows blink, and animFrame % 10 < 5 makes the map hint blink.
    */
   private int animFrame;
   /**
    * Pixel scroll of the attributes description; climbs from minus the box height to the text
    * height and then starts over.
    */
   private int descScroll;
   /**
    * Same looping scroll for the mission title text on page 5.
    */
   private int storyScroll;
   private String[] helpLines;
   /**
    * Page sprite sheet. From the calls in this class, sprite 0 is the attributes page, 1
    * equipment, 2 skills, 3 bag, 4 item list, 5 mission, 6 system menu, 8 shop, 9 action menu, 10
    * quantity dialog, 11 save and load, 12 and 13 strengthen, 14 confirm box, 23 help and 24 the
    * map overlay; their pieces give the Rect fields below. It also plays the strengthen animation.
    */
   public MenuPanel2 uiSprites;
   private MenuPanel2 buttonSprites;
   private Rect headerRect;
   private Rect goldRect;
   private Rect moneyRect;
   private Rect[] menuLabelRects;
   private Rect[] menuValueRects;
   private Rect[] menuNameRects;
   private Rect[] attrValueRects;
   private Rect[] attrBonusRects;
   private Rect[] attrRowRects;
   private Rect descRect;
   private Rect[] cursorRects;
   /**
    * Large item pictures, 15 of them, indexed by Item.iconIndex.
    */
   private Image[] wordIcons;
   private Rect helpRect;
   private Rect[] menuItemRects;
   private Rect[] statLabelRects;
   private Rect[] statValueRects;
   private Rect[] combatRects;
   private Rect[] slotRects;
   private Rect[] slotNameRects;
   private Rect[] slotRowRects;
   private Rect equipIconRect;
   private Rect equipNameRect;
   private Rect itemDescRect;
   private Rect[] slotSelectRects;
   private Rect[] skillSlotRects;
   private Rect[] skillIconRects;
   private Rect[] skillNameRects;
   private Rect[] skillLevelRects;
   private Rect[] skillUnitRects;
   private Rect skillScrollRect;
   private Rect skillDescRect;
   private Rect pointsRect;
   private Rect costRect;
   private Rect[] skillCursorRects;
   private Rect listDescRect;
   private Rect[] bagSlotRects;
   private Rect[] bagIconRects;
   private Rect[] bagNameRects;
   private Rect[] bagCountRects;
   private Rect[] bagUnitRects;
   private Rect bagBarRect;
   private Rect bagDescRect;
   private Rect[] detailLabelRects;
   private Rect[] shortcutRects;
   private Rect[] bagHighlightRects;
   private Rect[] actionRects;
   private Rect[] sellRects;
   private Rect[] listSlotRects;
   private Rect[] listIconRects;
   private Rect[] listNameRects;
   private Rect[] listGemRects;
   private Rect listScrollRect;
   private Rect itemTitleRect;
   private Rect itemEffectRect;
   private Rect itemIconRect;
   private Rect itemNameRect;
   private Rect[] listHighlightRects;
   /**
    * Star strip for the item list; its 12-pixel cells at x 0, 12 and 24 give the three kinds of
    * star.
    */
   private Image iconSheet;
   private Rect dramaTitleRect;
   private Rect dramaTextRect;
   private Rect dramaHeaderRect;
   private Rect dramaBodyRect;
   private String missionText;
   private Rect saveMenuRect;
   private Rect saveTitleRect;
   private Rect[] saveSlotRects;
   private Rect[] saveLabelRects;
   private Rect[] saveStatusRects;
   private Rect[] saveCursorRects;
   private Rect readTitleRect;
   private Rect[] saveSlotIconRects;
   private Rect[] saveSlotTextRects;
   private Rect saveInfoRect;
   private Rect[] saveSlotCursorRects;
   private Rect helpTitleRect;
   private Rect helpTextRect;
   private Rect shopTitleRect;
   private Rect[] shopSlotRects;
   private Rect[] shopIconRects;
   private Rect[] shopNameRects;
   private Rect[] shopPriceRects;
   private Rect moneyLabelRect;
   private Rect shopScrollRect;
   private Rect shopDescRect;
   private Rect[] shopSelectRects;
   private Rect priceRect;
   private Rect[] strengthenButtonRects;
   private Rect[] strengthenCursorRects;
   private Rect strengthTitleRect;
   private Rect strengthDescRect;
   private Rect strengthIconRect;
   private Rect strengthTargetIconRect;
   private Rect strengthNameRect;
   private Rect strengthTargetRect;
   private Rect materialRect;
   private Rect costLabelRect;
   private Rect moneyCostRect;
   private Rect strengthResultRect;
   private Rect mapHintRect;
   private Image mapImage;
   private MenuPanel2 mapNodeSprites;
   private MenuPanel2 mapCursorSprites;
   private MenuPanel2 mapSelectSprites;
   /**
    * Frames of sprite 7, read in loadData.
    */
   private Rect[] smokeFrames;
   /**
    * Digit strip: digit d sits at x = d × 15 and is 15 by 14 pixels, as drawDigits reads it.
    */
   private static Image digitImages = RandomUtil.loadImage("/num0.png");
   /**
    * Lines produced by wrapDescription; whichever page is showing reads them, so every page change
    * has to rewrap its own text or it shows the previous page's lines.
    */
   private Vector descLines;
   /**
    * Pixel height of descLines plus 6, never below 64.
    */
   private int descHeight;
   /**
    * Lines produced by wrapMessage, used for dialogs, the item effect text and the mission body.
    */
   public Vector messageLines;
   /**
    * Pixel height of messageLines plus 6; drawDrama scrolls the body only when this exceeds the
    * body box.
    */
   private int messageHeight;
   /**
    * Vertical offset of the scrolling mission body; drops by 2 each frame and restarts at the box
    * height.
    */
   private int messageScroll;
   /**
    * Mission table from MissionGuild.bin, six strings per row: map id, mission name, title text,
    * detail text and two more byte values, the last being the world-map node for that map. The
    * lookups expect rows ordered by rising map id.
    */
   private static String[][] missionData;

   /**
    * Only sets defaults and keeps the canvas; sprites come from loadSprites and every Rect from
    * loadData, so both must run before update or render.
    */
   public GameMenu(GameCanvas canvas) {
      this.mapCursorX = 100;
      this.mapCursorY = 100;
      this.mapSelected = false;
      this.mapIndex = -1;
      this.mapBlink = 0;
      this.blinkFlag = false;
      this.strengthenMenu = true;
      this.strengthening = false;
      this.strengthenNames = new String[]{"强化武器", "强化防具", "强化靴子"};
      this.storageSlot = 0;
      this.mainMenuNames = new String[]{"读取游戏", "音乐:", "自动吃药:", "游戏帮助", "返回标题"};
      this.menuCursor = 0;
      this.listOffset = 0;
      this.listVisible = 6;
      this.listCursor = 0;
      this.itemList = new Vector();
      this.skillScroll = 0;
      this.skillVisible = 6;
      this.skillRows = 8;
      this.skillIndex = 0;
      this.detailOpen = false;
      this.upgradeAffordable = false;
      this.shopItems = new Vector();
      this.useSpiritCurrency = 1;
      this.buyMode = false;
      this.shopScroll = 0;
      this.shopVisible = 6;
      this.shopCursor = 0;
      this.bagVisible = 5;
      this.bagScroll = 0;
      this.equipSlotIndex = 0;
      this.combatNames = new String[]{"攻击", "防御", "闪避"};
      // Centre of the screen, the origin for every page's layout.
      this.originX = GameConfig.screenWidth / 2;
      this.originY = GameConfig.screenHeight / 2;
      this.vitalNames = new String[]{"生命", "真气", "经验"};
      this.attributeNames = new String[]{"力量", "筋骨", "身法", "内力"};
      this.attributeDescriptions = new String[]{"每提高1点力量，攻击力+10", "每提高1点筋骨，生命+10，防御+3",
              "每提高1点身法，攻击+4，回避率+0.1%", "每提高1点内力，真气+5，防御+2"};
      this.attrCursor = 0;
      this.animFrame = 0;
      this.descLines = new Vector();
      this.descHeight = 0;
      this.messageLines = new Vector();
      this.canvas = canvas;
   }

   /**
    * Handles one step of input for the current page. Most pages read the GameConfig key flags,
    * change cursors or player data, and may switch page by assigning state; dialogs nested inside
    * a page take the keys first and hide the page's own handling until they close.
    */
   public final void update() {
      switch (this.state) {
         // Up and down wrap over the four attributes and rewrap the description; fire spends one
         // free point on the highlighted attribute.
         case 0:  // 属性
            if (GameConfig.keyUp()) {
               // Adding 4 − 1 before the modulo keeps the result non-negative: from 0 it gives 3,
               // from 2 it gives 1.
               this.attrCursor = (this.attrCursor + 4 - 1) % 4;
               this.wrapDescription(this.attributeDescriptions[this.attrCursor], this.descRect.width);
            } else if (GameConfig.keyDown()) {
               this.attrCursor = (this.attrCursor + 1) % 4;
               this.wrapDescription(this.attributeDescriptions[this.attrCursor], this.descRect.width);
            } else if (GameConfig.keyFire() && Wallet.freePoints > 0) {
               Wallet.attributePoints[this.attrCursor]++;
               Wallet.freePoints--;
            }

            // Left goes to the system menu and right to the equipment page, closing the ring 6 → 0
            // → 1.
            if (GameConfig.keyLeft()) {
               this.state = 6;
               this.menuCursor = 0;
            } else if (GameConfig.keyRight()) {
               this.state = 1;
               this.scrollOffset = 0;
               this.equipSlotIndex = 0;
               // Relies on equipment slot 0 holding an item, as its description is read directly.
               this.wrapDescription(GameConfig.equipped[this.equipSlotIndex].description, this.itemDescRect.width);
            }

            // Same cancel handling on every ring page: with exitFlag 1 it goes back to the world
            // map page and resets the flag, otherwise it switches to the map scene and refreshes
            // the canvas.
            if (GameConfig.keyCancel()) {
               if (this.exitFlag == 1) {
                  this.state = 11;
                  this.exitFlag = 0;
               } else {
                  this.canvas.switchScene(this.canvas.mapScene, false, true, true);
                  GameCanvas.refresh();
               }
            }
            break;
         case 1:  // 装备
            if (GameConfig.keyUp()) {
               // Resetting the scroll makes the newly chosen slot's description start again from
               // below the box.
               this.scrollOffset = 0;
               // Wraps over the three equipment slots: from 0, up gives 2.
               this.equipSlotIndex = (this.equipSlotIndex + 3 - 1) % 3;
               Item item;
               if ((item = GameConfig.equipped[this.equipSlotIndex]) != null) {
                  this.wrapDescription(item.description, this.itemDescRect.width);
               } else {
                  // An empty slot shows a fixed placeholder text instead of a description.
                  this.wrapDescription("无属性", this.itemDescRect.width);
               }
            } else if (GameConfig.keyDown()) {
               this.scrollOffset = 0;
               this.equipSlotIndex = (this.equipSlotIndex + 1) % 3;
               Item item;
               if ((item = GameConfig.equipped[this.equipSlotIndex]) != null) {
                  this.wrapDescription(item.description, this.itemDescRect.width);
               } else {
                  this.wrapDescription("无属性", this.itemDescRect.width);
               }
            }

            if (GameConfig.keyLeft()) {
               this.state = 0;
               this.attrCursor = 0;
               this.wrapDescription(this.attributeDescriptions[this.attrCursor], this.descRect.width);
            } else if (GameConfig.keyRight()) {
               this.state = 2;
               // Entering the skill page always starts at the first skill with the list
               // unscrolled.
               this.skillIndex = 0;
               this.skillScroll = 0;
               this.wrapDescription(SkillTable.getDescription(this.skillIndex, GameConfig.skillLevels[this.skillIndex]), this.skillDescRect.width);
            }

            if (GameConfig.keyCancel()) {
               if (this.exitFlag == 1) {
                  this.state = 11;
                  this.exitFlag = 0;
               } else {
                  this.canvas.switchScene(this.canvas.mapScene, false, true, true);
                  GameCanvas.refresh();
               }
            }
            break;
         case 2:  // 技能
            // While the upgrade dialog is open, only its keys are handled; both fire and cancel
            // close it.
            if (this.detailOpen) {
               if (this.upgradeAffordable) {
                  if (GameConfig.keyConfirm() || GameConfig.keyFire()) {
                     // The cost is read at the current level before the level goes up, so the
                     // player pays the price shown in the dialog.
                     GameConfig.playerStats.cultivation -= SkillTable.getCost(this.skillIndex, GameConfig.skillLevels[this.skillIndex]);
                     GameConfig.skillLevels[this.skillIndex]++;
                     this.wrapDescription(SkillTable.getDescription(this.skillIndex, GameConfig.skillLevels[this.skillIndex]), this.skillDescRect.width);
                     this.detailOpen = false;
                  }

                  if (GameConfig.keyCancel()) {
                     this.detailOpen = false;
                  }
               } else {
                  if (GameConfig.keyConfirm() || GameConfig.keyFire()) {
                     this.detailOpen = false;
                  }

                  if (GameConfig.keyCancel()) {
                     this.detailOpen = false;
                  }
               }
            } else {
               // Moving up: once the cursor drops below 3 the list scrolls up one row, down to
               // scroll 0. Up from the first skill wraps to skill 7 with scroll 2, which shows
               // rows 2 to 7.
               if (GameConfig.keyUp()) {
                  if (this.skillIndex > 0) {
                     this.skillIndex--;
                     this.wrapDescription(SkillTable.getDescription(this.skillIndex, GameConfig.skillLevels[this.skillIndex]), this.skillDescRect.width);
                     if (this.skillIndex < 3 && this.skillScroll > 0) {
                        this.skillScroll--;
                     }
                  } else {
                     this.skillIndex = 7;
                     this.skillScroll = 2;
                     this.wrapDescription(SkillTable.getDescription(this.skillIndex, GameConfig.skillLevels[this.skillIndex]), this.skillDescRect.width);
                  }
               }

               if (GameConfig.keyDown()) {
                  if (this.skillIndex < 7) {
                     this.skillIndex++;
                     this.wrapDescription(SkillTable.getDescription(this.skillIndex, GameConfig.skillLevels[this.skillIndex]), this.skillDescRect.width);
                     // Moving down scrolls once the cursor reaches 5: from index 4 to 5 the scroll
                     // goes 0 → 1, to 6 it goes 2, and at 7 it stays 2.
                     if (this.skillIndex >= 5 && this.skillScroll < 2) {
                        this.skillScroll++;
                     }
                  } else {
                     this.skillIndex = 0;
                     this.skillScroll = 0;
                     this.wrapDescription(SkillTable.getDescription(this.skillIndex, GameConfig.skillLevels[this.skillIndex]), this.skillDescRect.width);
                  }
               }

               if (GameConfig.keyFire()) {
                  // Level caps: skill 3 can only reach level 1, every other skill level 15;
                  // drawSkills uses the same test to show the cost or a dash.
                  if (GameConfig.skillLevels[this.skillIndex] < 15 && this.skillIndex != 3 || GameConfig.skillLevels[this.skillIndex] < 1 && this.skillIndex == 3) {
                     String s;
                     if (GameConfig.playerStats.cultivation >= SkillTable.getCost(this.skillIndex, GameConfig.skillLevels[this.skillIndex])) {
                        // In the template, X becomes the skill name and Y the cost through
                        // replaceChar, and '|' forces a line break in wrapMessage.
                        s = "升级X技能需要Y心法|是否升级？";
                        this.upgradeAffordable = true;
                     } else {
                        s = "心法不足，需要Y心法。";
                        this.upgradeAffordable = false;
                     }

                     this.wrapMessage(replaceChar(replaceChar(s, 'X', SkillTable.getName(this.skillIndex)), 'Y', String.valueOf(SkillTable.getCost(this.skillIndex, GameConfig.skillLevels[this.skillIndex]))),
                             this.listDescRect.width);
                     this.detailOpen = true;
                  } else {
                     // At the cap no dialog opens; a toast is queued on GameConfig.messages
                     // instead.
                     GameConfig.messages.addElement(new Toast("技能已满级，无需升级", -1, true));
                  }
               }

               if (GameConfig.keyLeft()) {
                  this.state = 1;
                  this.scrollOffset = 0;
                  this.equipSlotIndex = 0;
                  this.wrapDescription(GameConfig.equipped[this.equipSlotIndex].description, this.itemDescRect.width);
               } else if (GameConfig.keyRight()) {
                  this.state = 3;
                  // Entering the bag starts at the first slot and selects its item only when the
                  // bag is not empty; an empty bag leaves selectedItem as it was.
                  this.bagCursor = 0;
                  this.bagScroll = 0;
                  if (GameConfig.inventory.slots.size() > 0) {
                     this.selectedSlot = (BagSlot) GameConfig.inventory.slots.elementAt(this.bagCursor);
                     this.selectedItem = this.selectedSlot.item;
                     this.wrapDescription(this.selectedItem.description, this.bagDescRect.width);
                  }
               }

               if (GameConfig.keyCancel()) {
                  if (this.exitFlag == 1) {
                     this.state = 11;
                     this.exitFlag = 0;
                  } else {
                     this.canvas.switchScene(this.canvas.mapScene, false, true, true);
                     GameCanvas.refresh();
                  }
               }
            }
            break;
         case 3:  // 背包
            // Quantity dialog for selling: left and right step the count within 1 to the slot's
            // count, wrapping past either end, and start the held-key repeat.
            if (this.sellOpen) {
               if (GameConfig.keyLeft()) {
                  if (this.sellCount > 1) {
                     this.sellCount--;
                  } else {
                     this.sellCount = this.selectedSlot.count;
                  }

                  this.sellTimer = 0;
                  this.scrollActive = true;
                  this.scrollDir = 0;
               }

               if (GameConfig.keyRight()) {
                  if (this.sellCount < this.selectedSlot.count) {
                     this.sellCount++;
                  } else {
                     this.sellCount = 1;
                  }

                  this.sellTimer = 0;
                  this.scrollActive = true;
                  this.scrollDir = 1;
               }

               if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
                  // Silver is credited first, then removeSelectedItem runs once per unit sold,
                  // which also moves the cursor and selection if the slot empties.
                  Wallet.silver += this.selectedItem.sellPrice * this.sellCount;
                  DialogBox.show(new StringBuffer().append("卖了").append(this.sellCount).append("个")
                          .append(this.selectedItem.name).append(",得到银两")
                          .append(String.valueOf(this.selectedItem.sellPrice * this.sellCount)).toString(), false);

                  for (int i1 = 0; i1 < this.sellCount; i1++) {
                     this.removeSelectedItem();
                  }

                  this.sellOpen = false;
               }

               if (GameConfig.keyCancel()) {
                  this.sellOpen = false;
               }

               // Held-key repeat: after more than 5 updates since the last press the count steps
               // every update in scrollDir, wrapping the same way as a single press.
               if (this.scrollActive) {
                  this.sellTimer++;
                  if (this.sellTimer > 5) {
                     if (this.scrollDir == 0) {
                        if (this.sellCount > 1) {
                           this.sellCount--;
                        } else {
                           this.sellCount = this.selectedSlot.count;
                        }
                     } else if (this.sellCount < this.selectedSlot.count) {
                        this.sellCount++;
                     } else {
                        this.sellCount = 1;
                     }
                  }
               }

               // The repeat stops when the canvas reports a scene change.
               if (this.canvas.sceneChanged) {
                  this.scrollActive = false;
               }
            } else if (this.actionMenuOpen) {
               // Skips greyed entries; entry 2 is left enabled for every subCategory from 0 to 4,
               // so the loop always finds a stop.
               if (GameConfig.keyUp()) {
                  do {
                     this.actionIndex = (this.actionIndex + 3 - 1) % 3;
                  } while (this.actionEnabled[this.actionIndex] == 2);
               }

               if (GameConfig.keyDown()) {
                  do {
                     this.actionIndex = (this.actionIndex + 1) % 3;
                  } while (this.actionEnabled[this.actionIndex] == 2);
               }

               if (GameConfig.keyConfirm() || GameConfig.keyFire()) {
                  // Inside the use branch, break l2 leaves without consuming the item, while a
                  // plain break out of the subCategory switch falls through to the removal below
                  // it.
                  l2:
                  switch (this.actionIndex) {
                     case 0:
                        switch (this.selectedItem.subCategory) {
                           // Health item: only used while current health, getStat(1), is below the
                           // maximum, getStat(7); health is raised by hpRestore and capped at the
                           // maximum.
                           case 0:
                              if (GameConfig.playerStats.getStat(1) < GameConfig.playerStats.getStat(7)) {
                                 GameConfig.playerStats.hp += this.selectedItem.hpRestore;
                                 if (GameConfig.playerStats.hp > GameConfig.playerStats.getStat(7)) {
                                    GameConfig.playerStats.hp = GameConfig.playerStats.getStat(7);
                                 }

                                 DialogBox.show(new StringBuffer().append("使用物品")
                                         .append(this.selectedItem.name).append(",").append(this.selectedItem.description).toString(),
                                         false);
                                 break;
                              }

                              // At full health the item is kept and only a message shows.
                              DialogBox.show("无需使用", false);
                              break l2;
                           case 1:
                              // SubCategories 1 and 2 both restore qi the same way: current qi
                              // getStat(2) against the maximum getStat(8), capped after adding
                              // qiRestore.
                              if (GameConfig.playerStats.getStat(2) < GameConfig.playerStats.getStat(8)) {
                                 GameConfig.playerStats.qi += this.selectedItem.qiRestore;
                                 if (GameConfig.playerStats.qi > GameConfig.playerStats.getStat(8)) {
                                    GameConfig.playerStats.qi = GameConfig.playerStats.getStat(8);
                                 }

                                 DialogBox.show(new StringBuffer().append("使用物品")
                                         .append(this.selectedItem.name).append(",").append(this.selectedItem.description).toString(),
                                         false);
                                 break;
                              }

                              DialogBox.show("无需使用", false);
                              break l2;
                           case 2:
                              if (GameConfig.playerStats.getStat(2) < GameConfig.playerStats.getStat(8)) {
                                 GameConfig.playerStats.qi += this.selectedItem.qiRestore;
                                 if (GameConfig.playerStats.qi > GameConfig.playerStats.getStat(8)) {
                                    GameConfig.playerStats.qi = GameConfig.playerStats.getStat(8);
                                 }

                                 DialogBox.show(new StringBuffer().append("使用物品")
                                         .append(this.selectedItem.name).append(",").append(this.selectedItem.description).toString(),
                                         false);
                                 break;
                              }

                              DialogBox.show("无需使用", false);
                              break l2;
                           // SubCategory 3 items are told apart by name; any name not matched here
                           // is neither used nor removed.
                           case 3:
                              if (this.selectedItem.name.equals("啃的鸡")) {
                                 // Adds exactly the experience still missing, expNeeded − exp, so
                                 // the player reaches the next level and the new level is
                                 // reported.
                                 GameConfig.playerStats.addExp(GameConfig.playerStats.expNeeded - GameConfig.playerStats.exp);
                                 DialogBox.show(new StringBuffer()
                                         .append("升级了，当前等级为").append(GameConfig.playerStats.level).append("级").toString(), false);
                                 break;
                              }

                              // A key opens a box only if one is in the bag; both are consumed,
                              // the box through inventory.remove and the key through
                              // removeSelectedItem, and break l2 skips the second removal below.
                              if (this.selectedItem.name.equals("宝箱钥匙")) {
                                 Item box;
                                 if ((box = findSecretBox()) != null) {
                                    Item loot;
                                    // Loot of category 2 pays silver; otherwise subCategories 0
                                    // and 1 give ten copies, 2 and 4 give one, and any other
                                    // subCategory gives nothing while still using up the box and
                                    // key.
                                    if ((loot = Item.randomLoot()).category == 2) {
                                       Wallet.silver += loot.silverAmount;
                                       DialogBox.show(new StringBuffer()
                                               .append("开启宝箱得到银两").append(loot.silverAmount).toString(), false);
                                    } else {
                                       switch (loot.subCategory) {
                                          case 0:
                                          case 1:
                                             for (int i1 = 0; i1 < 10; i1++) {
                                                GameConfig.inventory.add(loot);
                                             }

                                             DialogBox.show(new StringBuffer()
                                                     .append("开启宝箱得到补品").append(loot.name).append("十个")
                                                     .toString(), false);
                                             break;
                                          case 2:
                                          case 4:
                                             GameConfig.inventory.add(loot);
                                             DialogBox.show(new StringBuffer()
                                                     .append("开启宝箱得到").append(loot.name).append("一个")
                                                     .toString(), false);
                                             break;
                                          default:
                                             break;
                                       }
                                    }

                                    GameConfig.inventory.remove(box);
                                    this.removeSelectedItem();
                                    this.actionMenuOpen = false;
                                    break l2;
                                 }

                                 DialogBox.show("没有宝箱", false);
                                 break l2;
                              }

                              // Mirror of the key case: using a box needs a key in the bag, and
                              // both are consumed on success.
                              if (this.selectedItem.name.equals("神秘宝箱")) {
                                 Item key;
                                 if ((key = findKeyItem()) != null) {
                                    Item loot;
                                    if ((loot = Item.randomLoot()).category == 2) {
                                       Wallet.silver += loot.silverAmount;
                                       DialogBox.show(new StringBuffer()
                                               .append("开启宝箱得到银两").append(loot.silverAmount).toString(), false);
                                    } else {
                                       switch (loot.subCategory) {
                                          case 0:
                                          case 1:
                                             for (int i1 = 0; i1 < 10; i1++) {
                                                GameConfig.inventory.add(loot);
                                             }

                                             DialogBox.show(new StringBuffer()
                                                     .append("开启宝箱得到补品").append(loot.name).append("十个")
                                                     .toString(), false);
                                             break;
                                          case 2:
                                          case 4:
                                             GameConfig.inventory.add(loot);
                                             DialogBox.show(new StringBuffer()
                                                     .append("开启宝箱得到").append(loot.name).append("一个")
                                                     .toString(), false);
                                             break;
                                          default:
                                             break;
                                       }
                                    }

                                    GameConfig.inventory.remove(key);
                                    this.removeSelectedItem();
                                    this.actionMenuOpen = false;
                                 } else {
                                    DialogBox.show("没有钥匙", false);
                                 }
                              }
                              break l2;
                           case 4:
                              // Adds the item's four bonuses permanently to the four attribute
                              // totals, in the order strength, body, agility and inner power used
                              // by attributeNames.
                              Wallet.attributePoints[0] += this.selectedItem.strengthBonus;
                              Wallet.attributePoints[1] += this.selectedItem.bodyBonus;
                              Wallet.attributePoints[2] += this.selectedItem.agilityBonus;
                              Wallet.attributePoints[3] += this.selectedItem.innerPowerBonus;
                              System.out.println(new StringBuffer().append("nowWu.name = ").append(this.selectedItem.name).toString());
                              String s;
                              // These five names get the short message without the description;
                              // every other item of this kind shows its description too.
                              if ((s = this.selectedItem.name.trim()).equals("蓝牛饮料") || s.equals("德聚全鸭") || s.equals("猴不理包") || s.equals("农妇山泉") || s.equals("十全补丹")) {
                                 DialogBox.show(new StringBuffer().append("使用物品")
                                         .append(this.selectedItem.name).toString(), false);
                              } else {
                                 DialogBox.show(new StringBuffer().append("使用物品")
                                         .append(this.selectedItem.name).append(",").append(this.selectedItem.description)
                                         .toString(), false);
                              }
                              break;
                           default:
                              break l2;
                        }

                        this.removeSelectedItem();
                        this.actionMenuOpen = false;
                        break;
                     case 1:
                        // Shortcut: subCategory 0 items become the health shortcut, any other the
                        // qi shortcut; rowIndex is stored and drawn as the '*' or '#' key.
                        if (this.selectedItem.subCategory == 0) {
                           GameConfig.hpPotionId = this.selectedItem.rowIndex;
                        } else {
                           GameConfig.qiPotionId = this.selectedItem.rowIndex;
                        }

                        this.actionMenuOpen = false;
                        break;
                     case 2:
                        this.actionMenuOpen = false;
                        // Opening the sell dialog always starts the count at 1.
                        this.sellOpen = true;
                        this.sellCount = 1;
                        break;
                     default:
                        break;
                  }
               }

               if (GameConfig.keyCancel()) {
                  this.actionMenuOpen = false;
               }
            } else {
               // Bag list browsing runs only when the bag has slots; five rows are visible.
               if (GameConfig.inventory.slots.size() > 0) {
                  if (GameConfig.keyUp()) {
                     if (this.bagCursor > 0) {
                        --this.bagCursor;
                        this.selectedSlot = (BagSlot) GameConfig.inventory.slots.elementAt(this.bagCursor);
                        this.selectedItem = this.selectedSlot.item;
                        this.wrapDescription(this.selectedItem.description, this.bagDescRect.width);
                        // Scrolls up while the cursor is above the last three slots: with 8 slots,
                        // moving from 5 to 4 gives 4 < 5, so bagScroll drops by one if it is above
                        // 0.
                        if (this.bagCursor < GameConfig.inventory.slots.size() - 3 && this.bagScroll > 0) {
                           --this.bagScroll;
                        }
                     } else {
                        this.bagCursor = GameConfig.inventory.slots.size() - 1;
                        // Wrapping to the last slot shows the final five rows: with 8 slots
                        // bagScroll becomes 3; with fewer than 5 slots it clamps to 0.
                        this.bagScroll = GameConfig.inventory.slots.size() - 1 - 5 + 1;
                        if (this.bagScroll < 0) {
                           this.bagScroll = 0;
                        }

                        this.selectedSlot = (BagSlot) GameConfig.inventory.slots.elementAt(this.bagCursor);
                        this.selectedItem = this.selectedSlot.item;
                        this.wrapDescription(this.selectedItem.description, this.bagDescRect.width);
                     }
                  }

                  if (GameConfig.keyDown()) {
                     if (this.bagCursor < GameConfig.inventory.slots.size() - 1) {
                        ++this.bagCursor;
                        this.selectedSlot = (BagSlot) GameConfig.inventory.slots.elementAt(this.bagCursor);
                        this.selectedItem = this.selectedSlot.item;
                        this.wrapDescription(this.selectedItem.description, this.bagDescRect.width);
                        // Scrolls down once the cursor reaches 3, but never past size − 5: with 8
                        // slots the cursor going 3, 4, 5 moves bagScroll 1, 2, 3 and then stops.
                        if (this.bagCursor >= 3 && this.bagScroll < GameConfig.inventory.slots.size() - 5) {
                           ++this.bagScroll;
                        }
                     } else {
                        this.bagCursor = 0;
                        this.bagScroll = 0;
                        this.selectedSlot = (BagSlot) GameConfig.inventory.slots.elementAt(this.bagCursor);
                        this.selectedItem = this.selectedSlot.item;
                        this.wrapDescription(this.selectedItem.description, this.bagDescRect.width);
                     }
                  }

                  // Fire opens the action menu and sets which entries work: potions (subCategory 0
                  // or 1) can be used, set as shortcut unless they already are, or sold;
                  // subCategory 2 can only be sold, so the cursor starts on sell; 3 and 4 can be
                  // used or sold.
                  if (GameConfig.keyFire()) {
                     this.actionMenuOpen = true;
                     if (this.selectedItem.subCategory <= 1) {
                        this.actionIndex = 0;
                        if (this.selectedItem.subCategory == 0) {
                           if (this.selectedItem.rowIndex == GameConfig.hpPotionId) {
                              this.actionEnabled[0] = 0;
                              this.actionEnabled[1] = 2;
                              this.actionEnabled[2] = 0;
                           } else {
                              this.actionEnabled[0] = 0;
                              this.actionEnabled[1] = 0;
                              this.actionEnabled[2] = 0;
                           }
                        } else if (this.selectedItem.rowIndex == GameConfig.qiPotionId) {
                           this.actionEnabled[0] = 0;
                           this.actionEnabled[1] = 2;
                           this.actionEnabled[2] = 0;
                        } else {
                           this.actionEnabled[0] = 0;
                           this.actionEnabled[1] = 0;
                           this.actionEnabled[2] = 0;
                        }
                     } else if (this.selectedItem.subCategory == 2) {
                        this.actionIndex = 2;
                        this.actionEnabled[0] = 2;
                        this.actionEnabled[1] = 2;
                        this.actionEnabled[2] = 0;
                     } else if (this.selectedItem.subCategory == 3) {
                        this.actionIndex = 0;
                        this.actionEnabled[0] = 0;
                        this.actionEnabled[1] = 2;
                        this.actionEnabled[2] = 0;
                     } else if (this.selectedItem.subCategory == 4) {
                        this.actionIndex = 0;
                        this.actionEnabled[0] = 0;
                        this.actionEnabled[1] = 2;
                        this.actionEnabled[2] = 0;
                     }
                  }
               }

               if (GameConfig.keyLeft()) {
                  this.state = 2;
                  this.skillIndex = 0;
                  this.skillScroll = 0;
                  this.wrapDescription(SkillTable.getDescription(this.skillIndex, GameConfig.skillLevels[this.skillIndex]), this.skillDescRect.width);
               } else if (GameConfig.keyRight()) {
                  this.state = 4;
                  this.listCursor = 0;
                  this.listOffset = 0;
                  // The item list page always has entries, so its first item is selected directly.
                  this.selectedItem = (Item) this.itemList.elementAt(this.listCursor);
                  this.wrapDescription(this.selectedItem.description, this.itemTitleRect.width);
                  this.wrapMessage(this.selectedItem.getEnhanceSummary(), this.itemEffectRect.width);
               }

               if (GameConfig.keyCancel()) {
                  if (this.exitFlag == 1) {
                     this.state = 11;
                     this.exitFlag = 0;
                  } else {
                     this.canvas.switchScene(this.canvas.mapScene, false, true, true);
                     GameCanvas.refresh();
                  }
               }
            }
            break;
         case 4:
            // Item list browsing, same scroll scheme as the bag but with six visible rows; up from
            // row 0 wraps to the last item with listOffset at size − 6, which is 20 for 26 items.
            if (GameConfig.keyUp()) {
               if (this.listCursor > 0) {
                  this.listCursor = (this.listCursor + this.itemList.size() - 1) % this.itemList.size();
                  this.selectedItem = (Item) this.itemList.elementAt(this.listCursor);
                  this.wrapDescription(this.selectedItem.description, this.itemTitleRect.width);
                  this.wrapMessage(this.selectedItem.getEnhanceSummary(), this.itemEffectRect.width);
                  if (this.listCursor < this.itemList.size() - 3 && this.listOffset > 0) {
                     --this.listOffset;
                  }
               } else {
                  this.listCursor = this.itemList.size() - 1;
                  this.listOffset = this.itemList.size() - 1 - 6 + 1;
                  this.selectedItem = (Item) this.itemList.elementAt(this.listCursor);
                  this.wrapDescription(this.selectedItem.description, this.itemTitleRect.width);
                  this.wrapMessage(this.selectedItem.getEnhanceSummary(), this.itemEffectRect.width);
                  if (this.listCursor < this.itemList.size() - 3 && this.listOffset > 0) {
                     this.listOffset--;
                  }
               }
            }

            if (GameConfig.keyDown()) {
               if (this.listCursor < this.itemList.size() - 1) {
                  this.listCursor = (this.listCursor + 1) % this.itemList.size();
                  this.selectedItem = (Item) this.itemList.elementAt(this.listCursor);
                  this.wrapDescription(this.selectedItem.description, this.itemTitleRect.width);
                  this.wrapMessage(this.selectedItem.getEnhanceSummary(), this.itemEffectRect.width);
                  // Scrolls down only once the cursor passes 3: moving to row 4 lifts listOffset
                  // to 1, and it stops at size − 6.
                  if (this.listCursor > 3 && this.listOffset < this.itemList.size() - 6) {
                     ++this.listOffset;
                  }
               } else {
                  this.listCursor = 0;
                  this.listOffset = 0;
                  this.selectedItem = (Item) this.itemList.elementAt(this.listCursor);
                  this.wrapDescription(this.selectedItem.description, this.itemTitleRect.width);
                  this.wrapMessage(this.selectedItem.getEnhanceSummary(), this.itemEffectRect.width);
                  if (this.listCursor < this.itemList.size() - 3 && this.listOffset > 0) {
                     --this.listOffset;
                  }
               }
            }

            if (GameConfig.keyLeft()) {
               this.state = 3;
               this.bagCursor = 0;
               this.bagScroll = 0;
               if (GameConfig.inventory.slots.size() > 0) {
                  this.selectedSlot = (BagSlot) GameConfig.inventory.slots.elementAt(this.bagCursor);
                  this.selectedItem = this.selectedSlot.item;
                  this.wrapDescription(this.selectedItem.description, this.bagDescRect.width);
               }
            } else if (GameConfig.keyRight()) {
               this.state = 5;
               // Mission page text is picked from missionData by the current map; see missionName.
               this.missionText = missionName();
               this.wrapDescription(missionTitle(), this.dramaTextRect.width);
               this.wrapMessage(missionDetail(), this.dramaBodyRect.width);
            }

            if (GameConfig.keyCancel()) {
               if (this.exitFlag == 1) {
                  this.state = 11;
                  this.exitFlag = 0;
               } else {
                  this.canvas.switchScene(this.canvas.mapScene, false, true, true);
                  GameCanvas.refresh();
               }
            }
            break;
         case 5:  // 任务
            if (GameConfig.keyLeft()) {
               this.state = 4;
               this.listCursor = 0;
               this.listOffset = 0;
               this.selectedItem = (Item) this.itemList.elementAt(this.listCursor);
               this.wrapDescription(this.selectedItem.description, this.itemTitleRect.width);
               this.wrapMessage(this.selectedItem.getEnhanceSummary(), this.itemEffectRect.width);
            } else if (GameConfig.keyRight()) {
               this.state = 6;
               this.menuCursor = 0;
            }

            if (GameConfig.keyCancel()) {
               if (this.exitFlag == 1) {
                  this.state = 11;
                  this.exitFlag = 0;
               } else {
                  this.canvas.switchScene(this.canvas.mapScene, false, true, true);
                  GameCanvas.refresh();
               }
            }
            break;
         case 6:  // 系统菜单
            if (GameConfig.keyUp()) {
               this.menuCursor = (this.menuCursor + 5 - 1) % 5;
            } else if (GameConfig.keyDown()) {
               this.menuCursor = (this.menuCursor + 1) % 5;
            }

            // Fire or confirm acts on the highlighted system entry.
            if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
               switch (this.menuCursor) {
                  case 0:
                     this.state = 8;
                     break;
                  case 1:
                     // The assignment flips soundOn and the test sees the new value, so music
                     // starts when sound turns on and stops when it turns off.
                     if (GameConfig.soundOn = !GameConfig.soundOn) {
                        this.canvas.playMusic();
                     } else {
                        this.canvas.stopMusic();
                     }
                     break;
                  case 2:
                     GameConfig.autoHeal = !GameConfig.autoHeal;
                     break;
                  case 3:
                     // Help lines must be built before state 9 draws them.
                     this.loadHelp();
                     this.state = 9;
                     break;
                  case 4:
                     this.state = 14;
                     break;
                  default:
                     break;
               }
            }

            if (GameConfig.keyLeft()) {
               this.state = 5;
               this.missionText = missionName();
               this.wrapDescription(missionTitle(), this.dramaTextRect.width);
               this.wrapMessage(missionDetail(), this.dramaBodyRect.width);
            } else if (GameConfig.keyRight()) {
               this.attrCursor = 0;
               this.wrapDescription(this.attributeDescriptions[this.attrCursor], this.descRect.width);
               this.state = 0;
            }

            if (GameConfig.keyCancel()) {
               if (this.exitFlag == 1) {
                  this.state = 11;
                  this.exitFlag = 0;
               } else {
                  this.canvas.switchScene(this.canvas.mapScene, false, true, true);
                  GameCanvas.refresh();
               }
            }
            break;
         case 7:  // 购物界面
            this.updateShop();
            break;
         case 8:  // 读取游戏
            // Auto-save question: fire loads the slot. A loadMode of 0 returns to the map scene;
            // any other value opens the canvas's menu on the world map at Constants.startMap with
            // exitFlag 1.
            if (this.saveConfirm) {
               if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
                  this.canvas.saveManager.loadGame(this.storageSlot);
                  if (GameConfig.loadMode == 0) {
                     this.exitFlag = 0;
                     this.canvas.switchScene(this.canvas.mapScene, false, true, false);
                  } else {
                     this.exitFlag = 1;
                     this.canvas.switchScene(this.canvas.gameMenu, false, true, false);
                     this.canvas.gameMenu.setScene(11);
                     this.canvas.gameMenu.selectMap(Constants.startMap);
                  }

                  this.saveConfirm = false;
               }

               if (GameConfig.keyCancel()) {
                  this.saveConfirm = false;
               }
            } else {
               if (GameConfig.keyUp()) {
                  // Two save slots, so up and down both just toggle between 0 and 1.
                  this.storageSlot = (this.storageSlot + 2 - 1) % 2;
               } else if (GameConfig.keyDown()) {
                  this.storageSlot = (this.storageSlot + 1) % 2;
               }

               // Fire only does something on a slot that holds a save.
               if ((GameConfig.keyFire() || GameConfig.keyConfirm()) && GameConfig.slotHasSave[this.storageSlot]) {
                  if (this.storageSlot == 0) {
                     this.canvas.saveManager.loadGame(this.storageSlot);
                     if (GameConfig.loadMode == 0) {
                        this.canvas.switchScene(this.canvas.mapScene, false, true, false);
                     } else {
                        System.out.println("load");
                        this.canvas.switchScene(this.canvas.gameMenu, false, true, false);
                        this.canvas.gameMenu.setScene(11);
                        this.canvas.gameMenu.selectMap(Constants.startMap);
                     }
                  } else if (GameConfig.saveKind[1] == 2) {
                     this.saveConfirm = true;
                     this.wrapMessage("此存档为自动存档，读取后将返回世界地图，是否读取？", this.listDescRect.width);
                  } else {
                     this.canvas.saveManager.loadGame(this.storageSlot);
                     if (GameConfig.loadMode == 0) {
                        this.canvas.switchScene(this.canvas.mapScene, false, true, false);
                     } else {
                        System.out.println("load");
                        this.canvas.switchScene(this.canvas.gameMenu, false, true, false);
                        this.canvas.gameMenu.setScene(11);
                        this.canvas.gameMenu.selectMap(Constants.startMap);
                     }
                  }
               }

               if (GameConfig.keyCancel()) {
                  this.state = 6;
               }
            }
            break;
         case 9: // 游戏帮助
            // Up or left pages back, down or right pages forward within 0 to
            // MenuScreen.helpPageCount − 1; only when no direction is pressed do confirm or cancel
            // return to the system menu. The page index lives on the title screen, so it is shared
            // with it.
            if (!GameConfig.keyUp() && !GameConfig.keyLeft()) {
               if (!GameConfig.keyDown() && !GameConfig.keyRight()) {
                  if (GameConfig.keyConfirm() || GameConfig.keyCancel()) {
                     this.state = 6;
                  }
               } else if (this.canvas.titleScene.helpScroll < MenuScreen.helpPageCount - 1) {
                  this.canvas.titleScene.helpScroll++;
               }
            } else if (this.canvas.titleScene.helpScroll > 0) {
               this.canvas.titleScene.helpScroll--;
            }
            break;
         case 10:  // 强化
            // Slot list of the strengthen page: up and down wrap over the three slots, fire opens
            // the confirm panel unless the item is already at its strongest.
            if (this.strengthenMenu) {
               if (GameConfig.keyUp()) {
                  this.equipCursor = (this.equipCursor + 3 - 1) % 3;
               } else if (GameConfig.keyDown()) {
                  this.equipCursor = (this.equipCursor + 1) % 3;
               }

               if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
                  // Item.getEnhanceText returns a fixed text for items that cannot be strengthened
                  // further; that text is the test used here and below.
                  if (Item.getEnhanceText(GameConfig.equipped[this.equipCursor]).equals("无需强化")) {
                     DialogBox.show("装备最强，无需强化", false);
                  } else {
                     this.strengthenMenu = false;
                     this.wrapDescription(new StringBuffer().append(Item.getEnhanceText(GameConfig.equipped[this.equipCursor])).append("|是否强化?")
                             .toString(), this.strengthDescRect.width);
                     // The target item is looked up now so the panel can show the before and after
                     // items.
                     this.strengthenTarget = Item.findEnhancedItem(GameConfig.equipped[this.equipCursor]);
                  }
               }

               if (GameConfig.keyCancel()) {
                  if (this.exitFlag == 1) {
                     this.state = 11;
                     this.exitFlag = 0;
                  } else {
                     this.canvas.switchScene(this.canvas.mapScene, false, true, true);
                     GameCanvas.refresh();
                  }
               }
            } else if (this.strengthening) {
               // While the animation plays, each update advances uiSprites; when it finishes, the
               // cost and material are taken, the slot gets the target item, and the panel either
               // closes (no further strengthening) or shows the next step.
               this.uiSprites.setFrame(0, 1);
               if (this.uiSprites.frame > 11) {
                  this.strengthenText = "强化成功!";
               }

               if (this.uiSprites.isFinished()) {
                  this.strengthening = false;
                  Wallet.silver -= Item.getEnhanceCost(GameConfig.equipped[this.equipCursor]);
                  String s = Item.getEnhanceMaterial(GameConfig.equipped[this.equipCursor]).trim();
                  // Takes one unit of material out of the bag by removing an Item built from the
                  // material's trimmed name.
                  GameConfig.inventory.remove(new Item(s));
                  GameConfig.equipped[this.equipCursor] = this.strengthenTarget;
                  if (Item.getEnhanceText(GameConfig.equipped[this.equipCursor]).equals("无需强化")) {
                     this.strengthenMenu = true;
                     this.strengthening = false;
                  } else {
                     this.wrapDescription(new StringBuffer().append(Item.getEnhanceText(GameConfig.equipped[this.equipCursor])).append("|是否强化?")
                             .toString(), this.strengthDescRect.width);
                     this.strengthenTarget = Item.findEnhancedItem(GameConfig.equipped[this.equipCursor]);
                  }
               }
            } else {
               if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
                  if (Item.getEnhanceText(GameConfig.equipped[this.equipCursor]).equals("无需强化")) {
                     DialogBox.show("装备最强，无需强化", false);
                  }

                  int costCode;
                  // Item.checkEnhanceStatus decides: 0 starts the animation, 1 means not enough
                  // silver, 2 not enough material, anything else means the item is already at its
                  // strongest.
                  if ((costCode = Item.checkEnhanceStatus(GameConfig.equipped[this.equipCursor])) == 0) {
                     this.strengthening = true;
                     // Resets the animation to its start before it begins playing.
                     this.uiSprites.setCursor(0);
                     this.strengthenText = "强化中..";
                  } else if (costCode == 1) {
                     DialogBox.show("银两不够", true);
                  } else if (costCode == 2) {
                     DialogBox.show("材料不足", false);
                  } else {
                     DialogBox.show("装备最强，无需强化", false);
                  }
               }

               if (GameConfig.keyCancel()) {
                  this.strengthenMenu = true;
               }
            }
            break;
         case 11:  // 世界地图
            this.updateMapView();
            break;
         case 12:  // 存储游戏
            // Overwrite question: fire writes the highlighted slot and closes it, cancel only
            // closes it.
            if (this.overwriteConfirm) {
               if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
                  this.canvas.saveManager.saveGame(this.storageSlot);
                  this.overwriteConfirm = false;
               }

               if (GameConfig.keyCancel()) {
                  this.overwriteConfirm = false;
               }
            } else {
               if (GameConfig.keyUp()) {
                  this.storageSlot = (this.storageSlot + 2 - 1) % 2;
               } else if (GameConfig.keyDown()) {
                  this.storageSlot = (this.storageSlot + 1) % 2;
               }

               if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
                  // Slot 0 asks before overwriting an existing save; slot 1 asks too, with a
                  // warning text when its save is kind 2; an empty slot is written at once.
                  if (this.storageSlot == 0) {
                     if (GameConfig.slotHasSave[this.storageSlot]) {
                        this.overwriteConfirm = true;
                        this.wrapMessage("已有存档，是否覆盖？", this.listDescRect.width);
                     } else {
                        this.canvas.saveManager.saveGame(this.storageSlot);
                     }
                  } else if (GameConfig.slotHasSave[this.storageSlot]) {
                     if (GameConfig.saveKind[this.storageSlot] == 2) {
                        this.overwriteConfirm = true;
                        this.wrapMessage("此存档为自动存档，手动记录后可能被覆盖，  是否记录？", this.listDescRect.width);
                     } else {
                        this.overwriteConfirm = true;
                        this.wrapMessage("已有存档，是否覆盖？", this.listDescRect.width);
                     }
                  } else {
                     this.canvas.saveManager.saveGame(this.storageSlot);
                  }
               }

               if (GameConfig.keyCancel()) {
                  // Cancel leaves to the map scene or back to the world map page, depending on how
                  // the save page was opened.
                  if (this.returnFlag == 0) {
                     this.canvas.switchScene(this.canvas.mapScene, false, true, false);
                     GameCanvas.refresh();
                  } else {
                     this.state = 11;
                  }
               }
            }
            break;
         case 13: // Tutorial
            // Walkthrough 13 script: wait 20 updates, let the player press right through the
            // attribute, equipment and skill pages, wait 20, browse the skill list automatically,
            // wait 40, then wait for cancel.
            switch (this.tutorialStep) {
               case 0:
                  ++this.tutorialTimer;
                  if (this.tutorialTimer == 20) {
                     ++this.tutorialStep;
                     this.tutorialHint = 0;
                     this.tutorialTimer = 0;
                     GameConfig.messages.addElement(new Toast("按右键切换到技能菜单", -1, false));
                  }
                  break;
               case 1:
                  // Each right press moves the shown page on by one; reaching page 2 ends this
                  // step at once.
                  if (this.tutorialHint < 3 && GameConfig.keyRight()) {
                     ++this.tutorialHint;
                  }

                  switch (this.tutorialHint) {
                     case 0:
                        this.attrCursor = 0;
                        this.wrapDescription(this.attributeDescriptions[this.attrCursor], this.descRect.width);
                        break;
                     case 1:
                        this.wrapDescription(GameConfig.equipped[this.equipSlotIndex].description, this.itemDescRect.width);
                        break;
                     case 2:
                        this.wrapDescription(SkillTable.getDescription(this.skillIndex, GameConfig.skillLevels[this.skillIndex]), this.skillDescRect.width);
                        break;
                     default:
                        break;
                  }

                  if (this.tutorialHint == 2) {
                     ++this.tutorialStep;
                     this.tutorialTimer = 0;
                     GameConfig.messages.addElement(new Toast("在技能菜单可对技能进行升级", 2000, false));
                  }
                  break;
               case 2:
                  ++this.tutorialTimer;
                  if (this.tutorialTimer == 20) {
                     ++this.tutorialStep;
                     this.tutorialTimer = 0;
                     this.tutorialSub = 0;
                     GameConfig.messages.addElement(new Toast("按上下键选择不同技能", -1, false));
                  }
                  break;
               case 3:
                  ++this.tutorialTimer;
                  // One scripted move every 3 updates. From skill 0 the cursor goes to 1, 2, 3; on
                  // the fourth move it reaches 4 and steps back to 3 in the same update, then
                  // returns to 0, where the step ends.
                  if (this.tutorialTimer % 3 == 0) {
                     if (this.tutorialSub < 4) {
                        ++this.skillIndex;
                        ++this.tutorialSub;
                     }

                     if (this.tutorialSub == 4) {
                        --this.skillIndex;
                        if (this.skillIndex < 0) {
                           this.skillIndex = 0;
                        }
                     }

                     if (this.skillIndex == 0 && this.tutorialSub == 4) {
                        ++this.tutorialStep;
                        // Earlier toasts are dropped so only the upgrade hint stays on screen.
                        GameConfig.messages.removeAllElements();
                        GameConfig.messages.addElement(new Toast("按5键可升级技能，但需要心法", 2000, false));
                     }
                  }

                  // Rewrapped every update because the scripted moves change skillIndex without
                  // going through the key handling.
                  this.wrapDescription(SkillTable.getDescription(this.skillIndex, GameConfig.skillLevels[this.skillIndex]), this.skillDescRect.width);
                  break;
               case 4:
                  ++this.tutorialTimer;
                  if (this.tutorialTimer == 40) {
                     ++this.tutorialStep;
                     this.tutorialTimer = 0;
                     GameConfig.messages.addElement(new Toast("按右软键退出菜单", -1, false));
                  }
                  break;
               case 5:
                  if (GameConfig.keyCancel()) {
                     // Leaving the walkthrough resets all of its counters so it can run again from
                     // the start.
                     this.canvas.switchScene(this.canvas.mapScene, false, true, true);
                     GameCanvas.refresh();
                     this.tutorialHint = 0;
                     this.tutorialTimer = 0;
                     this.tutorialStep = 0;
                     this.tutorialTimer = 0;
                     this.tutorialSub = 0;
                     guideActive = false;
                  }
                  break;
               default:
                  break;
            }
            break;
         case 14:  // 返回标题
            if (GameConfig.keyConfirm()) {
               // Returning to the title disposes the map scene, saves settings through
               // GameConfig.persist and drops every sprite and image this menu holds, so
               // loadSprites has to run again before this menu is drawn.
               this.canvas.mapScene.dispose();
               this.canvas.switchScene(this.canvas.titleScene, true, true, true);
               this.canvas.titleScene.setState(3);
               GameConfig.persist();
               this.iconSheet = null;
               this.wordIcons = null;
               this.uiSprites.release();
               this.uiSprites = null;
               this.buttonSprites.release();
               this.buttonSprites = null;
               this.mapNodeSprites.release();
               this.mapNodeSprites = null;
               this.mapCursorSprites.release();
               this.mapCursorSprites = null;
               this.mapSelectSprites.release();
               this.mapSelectSprites = null;
               this.mapImage = null;
               WorldController.menuInitialized = false;
            } else if (GameConfig.keyCancel()) {
               this.state = 6;
            }
            break;
         case 15:
            // Walkthrough 15 script: wait 20 and 40 updates, browse the four attributes
            // automatically, grant four free points, then alternate fire and down so one point
            // goes to each attribute in turn, then wait for cancel.
            switch (this.tutorialStep) {
               case 0:
                  ++this.tutorialTimer;
                  if (this.tutorialTimer == 20) {
                     ++this.tutorialStep;
                     this.tutorialTimer = 0;
                     GameConfig.messages.addElement(new Toast("在状态菜单下可分配人物属性", 4000, false));
                  }
                  break;
               case 1:
                  ++this.tutorialTimer;
                  if (this.tutorialTimer == 40) {
                     ++this.tutorialStep;
                     this.tutorialTimer = 0;
                     this.tutorialSub = 0;
                     GameConfig.messages.addElement(new Toast("按上下键选择四项不同的属性", -1, false));
                  }
                  break;
               case 2:
                  ++this.tutorialTimer;
                  // Same timing as the skill browse: attrCursor goes 1, 2, 3, touches 4 and drops
                  // back to 3 in the same update, then 2, 1, 0; at 0 the step ends and the four
                  // points are granted.
                  if (this.tutorialTimer % 3 == 0) {
                     if (this.tutorialSub < 4) {
                        ++this.attrCursor;
                        ++this.tutorialSub;
                     }

                     if (this.tutorialSub == 4) {
                        --this.attrCursor;
                     }

                     if (this.attrCursor == 0 && this.tutorialSub == 4) {
                        ++this.tutorialStep;
                        // Four points, one for each of the four fire steps that follow.
                        Wallet.freePoints += 4;
                        GameConfig.messages.removeAllElements();
                        GameConfig.messages.addElement(new Toast("按5键分配属性点", -1, false));
                     }
                  }
                  break;
               case 3:
                  // Each fire step spends a point only if one is left and moves on either way.
                  if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
                     if (Wallet.freePoints > 0) {
                        Wallet.attributePoints[this.attrCursor]++;
                        Wallet.freePoints--;
                     }

                     ++this.tutorialStep;
                     this.allocateMode = true;
                     GameConfig.messages.addElement(new Toast("按下键选择筋骨", -1, false));
                  }
                  break;
               case 4:
                  if (this.allocateMode && GameConfig.keyDown()) {
                     ++this.attrCursor;
                     this.allocateMode = false;
                     ++this.tutorialStep;
                     this.allocateMode = true;
                     GameConfig.messages.addElement(new Toast("按5键分配属性点", -1, false));
                  }

                  if (GameConfig.keyConfirm()) {
                  }
                  break;
               case 5:
                  if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
                     if (Wallet.freePoints > 0) {
                        Wallet.attributePoints[this.attrCursor]++;
                        Wallet.freePoints--;
                     }

                     ++this.tutorialStep;
                     this.allocateMode = true;
                     GameConfig.messages.addElement(new Toast("按下键选择身法", -1, false));
                  }
                  break;
               case 6:
                  if (this.allocateMode && GameConfig.keyDown()) {
                     ++this.attrCursor;
                     this.allocateMode = false;
                     ++this.tutorialStep;
                     this.allocateMode = true;
                     GameConfig.messages.addElement(new Toast("按5键分配属性点", -1, false));
                  }

                  if (GameConfig.keyConfirm()) {
                  }
                  break;
               case 7:
                  if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
                     if (Wallet.freePoints > 0) {
                        Wallet.attributePoints[this.attrCursor]++;
                        Wallet.freePoints--;
                     }

                     ++this.tutorialStep;
                     this.allocateMode = true;
                     GameConfig.messages.addElement(new Toast("按下键选择内力", -1, false));
                  }
                  break;
               case 8:
                  if (this.allocateMode && GameConfig.keyDown()) {
                     ++this.attrCursor;
                     this.allocateMode = false;
                     ++this.tutorialStep;
                     this.allocateMode = true;
                     GameConfig.messages.addElement(new Toast("按5键分配属性点", -1, false));
                  }

                  if (GameConfig.keyConfirm()) {
                  }
                  break;
               case 9:
                  if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
                     if (Wallet.freePoints > 0) {
                        Wallet.attributePoints[this.attrCursor]++;
                        Wallet.freePoints--;
                     }

                     ++this.tutorialStep;
                     this.allocateMode = true;
                     GameConfig.messages.addElement(new Toast("按右软键退出菜单", -1, false));
                  }
                  break;
               case 10:
                  if (GameConfig.keyCancel()) {
                     this.canvas.switchScene(this.canvas.mapScene, false, true, true);
                     GameCanvas.refresh();
                     this.tutorialTimer = 0;
                     this.tutorialStep = 0;
                     this.tutorialTimer = 0;
                     this.tutorialSub = 0;
                     guideActive = false;
                  }
                  break;
               default:
                  break;
            }

            // Rewrapped every update because the script moves attrCursor directly.
            this.wrapDescription(this.attributeDescriptions[this.attrCursor], this.descRect.width);
            break;
         default:
            break;
      }

      // Keys are left uncleared here on the world map page; updateMapView clears them itself, and
      // only when no direction key is pressed.
      if (this.state != 11) {
         GameConfig.resetKeys();
      }
   }

   /**
    * Moves the world-map cursor 8 pixels per update for a direction key, scrolling the map image
    * once the cursor crosses the screen centre; with no direction key it snaps the cursor to a
    * nearby node and handles travel, save and menu keys.
    */
   private void updateMapView() {
      if (GameConfig.keyUp()) {
         this.mapSelected = false;
         if (this.mapCursorY > 10) {
            this.mapCursorY -= 8;
            // Example: a 320-pixel-high screen, cursor y 150, offset 0; up gives 142, and 142 + 0
            // < 160 with the offset below 30, so the map moves down 8 and this update ends.
            if (this.mapCursorY + this.mapOffsetY < GameConfig.screenHeight / 2 && this.mapOffsetY < 30) {
               this.mapOffsetY += 8;
               return;
            }
         }
      } else if (GameConfig.keyDown()) {
         this.mapSelected = false;
         if (this.mapCursorY < 350) {
            this.mapCursorY += 8;
            // The map scrolls up only while its offset stays above screenHeight − 360.
            if (this.mapCursorY + this.mapOffsetY > GameConfig.screenHeight / 2 && this.mapOffsetY > GameConfig.screenHeight - 360) {
               this.mapOffsetY -= 8;
               return;
            }
         }
      } else if (GameConfig.keyLeft()) {
         this.mapSelected = false;
         if (this.mapCursorX > 10) {
            this.mapCursorX -= 8;
            // Horizontal scrolling keeps the offset between screenWidth − 360 and −10.
            if (this.mapCursorX + this.mapOffsetX < GameConfig.screenWidth / 2 && this.mapOffsetX < -10) {
               this.mapOffsetX += 8;
               return;
            }
         }
      } else if (GameConfig.keyRight()) {
         this.mapSelected = false;
         if (this.mapCursorX < 350) {
            this.mapCursorX += 8;
            if (this.mapCursorX + this.mapOffsetX > GameConfig.screenWidth / 2 && this.mapOffsetX > GameConfig.screenWidth - 360) {
               this.mapOffsetX -= 8;
               return;
            }
         }
      } else {
         // 光标靠近某个已开放的节点时吸附到该节点
         for (int i = 0; i < mapNodes.length && i <= GameConfig.maxMapIndex; i++) {
            // Checks each unlocked node in table order and snaps to the first one within 25 pixels
            // of the cursor.
            int x1 = mapNodes[i][1];
            int y1 = mapNodes[i][2];
            int px = this.mapCursorX;
            int py = this.mapCursorY;
            int ax = px;
            int ay = y1;

            // The two squared terms are the x and y distances between node and cursor, so this is
            // the straight-line distance: node (121, 236) and cursor (137, 248) give 16 and 12,
            // distance 20, which snaps.
            if ((int) RandomUtil.sqrt((long) ((x1 - ax) * (x1 - ax) + (ay - py) * (ay - py))) < 25) {
               this.mapCursorX = mapNodes[i][1];
               this.mapCursorY = mapNodes[i][2];
               this.mapSelected = true;
               this.mapIndex = i;
               break;
            }
         }

         // Both branches travel the same way: loadMode 0, switch to the map scene, open the node's
         // map file through DialogBox.enter and drop mapImage, which setScene(11) reloads when the
         // map opens again.
         if (this.mapSelected && GameConfig.keyFire()) {
            if (GameConfig.getCurrentMap() == 17 && mapNames[this.mapIndex][0].equals("顺天府")) {
               System.out.println("go...inmap");
               GameConfig.loadMode = 0;
               this.canvas.switchScene(this.canvas.mapScene, false, true, true);
               DialogBox.enter(this.canvas, mapNames[this.mapIndex][1], -1, -1);
               GameCanvas.refresh();
               this.mapImage = null;
            } else {
               GameConfig.loadMode = 0;
               this.canvas.switchScene(this.canvas.mapScene, false, true, true);
               DialogBox.enter(this.canvas, mapNames[this.mapIndex][1], -1, -1);
               GameCanvas.refresh();
               this.mapImage = null;
            }
         }

         // Number key 0 opens the save page with returnFlag 1, so cancel there comes back to the
         // world map.
         if (GameConfig.getNumberKey() == 0) {
            this.setScene(12);
            this.returnFlag = 1;
         }

         // Confirm opens the attributes page of the canvas's menu with exitFlag 1, so cancel there
         // comes back to the world map.
         if (GameConfig.keyConfirm()) {
            this.canvas.gameMenu.setScene(0);
            this.exitFlag = 1;
         }

         GameConfig.resetKeys();
      }
   }

   /**
    * Returns s with every occurrence of target replaced by name: "需要Y心法" with 'Y' and "120" gives
    * "需要120心法".
    */
   private static String replaceChar(String s, char target, String name) {
      char[] chars = s.toCharArray();
      StringBuffer buffer = new StringBuffer();

      for (int i = 0; i < chars.length; i++) {
         if (chars[i] == target) {
            buffer.append(name);
         } else {
            buffer.append(chars[i]);
         }
      }

      return buffer.toString();
   }

   /**
    * Shop page; with an empty stock no key, not even cancel, is handled.
    */
   private void updateShop() {
      if (this.shopItems.size() > 0) {
         if (this.buyMode) {
            if (GameConfig.keyLeft()) {
               if (this.sellCount > 1) {
                  this.sellCount--;
               } else {
                  // Left from 1 wraps to the largest count the player may buy.
                  this.sellCount = this.maxBuyCount();
               }

               this.sellTimer = 0;
               this.scrollActive = true;
               this.scrollDir = 0;
            }

            if (GameConfig.keyRight()) {
               // Right steps the count only while Wallet.silver covers price × the current count,
               // then wraps to 1 past the maximum.
               if (Wallet.silver >= this.selectedItem.price * this.sellCount) {
                  if (this.sellCount < this.maxBuyCount()) {
                     this.sellCount++;
                  } else {
                     this.sellCount = 1;
                  }
               }

               this.sellTimer = 0;
               this.scrollActive = true;
               this.scrollDir = 1;
            }

            if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
               // Pays in silver when useSpiritCurrency is 0, otherwise in cultivation; each bought
               // unit goes into the bag with its own inventory.add call.
               if (this.useSpiritCurrency == 0) {
                  if (Wallet.silver >= this.selectedItem.price * this.sellCount) {
                     Wallet.silver -= this.selectedItem.price * this.sellCount;

                     for (int i = 0; i < this.sellCount; i++) {
                        GameConfig.inventory.add(this.selectedItem);
                     }

                     DialogBox.show(new StringBuffer().append("买了").append(this.sellCount).append("个").append(this.selectedItem.name)
                             .append(",花费银两").append(String.valueOf(this.selectedItem.price * this.sellCount)).toString(), false);
                  }
               } else if (GameConfig.playerStats.cultivation >= this.selectedItem.price * this.sellCount) {
                  GameConfig.playerStats.cultivation -= this.selectedItem.price * this.sellCount;

                  for (int i = 0; i < this.sellCount; i++) {
                     GameConfig.inventory.add(this.selectedItem);
                  }

                  DialogBox.show(new StringBuffer().append("买了").append(this.sellCount).append("个").append(this.selectedItem.name)
                          .append(",花费心法").append(String.valueOf(this.selectedItem.price * this.sellCount)).toString(), false);
               }

               // The dialog closes whether or not the purchase went through; an unaffordable
               // purchase closes silently.
               this.buyMode = false;
            }

            if (GameConfig.keyCancel()) {
               this.buyMode = false;
            }

            // Same held-key repeat as the bag sell dialog, bounded by maxBuyCount.
            if (this.scrollActive) {
               this.sellTimer++;
               if (this.sellTimer > 5) {
                  if (this.scrollDir == 0) {
                     if (this.sellCount > 1) {
                        this.sellCount--;
                     } else {
                        this.sellCount = this.maxBuyCount();
                     }
                  } else if (this.sellCount < this.maxBuyCount()) {
                     this.sellCount++;
                  } else {
                     this.sellCount = 1;
                  }
               }
            }

            if (this.canvas.sceneChanged) {
               this.scrollActive = false;
            }
         } else {
            // Shop browsing with six visible rows, same scroll scheme as the item list.
            if (GameConfig.keyUp()) {
               if (this.shopCursor > 0) {
                  --this.shopCursor;
                  this.selectedItem = (Item) this.shopItems.elementAt(this.shopCursor);
                  this.wrapDescription(this.selectedItem.description, this.bagDescRect.width);
                  if (this.shopCursor < this.shopItems.size() - 3 && this.shopScroll > 0) {
                     --this.shopScroll;
                  }
               } else {
                  this.shopCursor = this.shopItems.size() - 1;
                  this.shopScroll = this.shopItems.size() - 1 - 6 + 1;
                  this.selectedItem = (Item) this.shopItems.elementAt(this.shopCursor);
                  this.wrapDescription(this.selectedItem.description, this.bagDescRect.width);
                  if (this.shopCursor < this.shopItems.size() - 3 && this.shopScroll > 0) {
                     this.shopScroll--;
                  }
               }
            }

            if (GameConfig.keyDown()) {
               if (this.shopCursor < this.shopItems.size() - 1) {
                  ++this.shopCursor;
                  this.selectedItem = (Item) this.shopItems.elementAt(this.shopCursor);
                  this.wrapDescription(this.selectedItem.description, this.bagDescRect.width);
                  if (this.shopCursor >= 3 && this.shopScroll < this.shopItems.size() - 6) {
                     ++this.shopScroll;
                  }
               } else {
                  this.shopCursor = 0;
                  this.shopScroll = 0;
                  this.selectedItem = (Item) this.shopItems.elementAt(this.shopCursor);
                  this.wrapDescription(this.selectedItem.description, this.bagDescRect.width);
                  if (this.shopCursor < this.shopItems.size() - 3 && this.shopScroll > 0) {
                     --this.shopScroll;
                  }
               }
            }

            if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
               // Every purchase dialog starts at a count of 1.
               this.sellCount = 1;
               this.buyMode = true;
            }

            // Cancel leaves the shop for the map scene.
            if (GameConfig.keyCancel()) {
               this.canvas.switchScene(this.canvas.mapScene, false, true, false);
               GameCanvas.refresh();
            }
         }
      }
   }

   /**
    * Largest quantity the player may buy: the room left under 99 owned copies, counted by name
    * over inventory.items, and no more than the balance pays for in the item's currency. Example:
    * 95 owned, 100 silver, price 30 gives room 4, affordable 3, so 3. The price must not be 0, as
    * it is a divisor.
    */
   private int maxBuyCount() {
      Inventory inventory = GameConfig.inventory;
      Item item = this.selectedItem;
      int count = 0;

      for (int j = 0; j < inventory.items.size(); j++) {
         if (((Item) inventory.items.elementAt(j)).name.equals(item.name)) {
            count++;
         }
      }

      // 每种物品最多持有99个，同时受余额限制
      int limit = 99 - count;
      int affordable;
      if (this.selectedItem.currencyType == 0) {
         affordable = Wallet.silver / this.selectedItem.price;
      } else {
         affordable = GameConfig.playerStats.cultivation / this.selectedItem.price;
      }

      // Already owning more than 99 gives room 0 rather than a negative count.
      if (limit < 0) {
         limit = 0;
      }

      if (limit > affordable) {
         return affordable;
      } else {
         return limit;
      }
   }

   /**
    * First inventory entry named as the box, or null when there is none.
    */
   private static Item findSecretBox() {
      for (int i = 0; i < GameConfig.inventory.items.size(); i++) {
         Item candidate;
         if ((candidate = (Item) GameConfig.inventory.items.elementAt(i)).name.equals("神秘宝箱")) {
            return candidate;
         }
      }

      return null;
   }

   /**
    * First inventory entry named as the key, or null when there is none.
    */
   private static Item findKeyItem() {
      for (int i = 0; i < GameConfig.inventory.items.size(); i++) {
         Item candidate;
         if ((candidate = (Item) GameConfig.inventory.items.elementAt(i)).name.equals("宝箱钥匙")) {
            return candidate;
         }
      }

      return null;
   }

   /**
    * Removes one unit of selectedItem from the bag and repairs the bag view: clamps the cursor to
    * the last slot, adjusts the scroll, clears a health or qi shortcut whose last copy is gone,
    * and selects whatever slot is now under the cursor.
    */
   private void removeSelectedItem() {
      GameConfig.inventory.remove(this.selectedItem);
      System.out.println("move now WU");
      if (this.bagCursor > GameConfig.inventory.slots.size() - 1) {
         this.bagCursor = GameConfig.inventory.slots.size() - 1;
      }

      // An emptied bag leaves the cursor at 0 and selectedItem null, which the bag drawing code
      // checks.
      if (this.bagCursor < 0) {
         this.bagCursor = 0;
         this.selectedItem = null;
      } else {
         System.out.println(new StringBuffer().append("baoSelect = ").append(this.bagCursor).toString());
         // When the cursor is among the last three slots, the scroll shows the final five: 6 slots
         // with cursor 4 gives 4 > 2, so bagScroll becomes 1.
         if (this.bagCursor > GameConfig.inventory.slots.size() - 4) {
            this.bagScroll = GameConfig.inventory.slots.size() - 5;
            if (this.bagScroll < 0) {
               this.bagScroll = 0;
            }
         }

         // The shortcut checks still use the removed item's data, so they have to run before
         // selectedItem is replaced below.
         if (this.selectedItem.subCategory == 0 && !GameConfig.inventory.hasItem(this.selectedItem.name) && GameConfig.hpPotionId == this.selectedItem.rowIndex) {
            GameConfig.hpPotionId = -1;
         }

         if (this.selectedItem.subCategory == 1 && !GameConfig.inventory.hasItem(this.selectedItem.name) && GameConfig.qiPotionId == this.selectedItem.rowIndex) {
            GameConfig.qiPotionId = -1;
         }

         this.selectedSlot = (BagSlot) GameConfig.inventory.slots.elementAt(this.bagCursor);
         this.selectedItem = this.selectedSlot.item;
         this.wrapDescription(this.selectedItem.description, this.bagDescRect.width);
      }
   }

   /**
    * Draws the page in state; most pages have their own draw method, the bag is drawn inline.
    * Every call advances animFrame, which drives all blinking.
    */
   public final void render(Graphics graphics) {
      switch (this.state) {
         case 0:  // 属性
            this.drawHome(graphics);
            break;
         case 1:  // 装备
            this.drawInventory(graphics);
            break;
         case 2:  // 技能
            this.drawSkills(graphics);
            break;
         case 3:  // 背包
            try {
               this.uiSprites.getSprite(3).draw(graphics, this.originX, this.originY);
               // With no selection or an empty bag only the panel is drawn.
               if (this.selectedItem != null && GameConfig.inventory.slots.size() > 0) {
                  for (int i = 0; i < this.bagVisible; i++) {
                     if (this.bagScroll + i < GameConfig.inventory.slots.size()) {
                        BagSlot slot = (BagSlot) GameConfig.inventory.slots.elementAt(this.bagScroll + i);
                        this.uiSprites.getSprite(21).draw(graphics, this.originX + this.bagSlotRects[i].x, this.originY + this.bagSlotRects[i].y);
                        if (this.bagCursor == this.bagScroll + i) {
                           this.uiSprites.getSprite(16).draw(graphics, this.originX + this.bagHighlightRects[i].x, this.originY + this.bagHighlightRects[i].y);
                           // Alternating sprites 19 and 20 by frame parity makes the selected row
                           // blink.
                           this.uiSprites.getSprite(19 + this.animFrame % 2).draw(graphics, this.originX + this.bagSlotRects[i].x, this.originY + this.bagSlotRects[i].y);
                        }

                        this.drawIcon(graphics, slot.item.iconIndex, this.bagIconRects[i]);
                        this.drawShadowText(graphics, slot.item.name, 0, this.bagNameRects[i]);
                        this.drawShadowText(graphics, String.valueOf(slot.count), 0, this.bagCountRects[i]);
                        this.drawShadowText(graphics, "个", 0, this.bagUnitRects[i]);
                     }
                  }

                  if (this.selectedItem != null) {
                     this.drawShadowText(graphics, this.selectedItem.getEffectName(), 1, this.detailLabelRects[0]);
                     // This label tells which shortcut key, if any, the selected potion is
                     // assigned to.
                     if (this.selectedItem.subCategory == 0 && this.selectedItem.rowIndex == GameConfig.hpPotionId) {
                        this.drawShadowText(graphics, "快捷键*", 1, this.detailLabelRects[1]);
                     } else if (this.selectedItem.subCategory == 1 && this.selectedItem.rowIndex == GameConfig.qiPotionId) {
                        this.drawShadowText(graphics, "快捷键#", 1, this.detailLabelRects[1]);
                     } else {
                        this.drawShadowText(graphics, "", 1, this.detailLabelRects[1]);
                     }

                     this.drawShadowText(graphics, "快捷键*", 0, this.shortcutRects[0]);
                     this.drawShadowText(graphics, "快捷键#", 0, this.shortcutRects[1]);
                     // A shortcut id of -1 means no item is assigned to that key.
                     if (GameConfig.hpPotionId != -1) {
                        this.drawIcon(graphics, Item.getIconIndex(GameConfig.hpPotionId), this.shortcutRects[2]);
                     }

                     if (GameConfig.qiPotionId != -1) {
                        this.drawIcon(graphics, Item.getIconIndex(GameConfig.qiPotionId), this.shortcutRects[3]);
                     }

                     int i;
                     for (i = 0; i < this.descLines.size(); i++) {
                        String s = (String) this.descLines.elementAt(i);
                        graphics.setFont(GameConfig.font);
                        graphics.setColor(16116412);
                        graphics.drawString(s, this.originX + this.bagDescRect.x, this.originY + this.bagDescRect.y + i * GameConfig.lineHeight, 0);
                     }

                     if (GameConfig.inventory.slots.size() > 1) {
                        int barX = this.bagBarRect.x;
                        // Scroll marker placed in proportion to the cursor: a 100-pixel bar with 5
                        // slots and cursor 2 gives 100 × 2 / 4 = 50. A single slot skips the
                        // marker, which also avoids dividing by 0.
                        int barY = this.bagBarRect.y + this.bagBarRect.height * this.bagCursor / (GameConfig.inventory.slots.size() - 1);
                        this.uiSprites.getSprite(22).draw(graphics, this.originX + barX, this.originY + barY);
                     }

                     if (this.actionMenuOpen) {
                        this.uiSprites.getSprite(9).draw(graphics, this.originX, this.originY);

                        for (i = 0; i < this.actionEnabled.length; i++) {
                           this.uiSprites.getSprite(21).draw(graphics, this.originX + this.actionRects[i].x, this.originY + this.actionRects[i].y);
                           if (this.actionIndex == i) {
                              // The action menu uses nine pieces: 0 to 2 are the rows, 3 to 5 the
                              // labels and 6 to 8 the highlight bars.
                              this.uiSprites.getSprite(18).draw(graphics, this.originX + this.actionRects[i + 6].x, this.originY + this.actionRects[i + 6].y);
                              this.uiSprites.getSprite(19 + this.animFrame % 2).draw(graphics, this.originX + this.actionRects[i].x, this.originY + this.actionRects[i].y);
                           }

                           this.drawShadowText(graphics, this.actionNames[i], this.actionEnabled[i], this.actionRects[i + 3]);
                        }
                     }

                     if (this.sellOpen) {
                        this.uiSprites.getSprite(10).draw(graphics, this.originX, this.originY);
                        this.drawIcon(graphics, this.selectedItem.iconIndex, this.sellRects[0]);
                        this.drawShadowText(graphics, this.selectedItem.name, 0, this.sellRects[1]);
                        this.drawShadowText(graphics, String.valueOf(this.sellCount), 0, this.sellRects[2]);
                        // The total is the sell price times the chosen count.
                        this.drawShadowText(graphics, String.valueOf(this.sellCount * this.selectedItem.sellPrice), 0, this.sellRects[3]);
                     }
                  }
               }
            } catch (Exception e) {
               System.out.println(new StringBuffer().append("draw daoju err = ").append(e).toString());
               e.printStackTrace();
            }
            break;
         case 4:
            this.drawItemList(graphics);
            break;
         case 5:  // 任务
            this.drawDrama(graphics);
            break;
         case 6:  // 系统菜单
            this.drawMainMenu(graphics);
            break;
         case 7:  // 购物
            this.drawShop(graphics);
            break;
         case 8:  // 读取游戏
            this.drawLoad(graphics);
            break;
         case 9:  // 游戏帮助
            this.drawHelp(graphics);
            break;
         case 10:  // 强化
            this.drawStrengthen(graphics);
            break;
         case 11:  // 世界地图
            this.drawMap(graphics);
            break;
         case 12:  // 存储游戏
            this.drawSave(graphics);
            break;
         case 13:
            // Walkthrough 13 draws the page chosen by tutorialHint, plus a blinking frame at step
            // 1.
            switch (this.tutorialHint) {
               case 0:
                  this.drawHome(graphics);
                  break;
               case 1:
                  this.drawInventory(graphics);
                  break;
               case 2:
                  this.drawSkills(graphics);
                  break;
               default:
                  break;
            }

            switch (this.tutorialStep) {
               case 1:
                  this.drawCursorFrame(graphics, 2);
                  break;
               default:
                  break;
            }
            break;
         case 14:
            this.drawMainMenu(graphics);
            // The return-to-title question is drawn over the system menu inside the confirm box
            // sprite.
            this.uiSprites.getSprite(14).draw(graphics, this.originX, this.originY);
            graphics.setColor(16777215);
            graphics.drawString("是否返回标题?", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - 50, 33);
            break;
         case 15:
            this.drawHome(graphics);
            switch (this.tutorialStep) {
               case 1:
                  this.drawCursorFrame(graphics, 0);
                  break;
               case 3:
                  this.drawCursorFrame(graphics, 1);
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }

      // animFrame wraps back to 0 after 120.
      ++this.animFrame;
      if (this.animFrame > 120) {
         this.animFrame = 0;
      }
   }

   /**
    * Draws a rectangle that alternates between two colours every three calls; i chooses which
    * fixed area of the walkthrough pages is outlined.
    */
   private void drawCursorFrame(Graphics graphics, int i) {
      ++this.mapBlink;
      if (this.mapBlink % 3 == 0) {
         this.blinkFlag = !this.blinkFlag;
      }

      if (this.blinkFlag) {
         graphics.setColor(16776960);
      } else {
         graphics.setColor(16711680);
      }

      switch (i) {
         case 0:
            graphics.drawRect(10, 10, 50, 20);
            graphics.drawRect(this.originX + this.cursorRects[0].x, this.originY + this.cursorRects[0].y, this.uiSprites.getSprite(15).getSize().width, this.uiSprites.getSprite(15).getSize().height);
            return;
         case 1:
            graphics.drawRect(this.originX + this.moneyRect.x + 10, this.originY + this.moneyRect.y - 5, 50, 23);
            return;
         case 2:
            graphics.drawRect(95, 13, 25, 20);
            break;
         default:
            break;
      }
   }

   /**
    * Draws the map image, an icon for each unlocked node (frame 2 plus the node's icon type), a
    * marker at the player's current node GameConfig.mapIndex, the cursor on the snapped node or at
    * its free position, the overlay sprite and a hint line.
    */
   private void drawMap(Graphics graphics) {
      graphics.drawImage(this.mapImage, this.mapOffsetX, this.mapOffsetY, 0);

      for (int i = 0; i < mapNodes.length && i <= GameConfig.maxMapIndex; i++) {
         this.mapNodeSprites.setFrame(2 + mapNodes[i][3], -1);
         this.mapNodeSprites.draw(graphics, this.mapOffsetX + mapNodes[i][1], this.mapOffsetY + mapNodes[i][2]);
         if (GameConfig.mapIndex == i) {
            this.mapSelectSprites.setFrame(1, -1);
            this.mapSelectSprites.draw(graphics, this.mapOffsetX + mapNodes[i][1] + 5, this.mapOffsetY + mapNodes[i][2]);
         }

         if (this.mapSelected && this.mapIndex == i) {
            this.mapCursorSprites.setFrame(0, -1);
            this.mapCursorSprites.draw(graphics, this.mapOffsetX + mapNodes[i][1] + 5, this.mapOffsetY + mapNodes[i][2]);
         }
      }

      if (!this.mapSelected) {
         this.mapCursorSprites.setFrame(0, -1);
         this.mapCursorSprites.draw(graphics, this.mapOffsetX + this.mapCursorX, this.mapOffsetY + this.mapCursorY);
      }

      this.uiSprites.getSprite(24).draw(graphics, this.originX, this.originY);
      if (this.mapSelected) {
         this.drawShadowText(graphics, mapNames[this.mapIndex][0], 0, this.mapHintRect);
      } else if (this.animFrame % 10 < 5) {
         this.drawShadowText(graphics, "0键存储游戏", 0, this.mapHintRect);
      }
   }

   /**
    * Draws the strengthen page over the map scene; exceptions are printed and the frame continues.
    */
   private void drawStrengthen(Graphics graphics) {
      try {
         this.canvas.mapScene.render(graphics);
         if (this.strengthenMenu) {
            this.uiSprites.getSprite(12).draw(graphics, this.originX, this.originY);

            for (int i = 0; i < this.strengthenNames.length; i++) {
               if (this.equipCursor == i) {
                  this.uiSprites.getSprite(18).draw(graphics, this.originX + this.strengthenCursorRects[i].x, this.originY + this.strengthenCursorRects[i].y);
               }

               this.drawShadowText(graphics, this.strengthenNames[i], 0, this.strengthenButtonRects[i]);
            }
         } else {
            this.uiSprites.getSprite(13).draw(graphics, this.originX, this.originY);
            this.drawShadowText(graphics, "强化装备", 0, this.strengthTitleRect);

            for (int i = 0; i < this.descLines.size(); i++) {
               String s = (String) this.descLines.elementAt(i);
               graphics.setFont(GameConfig.font);
               graphics.setColor(16116412);
               graphics.drawString(s, this.originX + this.strengthDescRect.x, this.originY + this.strengthDescRect.y + i * GameConfig.lineHeight, 0);
            }

            graphics.drawImage(this.wordIcons[GameConfig.equipped[this.equipCursor].iconIndex], this.originX + this.strengthIconRect.x, this.originY + this.strengthIconRect.y, 0);
            graphics.drawImage(this.wordIcons[this.strengthenTarget.iconIndex], this.originX + this.strengthTargetIconRect.x, this.originY + this.strengthTargetIconRect.y, 0);
            this.drawShadowText(graphics, GameConfig.equipped[this.equipCursor].name, 0, this.strengthNameRect);
            this.drawShadowText(graphics, this.strengthenTarget.name, 0, this.strengthTargetRect);
            this.drawShadowText(graphics, "需要材料", 0, this.materialRect);
            this.drawShadowText(graphics, Item.getEnhanceMaterial(GameConfig.equipped[this.equipCursor]), 0, this.costLabelRect);
            this.drawShadowText(graphics, new StringBuffer().append(Item.getEnhanceCost(GameConfig.equipped[this.equipCursor])).append("银两").toString(), 0, this.moneyCostRect);
            // During strengthening, uiSprites itself is drawn to play the animation, with the
            // progress or success text on top.
            if (this.strengthening) {
               this.uiSprites.draw(graphics, this.originX, this.originY);
               this.drawShadowText(graphics, this.strengthenText, 0, this.strengthResultRect);
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Load page: two slots with their names, the highlighted slot in style 1, three summary lines
    * from GameConfig for that slot, and the confirm box when saveConfirm is set.
    */
   private void drawLoad(Graphics graphics) {
      this.uiSprites.getSprite(11).draw(graphics, this.originX, this.originY);
      this.drawShadowText(graphics, "读取游戏", 0, this.readTitleRect);

      for (int i = 0; i < 2; i++) {
         this.uiSprites.getSprite(21).draw(graphics, this.originX + this.saveSlotIconRects[i].x, this.originY + this.saveSlotIconRects[i].y);
         if (this.storageSlot == i) {
            this.uiSprites.getSprite(17).draw(graphics, this.originX + this.saveSlotCursorRects[i].x, this.originY + this.saveSlotCursorRects[i].y);
            this.uiSprites.getSprite(19 + this.animFrame % 2).draw(graphics, this.originX + this.saveSlotIconRects[i].x, this.originY + this.saveSlotIconRects[i].y);
         }

         // A slot without a save is labelled with the no-save text; otherwise with its slot name.
         String s = "无存档";
         if (GameConfig.slotHasSave[i]) {
            if (i == 0) {
               s = "存档一";
            } else {
               s = "存档二";
            }
         }

         if (this.storageSlot == i) {
            this.drawShadowText(graphics, s, 1, this.saveSlotTextRects[i]);
         } else {
            this.drawShadowText(graphics, s, 0, this.saveSlotTextRects[i]);
         }
      }

      graphics.setFont(GameConfig.font);
      drawShadowTextAt(graphics, GameConfig.saveSummary1[this.storageSlot], 0, this.originX + this.saveInfoRect.x, this.originY + this.saveInfoRect.y + 0 * GameConfig.lineHeight);
      drawShadowTextAt(graphics, GameConfig.saveSummary2[this.storageSlot], 0, this.originX + this.saveInfoRect.x, this.originY + this.saveInfoRect.y + 1 * GameConfig.lineHeight);
      drawShadowTextAt(graphics, GameConfig.saveSummary3[this.storageSlot], 0, this.originX + this.saveInfoRect.x, this.originY + this.saveInfoRect.y + 2 * GameConfig.lineHeight);
      if (this.saveConfirm) {
         this.uiSprites.getSprite(14).draw(graphics, this.originX, this.originY);

         for (int i = 0; i < this.messageLines.size(); i++) {
            String s = (String) this.messageLines.elementAt(i);
            graphics.setFont(GameConfig.font);
            graphics.setColor(16116412);
            graphics.drawString(s, this.originX + this.listDescRect.x, this.originY + this.listDescRect.y + i * GameConfig.lineHeight, 0);
         }
      }
   }

   /**
    * Save page, laid out like the load page with a different title and the overwrite question
    * instead of the load question.
    */
   private void drawSave(Graphics graphics) {
      this.uiSprites.getSprite(11).draw(graphics, this.originX, this.originY);
      this.drawShadowText(graphics, "存储游戏", 0, this.readTitleRect);

      for (int i = 0; i < 2; i++) {
         this.uiSprites.getSprite(21).draw(graphics, this.originX + this.saveSlotIconRects[i].x, this.originY + this.saveSlotIconRects[i].y);
         if (this.storageSlot == i) {
            this.uiSprites.getSprite(17).draw(graphics, this.originX + this.saveSlotCursorRects[i].x, this.originY + this.saveSlotCursorRects[i].y);
            this.uiSprites.getSprite(19 + this.animFrame % 2).draw(graphics, this.originX + this.saveSlotIconRects[i].x, this.originY + this.saveSlotIconRects[i].y);
         }

         String s = "无存档";
         if (GameConfig.slotHasSave[i]) {
            if (i == 0) {
               s = "存档一";
            } else {
               s = "存档二";
            }
         }

         if (this.storageSlot == i) {
            this.drawShadowText(graphics, s, 1, this.saveSlotTextRects[i]);
         } else {
            this.drawShadowText(graphics, s, 0, this.saveSlotTextRects[i]);
         }
      }

      graphics.setFont(GameConfig.font);
      drawShadowTextAt(graphics, GameConfig.saveSummary1[this.storageSlot], 0, this.originX + this.saveInfoRect.x, this.originY + this.saveInfoRect.y + 0 * GameConfig.lineHeight);
      drawShadowTextAt(graphics, GameConfig.saveSummary2[this.storageSlot], 0, this.originX + this.saveInfoRect.x, this.originY + this.saveInfoRect.y + 1 * GameConfig.lineHeight);
      drawShadowTextAt(graphics, GameConfig.saveSummary3[this.storageSlot], 0, this.originX + this.saveInfoRect.x, this.originY + this.saveInfoRect.y + 2 * GameConfig.lineHeight);
      if (this.overwriteConfirm) {
         this.uiSprites.getSprite(14).draw(graphics, this.originX, this.originY);

         for (int i = 0; i < this.messageLines.size(); i++) {
            String s = (String) this.messageLines.elementAt(i);
            graphics.setFont(GameConfig.font);
            graphics.setColor(16116412);
            graphics.drawString(s, this.originX + this.listDescRect.x, this.originY + this.listDescRect.y + i * GameConfig.lineHeight, 0);
         }
      }
   }

   /**
    * System menu: panel, button sprite, player level in digits, and the five entries with the
    * sound and auto-heal states appended.
    */
   private void drawMainMenu(Graphics graphics) {
      this.uiSprites.getSprite(6).draw(graphics, this.originX, this.originY);
      this.buttonSprites.setFrame(0, -1);
      this.buttonSprites.draw(graphics, this.originX + this.saveMenuRect.x + this.saveMenuRect.width / 2, this.originY + this.saveMenuRect.y + this.saveMenuRect.height - 10);
      drawDigits(graphics, this.originX + this.saveTitleRect.x, this.originY + this.saveTitleRect.y, GameConfig.playerStats.level, -1);

      for (int i = 0; i < this.saveLabelRects.length; i++) {
         this.uiSprites.getSprite(21).draw(graphics, this.originX + this.saveSlotRects[i].x, this.originY + this.saveSlotRects[i].y);
         this.uiSprites.getSprite(21).draw(graphics, this.originX + this.saveStatusRects[i].x, this.originY + this.saveStatusRects[i].y);
         if (this.menuCursor == i) {
            this.uiSprites.getSprite(17).draw(graphics, this.originX + this.saveCursorRects[i].x, this.originY + this.saveCursorRects[i].y);
            this.uiSprites.getSprite(19 + this.animFrame % 2).draw(graphics, this.originX + this.saveSlotRects[i].x, this.originY + this.saveSlotRects[i].y);
            this.uiSprites.getSprite(19 + this.animFrame % 2).draw(graphics, this.originX + this.saveStatusRects[i].x, this.originY + this.saveStatusRects[i].y);
         }

         String s = this.mainMenuNames[i];
         if (i == 1) {
            if (GameConfig.soundOn) {
               s = new StringBuffer().append(s).append("开启").toString();
            } else {
               s = new StringBuffer().append(s).append("关闭").toString();
            }
         } else if (i == 2) {
            if (GameConfig.autoHeal) {
               s = new StringBuffer().append(s).append("开").toString();
            } else {
               s = new StringBuffer().append(s).append("关").toString();
            }
         }

         this.drawShadowText(graphics, s, 0, this.saveLabelRects[i]);
      }
   }

   /**
    * Item list page: six rows with icon, name and stars, a scroll marker, the large picture and
    * name of the selected item, its description and its effect text.
    */
   private void drawItemList(Graphics graphics) {
      this.uiSprites.getSprite(4).draw(graphics, this.originX, this.originY);

      for (int i = 0; i < this.listVisible; i++) {
         // Reads six rows from listOffset without a bounds check; the navigation keeps listOffset
         // at most size − 6, so each row exists.
         Item item = (Item) this.itemList.elementAt(i + this.listOffset);
         this.uiSprites.getSprite(21).draw(graphics, this.originX + this.listSlotRects[i].x, this.originY + this.listSlotRects[i].y);
         if (this.listCursor == this.listOffset + i) {
            this.uiSprites.getSprite(16).draw(graphics, this.originX + this.listHighlightRects[i].x, this.originY + this.listHighlightRects[i].y);
            this.uiSprites.getSprite(19 + this.animFrame % 2).draw(graphics, this.originX + this.listSlotRects[i].x, this.originY + this.listSlotRects[i].y);
         }

         this.drawIcon(graphics, item.iconIndex, this.listIconRects[i]);
         this.drawShadowText(graphics, item.name, 0, this.listNameRects[i]);
         // 每10点画一颗满星，余数画半星
         Rect gemRect = this.listGemRects[i];
         // One full star per 10 points plus a half star for any remainder: 25 draws full, full,
         // half. For the three named items the last full star uses the third cell instead: 20
         // draws full and then the special star.
         int stars = item.starCount;
         int fullStars = stars / 10;
         int partStar = stars % 10 == 0 ? 0 : 1;

         for (int k = 0; k < fullStars + partStar; k++) {
            if (k == fullStars - 1 && (item.name.equals("神剑轩辕")
                    || item.name.equals("炎帝战甲") || item.name.equals("血凤项链"))) {
               ImageUtil.drawRegion(graphics, this.iconSheet, 24, 0, 12, 12, this.originX + gemRect.x + k * 12, this.originY + gemRect.y, 0);
            } else if (k < fullStars) {
               ImageUtil.drawRegion(graphics, this.iconSheet, 0, 0, 12, 12, this.originX + gemRect.x + k * 12, this.originY + gemRect.y, 0);
            } else {
               ImageUtil.drawRegion(graphics, this.iconSheet, 12, 0, 12, 12, this.originX + gemRect.x + k * 12, this.originY + gemRect.y, 0);
            }
         }
      }

      int barX = this.listScrollRect.x;
      int barY = this.listScrollRect.y + this.listScrollRect.height * this.listCursor / (this.itemList.size() - 1);
      this.uiSprites.getSprite(22).draw(graphics, this.originX + barX, this.originY + barY);
      graphics.drawImage(this.wordIcons[this.selectedItem.iconIndex], this.originX + this.itemIconRect.x, this.originY + this.itemIconRect.y, 0);
      this.drawShadowText(graphics, this.selectedItem.name, 0, this.itemNameRect);
      // Short descriptions are drawn still; three or more lines scroll upward inside a clip.
      if (this.descLines.size() < 3) {
         for (int i = 0; i < this.descLines.size(); i++) {
            String s = (String) this.descLines.elementAt(i);
            graphics.setFont(GameConfig.font);
            drawShadowTextAt(graphics, s, 1, this.originX + this.itemTitleRect.x, this.originY + this.itemTitleRect.y + i * GameConfig.lineHeight);
         }
      } else {
         for (int i = 0; i < this.descLines.size(); i++) {
            String s = (String) this.descLines.elementAt(i);
            graphics.setFont(GameConfig.font);
            graphics.setClip(this.originX + this.itemTitleRect.x, this.originY + this.itemTitleRect.y, this.itemTitleRect.width, this.itemTitleRect.height);
            // Text starts one box height below the top and rises as scrollOffset grows;
            // scrollOffset grows once per line drawn, so four lines move four pixels a frame, and
            // it restarts after twice the box height.
            drawShadowTextAt(graphics, s, 1, this.originX + this.itemTitleRect.x, this.originY + this.itemTitleRect.y + i * GameConfig.lineHeight - this.scrollOffset + this.itemTitleRect.height);
            ++this.scrollOffset;
            if (this.scrollOffset >= this.itemTitleRect.height << 1) {
               this.scrollOffset = 0;
            }
         }

         // The clip is reset to the full screen so later drawing is not cut off.
         graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      }

      for (int i = 0; i < this.messageLines.size(); i++) {
         String s = (String) this.messageLines.elementAt(i);
         graphics.setFont(GameConfig.font);
         graphics.setColor(16116412);
         graphics.drawString(s, this.originX + this.itemEffectRect.x, this.originY + this.itemEffectRect.y + i * GameConfig.lineHeight, 0);
      }
   }

   /**
    * Skill page: six rows from skillScroll with icon, name and level, the cultivation total, the
    * next level's cost or a dash at the cap, the description, a scroll marker and the upgrade
    * dialog when open.
    */
   private void drawSkills(Graphics graphics) {
      this.uiSprites.getSprite(2).draw(graphics, this.originX, this.originY);

      for (int i = 0; i < this.skillVisible; i++) {
         this.uiSprites.getSprite(21).draw(graphics, this.originX + this.skillSlotRects[i].x, this.originY + this.skillSlotRects[i].y);
         if (this.skillIndex == this.skillScroll + i) {
            this.uiSprites.getSprite(16).draw(graphics, this.originX + this.skillCursorRects[i].x, this.originY + this.skillCursorRects[i].y);
            this.uiSprites.getSprite(19 + this.animFrame % 2).draw(graphics, this.originX + this.skillSlotRects[i].x, this.originY + this.skillSlotRects[i].y);
         }

         // Skill icons sit at index 30 plus the skill's index in the icon sheet.
         this.drawIcon(graphics, 30 + this.skillScroll + i, this.skillIconRects[i]);
         this.drawShadowText(graphics, SkillTable.getName(this.skillScroll + i), 0, this.skillNameRects[i]);
         this.drawShadowText(graphics, String.valueOf(GameConfig.skillLevels[this.skillScroll + i]), 0, this.skillLevelRects[i]);
         this.drawShadowText(graphics, "级", 0, this.skillUnitRects[i]);
      }

      this.drawShadowText(graphics, String.valueOf(GameConfig.playerStats.cultivation), 1, this.pointsRect);
      if (GameConfig.skillLevels[this.skillIndex] < 15 && this.skillIndex != 3 || GameConfig.skillLevels[this.skillIndex] < 1 && this.skillIndex == 3) {
         this.drawShadowText(graphics, String.valueOf(SkillTable.getCost(this.skillIndex, GameConfig.skillLevels[this.skillIndex])), 1, this.costRect);
      } else {
         this.drawShadowText(graphics, "——", 1, this.costRect);
      }

      int i;
      for (i = 0; i < this.descLines.size(); i++) {
         String s = (String) this.descLines.elementAt(i);
         graphics.setFont(GameConfig.font);
         graphics.setColor(16116412);
         graphics.drawString(s, this.originX + this.skillDescRect.x, this.originY + this.skillDescRect.y + i * GameConfig.lineHeight, 0);
      }

      i = this.skillScrollRect.x;
      // The marker moves by skillIndex over 7 steps, so skill 7 puts it at the bottom of the bar.
      int barY = this.skillScrollRect.y + this.skillScrollRect.height * this.skillIndex / (this.skillRows - 1);
      this.uiSprites.getSprite(22).draw(graphics, this.originX + i, this.originY + barY);
      if (this.detailOpen) {
         this.uiSprites.getSprite(14).draw(graphics, this.originX, this.originY);

         for (int j = 0; j < this.messageLines.size(); j++) {
            String s = (String) this.messageLines.elementAt(j);
            graphics.setFont(GameConfig.font);
            graphics.setColor(16116412);
            graphics.drawString(s, this.originX + this.listDescRect.x, this.originY + this.listDescRect.y + j * GameConfig.lineHeight, 0);
         }
      }
   }

   /**
    * Shop page: up to six rows of icon, name and price, a scroll marker, the player's balance in
    * the shop currency, the description and the quantity dialog when buying.
    */
   private void drawShop(Graphics graphics) {
      this.uiSprites.getSprite(8).draw(graphics, this.originX, this.originY);
      this.drawShadowText(graphics, "购买道具", 0, this.shopTitleRect);

      for (int i = 0; i < this.shopVisible; i++) {
         if (this.shopScroll + i < this.shopItems.size()) {
            Item item = (Item) this.shopItems.elementAt(this.shopScroll + i);
            this.uiSprites.getSprite(21).draw(graphics, this.originX + this.shopSlotRects[i].x, this.originY + this.shopSlotRects[i].y);
            if (this.shopCursor == this.shopScroll + i) {
               this.uiSprites.getSprite(16).draw(graphics, this.originX + this.shopSelectRects[i].x, this.originY + this.shopSelectRects[i].y);
               this.uiSprites.getSprite(19 + this.animFrame % 2).draw(graphics, this.originX + this.shopSlotRects[i].x, this.originY + this.shopSlotRects[i].y);
            }

            this.drawIcon(graphics, item.iconIndex, this.shopIconRects[i]);
            this.drawShadowText(graphics, item.name, 0, this.shopNameRects[i]);
            this.drawShadowText(graphics, String.valueOf(item.price), 0, this.shopPriceRects[i]);
         }
      }

      int barX = this.shopScrollRect.x;
      int barY = this.shopScrollRect.y + this.shopScrollRect.height * this.shopCursor / (this.shopItems.size() - 1);
      this.uiSprites.getSprite(22).draw(graphics, this.originX + barX, this.originY + barY);
      if (this.useSpiritCurrency == 0) {
         // Icon 28 stands for silver and 29 for cultivation, both here and in the dialog.
         this.drawIcon(graphics, 28, this.priceRect);
         this.drawShadowText(graphics, String.valueOf(Wallet.silver), 0, this.moneyLabelRect);
      } else {
         this.drawIcon(graphics, 29, this.priceRect);
         this.drawShadowText(graphics, String.valueOf(GameConfig.playerStats.cultivation), 0, this.moneyLabelRect);
      }

      for (int i = 0; i < this.descLines.size(); i++) {
         String s = (String) this.descLines.elementAt(i);
         graphics.setFont(GameConfig.font);
         graphics.setColor(16116412);
         graphics.drawString(s, this.originX + this.bagDescRect.x, this.originY + this.bagDescRect.y + i * GameConfig.lineHeight + 4, 0);
      }

      if (this.buyMode) {
         this.uiSprites.getSprite(10).draw(graphics, this.originX, this.originY);
         this.drawIcon(graphics, this.selectedItem.iconIndex, this.sellRects[0]);
         this.drawShadowText(graphics, this.selectedItem.name, 0, this.sellRects[1]);
         this.drawShadowText(graphics, String.valueOf(this.sellCount), 0, this.sellRects[2]);
         this.drawShadowText(graphics, String.valueOf(this.sellCount * this.selectedItem.price), 0, this.sellRects[3]);
         this.drawIcon(graphics, this.selectedItem.currencyType == 0 ? 28 : 29, this.sellRects[4]);
      }
   }

   /**
    * Equipment page: health, qi and experience as current/maximum, attack, defence and dodge, the
    * three equipment rows, and the picture, name and description of the highlighted slot.
    */
   private void drawInventory(Graphics graphics) {
      this.uiSprites.getSprite(1).draw(graphics, this.originX, this.originY);
      this.buttonSprites.setFrame(0, -1);
      this.buttonSprites.draw(graphics, this.originX + this.helpRect.x + this.helpRect.width / 2, this.originY + this.helpRect.y + this.helpRect.height - 10);

      int i;
      for (i = 0; i < this.vitalNames.length; i++) {
         this.drawShadowText(graphics, this.vitalNames[i], 0, this.statLabelRects[i]);
         String s = null;
         if (i == 0) {
            // Health is getStat(1) out of getStat(7) and qi getStat(2) out of getStat(8), the same
            // pairs the bag's use action checks.
            s = new StringBuffer().append(GameConfig.playerStats.getStat(1)).append("/").append(GameConfig.playerStats.getStat(7)).toString();
         } else if (i == 1) {
            s = new StringBuffer().append(GameConfig.playerStats.getStat(2)).append("/").append(GameConfig.playerStats.getStat(8)).toString();
         } else if (i == 2) {
            s = new StringBuffer().append(GameConfig.playerStats.exp).append("/").append(GameConfig.playerStats.expNeeded).toString();
         }

         this.drawShadowText(graphics, s, 0, this.statValueRects[i]);
      }

      for (i = 0; i < this.combatNames.length; i++) {
         String s = new StringBuffer().append(this.combatNames[i]).append(":  ").toString();
         if (i == 0) {
            // Attack, defence and dodge come from getStat(3), getStat(4) and getStat(5); dodge is
            // shown as a percentage.
            s = new StringBuffer().append(s).append(GameConfig.playerStats.getStat(3)).toString();
         } else if (i == 1) {
            s = new StringBuffer().append(s).append(GameConfig.playerStats.getStat(4)).toString();
         } else if (i == 2) {
            s = new StringBuffer().append(s).append(GameConfig.playerStats.getStat(5)).append("% ").toString();
         }

         this.drawShadowText(graphics, s, 0, this.combatRects[i]);
      }

      for (i = 0; i < GameConfig.equipped.length; i++) {
         this.uiSprites.getSprite(21).draw(graphics, this.originX + this.slotRowRects[i].x, this.originY + this.slotRowRects[i].y);
         if (this.equipSlotIndex == i) {
            this.uiSprites.getSprite(18).draw(graphics, this.originX + this.slotSelectRects[i].x, this.originY + this.slotSelectRects[i].y);
            this.uiSprites.getSprite(19 + this.animFrame % 2).draw(graphics, this.originX + this.slotRowRects[i].x, this.originY + this.slotRowRects[i].y);
         }

         if (GameConfig.equipped[i] != null) {
            this.drawIcon(graphics, GameConfig.equipped[i].iconIndex, this.menuItemRects[i]);
            this.drawIcon(graphics, GameConfig.equipped[i].iconIndex, this.slotRects[i]);
            this.drawShadowText(graphics, GameConfig.equipped[i].name, 0, this.slotNameRects[i]);
         }
      }

      if (GameConfig.equipped[this.equipSlotIndex] != null) {
         graphics.drawImage(this.wordIcons[GameConfig.equipped[this.equipSlotIndex].iconIndex], this.originX + this.equipIconRect.x, this.originY + this.equipIconRect.y, 0);
         this.drawShadowText(graphics, GameConfig.equipped[this.equipSlotIndex].name, 0, this.equipNameRect);
      }

      // Descriptions of three or more lines scroll the same way as on the item list page.
      if (this.descLines.size() >= 3) {
         for (i = 0; i < this.descLines.size(); i++) {
            String s = (String) this.descLines.elementAt(i);
            graphics.setFont(GameConfig.font);
            graphics.setColor(16116412);
            graphics.setClip(this.originX + this.itemDescRect.x, this.originY + this.itemDescRect.y, this.itemDescRect.width, this.itemDescRect.height);
            graphics.drawString(s, this.originX + this.itemDescRect.x, this.originY + this.itemDescRect.y + i * GameConfig.lineHeight - this.scrollOffset + this.itemDescRect.height, 0);
            ++this.scrollOffset;
            if (this.scrollOffset >= this.itemDescRect.height << 1) {
               this.scrollOffset = 0;
            }
         }
      } else {
         for (i = 0; i < this.descLines.size(); i++) {
            String s = (String) this.descLines.elementAt(i);
            graphics.setFont(GameConfig.font);
            graphics.setColor(16116412);
            graphics.drawString(s, this.originX + this.itemDescRect.x, this.originY + this.itemDescRect.y + i * GameConfig.lineHeight, 0);
         }
      }
   }

   /**
    * Draws 16×16 cell i of ImageUtil.iconSheet, counting left to right and top to bottom: a
    * 128-pixel-wide sheet has 8 columns, so icon 19 is column 3, row 2, read from (48, 32).
    */
   private void drawIcon(Graphics graphics, int i, Rect rect) {
      int col = i % (ImageUtil.iconSheet.getWidth() / 16);
      int row = i / (ImageUtil.iconSheet.getWidth() / 16);
      ImageUtil.drawRegion(graphics, ImageUtil.iconSheet, col << 4, row << 4, 16, 16, this.originX + rect.x, this.originY + rect.y, 0);
   }

   /**
    * Attributes page: panel, level, free points, health, qi, experience, silver, the four
    * attribute rows with their points and any bonus, and the scrolling description.
    */
   private void drawHome(Graphics graphics) {
      this.uiSprites.getSprite(0).draw(graphics, this.originX, this.originY);
      this.buttonSprites.setFrame(0, -1);
      this.buttonSprites.draw(graphics, this.originX + this.headerRect.x + this.headerRect.width / 2, this.originY + this.headerRect.y + this.headerRect.height - 10);
      drawDigits(graphics, this.originX + this.goldRect.x, this.originY + this.goldRect.y, GameConfig.playerStats.level, -1);
      this.drawShadowText(graphics, String.valueOf(Wallet.freePoints), 1, this.moneyRect);

      int i;
      for (i = 0; i < this.vitalNames.length; i++) {
         this.drawShadowText(graphics, this.vitalNames[i], 0, this.menuLabelRects[i]);
         String s = null;
         if (i == 0) {
            s = new StringBuffer().append(GameConfig.playerStats.getStat(1)).append("/").append(GameConfig.playerStats.getStat(7)).toString();
         } else if (i == 1) {
            s = new StringBuffer().append(GameConfig.playerStats.getStat(2)).append("/").append(GameConfig.playerStats.getStat(8)).toString();
         } else if (i == 2) {
            s = new StringBuffer().append(GameConfig.playerStats.exp).append("/").append(GameConfig.playerStats.expNeeded).toString();
         }

         this.drawShadowText(graphics, s, 0, this.menuValueRects[i]);
      }

      this.drawShadowText(graphics, String.valueOf(Wallet.silver), 0, this.menuValueRects[3]);

      for (i = 0; i < this.attributeNames.length; i++) {
         this.uiSprites.getSprite(21).draw(graphics, this.originX + this.attrRowRects[i].x, this.originY + this.attrRowRects[i].y);
         if (this.attrCursor == i) {
            this.uiSprites.getSprite(15).draw(graphics, this.originX + this.cursorRects[i].x, this.originY + this.cursorRects[i].y);
            this.uiSprites.getSprite(19 + this.animFrame % 2).draw(graphics, this.originX + this.attrRowRects[i].x, this.originY + this.attrRowRects[i].y);
         }

         this.drawShadowText(graphics, this.attributeNames[i], 0, this.menuNameRects[i]);
         this.drawShadowText(graphics, String.valueOf(Wallet.attributePoints[i]), 0, this.attrValueRects[i]);
         // A bonus from Wallet.getBonus is shown as +n only when it is not 0.
         if (Wallet.getBonus(i) != 0) {
            this.drawShadowText(graphics, new StringBuffer().append("+").append(Wallet.getBonus(i)).toString(), 1, this.attrBonusRects[i]);
         }
      }

      // Looping scroll: descScroll climbs one pixel per frame up to the text height and then jumps
      // to minus the box height, so the text leaves at the top and re-enters from the bottom; 4
      // lines of 16 pixels loop after 64.
      i = this.descLines.size() * GameConfig.lineHeight;
      if (this.descScroll < i) {
         ++this.descScroll;
      } else {
         this.descScroll = -this.descRect.height;
      }

      graphics.setClip(this.originX + this.descRect.x, this.originY + this.descRect.y, this.descRect.width, this.descRect.height);

      for (int i1 = 0; i1 < this.descLines.size(); i1++) {
         String s = (String) this.descLines.elementAt(i1);
         graphics.setFont(GameConfig.font);
         graphics.setColor(16116412);
         graphics.drawString(s, this.originX + this.descRect.x, this.originY + this.descRect.y - this.descScroll + i1 * GameConfig.lineHeight, 0);
      }

      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
   }

   /**
    * Draws s centred in rect with a one-pixel outline: four copies in the shadow colour shifted
    * left, right, up and down, then the text in the fill colour. Type chooses one of three
    * palettes; any other type draws both layers with colour 0.
    */
   private void drawShadowText(Graphics graphics, String s, int type, Rect rect) {
      int fillColor = 0;
      int shadowColor = 0;
      switch (type) {
         case 0:
            fillColor = 16769155;
            shadowColor = 4854016;
            break;
         case 1:
            fillColor = 8833023;
            shadowColor = 3670404;
            break;
         case 2:
            fillColor = 7434609;
            shadowColor = 2697513;
            break;
         default:
            break;
      }

      int textX = this.originX + rect.x + (rect.width - GameConfig.font.stringWidth(s)) / 2;
      int textY = this.originY + rect.y + (rect.height - GameConfig.font.getHeight()) / 2;
      graphics.setColor(shadowColor);
      graphics.drawString(s, textX - 1, textY, 0);
      graphics.drawString(s, textX + 1, textY, 0);
      graphics.drawString(s, textX, textY - 1, 0);
      graphics.drawString(s, textX, textY + 1, 0);
      graphics.setColor(fillColor);
      graphics.drawString(s, textX, textY, 0);
   }

   /**
    * Same outlined text as drawShadowText but placed at x, y with anchor 0, which Graphics treats
    * as top-left, instead of being centred in a Rect.
    */
   public static void drawShadowTextAt(Graphics graphics, String s, int type, int x, int y) {
      int fillColor = 0;
      int shadowColor = 0;
      switch (type) {
         case 0:
            fillColor = 16769155;
            shadowColor = 4854016;
            break;
         case 1:
            fillColor = 8833023;
            shadowColor = 3670404;
            break;
         case 2:
            fillColor = 7434609;
            shadowColor = 2697513;
            break;
         default:
            break;
      }

      graphics.setColor(shadowColor);
      graphics.drawString(s, x - 1, y, 0);
      graphics.drawString(s, x + 1, y, 0);
      graphics.drawString(s, x, y - 1, 0);
      graphics.drawString(s, x, y + 1, 0);
      graphics.setColor(fillColor);
      graphics.drawString(s, x, y, 0);
   }

   /**
    * Mission page: mission name as title, looping title text as on the attributes page, a header,
    * and the body, which scrolls only when taller than its box.
    */
   private void drawDrama(Graphics graphics) {
      this.uiSprites.getSprite(5).draw(graphics, this.originX, this.originY);
      this.drawShadowText(graphics, this.missionText, 1, this.dramaTitleRect);
      int i = this.descLines.size() * GameConfig.lineHeight;
      if (this.storyScroll < i) {
         ++this.storyScroll;
      } else {
         this.storyScroll = -this.dramaTextRect.height;
      }

      graphics.setClip(this.originX + this.dramaTextRect.x, this.originY + this.dramaTextRect.y, this.dramaTextRect.width, this.dramaTextRect.height);

      int i1;
      for (i1 = 0; i1 < this.descLines.size(); i1++) {
         String s = (String) this.descLines.elementAt(i1);
         graphics.setFont(GameConfig.font);
         graphics.setColor(16116412);
         graphics.drawString(s, this.originX + this.dramaTextRect.x, this.originY + this.dramaTextRect.y - this.storyScroll + i1 * GameConfig.lineHeight, 0);
      }

      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      this.drawShadowText(graphics, "剧情介绍", 1, this.dramaHeaderRect);
      if (this.messageHeight > this.dramaBodyRect.height) {
         graphics.setClip(this.originX + this.dramaBodyRect.x, this.originY + this.dramaBodyRect.y, this.dramaBodyRect.width, this.dramaBodyRect.height);

         for (i1 = 0; i1 < this.messageLines.size(); i1++) {
            String s = (String) this.messageLines.elementAt(i1);
            graphics.setFont(GameConfig.font);
            graphics.setColor(16116412);
            graphics.drawString(s, this.originX + this.dramaBodyRect.x, this.originY + this.dramaBodyRect.y + i1 * GameConfig.lineHeight + this.messageScroll, 0);
         }

         // The body moves up 2 pixels per frame and restarts at the box's bottom once it has fully
         // left the top.
         this.messageScroll -= 2;
         if (this.messageScroll < -this.messageHeight) {
            this.messageScroll = this.dramaBodyRect.height;
         }
      } else {
         for (i1 = 0; i1 < this.messageLines.size(); i1++) {
            String s = (String) this.messageLines.elementAt(i1);
            graphics.setFont(GameConfig.font);
            graphics.setColor(16116412);
            graphics.drawString(s, this.originX + this.dramaBodyRect.x, this.originY + this.dramaBodyRect.y + i1 * GameConfig.lineHeight, 0);
         }
      }
   }

   /**
    * Help page: white text clipped to the text box, showing one page of helpLines.
    */
   private void drawHelp(Graphics graphics) {
      this.uiSprites.getSprite(23).draw(graphics, this.originX, this.originY);
      this.drawShadowText(graphics, "游戏帮助", 0, this.helpTitleRect);
      graphics.setClip(this.originX + this.helpTextRect.x, this.originY + this.helpTextRect.y, this.helpTextRect.width, this.helpTextRect.height);
      graphics.setColor(16777215);
      int i = this.helpTextRect.height / GameConfig.lineHeight;

      for (int i1 = this.canvas.titleScene.helpScroll * i; i1 < this.helpLines.length && i1 < (this.canvas.titleScene.helpScroll + 1) * i; i1++) {
         // Anchor 20 is Graphics.TOP | Graphics.LEFT; the y puts each line on its row within the
         // page, shifted up 15 pixels.
         graphics.drawString(this.helpLines[i1], MenuScreen.rowHeight, this.originY + this.helpTextRect.y + (i1 - this.canvas.titleScene.helpScroll * i + 1) * GameConfig.lineHeight - 15, 20);
      }

      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
   }

   /**
    * Loads the star strip, the 15 large item pictures, named with two digits from /W_00 to /W_14,
    * and the five sprite sets; each MenuPanel2 receives the previous instance, which is null on
    * first load.
    */
   public final void loadSprites() {
      this.iconSheet = RandomUtil.loadImage("/luckystar");
      this.wordIcons = new Image[15];

      for (int i = 0; i < 15; i++) {
         if (i < 10) {
            this.wordIcons[i] = RandomUtil.loadImage(new StringBuffer().append("/W_0").append(i).toString());
         } else {
            this.wordIcons[i] = RandomUtil.loadImage(new StringBuffer().append("/W_").append(i).toString());
         }
      }

      this.uiSprites = new MenuPanel2(this.uiSprites, "/U_00");
      this.buttonSprites = new MenuPanel2(this.buttonSprites, "/N_00");
      this.mapNodeSprites = new MenuPanel2(this.mapNodeSprites, "/U_10");
      this.mapCursorSprites = new MenuPanel2(this.mapCursorSprites, "/U_10");
      this.mapSelectSprites = new MenuPanel2(this.mapSelectSprites, "/U_10");
   }

   /**
    * Reads the mission and world-map tables, then takes every page Rect from uiSprites, prepares
    * the first text of each page, fills the item list and shop stock, and leaves the menu on the
    * equipment page. A failed table read is printed and leaves that table as it was.
    */
   public final void loadData() {
      try {
         // MissionGuild.bin: an int header length, that many bytes skipped, an int row count, then
         // per row a byte, three UTF strings and two bytes, all kept as strings.
         DataInputStream stream = RandomUtil.openStream("/MissionGuild.bin");
         int headerLength = stream.readInt();

         for (int i = 0; i < headerLength; i++) {
            stream.readByte();
         }

         missionData = new String[stream.readInt()][6];

         for (int i = 0; i < missionData.length; i++) {
            missionData[i][0] = String.valueOf(stream.readByte());
            missionData[i][1] = stream.readUTF();
            missionData[i][2] = stream.readUTF();
            missionData[i][3] = stream.readUTF();
            missionData[i][4] = String.valueOf(stream.readByte());
            missionData[i][5] = String.valueOf(stream.readByte());
         }

         stream.close();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      try {
         // WorldmapInfo.bin: same header, an int count, then per node a byte index, int x, int y,
         // byte icon type, UTF name and UTF map file; both static tables are replaced with the new
         // size.
         DataInputStream stream = RandomUtil.openStream("/WorldmapInfo.bin");
         int headerLength = stream.readInt();

         for (int i = 0; i < headerLength; i++) {
            stream.readByte();
         }

         int mapCount = stream.readInt();
         mapNodes = new int[mapCount][4];
         mapNames = new String[mapCount][2];

         for (int i = 0; i < mapCount; i++) {
            mapNodes[i][0] = stream.readByte();
            mapNodes[i][1] = stream.readInt();
            mapNodes[i][2] = stream.readInt();
            mapNodes[i][3] = stream.readByte();
            mapNames[i][0] = stream.readUTF();
            mapNames[i][1] = stream.readUTF();
         }

         stream.close();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      // Everything below reads layout from uiSprites, so loadSprites must have run first.
      this.smokeFrames = this.uiSprites.getSprite(7).getFrames();
      System.out.println(new StringBuffer().append("smskuang.length = ").append(this.smokeFrames.length).toString());
      this.headerRect = this.uiSprites.getSprite(0).getPiece(0);
      this.goldRect = this.uiSprites.getSprite(0).getPiece(9);
      this.moneyRect = this.uiSprites.getSprite(0).getPiece(8);
      this.menuLabelRects = this.uiSprites.getSprite(0).getPieces(1, 3);
      this.menuValueRects = this.uiSprites.getSprite(0).getPieces(4, 7);
      this.menuNameRects = this.uiSprites.getSprite(0).getPieces(15, 18);
      this.menuNameRects[0] = this.uiSprites.getSprite(0).getPiece(12);
      this.attrValueRects = this.uiSprites.getSprite(0).getPieces(19, 22);
      this.attrRowRects = this.uiSprites.getSprite(0).getPieces(10, 13);
      this.attrRowRects[2] = this.uiSprites.getSprite(0).getPiece(13);
      this.attrRowRects[3] = this.uiSprites.getSprite(0).getPiece(14);
      this.attrBonusRects = this.uiSprites.getSprite(0).getPieces(23, 26);
      this.descRect = this.uiSprites.getSprite(0).getPiece(15);
      this.cursorRects = this.uiSprites.getSprite(0).getPieces(27, 30);
      this.attrCursor = 0;
      // Each page's first text is wrapped here, but every wrap replaces descLines, so only the
      // last one remains once loading ends.
      this.wrapDescription(this.attributeDescriptions[this.attrCursor], this.descRect.width);
      this.helpRect = this.uiSprites.getSprite(1).getPiece(0);
      this.menuItemRects = this.uiSprites.getSprite(1).getPieces(1, 3);
      this.statLabelRects = new Rect[3];
      this.statLabelRects[0] = this.uiSprites.getSprite(1).getPiece(4);
      this.statLabelRects[1] = this.uiSprites.getSprite(1).getPiece(6);
      this.statLabelRects[2] = this.uiSprites.getSprite(1).getPiece(8);
      this.statValueRects = new Rect[3];
      this.statValueRects[0] = this.uiSprites.getSprite(1).getPiece(5);
      this.statValueRects[1] = this.uiSprites.getSprite(1).getPiece(7);
      this.statValueRects[2] = this.uiSprites.getSprite(1).getPiece(9);
      this.combatRects = this.uiSprites.getSprite(1).getPieces(19, 21);
      this.slotRects = new Rect[3];
      this.slotRects[0] = this.uiSprites.getSprite(1).getPiece(11);
      this.slotRects[1] = this.uiSprites.getSprite(1).getPiece(15);
      this.slotRects[2] = this.uiSprites.getSprite(1).getPiece(16);
      this.slotNameRects = new Rect[3];
      this.slotNameRects[0] = this.uiSprites.getSprite(1).getPiece(12);
      this.slotNameRects[1] = this.uiSprites.getSprite(1).getPiece(17);
      this.slotNameRects[2] = this.uiSprites.getSprite(1).getPiece(18);
      this.slotRowRects = new Rect[3];
      this.slotRowRects[0] = this.uiSprites.getSprite(1).getPiece(10);
      this.slotRowRects[1] = this.uiSprites.getSprite(1).getPiece(13);
      this.slotRowRects[2] = this.uiSprites.getSprite(1).getPiece(14);
      this.equipIconRect = this.uiSprites.getSprite(1).getPiece(22);
      this.equipNameRect = this.uiSprites.getSprite(1).getPiece(23);
      this.itemDescRect = this.uiSprites.getSprite(1).getPiece(24);
      this.slotSelectRects = this.uiSprites.getSprite(1).getPieces(25, 27);
      this.equipSlotIndex = 0;
      // Relies on equipment slot 0 holding an item.
      this.wrapDescription(GameConfig.equipped[this.equipSlotIndex].description, this.itemDescRect.width);
      this.skillSlotRects = this.uiSprites.getSprite(2).getPieces(1, 6);
      this.skillIconRects = this.uiSprites.getSprite(2).getPieces(7, 12);
      this.skillNameRects = this.uiSprites.getSprite(2).getPieces(13, 18);
      this.skillLevelRects = this.uiSprites.getSprite(2).getPieces(19, 24);
      this.skillUnitRects = this.uiSprites.getSprite(2).getPieces(25, 30);
      this.skillScrollRect = this.uiSprites.getSprite(2).getPiece(0);
      this.skillDescRect = this.uiSprites.getSprite(2).getPiece(33);
      this.pointsRect = this.uiSprites.getSprite(2).getPiece(31);
      this.costRect = this.uiSprites.getSprite(2).getPiece(32);
      this.listDescRect = this.uiSprites.getSprite(14).getPiece(0);
      this.skillCursorRects = this.uiSprites.getSprite(2).getPieces(34, 39);
      this.skillIndex = 0;
      this.wrapDescription(SkillTable.getDescription(this.skillIndex, GameConfig.skillLevels[this.skillIndex]), this.skillDescRect.width);
      this.bagSlotRects = this.uiSprites.getSprite(3).getPieces(0, 4);
      this.bagIconRects = this.uiSprites.getSprite(3).getPieces(5, 9);
      this.bagNameRects = this.uiSprites.getSprite(3).getPieces(10, 14);
      this.bagCountRects = this.uiSprites.getSprite(3).getPieces(16, 20);
      this.bagCountRects[0] = this.uiSprites.getSprite(3).getPiece(15);
      this.bagUnitRects = this.uiSprites.getSprite(3).getPieces(20, 24);
      this.bagUnitRects[0] = this.uiSprites.getSprite(3).getPiece(16);
      this.bagBarRect = this.uiSprites.getSprite(3).getPiece(25);
      this.bagDescRect = this.uiSprites.getSprite(3).getPiece(32);
      this.detailLabelRects = this.uiSprites.getSprite(3).getPieces(26, 27);
      this.shortcutRects = this.uiSprites.getSprite(3).getPieces(28, 31);
      this.bagHighlightRects = this.uiSprites.getSprite(3).getPieces(33, 37);
      this.actionRects = this.uiSprites.getSprite(9).getPieces(0, 8);
      this.sellRects = this.uiSprites.getSprite(10).getPieces(0, 4);
      this.bagCursor = 0;
      // The bag's first slot is selected only when the bag is not empty.
      if (GameConfig.inventory.slots.size() > 0) {
         this.selectedSlot = (BagSlot) GameConfig.inventory.slots.elementAt(this.bagCursor);
         this.selectedItem = this.selectedSlot.item;
         this.wrapDescription(this.selectedItem.description, this.bagDescRect.width);
      }

      this.listSlotRects = this.uiSprites.getSprite(4).getPieces(2, 7);
      this.listSlotRects[0] = this.uiSprites.getSprite(4).getPiece(0);
      this.listIconRects = this.uiSprites.getSprite(4).getPieces(7, 12);
      this.listIconRects[0] = this.uiSprites.getSprite(4).getPiece(1);
      this.listNameRects = this.uiSprites.getSprite(4).getPieces(12, 17);
      this.listNameRects[0] = this.uiSprites.getSprite(4).getPiece(2);
      this.listGemRects = this.uiSprites.getSprite(4).getPieces(19, 24);
      this.listScrollRect = this.uiSprites.getSprite(4).getPiece(18);
      this.itemTitleRect = this.uiSprites.getSprite(4).getPiece(27);
      this.itemEffectRect = this.uiSprites.getSprite(4).getPiece(28);
      this.itemIconRect = this.uiSprites.getSprite(4).getPiece(25);
      this.itemNameRect = this.uiSprites.getSprite(4).getPiece(26);
      this.listHighlightRects = this.uiSprites.getSprite(4).getPieces(29, 34);
      // The list is cleared first, so calling loadData again does not duplicate items.
      this.itemList.removeAllElements();

      // Ids 27 to 52 inclusive, 26 items.
      for (int i = 27; i <= 52; i++) {
         Item item = new Item(i);
         this.itemList.addElement(item);
      }

      this.listCursor = 0;
      this.selectedItem = (Item) this.itemList.elementAt(this.listCursor);
      this.wrapDescription(this.selectedItem.description, this.itemTitleRect.width);
      this.wrapMessage(this.selectedItem.getEnhanceSummary(), this.itemEffectRect.width);
      this.dramaTitleRect = this.uiSprites.getSprite(5).getPiece(0);
      this.dramaTextRect = this.uiSprites.getSprite(5).getPiece(1);
      this.dramaHeaderRect = this.uiSprites.getSprite(5).getPiece(2);
      this.dramaBodyRect = this.uiSprites.getSprite(5).getPiece(3);
      this.saveMenuRect = this.uiSprites.getSprite(6).getPiece(0);
      this.saveTitleRect = this.uiSprites.getSprite(6).getPiece(1);
      this.saveSlotRects = this.uiSprites.getSprite(6).getPieces(3, 7);
      this.saveSlotRects[0] = this.uiSprites.getSprite(6).getPiece(2);
      this.saveLabelRects = this.uiSprites.getSprite(6).getPieces(12, 16);
      this.saveStatusRects = this.uiSprites.getSprite(6).getPieces(7, 11);
      this.saveStatusRects[0] = this.uiSprites.getSprite(6).getPiece(3);
      this.saveCursorRects = this.uiSprites.getSprite(6).getPieces(17, 21);
      this.menuCursor = 0;
      this.readTitleRect = this.uiSprites.getSprite(11).getPiece(4);
      this.saveSlotIconRects = this.uiSprites.getSprite(11).getPieces(0, 1);
      this.saveSlotTextRects = this.uiSprites.getSprite(11).getPieces(2, 3);
      this.saveInfoRect = this.uiSprites.getSprite(11).getPiece(5);
      this.saveSlotCursorRects = this.uiSprites.getSprite(11).getPieces(6, 7);
      this.storageSlot = 0;
      this.helpTitleRect = this.uiSprites.getSprite(23).getPiece(0);
      this.helpTextRect = this.uiSprites.getSprite(23).getPiece(1);
      this.shopTitleRect = this.uiSprites.getSprite(8).getPiece(0);
      this.shopSlotRects = this.uiSprites.getSprite(8).getPieces(7, 12);
      this.shopSlotRects[0] = this.uiSprites.getSprite(8).getPiece(4);
      this.shopIconRects = this.uiSprites.getSprite(8).getPieces(12, 17);
      this.shopIconRects[0] = this.uiSprites.getSprite(8).getPiece(5);
      this.shopNameRects = this.uiSprites.getSprite(8).getPieces(17, 22);
      this.shopNameRects[0] = this.uiSprites.getSprite(8).getPiece(6);
      this.shopPriceRects = this.uiSprites.getSprite(8).getPieces(22, 27);
      this.shopPriceRects[0] = this.uiSprites.getSprite(8).getPiece(7);
      this.moneyLabelRect = this.uiSprites.getSprite(8).getPiece(1);
      this.shopScrollRect = this.uiSprites.getSprite(8).getPiece(3);
      this.shopDescRect = this.uiSprites.getSprite(8).getPiece(2);
      this.shopSelectRects = this.uiSprites.getSprite(8).getPieces(28, 33);
      this.priceRect = this.uiSprites.getSprite(8).getPiece(34);
      // Stock is appended here without clearing first; setScene(7) clears and refills it.
      if (this.useSpiritCurrency == 0) {
         for (int i = 0; i <= 9; i++) {
            Item item = new Item(i);
            this.shopItems.addElement(item);
         }
      } else {
         for (int i = 10; i <= 18; i++) {
            Item item = new Item(i);
            this.shopItems.addElement(item);
         }

         for (int i = 20; i <= 26; i++) {
            Item item = new Item(i);
            this.shopItems.addElement(item);
         }
      }

      if (this.shopItems.size() > 0) {
         // bagCursor is 0 at this point, so the first shop item is selected.
         this.selectedItem = (Item) this.shopItems.elementAt(this.bagCursor);
         this.wrapDescription(this.selectedItem.description, this.shopDescRect.width);
      }

      this.strengthenButtonRects = this.uiSprites.getSprite(12).getPieces(0, 2);
      this.strengthenCursorRects = this.uiSprites.getSprite(12).getPieces(3, 5);
      this.strengthTitleRect = this.uiSprites.getSprite(13).getPiece(0);
      this.strengthDescRect = this.uiSprites.getSprite(13).getPiece(1);
      this.strengthIconRect = this.uiSprites.getSprite(13).getPiece(2);
      this.strengthTargetIconRect = this.uiSprites.getSprite(13).getPiece(3);
      this.strengthNameRect = this.uiSprites.getSprite(13).getPiece(4);
      this.strengthTargetRect = this.uiSprites.getSprite(13).getPiece(5);
      this.materialRect = this.uiSprites.getSprite(13).getPiece(6);
      this.costLabelRect = this.uiSprites.getSprite(13).getPiece(7);
      this.moneyCostRect = this.uiSprites.getSprite(13).getPiece(8);
      this.strengthResultRect = this.uiSprites.getSprite(25).getPiece(3);
      this.mapHintRect = this.uiSprites.getSprite(24).getPiece(0);
      // The menu starts on the equipment page.
      this.state = 1;
   }

   /**
    * Switches to a page and resets that page's cursor and text; callers outside update use this to
    * open the menu on a given page.
    */
   public final void setScene(int sceneState) {
      this.state = sceneState;
      switch (this.state) {
         // Falls through, so the skill walkthrough also gets the attribute page's reset, the same
         // as the attribute walkthrough and the attributes page.
         case 13:  // 教学从第一个技能、第一项属性开始
            this.skillIndex = 0;
         case 15:
         case 0:
            this.descScroll = 0;
            this.attrCursor = 0;
            this.wrapDescription(this.attributeDescriptions[this.attrCursor], this.descRect.width);
            return;
         case 1:
            this.equipSlotIndex = 0;
            this.wrapDescription(GameConfig.equipped[this.equipSlotIndex].description, this.itemDescRect.width);
            return;
         case 2:
            this.skillIndex = 0;
            this.skillScroll = 0;
            this.wrapDescription(SkillTable.getDescription(this.skillIndex, GameConfig.skillLevels[this.skillIndex]), this.skillDescRect.width);
            return;
         case 3:
            this.bagCursor = 0;
            this.bagScroll = 0;
            // An empty bag keeps the previous selection; render skips the list when selectedItem
            // is null.
            if (GameConfig.inventory.slots.size() > 0) {
               this.selectedSlot = (BagSlot) GameConfig.inventory.slots.elementAt(this.bagCursor);
               this.selectedItem = this.selectedSlot.item;
               this.wrapDescription(this.selectedItem.description, this.bagDescRect.width);
               return;
            }
            break;
         case 4:
            this.listCursor = 0;
            this.listOffset = 0;
            this.selectedItem = (Item) this.itemList.elementAt(this.listCursor);
            this.wrapDescription(this.selectedItem.description, this.itemTitleRect.width);
            this.wrapMessage(this.selectedItem.getEnhanceSummary(), this.itemEffectRect.width);
            return;
         case 5:
            this.storyScroll = 0;
            this.missionText = missionName();
            this.wrapDescription(missionTitle(), this.dramaTextRect.width);
            this.wrapMessage(missionDetail(), this.dramaBodyRect.width);
            return;
         case 6:
            this.menuCursor = 0;
            return;
         case 7:
            this.shopScroll = 0;
            this.shopCursor = 0;
            // Rebuilt on every visit, so a change of useSpiritCurrency takes effect the next time
            // the shop opens.
            this.shopItems.removeAllElements();
            if (this.useSpiritCurrency == 0) {
               for (int id = 0; id <= 9; id++) {
                  Item item = new Item(id);
                  this.shopItems.addElement(item);
               }
            } else {
               for (int id = 20; id <= 26; id++) {
                  Item item = new Item(id);
                  this.shopItems.addElement(item);
               }

               for (int id = 10; id <= 18; id++) {
                  Item item = new Item(id);
                  this.shopItems.addElement(item);
               }
            }

            if (this.shopItems.size() > 0) {
               this.selectedItem = (Item) this.shopItems.elementAt(this.shopCursor);
               this.wrapDescription(this.selectedItem.description, this.shopDescRect.width);
               return;
            }
            break;
         case 8:
         case 12:
            this.storageSlot = 0;
            return;
         case 9:
            return;
         case 10:
            this.equipCursor = 0;
            return;
         case 11:
            // The map image is loaded on first use and again after travel has dropped it.
            if (this.mapImage == null) {
               this.mapImage = RandomUtil.loadImage("/damap.png");
            }

            // 按当前地图找到对应的世界地图节点
            int mapId = GameConfig.getCurrentMap();
            // Finds the world-map node for the current map: an exact id match uses that row's node
            // column; otherwise the row before the first larger id is used. With rows for maps 1,
            // 5 and 9 and current map 7, the row for 5 wins; with no match at all the node stays
            // 0.
            int targetIndex = 0;

            for (int i = 0; i < missionData.length; i++) {
               int data;
               if ((data = Integer.valueOf(missionData[i][0]).intValue()) == mapId) {
                  targetIndex = Integer.valueOf(missionData[i][5]);
                  break;
               }

               if (i > 0 && data > mapId) {
                  targetIndex = Integer.valueOf(missionData[i - 1][5]);
                  break;
               }
            }

            GameConfig.mapIndex = targetIndex;
            // Reaching a node at or past the furthest unlocked one unlocks it, so nodes open in
            // table order.
            if (targetIndex >= GameConfig.maxMapIndex) {
               GameConfig.maxMapIndex = GameConfig.mapIndex;
            }

            this.mapCursorX = mapNodes[GameConfig.mapIndex][1];
            this.mapCursorY = mapNodes[GameConfig.mapIndex][2];
            System.out.println(new StringBuffer().append(GameConfig.mapIndex).append(" ").append(GameConfig.maxMapIndex).toString());
            this.mapSelected = true;
            // Centres the cursor on screen, then clamps: a 240-pixel-wide screen with cursor x 300
            // gives 120 − 300 = −180, raised to the floor 240 − 360 = −120.
            this.mapOffsetX = GameConfig.screenWidth / 2 - this.mapCursorX;
            this.mapOffsetY = GameConfig.screenHeight / 2 - this.mapCursorY;
            if (this.mapOffsetX > 0) {
               this.mapOffsetX = 0;
            }

            if (this.mapOffsetY > 30) {
               this.mapOffsetY = 30;
            }

            if (this.mapOffsetX < GameConfig.screenWidth - 360) {
               this.mapOffsetX = GameConfig.screenWidth - 360;
            }

            if (this.mapOffsetY < GameConfig.screenHeight - 360) {
               this.mapOffsetY = GameConfig.screenHeight - 360;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Draws num left to right from the digit strip, 15 pixels per digit; subtracting 48 turns the
    * character '0' to '9' into 0 to 9.
    */
   private static void drawDigits(Graphics g, int x, int y, int num, int spacing) {
      char[] digits = String.valueOf(num).toCharArray();

      for (int i = 0; i < digits.length; i++) {
         ImageUtil.drawRegion(g, digitImages, (digits[i] - 48) * 15, 0, 15, 14, x + i * 15, y, 0);
      }
   }

   /**
    * Splits the help text at '|', wraps each part to the help box width, and stores all resulting
    * lines in order in helpLines; each line is also printed to standard error.
    */
   private void loadHelp() {
      String s = "操作说明|左软键：确定/菜单|右软键：返回|导航键或数字键2/8/4/6：上/下/左/右移动|导航中键或数字键5：攻击|数字键1、3、7、9：释放技能|人物：查看人物状态。|背包：查看使用拥有物品。|技能：查看人物技能说明。|任务：查看任务详情及说明。|系统：使用游戏相关功能。";
      String[] ss = RandomUtil.split("操作说明|左软键：确定/菜单|右软键：返回|导航键或数字键2/8/4/6：上/下/左/右移动|导航中键或数字键5：攻击|数字键1、3、7、9：释放技能|人物：查看人物状态。|背包：查看使用拥有物品。|技能：查看人物技能说明。|任务：查看任务详情及说明。|系统：使用游戏相关功能。", "|");
      Vector v = new Vector();

      for (int i = 0; i < ss.length; i++) {
         String[] ss1 = RandomUtil.wrapText(GameConfig.font, ss[i], this.helpTextRect.width);

         for (int j = 0; j < ss1.length; j++) {
            String line = ss1[j];
            v.addElement(line);
            System.err.println(line);
         }
      }

      this.helpLines = new String[v.size()];
      v.copyInto(this.helpLines);
   }

   // 按宽度折行，'|' 强制换行
   private void wrapDescription(String text, int width) {
      // Greedy wrap: a character joins the line while the line so far is at most width − 25 wide
      // and the character is not '|'; otherwise the line is stored and a new one starts with that
      // character, or empty after '|'. The test runs before appending, so a line can pass the
      // limit by one character. Empty text gives one empty line.
      this.descLines.removeAllElements();
      StringBuffer lineBuffer = new StringBuffer();

      for (int j = 0; j < text.length(); j++) {
         if (GameConfig.font.stringWidth(lineBuffer.toString()) <= width - 25 && text.charAt(j) != '|') {
            lineBuffer.append(text.charAt(j));
         } else {
            this.descLines.addElement(lineBuffer.toString());
            lineBuffer.delete(0, lineBuffer.toString().length());
            if (text.charAt(j) != '|') {
               lineBuffer.append(text.charAt(j));
            }
         }
      }

      this.descLines.addElement(lineBuffer.toString());
      // The height never goes below 64: 5 lines of 16 pixels give 86, 2 lines keep 64.
      this.descHeight = 64;
      if (this.descLines.size() * GameConfig.lineHeight + 6 > this.descHeight) {
         this.descHeight = this.descLines.size() * GameConfig.lineHeight + 6;
      }
   }

   /**
    * Same wrapping as wrapDescription into messageLines; messageHeight is always the line count
    * times lineHeight plus 6.
    */
   public final void wrapMessage(String text, int width) {
      this.messageLines.removeAllElements();
      StringBuffer lineBuffer = new StringBuffer();

      for (int j = 0; j < text.length(); j++) {
         if (GameConfig.font.stringWidth(lineBuffer.toString()) <= width - 25 && text.charAt(j) != '|') {
            lineBuffer.append(text.charAt(j));
         } else {
            this.messageLines.addElement(lineBuffer.toString());
            lineBuffer.delete(0, lineBuffer.toString().length());
            if (text.charAt(j) != '|') {
               lineBuffer.append(text.charAt(j));
            }
         }
      }

      this.messageLines.addElement(lineBuffer.toString());
      this.messageHeight = this.messageLines.size() * GameConfig.lineHeight + 6;
   }

   public final void onHide() {
   }

   /**
    * Writes only the world-map cursor; loadState reads the same two ints in the same order.
    */
   public final void saveState(DataSink sink) {
      sink.writeInt(this.mapCursorX);
      sink.writeInt(this.mapCursorY);
   }

   public final void loadState(DataInputStream stream) throws IOException {
      this.mapCursorX = stream.readInt();
      this.mapCursorY = stream.readInt();
   }

   /**
    * Sets loadMode to 1 and picks the first map row whose file name equals mapName; with no match
    * mapIndex keeps its value.
    */
   public final void selectMap(String mapName) {
      GameConfig.loadMode = 1;
      System.out.println(new StringBuffer().append("mapName = ").append(mapName).toString());

      for (int i = 0; i < mapNames.length; i++) {
         if (mapName.equals(mapNames[i][1])) {
            this.mapIndex = i;
            return;
         }
      }
   }

   /**
    * Mission name for the current map: the exact row, else the row before the first larger map id;
    * if every id is smaller than the current map, row 0 is returned.
    */
   private static String missionName() {
      int mapId = GameConfig.getCurrentMap();

      for (int i = 0; i < missionData.length; i++) {
         int nextMap;
         if ((nextMap = Integer.valueOf(missionData[i][0]).intValue()) == mapId) {
            return missionData[i][1];
         }

         if (i > 0 && nextMap > mapId) {
            return missionData[i - 1][1];
         }
      }

      return missionData[0][1];
   }

   /**
    * Same lookup as missionName, returning the title text.
    */
   private static String missionTitle() {
      int mapId = GameConfig.getCurrentMap();

      for (int i = 0; i < missionData.length; i++) {
         int nextMap;
         if ((nextMap = Integer.valueOf(missionData[i][0]).intValue()) == mapId) {
            return missionData[i][2];
         }

         if (i > 0 && nextMap > mapId) {
            return missionData[i - 1][2];
         }
      }

      return missionData[0][2];
   }

   /**
    * Same lookup returning the detail text, except that when the very first row's id is already
    * larger than the current map it returns an empty string.
    */
   private static String missionDetail() {
      int mapId = GameConfig.getCurrentMap();

      for (int i = 0; i < missionData.length; i++) {
         int nextMap;
         if ((nextMap = Integer.valueOf(missionData[i][0]).intValue()) == mapId) {
            return missionData[i][3];
         }

         if (nextMap > mapId) {
            if (i - 1 < 0) {
               return "";
            }

            return missionData[i - 1][3];
         }
      }

      return missionData[0][3];
   }
}
