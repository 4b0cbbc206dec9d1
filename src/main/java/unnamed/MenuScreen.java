package unnamed;

import cat.platform.j2me.MainLet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene for the startup prompt, intro and main menu. States: 14 sound prompt, 0 intro, 2..8 menu
 * options, 9 slot list, 10 help, 11 about, 12 exit confirm, 13 and 16 game over, 17 load confirm,
 * 18 external page.
 */
public final class MenuScreen implements Scene
{
    private Rect infoRect;
    private Rect[] slotCursorRects;
    private Rect loadTextRect;
    private Rect titleRect;
    private Rect helpTextRect;
    public static int rowHeight;
    private static int margin;
    private MenuPanel2 optionPanel;
    private MenuPanel2 menuResources;
    private Rect buttonRect;
    private Image buttonSheet;
    private Image background;
    private Rect dialogRect;
    private Rect[] slotRects;
    private Rect[] slotLabelRects;
    public int state;
    private int subState;
    private int centerX;
    private int centerY;
    private int slideOffset;
    private int prevOption;
    public int selectedOption;
    private GameCanvas canvas;
    private int animFrame;
    private static String[] aboutLines;
    private int scrollPos;
    private static String[] helpLines;
    public int helpScroll;
    public static int helpPageCount;
    public int selectedSlot;
    private boolean menuChanged;
    private Image[] logoImages;
    private Image cgLogo;
    private Image gameLogo;
    private Image soundPrompt;
    private Image cgBackground;
    private Image lastImage;
    private int[] logoOffsets;
    // Per intro frame: y offset and logo image index for each of three columns (-1 hides the column)
    private int[][] cgFrames;
    private int cgIndex;
    private int cgTick;
    private boolean isReady;
    
    public MenuScreen(final GameCanvas gameCanvas) {
        // Starts on the sound prompt; subState 2 is the idle option panel frame.
        this.state = 14;
        this.subState = 2;
        this.slideOffset = 0;
        this.selectedOption = 0;
        this.animFrame = 0;
        this.scrollPos = 0;
        // Logo area inside the intro background: x, y, width, height. render derives the three
        // column centres from these.
        this.logoOffsets = new int[] { 10, 55, 215, 174 };
        // Six ints per row, read as (y, image) pairs for the left, middle and right columns. Image
        // values 0..7 index logoImages.
        this.cgFrames = new int[][] { { 0, 2, 0, 0, 0, 1 }, { 0, 2, 0, 0, 0, 1 }, { 0, 2, 0, 0, 0, 1 }, { 11, 2, 11, 0, 11, 1 }, { 0, -1, 0, -1, 0, -1 }, { 0, -1, 0, 5, 0, -1 }, { 0, -1, 0, -1, 0, -1 }, { 0, -1, 0, 5, -2, 6 }, { -2, 6, 0, -1, -2, 7 }, { -2, 7, 0, 5, -2, 6 }, { -2, 6, 0, -1, -2, 7 }, { 0, -1, 5, 2, 0, 5 }, { 0, 5, 4, 2, 0, -1 }, { 0, -1, -4, 2, 0, 5 }, { 5, 3, 0, 2, 0, -1 }, { -4, 3, 0, 2, 0, 5 }, { 0, 4, 0, 2, 5, 3 }, { 0, 4, 0, 2, 0, 3 }, { 0, 4, 0, 2, 0, 3 }, { 0, 4, 0, 2, 0, 3 }, { 0, 4, 0, 2, 0, 3 }, { 0, 4, 0, 2, 0, 3 }, { 0, 4, 0, 2, 0, 3 }, { 0, 4, 0, 2, 0, 3 }, { 0, 4, 0, 2, 0, 3 }, { 0, 4, 0, 2, 0, 3 }, { 0, 4, 0, 2, 0, 3 }, { 0, 4, 0, 2, 0, 3 }, { 0, 4, 0, 2, 0, 3 }, { 0, 4, 0, 2, 0, 3 }, { 0, 4, 0, 2, 0, 3 } };
        this.cgIndex = 0;
        this.cgTick = 1;
        this.isReady = false;
        this.canvas = gameCanvas;
    }
    
    private String[] buildHelpLines() {
        // Entries are split on "|" and each is wrapped on its own, so one entry never shares a
        // line with the next.
        final String[] array = RandomUtil.split("操作说明|左软键：确定/菜单|右软键：返回|导航键或数字键2/8/4/6：|上/下/左/右移动|导航中键或数字键5：攻击|数字键1、3、7、9：释放技能|人物：查看人物状态。|背包：查看使用拥有物品。|技能：查看人物技能说明。|任务：查看任务详情及说明。|系统：使用游戏相关功能。", "|");
        final Vector vector = new Vector();
        for (int i = 0; i < array.length; ++i) {
            final String[] wrapText = RandomUtil.wrapText(GameConfig.font, array[i], TextConstants.wrapWidth);
            for (int j = 0; j < wrapText.length; ++j) {
                vector.addElement(wrapText[j]);
            }
        }
        final String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        // Lines that fit one page of helpTextRect. The rect must be at least one line tall, or n
        // is zero and the division throws. load assigns helpTextRect before calling this.
        final int n = this.helpTextRect.height / GameConfig.lineHeight;
        // Rounds the page count up. Example: 23 lines at 5 per page gives 4 + 1 = 5 pages.
        MenuScreen.helpPageCount = lines.length / n + ((lines.length % n == 0) ? 0 : 1);
        return lines;
    }
    
    private String[] buildAboutLines() {
        final String[] array = RandomUtil.split("示例发行商|客服电话：|4000000000|客服邮箱：|service@support.example|示例工作室为奇侠破案之绣花大盗游戏的软件著作权人。示例工作室授权示例运营商在中国大陆从事本游戏的商业运营。示例运营商同时负责处理本游戏运营的相关客户服务及技术支持。|", "|");
        final Vector vector = new Vector();
        for (int i = 0; i < array.length; ++i) {
            final String[] wrapText = RandomUtil.wrapText(GameConfig.font, array[i], TextConstants.wrapWidth);
            for (int j = 0; j < wrapText.length; ++j) {
                vector.addElement(wrapText[j]);
            }
        }
        final String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }
    
    /**
     * Sprite pieces are read after menuResources loads, and helpTextRect is set before
     * buildHelpLines, which reads it.
     */
    public final void load() {
        this.menuResources = new MenuPanel2(this.menuResources, "/U_00");
        this.optionPanel = new MenuPanel2(this.optionPanel, "/T_00");
        this.buttonRect = this.optionPanel.getSprite(21).getPiece(0);
        this.buttonSheet = RandomUtil.loadImage("/T_10.png");
        this.background = RandomUtil.loadImage("/mainBg.png");
        this.logoImages = new Image[8];
        // One try covers every image, so a failed load leaves that image and all later ones null.
        try {
            // Slots 0..5 come from /logo0../logo5; slots 6 and 7 come from separate files.
            for (int i = 0; i < this.logoImages.length - 2; ++i) {
                this.logoImages[i] = Image.createImage("/logo" + i + ".png");
            }
            this.logoImages[6] = Image.createImage("/logo51.png");
            this.logoImages[7] = Image.createImage("/logo52.png");
            this.cgLogo = Image.createImage("/gameLogo.png");
            this.gameLogo = Image.createImage("/logo2.png");
            this.soundPrompt = Image.createImage("/soundAsk.png");
            this.cgBackground = Image.createImage("/bg1.png");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        this.centerX = GameConfig.screenWidth / 2;
        this.centerY = GameConfig.screenHeight / 2;
        this.titleRect = this.menuResources.getSprite(23).getPiece(0);
        this.helpTextRect = this.menuResources.getSprite(23).getPiece(1);
        MenuScreen.helpLines = this.buildHelpLines();
        MenuScreen.aboutLines = this.buildAboutLines();
        this.loadTextRect = this.menuResources.getSprite(11).getPiece(4);
        this.slotRects = this.menuResources.getSprite(11).getPieces(0, 1);
        this.slotLabelRects = this.menuResources.getSprite(11).getPieces(2, 3);
        this.infoRect = this.menuResources.getSprite(11).getPiece(5);
        this.slotCursorRects = this.menuResources.getSprite(11).getPieces(6, 7);
        this.dialogRect = this.menuResources.getSprite(14).getPiece(0);
    }
    
    public final void update() {
        switch (this.state) {
            case 1: {
                final MenuPanel2 menuPanel2 = null;
                if (menuPanel2.isFinished()) {
                    if (GameConfig.slotHasSave[0] || GameConfig.slotHasSave[1]) {
                        this.state = 3;
                        this.selectedOption = 1;
                        break;
                    }
                    this.state = 2;
                    break;
                }
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                // menuChanged is set only when sound is accepted at the prompt. Music is then
                // restarted once on the first menu frame.
                if (GameConfig.soundOn && this.menuChanged) {
                    this.canvas.stopMusic();
                    this.canvas.playMusic();
                    this.menuChanged = false;
                }
                // Menu states 2..8 map one-to-one to option index state - 2. Moving up skips the
                // load entry (state 3) when no slot holds a save, and wraps from 2 to 8.
                // prevOption is kept so the outgoing button can slide out.
                if (GameConfig.upPressed() || GameConfig.upPressedAlt()) {
                    this.prevOption = this.state - 2;
                    --this.state;
                    if (this.state == 3 && !hasSaveSlot()) {
                        --this.state;
                    }
                    if (this.state < 2) {
                        this.state = 8;
                    }
                    this.selectedOption = this.state - 2;
                    // slideOffset 4 restarts the button slide; subState 3 makes optionPanel play
                    // its transition frame until it finishes.
                    this.slideOffset = 4;
                    this.subState = 3;
                    this.optionPanel.setCursor(3);
                    break;
                }
                // Moving down wraps from 8 to 2, and also skips state 3 when nothing is saved.
                // Example: 2 goes straight to 4 with no saves.
                if (GameConfig.downPressed() || GameConfig.downPressedAlt()) {
                    this.prevOption = this.state - 2;
                    ++this.state;
                    if (this.state == 3 && !hasSaveSlot()) {
                        ++this.state;
                    }
                    if (this.state > 8) {
                        this.state = 2;
                    }
                    this.selectedOption = this.state - 2;
                    this.slideOffset = 4;
                    this.subState = 3;
                    this.optionPanel.setCursor(3);
                    break;
                }
                if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
                    switch (this.state) {
                        case 2: {
                            this.startNewGame();
                            break;
                        }
                        case 3: {
                            this.state = 9;
                            // The load list opens on the slot stored in GameConfig.selectedDb.
                            this.selectedSlot = GameConfig.selectedDb;
                            System.out.println("selectedDb = " + this.selectedSlot);
                            break;
                        }
                        case 4: {
                            this.scrollPos = 0;
                            this.state = 18;
                            break;
                        }
                        case 5: {
                            // Toggles soundOn and branches on the new value: true starts music,
                            // false stops it.
                            if (GameConfig.soundOn = !GameConfig.soundOn) {
                                this.canvas.playMusic();
                                break;
                            }
                            this.canvas.stopMusic();
                            break;
                        }
                        case 6: {
                            this.scrollPos = 0;
                            this.state = 10;
                            break;
                        }
                        case 7: {
                            this.scrollPos = 0;
                            this.state = 11;
                            break;
                        }
                        case 8: {
                            this.state = 12;
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            // Slot list: up selects slot 0, down selects slot 1; only these two slots exist.
            case 9: {
                if (!GameConfig.upPressed() && !GameConfig.upPressedAlt()) {
                    if (GameConfig.downPressed() || GameConfig.downPressedAlt()) {
                        this.selectedSlot = 1;
                        break;
                    }
                    if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
                        // Slot 1 with saveKind 2 asks for confirmation in state 17 before loading.
                        // If that slot is empty, a new game starts instead.
                        if (this.selectedSlot == 1 && GameConfig.saveKind[this.selectedSlot] == 2) {
                            if (GameConfig.slotHasSave[this.selectedSlot]) {
                                this.canvas.gameMenu.messageLines.removeAllElements();
                                this.canvas.gameMenu.wrapMessage("此存档为自动存档，读取后将返回世界地图，是否读取？", this.dialogRect.width);
                                this.state = 17;
                                break;
                            }
                            this.startNewGame();
                            break;
                        }
                        else if (GameConfig.slotHasSave[this.selectedSlot]) {
                            // Menu resources are released before loading. loadMode 0 resumes on
                            // the map scene; any other value opens the game menu at scene 11 on
                            // the start map.
                            this.release();
                            this.canvas.saveManager.loadGame(this.selectedSlot);
                            System.out.println(GameConfig.loadMode);
                            if (GameConfig.loadMode == 0) {
                                this.canvas.switchScene(this.canvas.mapScene, false, true, false);
                                break;
                            }
                            System.out.println("load");
                            this.canvas.switchScene(this.canvas.gameMenu, false, true, false);
                            this.canvas.gameMenu.setScene(11);
                            this.canvas.gameMenu.selectMap(Constants.startMap);
                            break;
                        }
                        else {
                            this.startNewGame();
                            break;
                        }
                    }
                    else if (GameConfig.keyCancel()) {
                        this.state = 3;
                        break;
                    }
                    break;
                }
                this.selectedSlot = 0;
                break;
            }
            // helpScroll is a page index held within 0..helpPageCount-1. Leaving resets it to page
            // 0 and returns to option state 6.
            case 10: {
                if (GameConfig.upPressedAlt() || GameConfig.upPressed()) {
                    if (this.helpScroll > 0) {
                        --this.helpScroll;
                        break;
                    }
                    break;
                }
                else if (GameConfig.downPressedAlt() || GameConfig.downPressed()) {
                    if (this.helpScroll < MenuScreen.helpPageCount - 1) {
                        ++this.helpScroll;
                        break;
                    }
                    break;
                }
                else if (GameConfig.keyFire() || GameConfig.keyConfirm() || GameConfig.keyCancel()) {
                    this.helpScroll = 0;
                    this.state = 6;
                    break;
                }
                break;
            }
            case 11: {
                if (GameConfig.keyConfirm() || GameConfig.keyCancel()) {
                    this.state = 7;
                    break;
                }
                break;
            }
            // Exit confirmation: confirm exits, cancel returns to option state 8.
            case 12: {
                if (GameConfig.keyConfirm()) {
                    GameCanvas.instance.exitGame();
                    break;
                }
                else if (GameConfig.keyCancel()) {
                    this.state = 8;
                    break;
                }
                break;
            }
            // Sound prompt shown at startup. Confirm enables sound and music, cancel disables
            // them; both continue to the intro in state 0.
            case 14: {
                if (GameConfig.keyFire() || GameConfig.keyConfirm()) {
                    GameConfig.soundOn = true;
                    this.canvas.playMusic();
                    this.state = 0;
                    GameConfig.resetKeys();
                    this.menuChanged = true;
                }
                else if (GameConfig.keyCancel()) {
                    GameConfig.soundOn = false;
                    this.canvas.stopMusic();
                    this.state = 0;
                    GameConfig.resetKeys();
                }
                break;
            }
            // Game-over screens: confirm returns to the menu on option state 2, cancel exits.
            case 13: {
                if (GameConfig.keyConfirm()) {
                    this.state = 2;
                    break;
                }
                else if (GameConfig.keyCancel()) {
                    GameCanvas.instance.exitGame();
                    break;
                }
                break;
            }
            case 16: {
                if (GameConfig.keyConfirm()) {
                    this.state = 2;
                    break;
                }
                else if (GameConfig.keyCancel()) {
                    GameCanvas.instance.exitGame();
                    break;
                }
                break;
            }
            // Confirmation for slot 1: it loads the same way as state 9 and re-checks slotHasSave
            // first. Cancel returns to the slot list.
            case 17: {
                if (GameConfig.keyConfirm()) {
                    if (GameConfig.slotHasSave[this.selectedSlot]) {
                        this.release();
                        this.canvas.saveManager.loadGame(this.selectedSlot);
                        System.out.println(GameConfig.loadMode);
                        if (GameConfig.loadMode == 0) {
                            this.canvas.switchScene(this.canvas.mapScene, false, true, false);
                        }
                        else {
                            System.out.println("load");
                            this.canvas.switchScene(this.canvas.gameMenu, false, true, false);
                            this.canvas.gameMenu.setScene(11);
                            this.canvas.gameMenu.selectMap(Constants.startMap);
                        }
                    }
                    else {
                        this.startNewGame();
                    }
                }
                else if (GameConfig.keyCancel()) {
                    this.state = 9;
                }
                break;
            }
            // Confirm exits and asks the platform to open the external page; any exception from
            // that request is ignored. Cancel returns to option state 4 and drops lastImage, so it
            // is loaded again next time.
            case 18: {
                if (GameConfig.keyConfirm()) {
                    GameCanvas.instance.exitGame();
                    try {
                        MainLet.instance.platformRequest("http://games.example/gamecms/go/jpgd?cpId=CP_ID&contentID=CONTENT_ID");
                    }
                    catch (Exception ex2) {}
                    break;
                }
                else if (GameConfig.keyCancel()) {
                    this.state = 4;
                    this.lastImage = null;
                    break;
                }
                break;
            }
        }
        // Keys are cleared after every update, so one press acts in only one state.
        GameConfig.resetKeys();
    }
    
    /**
     * True as soon as any slot reports a save; decides whether the load option can be reached.
     */
    private static boolean hasSaveSlot() {
        for (int i = 0; i < GameConfig.slotHasSave.length; ++i) {
            if (GameConfig.slotHasSave[i]) {
                System.out.println("youcundang");
                return true;
            }
        }
        System.out.println("wucundang");
        return false;
    }
    
    /**
     * Save state is reset before the menu is released and the map scene starts on its default
     * start map.
     */
    private void startNewGame() {
        GameConfig.resetSaveState();
        this.release();
        this.canvas.mapScene.startDefault();
        this.canvas.mapScene.enterStartMap();
    }
    
    public final void render(final Graphics graphics) {
        switch (this.state) {
            case 0: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.drawImage(this.cgBackground, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                if (this.cgFrames[this.cgIndex][1] != -1) {
                    // Columns sit at 1/6, 3/6 and 5/6 of logoOffsets[2] inside the background.
                    // With logoOffsets[2] = 215 the centres are 35, 107 and 179 px from its left
                    // edge plus 10. Vertical centre is 55 + 174 / 2 = 142 px down, plus the row's
                    // y offset.
                    graphics.drawImage(this.logoImages[this.cgFrames[this.cgIndex][1]], GameConfig.screenWidth / 2 - this.cgBackground.getWidth() / 2 + this.logoOffsets[0] + this.logoOffsets[2] / 6, GameConfig.screenHeight / 2 - this.cgBackground.getHeight() / 2 + this.logoOffsets[1] + this.logoOffsets[3] / 2 + this.cgFrames[this.cgIndex][0], Graphics.HCENTER | Graphics.VCENTER);
                }
                if (this.cgFrames[this.cgIndex][3] != -1) {
                    graphics.drawImage(this.logoImages[this.cgFrames[this.cgIndex][3]], GameConfig.screenWidth / 2 - this.cgBackground.getWidth() / 2 + this.logoOffsets[0] + this.logoOffsets[2] * 3 / 6, GameConfig.screenHeight / 2 - this.cgBackground.getHeight() / 2 + this.logoOffsets[1] + this.logoOffsets[3] / 2 + this.cgFrames[this.cgIndex][2], Graphics.HCENTER | Graphics.VCENTER);
                }
                if (this.cgFrames[this.cgIndex][5] != -1) {
                    graphics.drawImage(this.logoImages[this.cgFrames[this.cgIndex][5]], GameConfig.screenWidth / 2 - this.cgBackground.getWidth() / 2 + this.logoOffsets[0] + this.logoOffsets[2] * 5 / 6, GameConfig.screenHeight / 2 - this.cgBackground.getHeight() / 2 + this.logoOffsets[1] + this.logoOffsets[3] / 2 + this.cgFrames[this.cgIndex][4], Graphics.HCENTER | Graphics.VCENTER);
                }
                // The intro advances one row every third render, except row 0, which lasts two
                // because cgTick starts at 1. Playback speed therefore follows the render rate.
                // Example: rows 0..25 take 2 + 25 * 3 = 77 renders before the menu appears.
                if (this.cgTick > 1) {
                    this.cgTick = 0;
                    ++this.cgIndex;
                }
                else {
                    ++this.cgTick;
                }
                // The last five rows of cgFrames are never shown. With 31 rows, the switch to
                // option state 2 happens once cgIndex reaches 26. The intro images are then
                // dropped, but the logoImages array itself is kept.
                if (this.cgIndex >= this.cgFrames.length - 5) {
                    this.state = 2;
                    this.cgLogo = null;
                    this.gameLogo = null;
                    this.soundPrompt = null;
                    this.cgBackground = null;
                    for (int i = 0; i <= 5; ++i) {
                        this.logoImages[i] = null;
                    }
                    this.logoImages[6] = null;
                    this.logoImages[7] = null;
                    this.cgIndex = 0;
                    break;
                }
                break;
            }
            case 1: {
                graphics.setColor(16777215);
                graphics.drawString("跳过CG", GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                this.paintMainMenu(graphics);
                break;
            }
            case 10: {
                this.menuResources.getSprite(23).draw(graphics, this.centerX, this.centerY);
                this.drawButtonText(graphics, "游戏帮助", 0, this.titleRect);
                graphics.setClip(this.centerX + this.helpTextRect.x, this.centerY + this.helpTextRect.y, this.helpTextRect.width, this.helpTextRect.height);
                for (int i = this.helpTextRect.height / GameConfig.lineHeight, j = this.helpScroll * i; j < MenuScreen.helpLines.length && j < (this.helpScroll + 1) * i; ++j) {
                    graphics.drawString(MenuScreen.helpLines[j], this.centerX + this.helpTextRect.x, this.centerY + this.helpTextRect.y + (j - this.helpScroll * i) * GameConfig.lineHeight, Graphics.TOP | Graphics.LEFT);
                }
                // The clip is restored to the full screen so later drawing is not cut to the text
                // box.
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                break;
            }
            case 11: {
                this.menuResources.getSprite(23).draw(graphics, this.centerX, this.centerY);
                this.drawButtonText(graphics, "游戏关于", 0, this.titleRect);
                graphics.setClip(this.centerX + this.helpTextRect.x, this.centerY + this.helpTextRect.y, this.helpTextRect.width, this.helpTextRect.height);
                // Auto-scroll for the about text: one pixel per frame until the whole block has
                // passed. It then restarts at minus the box height, so the text re-enters from the
                // bottom. Example: 10 lines at 16 px scroll from 0 to 160.
                final int n = MenuScreen.aboutLines.length * graphics.getFont().getHeight();
                if (this.scrollPos < n) {
                    ++this.scrollPos;
                }
                else {
                    this.scrollPos = -this.helpTextRect.height;
                }
                graphics.setColor(16777215);
                for (int k = 0; k < MenuScreen.aboutLines.length; ++k) {
                    graphics.drawString(MenuScreen.aboutLines[k], this.centerX + this.helpTextRect.x, this.centerY + this.helpTextRect.y - this.scrollPos + graphics.getFont().getHeight() * k, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                break;
            }
            case 9: {
                this.paintSaveMenu(graphics);
                break;
            }
            case 12: {
                this.paintMainMenu(graphics);
                this.menuResources.getSprite(14).draw(graphics, this.centerX, this.centerY);
                graphics.setColor(16777215);
                graphics.drawString("退出游戏?", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - 30, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("是", 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("否", GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case 14: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // The logo is centred horizontally and placed above mid-screen inside a 150 px
                // band. Example: a 100 px tall image has its top at H/2 - 125.
                graphics.drawImage(this.cgLogo, GameConfig.screenWidth / 2 - this.cgLogo.getWidth() / 2, GameConfig.screenHeight / 2 - this.cgLogo.getHeight() - (150 - this.cgLogo.getHeight()) / 2, 0);
                graphics.drawRegion(this.gameLogo, 0, 0, this.gameLogo.getWidth(), this.gameLogo.getHeight(), 0, GameConfig.screenWidth / 2 - this.gameLogo.getWidth() / 2, GameConfig.screenHeight / 2 + 15, 0);
                graphics.drawImage(this.soundPrompt, 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
            case 13: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(-1);
                TextDrawer.drawText(graphics, "游戏结束！", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
                TextDrawer.drawText(graphics, "返回菜单", 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                TextDrawer.drawText(graphics, "退出游戏", GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case 16: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(-1);
                TextDrawer.drawText(graphics, "游戏结束", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
                TextDrawer.drawText(graphics, "返回菜单", 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                TextDrawer.drawText(graphics, "退出游戏", GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case 17: {
                this.paintSaveMenu(graphics);
                this.menuResources.getSprite(14).draw(graphics, this.centerX, this.centerY);
                for (int i = 0; i < this.canvas.gameMenu.messageLines.size(); ++i) {
                    final String s = (String) this.canvas.gameMenu.messageLines.elementAt(i);
                    graphics.setFont(GameConfig.font);
                    graphics.setColor(16116412);
                    graphics.drawString(s, this.centerX + this.dialogRect.x, this.centerY + this.dialogRect.y + i * GameConfig.lineHeight, 0);
                }
                break;
            }
            case 18: {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // Loaded on first draw of this state. A failed load leaves lastImage null.
                if (this.lastImage == null) {
                    try {
                        this.lastImage = Image.createImage("/last.png");
                    }
                    catch (IOException ex) {}
                }
                graphics.drawImage(this.lastImage, GameConfig.screenWidth / 2 - this.lastImage.getWidth() / 2, GameConfig.screenHeight / 2 - this.lastImage.getHeight() / 2, 0);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(16777215);
                graphics.setFont(GameConfig.font);
                graphics.drawString("更多精彩游戏", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - 20, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("尽在游戏频道", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("games.example", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 + 20, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("确定", 0, GameConfig.screenHeight - GameConfig.lineHeight, 0);
                graphics.drawString("返回", GameConfig.screenWidth - (GameConfig.buttonGap << 1), GameConfig.screenHeight - GameConfig.lineHeight, 0);
                break;
            }
        }
    }
    
    private void paintSaveMenu(final Graphics graphics) {
        this.menuResources.getSprite(11).draw(graphics, this.centerX, this.centerY);
        this.drawButtonText(graphics, "读取游戏", 0, this.loadTextRect);
        for (int i = 0; i < 2; ++i) {
            this.menuResources.getSprite(21).draw(graphics, this.centerX + this.slotRects[i].x, this.centerY + this.slotRects[i].y);
            if (this.selectedSlot == i) {
                this.menuResources.getSprite(17).draw(graphics, this.centerX + this.slotCursorRects[i].x, this.centerY + this.slotCursorRects[i].y);
                // The selected slot flashes by alternating sprites 19 and 20 on every frame.
                // animFrame wraps to 0 once it passes 120.
                this.menuResources.getSprite(19 + this.animFrame % 2).draw(graphics, this.centerX + this.slotRects[i].x, this.centerY + this.slotRects[i].y);
            }
            String s = "无存档";
            if (GameConfig.slotHasSave[i]) {
                if (i == 0) {
                    s = "存档一";
                }
                else {
                    s = "存档二";
                }
            }
            if (this.selectedSlot == i) {
                this.drawButtonText(graphics, s, 1, this.slotLabelRects[i]);
            }
            else {
                this.drawButtonText(graphics, s, 0, this.slotLabelRects[i]);
            }
        }
        ++this.animFrame;
        if (this.animFrame > 120) {
            this.animFrame = 0;
        }
        graphics.setFont(GameConfig.font);
        // Summary text is indexed by selectedSlot, so it must stay 0 or 1.
        GameMenu.drawShadowTextAt(graphics, GameConfig.saveSummary1[this.selectedSlot], 0, this.centerX + this.infoRect.x, this.centerY + this.infoRect.y + 0 * GameConfig.lineHeight);
        GameMenu.drawShadowTextAt(graphics, GameConfig.saveSummary2[this.selectedSlot], 0, this.centerX + this.infoRect.x, this.centerY + this.infoRect.y + 1 * GameConfig.lineHeight);
        GameMenu.drawShadowTextAt(graphics, GameConfig.saveSummary3[this.selectedSlot], 0, this.centerX + this.infoRect.x, this.centerY + this.infoRect.y + 2 * GameConfig.lineHeight);
    }
    
    /**
     * style 0 is the normal colour, 1 the selected colour, 2 a third colour; any other value draws
     * black text with a black outline.
     */
    private void drawButtonText(final Graphics graphics, final String s, final int style, final Rect rect) {
        int textColor = 0;
        int outlineColor = 0;
        switch (style) {
            case 0: {
                textColor = 16769155;
                outlineColor = 4854016;
                break;
            }
            case 1: {
                textColor = 8833023;
                outlineColor = 3670404;
                break;
            }
            case 2: {
                textColor = 7434609;
                outlineColor = 2697513;
                break;
            }
        }
        // Text is centred in rect, which is relative to the screen centre. Example: rect width 80
        // and text width 48 give an x inset of 16.
        final int x = this.centerX + rect.x + (rect.width - GameConfig.font.stringWidth(s)) / 2;
        final int y = this.centerY + rect.y + (rect.height - GameConfig.font.getHeight()) / 2;
        // Four copies offset by one pixel are drawn first, so they form an outline under the final
        // text.
        graphics.setColor(outlineColor);
        graphics.drawString(s, x - 1, y, 0);
        graphics.drawString(s, x + 1, y, 0);
        graphics.drawString(s, x, y - 1, 0);
        graphics.drawString(s, x, y + 1, 0);
        graphics.setColor(textColor);
        graphics.drawString(s, x, y, 0);
    }
    
    private void paintMainMenu(final Graphics graphics) {
        graphics.drawImage(this.background, 0, 0, 0);
        this.optionPanel.setFrame(this.subState, -1);
        if (this.optionPanel == null) {
            System.out.println("xuanxiang == null ");
        }
        this.optionPanel.draw(graphics, this.centerX, this.centerY);
        if (this.subState == 3 && this.optionPanel.isFinished()) {
            this.subState = 2;
        }
        // Slide animation. A key press sets slideOffset to 4, so the previous option's button
        // shows for four frames (4, 3, 2, 1) and nothing for one frame (0). The selected button
        // then shows from -1 on. The value stays clamped at -4, so the selected button keeps being
        // drawn.
        if (this.slideOffset > 0) {
            for (int i = this.slideOffset; i >= 0; --i) {
                // Button sheet rows are 22 px tall, one per option index: option 3 uses y = 66.
                // Option 3 (state 5) is a 53 px label plus a 25 px on/off icon, taken from x 53
                // when sound is on and x 78 when off. Other options are 106 px wide.
                if (this.prevOption == 3) {
                    ImageUtil.drawRegion(graphics, this.buttonSheet, 0, 22 * this.prevOption, 53, 22, this.centerX + this.buttonRect.x + 12, this.centerY + this.buttonRect.y, 0);
                    if (GameConfig.soundOn) {
                        ImageUtil.drawRegion(graphics, this.buttonSheet, 53, 22 * this.prevOption, 25, 22, this.centerX + this.buttonRect.x + 12 + 53, this.centerY + this.buttonRect.y, 0);
                    }
                    else {
                        ImageUtil.drawRegion(graphics, this.buttonSheet, 78, 22 * this.prevOption, 25, 22, this.centerX + this.buttonRect.x + 12 + 53, this.centerY + this.buttonRect.y, 0);
                    }
                }
                else {
                    ImageUtil.drawRegion(graphics, this.buttonSheet, 0, 22 * this.prevOption, 106, 22, this.centerX + this.buttonRect.x, this.centerY + this.buttonRect.y, 0);
                }
            }
        }
        else {
            for (int j = 0; j < -this.slideOffset; ++j) {
                if (this.selectedOption == 3) {
                    ImageUtil.drawRegion(graphics, this.buttonSheet, 0, 22 * this.selectedOption, 53, 22, this.centerX + this.buttonRect.x + 12, this.centerY + this.buttonRect.y, 0);
                    if (GameConfig.soundOn) {
                        ImageUtil.drawRegion(graphics, this.buttonSheet, 53, 22 * this.selectedOption, 25, 22, this.centerX + this.buttonRect.x + 12 + 53, this.centerY + this.buttonRect.y, 0);
                    }
                    else {
                        ImageUtil.drawRegion(graphics, this.buttonSheet, 78, 22 * this.selectedOption, 25, 22, this.centerX + this.buttonRect.x + 12 + 53, this.centerY + this.buttonRect.y, 0);
                    }
                }
                else {
                    ImageUtil.drawRegion(graphics, this.buttonSheet, 0, 22 * this.selectedOption, 106, 22, this.centerX + this.buttonRect.x, this.centerY + this.buttonRect.y, 0);
                }
            }
        }
        --this.slideOffset;
        if (this.slideOffset < -4) {
            this.slideOffset = -4;
        }
        graphics.setColor(16777215);
        switch (this.state) {
            case 2: {
                break;
            }
            case 5: {
                new StringBuffer().append("声音").append(GameConfig.soundOn ? "开" : "关").toString();
                break;
            }
        }
    }
    
    public final void setState(final int state) {
        this.state = 3;
        this.selectedOption = 1;
    }
    
    /**
     * Panels are released only while menuResources is set, so a second call skips them. load must
     * run again before the menu is drawn.
     */
    public final void release() {
        this.logoImages = null;
        if (this.menuResources != null) {
            this.menuResources.release();
            this.optionPanel.release();
            this.menuResources = null;
            this.buttonSheet = null;
            this.optionPanel = null;
        }
        this.background = null;
    }
    
    public final void readState(final DataInputStream dataInputStream) {
    }
    
    public final void applySaveData(final DataSink dataSink) {
    }
    
    static {
        MenuScreen.rowHeight = 25;
        MenuScreen.margin = 10;
    }
}
