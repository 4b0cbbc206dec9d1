/*
 * Runs the in-game world scene: each frame update() advances the room, the shared entity lists and
 * player input, and render() paints the room, pickup messages, weather, overlays and a screen
 * fade. The controller owns the hero array and the index of the hero the player steers;
 * setMainHero makes the other heroes follow in a chain and publishes the leader through
 * GameConfig.mainHero. The state field picks the mode: normal play, the revive offer and game-over
 * screen, or a one-frame step that creates the heroes and enters the start map. Monsters, effects,
 * projectiles and item drops live in public vectors that this class only reads and prunes,
 * resolving their contact with the main hero through one shared scratch list. Heroes must be built
 * by createHeroes (through startDefault or state 2) before update, render or readState run, since
 * those index the hero array directly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Scene so the canvas can switch to it; the canvas drives it through update, render,
 * onShow and dispose.
 */
public final class WorldController implements Scene
{

    /**
     * Owning canvas, used here for scene switching, the overlay, saving and the shared game menu.
     */
    public GameCanvas   canvas;
    public Constants    room;
    /**
     * Index into heroes of the hero the player controls; it survives createHeroes and is the first
     * value writeState stores.
     */
    private int         mainHeroIndex;
    /**
     * Null until createHeroes runs; getMainHero guards against that, but most other methods index
     * the array directly.
     */
    private Hero[]      heroes;
    public MenuPanel    menu;
    /**
     * Mode read by update and render: 0 is normal play, 1 the revive prompt or game-over screen, 2
     * builds the heroes, enters the start map and drops back to 0; render also draws the revive
     * prompt for 3.
     */
    public int          state;
    /**
     * While true, update only advances the pause animation and unpauses once that animation
     * reports it has finished.
     */
    public boolean      paused   = false;
    public MenuPanel2   pauseSprite;
    private EffectSprite effectSprite;
    /**
     * Sizes the array built by createHeroes; with the value 1 the follow chain in setMainHero has
     * no followers.
     */
    private int         heroCount = 1;      // hero count
    // ──── Game over screen data ────
    private boolean     gameOverShown;
    /**
     * Lines of the revive prompt drawn by renderPrompt; the cost of 2000 and the level gain they
     * describe match the checks in update state 1.
     */
    private String[]    reviveTitleLines   = { "英雄怎能轻易倒下？",
            "消耗2000心法立刻原地复活并",
            "提高一级"
    };
    private String      reviveBalanceLabel = "当前剩余心法：";
    private String[]    reviveQuestionLines = { "是否消耗2000心法原地复活？",
            "（复活后人物等级提高1级）"
    };
    /**
     * Set by the fire key when a chest is faced: true if that chest was already open, so the hero
     * attacks instead of opening it again.
     */
    public boolean      attackAfterInteract;
    /**
     * Set when the key-9 skill is cast; while true, the skill shortcuts on keys 1, 3 and 7 return
     * early.
     */
    public boolean      skillLocked;
    /**
     * True once the player has paid for station regeneration; updateRegen clears it as soon as the
     * hero stands at no station.
     */
    public boolean      regenActive  = false;
    /**
     * Price of the current regeneration offer, worked out from the player's level when the offer
     * appears and charged on confirm.
     */
    private int         regenCost    = 0;
    /**
     * Value 1 shows the price prompt in render and makes the confirm key buy instead of opening
     * the menu.
     */
    public int          regenState   = 0;          // 0 = none, 1 = offer shown, 2 = bought
    /**
     * Frame counter for paid regeneration: multiples of 20 restore qi, other multiples of 10
     * restore hp, and it wraps back to 0 after passing 120.
     */
    private int         regenTicks   = 0;
    public Vector       monsters     = new Vector(); // Monster
    public Vector       effects      = new Vector(); // EffectSprite
    public Vector       projectiles  = new Vector(); // Projectile
    public Vector       itemDrops    = new Vector(); // ItemDrop
    /**
     * Shared by the four passes of updateEntities and emptied after each one, so every pass starts
     * with it empty.
     */
    private Vector      removalList  = new Vector(); // deferred-removal scratch list
    /**
     * Three pickup lines, oldest at index 0 and newest at index 2; addMessage scrolls them and
     * renderWorld counts their timers down once per drawn frame.
     */
    private String[]    messages     = { "", "", "" };
    private int[]       messageTimers = new int[3];
    /**
     * 0 means no weather; renderWorld draws rain for 1, snow for 2 and fog with clouds for 3,
     * using the arrays setWeather allocates.
     */
    public int          weatherType;
    private int         weatherAmount;
    private int         weatherSpeed;
    public boolean      overlayEnabled;
    /**
     * Twenty particles created the first time the overlay is enabled and kept after it is
     * disabled, so re-enabling reuses them.
     */
    private Particle[]  particles;
    private MenuPanel2  overlaySprite;
    public boolean      statusVisible;
    public int          fadeMode;                  // 0 = fade in, otherwise fade out
    /**
     * Remaining fade frames: startFade sets 4 and each renderWorld call that draws a fade takes
     * one off.
     */
    public int          fadeSteps;
    private Image       fadeImage;
    /**
     * Length of the active weather's arrays: weatherAmount*10 drops for rain, weatherAmount*64
     * flakes for snow, weatherAmount clouds for fog.
     */
    private int         particleCount;
    /**
     * Rain streak length is rainMinLength plus a random part below rainLengthRange; rainSlant
     * shifts the top of each streak left by length*rainSlant/10.
     */
    private int         rainMinLength;
    private int         rainLengthRange;
    private int         rainSlant;
    /**
     * Per-drop splash position and countdown; a splash is placed when its countdown hits 0 and
     * then shrinks over the next frames.
     */
    private int[]       splashX;
    private int[]       splashY;
    private int[]       splashTimer;
    /**
     * Per-flake state: direction of sideways drift, drift and fall speed in pixels per frame, and
     * a size of 0 or 1.
     */
    private boolean[]   snowLeft;
    private int[]       snowX;
    private int[]       snowY;
    private int[]       snowDrift;
    private int[]       snowFall;
    private int[]       snowSize;
    /**
     * Cycles 0 to 18; each time it returns to 0 a random subset of flakes gets new drift values.
     */
    private int         snowTick;
    private Image       fogImage;
    private Image       cloudImageA;
    private Image       cloudImageB;
    /**
     * Cloud positions are in map coordinates and are shifted by the camera only when drawn, so
     * clouds stay fixed to the map while scrolling.
     */
    private int[]       cloudX;
    private int[]       cloudY;
    private boolean[]   cloudUsesA;
    private int[]       cloudSpeed;
    /**
     * Frames of wind left; while above 0 every flake is pushed one pixel per frame in
     * windDirection (0 down, 1 up, 2 left, 3 right).
     */
    private int         windTicks;
    private int         windDirection;
    /**
     * Static, so the game menu's sprites and data load only on the first onShow in the process,
     * even if a new controller is built later.
     */
    public static boolean menuInitialized = false;

    /**
     * Loads the fade tile and builds the menu and room, passing this controller to both; no heroes
     * exist yet, so startDefault or state 2 must run before play.
     */
    public WorldController(GameCanvas canvas)
    {
        int[] thresholds = new int[] { 100, 103, 106, 109, 112, 114, 116 };
        this.overlayEnabled = false;
        this.statusVisible = true;
        this.fadeMode = 0;
        this.fadeSteps = 0;
        this.fadeImage = RandomUtil.loadImage("/UI_02");

        this.canvas = canvas;
        menu = new MenuPanel(this);
        room = new Constants(this);
        state = 0;
    }

    /**
     * Returns null only before createHeroes; afterwards it returns the hero at mainHeroIndex.
     */
    public final Hero getMainHero()
    {
        if(this.heroes == null) {
            return null;
        }
        return this.heroes[this.mainHeroIndex];
    }

    /**
     * Makes the hero at index the player-controlled leader and chains the rest behind it; heroes
     * must already exist, and an index outside the array throws.
     */
    public final void setMainHero(int index)
    {
        if (DebugFlags.debugLog) {
            System.out.println("==================setMainHero " + index);
        }

        this.mainHeroIndex = index;

        Hero leader = this.heroes[index];
        // The leader is activated and given mode 0 with no follow target, so it moves only from
        // input.
        leader.active = true;
        leader.setMode(0);
        leader.setFollowTarget(null);

        // Each other hero follows the one placed before it and then becomes the target for the
        // next, forming a chain: with three heroes and index 1, hero 0 follows hero 1 and hero 2
        // follows hero 0.
        for(int i = 0; i < this.heroes.length; ++i) {
            if(index != i) {
                if (DebugFlags.debugLog) {
                    System.out.println(this.heroes[i].type + " follow " + leader.type);
                }

                this.heroes[i].setMode(4); // FOLLOW_HERO
                this.heroes[i].setFollowTarget(leader);
                leader = this.heroes[i];
            }
        }

        // Publishes the leader globally; potion, revive and drop code elsewhere in this class read
        // stats through GameConfig rather than the hero.
        GameConfig.mainHero = this.heroes[index];
    }

    /**
     * Runs one frame for the current state. In play it updates the room, entities, triggers and
     * camera, then handles at most one input action while the main hero is idle; several input
     * branches return early, which also skips the automatic potions and regeneration for that
     * frame.
     */
    public final void update()
    {
        switch(this.state) {
            case 0:
                // ── Pause check ──
                if (this.paused) {
                    // Advances the pause animation; the room stays frozen by setPaused until the
                    // animation ends and setPaused(false) releases it.
                    this.pauseSprite.setFrame(0, -1);
                    if (this.pauseSprite.isFinished()) {
                        this.setPaused(false);
                    }
                    break;
                }

                // The room itself stands still while an overlay or dialog is up, but entities
                // below are still updated.
                if(GameConfig.overlayState == 0 && GameConfig.dialogState == 0) {
                    this.room.update();
                }

                this.updateEntities();
                if(GameConfig.gameplayActive) {
                    // Triggers are tried in list order only while the main hero can interact, and
                    // the first one that reports it fired ends the scan for this frame.
                    for(int i = 0; i < this.room.triggers.size(); ++i) {
                        Interactable trigger = (Interactable)this.room.triggers.elementAt(i);
                        if(this.getMainHero().canInteract() && trigger.trigger(this)) {
                            break;
                        }
                    }

                    // The camera only scrolls on frames where the main hero actually moved.
                    if(this.heroes[mainHeroIndex].moved) {
                        this.room.scrollTo(this.heroes[mainHeroIndex].x, this.heroes[mainHeroIndex].y);
                    }

                    if(this.canvas.overlayActive) {
                        this.canvas.updateOverlay();
                    }

                    Hero hero = this.heroes[mainHeroIndex];
                    // Input is read only when the main hero is idle: not busy, with no pending
                    // step and no action playing; clearHeroLists zeroes the step values that gate
                    // this.
                    if(!hero.busy && this.heroes[mainHeroIndex].stepX == 0 && this.heroes[mainHeroIndex].stepY == 0 && !this.heroes[mainHeroIndex].isActing()) {
                        // The else-if chain takes one action per frame, with movement checked
                        // first, then fire, skill keys, potions, confirm and quick save.
                        if(GameConfig.keyUp()) {
                            this.heroes[mainHeroIndex].moveUp(this.room, true);
                        } else if(GameConfig.keyDown()) {
                            this.heroes[mainHeroIndex].moveDown(this.room, true);
                        } else if(GameConfig.keyLeft()) {
                            this.heroes[mainHeroIndex].moveLeft(this.room, true);
                        } else if(GameConfig.keyRight()) {
                            this.heroes[mainHeroIndex].moveRight(this.room, true);
                        } else if(GameConfig.keyFire()) {
                            // Fire first looks for a chest (type -2) or a type-16 object the hero
                            // faces or touches; only the first match in the object list is used.
                            Hero mainHero = this.getMainHero();
                            Constants currentRoom = this.room;
                            boolean interacted = false;

                            // look for a box or a type-16 object the hero is facing or touching
                            for(Hero obj = currentRoom.objectList.head; obj != null; obj = obj.next) {
                                if(obj.type == -2 && (mainHero.faces(obj) || mainHero.touches(obj))) {
                                    if(DebugFlags.debugLog) {
                                        System.out.println("towards box");
                                    }

                                    // An opened chest sets attackAfterInteract so the hero swings;
                                    // an unopened one is opened and the attack is skipped.
                                    if(((Chest)obj).opened) {
                                        currentRoom.world.attackAfterInteract = true;
                                    } else {
                                        currentRoom.world.attackAfterInteract = false;
                                        ((Chest)obj).open();
                                    }
                                    interacted = true;
                                    break;
                                }

                                // A type-16 object opens the game menu on page 12 instead of
                                // attacking.
                                if(obj.type == 16 && (mainHero.faces(obj) || mainHero.touches(obj))) {
                                    currentRoom.world.canvas.switchScene(currentRoom.world.canvas.gameMenu, false, true, true);
                                    currentRoom.world.canvas.gameMenu.setScene(12);
                                    currentRoom.world.canvas.gameMenu.returnFlag = 0;
                                    interacted = true;
                                    break;
                                }
                            }

                            // With nothing to interact with, fire always attacks; after an
                            // interaction it attacks only when attackAfterInteract is set.
                            if(interacted) {
                                if(this.attackAfterInteract) {
                                    this.heroes[mainHeroIndex].attack();
                                }
                            } else {
                                this.heroes[mainHeroIndex].attack();
                            }
                        } else if(GameConfig.getNumberKey() == 1) {
                            // While the main hero's state is 9 every shortcut returns at once,
                            // skipping the rest of the frame including automatic potions.
                            if(this.getMainHero().state == 9) {
                                return;
                            }

                            // A cast already in progress or the key-9 lock blocks this skill and
                            // returns before the key state is reset.
                            if(this.heroes[mainHeroIndex].casting || this.skillLocked) {
                                return;
                            }

                            System.out.println("Global.kuaijielengqueTime[0] =  " + GameConfig.shortcutCooldown[0]);
                            // A shortcut is ready only once its counter is below -4; a cast sets
                            // the counter to the skill's frame count, and it must fall below -4
                            // again before the key works.
                            if(GameConfig.shortcutCooldown[0] < -4) {
                                // Stat 2 is compared with the skill's qi cost at its learned
                                // level, and the cost is then taken from qi directly.
                                if(GameConfig.playerStats.getStat(2) >= SkillTable.getSpCost(1, GameConfig.skillLevels[1])) {
                                    GameConfig.playerStats.qi -= SkillTable.getSpCost(1, GameConfig.skillLevels[1]);
                                    this.heroes[mainHeroIndex].castSkill(0);
                                    GameConfig.shortcutCooldownTotal[0] = SkillTable.getFrameCount(1);
                                    GameConfig.shortcutCooldown[0] = SkillTable.getFrameCount(1);
                                    System.out.println(SkillTable.getName(1));
                                } else {
                                    DialogBox.show("真气不足", false);
                                }
                            }

                            // Keys are reset whether the skill was cast, still cooling down or
                            // short of qi.
                            GameConfig.resetKeys();
                        } else if(GameConfig.getNumberKey() == 9) {
                            if(this.getMainHero().state == 9) {
                                return;
                            }

                            if(GameConfig.skillLevels[3] > 0) {
                                if(!this.heroes[mainHeroIndex].casting) {
                                    if(GameConfig.shortcutCooldown[3] < -4) {
                                        if(GameConfig.playerStats.getStat(2) >= SkillTable.getSpCost(3, GameConfig.skillLevels[3])) {
                                            this.skillLocked = true;
                                            GameConfig.playerStats.qi -= SkillTable.getSpCost(3, GameConfig.skillLevels[3]);
                                            this.heroes[mainHeroIndex].castSkill(3);
                                            GameConfig.shortcutCooldownTotal[3] = SkillTable.getFrameCount(3);
                                            GameConfig.shortcutCooldown[3] = SkillTable.getFrameCount(3);
                                        } else {
                                            DialogBox.show("真气不足", false);
                                        }
                                    }
                                } else {
                                    // While already casting, key 9 casts slot 3 again and restarts
                                    // its cooldown without checking or spending qi.
                                    this.heroes[mainHeroIndex].castSkill(3);
                                    GameConfig.shortcutCooldownTotal[3] = SkillTable.getFrameCount(3);
                                    GameConfig.shortcutCooldown[3] = SkillTable.getFrameCount(3);
                                }
                            } else {
                                DialogBox.show("需要学习", false);
                            }

                            GameConfig.resetKeys();
                        } else if(GameConfig.getNumberKey() == 3) {
                            if(this.getMainHero().state == 9) {
                                return;
                            }

                            if(this.heroes[mainHeroIndex].casting || this.skillLocked) {
                                return;
                            }

                            if(GameConfig.shortcutCooldown[1] < -4) {
                                if(GameConfig.playerStats.getStat(2) >= SkillTable.getSpCost(0, GameConfig.skillLevels[0])) {
                                    GameConfig.playerStats.qi -= SkillTable.getSpCost(0, GameConfig.skillLevels[0]);
                                    this.heroes[mainHeroIndex].castSkill(1);
                                    GameConfig.shortcutCooldownTotal[1] = SkillTable.getFrameCount(0);
                                    GameConfig.shortcutCooldown[1] = SkillTable.getFrameCount(0);
                                    System.out.println(SkillTable.getName(0));
                                } else {
                                    DialogBox.show("真气不足", false);
                                }
                            }

                            GameConfig.resetKeys();
                        } else if(GameConfig.getNumberKey() == 7) {
                            if(this.getMainHero().state == 9) {
                                return;
                            }

                            if(this.heroes[mainHeroIndex].casting || this.skillLocked) {
                                return;
                            }

                            if(GameConfig.shortcutCooldown[2] < -4) {
                                if(GameConfig.playerStats.getStat(2) >= SkillTable.getSpCost(2, GameConfig.skillLevels[2])) {
                                    GameConfig.playerStats.qi -= SkillTable.getSpCost(2, GameConfig.skillLevels[2]);
                                    this.heroes[mainHeroIndex].castSkill(2);
                                    GameConfig.shortcutCooldownTotal[2] = SkillTable.getFrameCount(2);
                                    GameConfig.shortcutCooldown[2] = SkillTable.getFrameCount(2);
                                } else {
                                    DialogBox.show("真气不足", false);
                                }
                            }

                            GameConfig.resetKeys();
                        } else if(GameConfig.isHpPotionKey()) {
                            if(this.getMainHero().state == 9) {
                                return;
                            }

                            if(GameConfig.hpPotionId != -1 && GameConfig.shortcutCooldown[4] < -4) {
                                // An Item is built from the stored id each use to read its restore
                                // amount, name and subCategory.
                                Item potion = new Item(GameConfig.hpPotionId);
                                // The potion is only consumed when hp is below max (stat 7); the
                                // result is clamped, e.g. max 300, hp 250, restore 100 gives 350,
                                // cut to 300.
                                if(GameConfig.playerStats.getStat(1) < GameConfig.playerStats.getStat(7)) {
                                    GameConfig.playerStats.hp += potion.hpRestore;
                                    if(GameConfig.playerStats.hp > GameConfig.playerStats.getStat(7)) {
                                        GameConfig.playerStats.hp = GameConfig.playerStats.getStat(7);
                                    }

                                    // A number effect shows the restored amount just below the
                                    // hero; the argument 2 here and 3 for qi tell the two kinds
                                    // apart.
                                    EffectSprite effect;
                                    (effect = new EffectSprite(null, null, null)).init(1, potion.hpRestore, this.getMainHero().x, this.getMainHero().y + 2, 2, null);
                                    this.room.addEntity(effect);
                                    GameConfig.inventory.remove(potion);
                                    // When the last potion of this name is used, the next hp id is
                                    // looked up so the shortcut keeps working.
                                    if(potion.subCategory == 0 && !GameConfig.inventory.hasItem(potion.name)) {
                                        GameConfig.hpPotionId = findBestPotion(4);
                                    }
                                }

                                // The 16-frame cooldown starts whenever a potion id is still set,
                                // even if hp was already full and nothing was consumed.
                                if(GameConfig.hpPotionId != -1) {
                                    GameConfig.shortcutCooldownTotal[4] = 16;
                                    GameConfig.shortcutCooldown[4] = 16;
                                }
                            }
                        } else if(GameConfig.isQiPotionKey()) {
                            if(this.getMainHero().state == 9) {
                                return;
                            }

                            if(GameConfig.qiPotionId != -1 && GameConfig.shortcutCooldown[5] < -4) {
                                Item potion = new Item(GameConfig.qiPotionId);
                                if(GameConfig.playerStats.getStat(2) < GameConfig.playerStats.getStat(8)) {
                                    GameConfig.playerStats.qi += potion.qiRestore;
                                    if(GameConfig.playerStats.qi > GameConfig.playerStats.getStat(8)) {
                                        GameConfig.playerStats.qi = GameConfig.playerStats.getStat(8);
                                    }

                                    EffectSprite effect;
                                    (effect = new EffectSprite(null, null, null)).init(1, potion.qiRestore, this.getMainHero().x, this.getMainHero().y + 2, 3, null);
                                    this.room.addEntity(effect);
                                    GameConfig.inventory.remove(potion);
                                    if(potion.subCategory == 1 && !GameConfig.inventory.hasItem(potion.name)) {
                                        GameConfig.qiPotionId = findBestPotion(9);
                                    }
                                }

                                if(GameConfig.qiPotionId != -1) {
                                    GameConfig.shortcutCooldownTotal[5] = 16;
                                    GameConfig.shortcutCooldown[5] = 16;
                                }
                            }
                        } else if(GameConfig.keyConfirm()) {
                            if(this.getMainHero().state == 9) {
                                return;
                            }

                            if(this.regenState == 1) {
                                // Without enough silver the offer stays open; on success
                                // regenState 2 makes updateRegen keep the offer as bought.
                                if(Wallet.silver < this.regenCost) {
                                    DialogBox.show("银两不够", false);
                                } else {
                                    this.regenState = 2;
                                    this.regenActive = true;
                                    Wallet.silver -= this.regenCost;
                                }
                                GameConfig.resetKeys();
                            } else {
                                System.out.println("左键菜单！");
                                this.canvas.switchScene(this.canvas.gameMenu, false, true, false);
                                this.canvas.gameMenu.setScene(0);
                                this.canvas.gameMenu.exitFlag = 0;
                            }
                        } else if(GameConfig.getNumberKey() == 0) {
                            if(this.getMainHero().state == 9) {
                                return;
                            }

                            if(GameConfig.saveBlocked || this.canvas.overlayActive) {
                                return;
                            }

                            // saveSlot is set to 2 only around the save call and put back to 0
                            // afterwards.
                            GameConfig.saveSlot = 2;
                            this.canvas.saveManager.saveGame(1);
                            DialogBox.show("已自动记录在第二存档", false);
                            GameConfig.saveSlot = 0;
                            GameConfig.resetKeys();
                        }

                        // automatic potions when below half hp or qi
                        if(this.getMainHero().state != 9 && GameConfig.autoHeal) {
                            if(GameConfig.playerStats.getStat(1) < GameConfig.playerStats.getStat(7) / 2) {
                                if(GameConfig.hpPotionId != -1) {
                                    if(GameConfig.shortcutCooldown[4] < -4) {
                                        Item potion = new Item(GameConfig.hpPotionId);
                                        if(GameConfig.playerStats.getStat(1) < GameConfig.playerStats.getStat(7)) {
                                            GameConfig.playerStats.hp += potion.hpRestore;
                                            if(GameConfig.playerStats.hp > GameConfig.playerStats.getStat(7)) {
                                                GameConfig.playerStats.hp = GameConfig.playerStats.getStat(7);
                                            }

                                            EffectSprite effect;
                                            (effect = new EffectSprite(null, null, null)).init(1, potion.hpRestore, this.getMainHero().x, this.getMainHero().y + 2, 2, null);
                                            this.room.addEntity(effect);
                                            GameConfig.inventory.remove(potion);
                                            if(potion.subCategory == 0 && !GameConfig.inventory.hasItem(potion.name)) {
                                                GameConfig.hpPotionId = findBestPotion(4);
                                            }
                                        }

                                        if(GameConfig.hpPotionId != -1) {
                                            GameConfig.shortcutCooldownTotal[4] = 16;
                                            GameConfig.shortcutCooldown[4] = 16;
                                        }
                                    }
                                } else {
                                    // With no hp potion selected a new id is only looked up here;
                                    // it is used on a later frame once the other checks pass.
                                    GameConfig.hpPotionId = findBestPotion(4);
                                }
                            }

                            if(GameConfig.playerStats.getStat(2) < GameConfig.playerStats.getStat(8) / 2) {
                                if(GameConfig.qiPotionId != -1) {
                                    if(GameConfig.shortcutCooldown[5] < -4) {
                                        Item potion = new Item(GameConfig.qiPotionId);
                                        if(GameConfig.playerStats.getStat(2) < GameConfig.playerStats.getStat(8)) {
                                            GameConfig.playerStats.qi += potion.qiRestore;
                                            if(GameConfig.playerStats.qi > GameConfig.playerStats.getStat(8)) {
                                                GameConfig.playerStats.qi = GameConfig.playerStats.getStat(8);
                                            }

                                            EffectSprite effect;
                                            (effect = new EffectSprite(null, null, null)).init(1, potion.qiRestore, this.getMainHero().x, this.getMainHero().y + 2, 3, null);
                                            this.room.addEntity(effect);
                                            GameConfig.inventory.remove(potion);
                                            if(potion.subCategory == 1 && !GameConfig.inventory.hasItem(potion.name)) {
                                                GameConfig.qiPotionId = findBestPotion(9);
                                            }
                                        }

                                        if(GameConfig.qiPotionId != -1) {
                                            GameConfig.shortcutCooldownTotal[5] = 16;
                                            GameConfig.shortcutCooldown[5] = 16;
                                        }
                                    }
                                } else {
                                    GameConfig.qiPotionId = findBestPotion(9);
                                }
                            }
                        }

                        // Regeneration is only updated on frames where the hero was idle and no
                        // branch returned early.
                        this.updateRegen();
                    }
                }
                return;
            case 1:
                // After declining revival the world keeps running behind the game-over screen
                // until fire returns to the title scene.
                if(this.gameOverShown) {
                    if(GameConfig.overlayState == 0 && GameConfig.dialogState == 0) {
                        this.room.update();
                    }

                    this.updateEntities();
                    if(GameConfig.keyFire()) {
                        this.state = 0;
                        this.gameOverShown = false;
                        GameConfig.resetKeys();
                        this.canvas.titleScene.setState(3);
                        // The title scene is set to its state 3 before the switch so it opens on
                        // that page.
                        this.canvas.switchScene(this.canvas.titleScene, true, true, true);
                        return;
                    }
                    break;
                }

                // Confirm revives only with at least 2000 cultivation, e.g. 2500 leaves 500 plus
                // one level; with less, the prompt stays.
                if(GameConfig.keyConfirm()) {
                    if(GameConfig.playerStats.cultivation >= 2000) {
                        // The global main hero's state is reset directly, which puts it back to
                        // state 0.
                        GameConfig.mainHero.state = 0;
                        this.state = 0;
                        this.gameOverShown = false;
                        GameConfig.playerStats.cultivation -= 2000;
                        GameConfig.playerStats.levelUp();
                    }

                    GameConfig.resetKeys();
                    return;
                }

                // Cancel declines revival and switches to the game-over screen.
                if(GameConfig.keyCancel()) {
                    this.gameOverShown = true;
                    GameConfig.resetKeys();
                }
                break;
            case 2:
                // New-game start runs once: heroes are built, the start map is entered and play
                // begins on the next frame.
                this.startDefault();
                this.enterStartMap();
                this.state = 0;
                return;
            default:
                break;
        }
    }

    /**
     * Finds a potion id to assign to a shortcut, starting at id (4 for hp, 9 for qi) and scanning
     * down; it returns -1 when the scan passes its lower limit.
     */
    public static int findBestPotion(int id)
    {
        // Only a start of 9 marks the qi search; any other start is treated as an hp search
        // bounded only by 0.
        boolean qiOnly = false;
        if(id == 9) {
            qiOnly = true;
        }

        // walks down the ids; the returns below end the scan
        for(; id > id - 5; --id) {
            // The qi scan stops below 5, so it checks ids 9 to 5; the hp scan from 4 checks ids 4
            // to 0.
            if(qiOnly && id < 5) {
                return -1;
            }

            if(id < 0) {
                return -1;
            }

            Item item = new Item(id);
            // An id with subCategory 0 or 1 is returned only if the inventory holds an item of
            // that name; an id with any other subCategory is returned without an inventory check.
            if((item.subCategory != 0 || GameConfig.inventory.hasItem(item.name)) && (item.subCategory != 1 || GameConfig.inventory.hasItem(item.name))) {
                return id;
            }
        }

        return -1;
    }

    /**
     * Offers and runs paid regeneration while the main hero overlaps a type-16 object. An unpaid
     * offer is withdrawn each frame and offered again only while the hero is there, and leaving
     * every station ends a bought session.
     */
    private void updateRegen()
    {
        boolean nearStation = false;
        // A bought session (state 2) survives this reset; an open offer is dropped and rebuilt
        // below if still valid.
        if(this.regenState != 2) {
            this.regenState = 0;
        }

        Hero station = this.room.objectList.head;
        while(station != null) {
            // Objects that are not type 16 or do not overlap the main hero are skipped; the first
            // overlapping station ends the scan.
            if(station.type != 16 || !station.hits(this.getMainHero(), 0, 0)) {
                station = station.next;
                continue;
            }

            nearStation = true;
            // An offer is made only when hp or qi is below its max, so a fully healed hero
            // standing at a station sees no prompt.
            if(this.regenState == 0 && (GameConfig.playerStats.getStat(2) < GameConfig.playerStats.getStat(8) || GameConfig.playerStats.getStat(1) < GameConfig.playerStats.getStat(7))) {
                // Offer cost, for example at level 25: 50 + 25*5 + (25/10)*5 + (25/20)*15 = 50 +
                // 125 + 10 + 15 = 200 silver.
                this.regenState = 1;
                // price grows with the player's level
                this.regenCost = 50 + GameConfig.playerStats.level * 5 + GameConfig.playerStats.level / 10 * 5 + GameConfig.playerStats.level / 20 * 15;
            }
            break;
        }

        ++this.regenTicks;
        if(nearStation && this.regenActive) {
            // Every 20th tick restores a tenth of max qi, e.g. max 400 gives 40, clamped to the
            // max.
            if(this.regenTicks % 20 == 0) {
                if(GameConfig.playerStats.getStat(2) < GameConfig.playerStats.getStat(8)) {
                    GameConfig.playerStats.qi += GameConfig.playerStats.getStat(8) / 10;
                    if(GameConfig.playerStats.qi > GameConfig.playerStats.getStat(8)) {
                        GameConfig.playerStats.qi = GameConfig.playerStats.getStat(8);
                    }

                    EffectSprite effect;
                    (effect = new EffectSprite(null, null, null)).init(1, GameConfig.playerStats.getStat(8) / 10, this.getMainHero().x, this.getMainHero().y + 2, 3, null);
                    this.room.addEntity(effect);
                }

                EffectSprite effect;
                (effect = new EffectSprite(null, null, null)).init(20, 0, station.x, station.y + 2, 0, "P_14");
                effect.setRepeat(1, 0);
                this.room.addEntity(effect);
            } else if(this.regenTicks % 10 == 0) {
                if(GameConfig.playerStats.getStat(1) < GameConfig.playerStats.getStat(7)) {
                    GameConfig.playerStats.hp += GameConfig.playerStats.getStat(7) / 10;
                    if(GameConfig.playerStats.hp > GameConfig.playerStats.getStat(7)) {
                        GameConfig.playerStats.hp = GameConfig.playerStats.getStat(7);
                    }

                    EffectSprite effect;
                    (effect = new EffectSprite(null, null, null)).init(1, GameConfig.playerStats.getStat(7) / 10, this.getMainHero().x, this.getMainHero().y + 2, 2, null);
                    this.room.addEntity(effect);
                }

                EffectSprite effect;
                (effect = new EffectSprite(null, null, null)).init(20, 0, station.x, station.y + 2, 0, "P_14");
                effect.setRepeat(1, 0);
                this.room.addEntity(effect);
            }
        }

        // The counter wraps from 121 to 0 so its multiples of 10 and 20 keep lining up.
        if(this.regenTicks > 120) {
            this.regenTicks = 0;
        }

        // With no station in contact, counter, offer and bought session all reset.
        if(!nearStation) {
            this.regenTicks = 0;
            // leaving the station ends the paid regeneration
            this.regenState = 0;
            this.regenActive = false;
        }

    }

    /**
     * Scrolls the three pickup lines up by one and puts text in the newest slot with a 20-frame
     * timer; the oldest line is dropped.
     */
    private void addMessage(String text)
    {
        for(int i = 0; i < 2; ++i) {
            this.messages[i] = this.messages[i + 1];
            this.messageTimers[i] = this.messageTimers[i + 1];
        }

        this.messages[2] = text;
        this.messageTimers[2] = 20;
    }

    /**
     * Advances every room object, then resolves monsters, effects, projectiles and item drops in
     * that order. Each list is scanned first and the entries to drop are gathered in removalList,
     * then removed in a second pass, so no vector changes while it is being iterated.
     */
    private void updateEntities()
    {
        // Every object in the room's linked list gets one update against the room.
        for(Hero obj = this.room.objectList.head; obj != null; obj = obj.next) {
            obj.update(this.room);
        }

        // Monsters are ticked and checked against the hero only while monsters are active
        // globally.
        if(GameConfig.monstersActive) {
            for(int i = 0; i < this.monsters.size(); ++i) {
                Monster monster;
                (monster = (Monster)this.monsters.elementAt(i)).tick();
                // On contact the hero is knocked back unless a roll of nextInt(100) reaches 100
                // minus stat 5, e.g. stat 5 of 15 gives knockback on rolls 0 to 84.
                if(monster.hits(this.getMainHero(), 1, 0)) {
                    if((RandomUtil.nextInt(100) < 100 - GameConfig.playerStats.getStat(5) ? 1 : 0) != 0) {
                        int direction = monster.direction;
                        int force = 10;
                        int dx = 0;
                        int dy = 0;
                        // Knockback force by monster kind: 10 for kind 0 and unlisted kinds, 20
                        // for kinds 2 and 3, 25 for kind 4, 30 or 50 for kind 6 in states 2 or 3,
                        // and 30 for kinds 7 and 8.
                        if(monster.kind == 0) {
                            force = 10;
                        } else if(monster.kind != 2 && monster.kind != 3) {
                            if(monster.kind == 4) {
                                force = 25;
                            } else if(monster.kind == 6) {
                                if(monster.state == 2) {
                                    force = 30;
                                } else if(monster.state == 3) {
                                    force = 50;
                                }
                            } else if(monster.kind == 7) {
                                force = 30;
                            } else if(monster.kind == 8) {
                                force = 30;
                            }
                        } else {
                            force = 20;
                        }

                        // The push follows the monster's direction: 0 pushes down, 1 up, 2 left
                        // and 3 right.
                        switch(direction) {
                            case 0:
                                dy = force;
                                break;
                            case 1:
                                dy = -force;
                                break;
                            case 2:
                                dx = -force;
                                break;
                            case 3:
                                dx = force;
                                break;
                            default:
                                break;
                        }

                        // Kind 9 replaces the push with a fixed 50 along its direction plus a
                        // random 30 sideways.
                        if(monster.kind == 9) {
                            switch(direction) {
                                case 0:
                                    dy = 50;
                                    dx = RandomUtil.nextInt(2) == 1 ? -30 : 30;
                                    break;
                                case 1:
                                    dy = -50;
                                    dx = RandomUtil.nextInt(2) == 1 ? -30 : 30;
                                    break;
                                case 2:
                                    dx = -50;
                                    dy = RandomUtil.nextInt(2) == 1 ? -30 : 30;
                                    break;
                                case 3:
                                    dx = 50;
                                    dy = RandomUtil.nextInt(2) == 1 ? -30 : 30;
                                    break;
                                default:
                                    break;
                            }
                        }

                        // the hero turns to face the attacker
                        int facing;
                        // Facing is the opposite of the monster's direction (0 and 1 swap, 2 and 3
                        // swap), so the hero faces the monster that pushed it.
                        switch(direction) {
                            case 0:
                                facing = 1;
                                break;
                            case 1:
                                facing = 0;
                                break;
                            case 2:
                                facing = 3;
                                break;
                            case 3:
                                facing = 2;
                                break;
                            default:
                                facing = 0;
                                break;
                        }

                        this.getMainHero().setFacing(facing);
                        this.getMainHero().knockBack(dx, dy, monster);
                    } else {
                        // A dodged hit shows the A_07 effect at the hero instead of knocking back.
                        EffectSprite effect;
                        (effect = new EffectSprite(null, null, null)).init(2, 0, this.getMainHero().x, this.getMainHero().y + 2, 1, "A_07");
                        this.room.addEntity(effect);
                    }
                }

                // Only one strike per frame: the check with argument 4 is tried first and gives
                // mode 1, otherwise the check with argument 1 gives mode 0.
                if(monster.hits(this.getMainHero(), 0, 4)) {
                    monster.strike(this.getMainHero().direction, 1, this.getMainHero());
                } else if(monster.hits(this.getMainHero(), 0, 1)) {
                    monster.strike(this.getMainHero().direction, 0, this.getMainHero());
                }

                // Only monsters that are dead and no longer active are scheduled for removal.
                if(monster.dead && !monster.active) {
                    this.removalList.addElement(monster);
                }
            }

            // Removal from the room is handed to room.removeMonster for each scheduled monster
            // found by equals.
            for(int i = 0; i < this.removalList.size(); ++i) {
                for(int j = 0; j < this.monsters.size(); ++j) {
                    if(this.monsters.elementAt(j).equals(this.removalList.elementAt(i))) {
                        Monster monster = (Monster)this.monsters.elementAt(j);
                        this.room.removeMonster(monster);
                        break;
                    }
                }
            }

            this.removalList.removeAllElements();
        }

        // Effects are dropped when they leave the camera's screen rectangle or report that they
        // finished.
        for(int i = 0; i < this.effects.size(); ++i) {
            EffectSprite effect;
            (effect = (EffectSprite)this.effects.elementAt(i)).update();
            if(!effect.isOnScreen(this.room.cameraX, this.room.cameraY, GameConfig.screenWidth, GameConfig.screenHeight)) {
                this.removalList.addElement(effect);
            } else if(effect.finished) {
                this.removalList.addElement(effect);
            }
        }

        for(int i = 0; i < this.removalList.size(); ++i) {
            for(int j = 0; j < this.effects.size(); ++j) {
                // Effects are matched by reference and removed both from this list and from the
                // room's object list.
                if(this.effects.elementAt(j) == this.removalList.elementAt(i)) {
                    EffectSprite effect = (EffectSprite)this.effects.elementAt(j);
                    this.effects.removeElement(effect);
                    this.room.objectList.remove(effect);
                    break;
                }
            }
        }

        this.removalList.removeAllElements();

        // A projectile stays only while on screen, active and not spent; anything else falls
        // through to the removal at the end of the loop.
        for(int i = 0; i < this.projectiles.size(); ++i) {
            Projectile projectile;
            if((projectile = (Projectile)this.projectiles.elementAt(i)).isOnScreen(this.room.cameraX, this.room.cameraY, GameConfig.screenWidth, GameConfig.screenHeight)) {
                if(projectile.active && !projectile.spent) {
                    // Enemy projectiles (side 1) knock the hero back; player projectiles (side 0)
                    // are checked against every monster.
                    if(projectile.side == 1 && projectile.hits(this.getMainHero(), 1, 0)) {
                        int angle = projectile.angle;
                        int force = 20;
                        // Force and angle by kind: 20 for kind 0, 60 for kind 1, 60 tilted 18
                        // degrees to a random side for kinds 2 and 3, and 40 tilted 27 degrees for
                        // kind 4.
                        if(projectile.kind == 1) {
                            force = 60;
                        } else if(projectile.kind == 2) {
                            force = 60;
                            angle = (RandomUtil.randomSigned(18) < 0 ? 18 : -18) + projectile.angle;
                        } else if(projectile.kind == 3) {
                            force = 60;
                            angle = (RandomUtil.randomSigned(18) < 0 ? 18 : -18) + projectile.angle;
                        } else if(projectile.kind == 4) {
                            force = 40;
                            angle = (RandomUtil.randomSigned(18) < 0 ? 27 : -27) + projectile.angle;
                        }

                        // lookup tables hold values scaled by 1000, one entry per 5 degrees
                        int dx = force * TrigTable.cos[(angle + 360) % 360 / 5] / 1000;
                        // For example an angle of -27 becomes (333 % 360) / 5 = index 66; dy is
                        // negated so a positive sine pushes the hero up the screen.
                        int dy = -(force * TrigTable.sin[(angle + 360) % 360 / 5]) / 1000;
                        this.getMainHero().knockBack(dx, dy, projectile);
                        // Kind 1 is marked spent and kind 4 gets a 20-frame timer; both stay in
                        // the list this frame.
                        if(projectile.kind == 1) {
                            projectile.spent = true;
                        } else if(projectile.kind == 4) {
                            projectile.setTimer(20);
                        }

                        // Kind 0 is deactivated on hit, so the next frame removes it.
                        if(projectile.kind == 0) {
                            projectile.active = false;
                        }
                        // Continue skips the removal line at the end of the loop, keeping
                        // projectiles that are still in play.
                        continue;
                    }

                    if(projectile.side == 0) {
                        for(int j = 0; j < this.monsters.size(); ++j) {
                            Monster monster = (Monster)this.monsters.elementAt(j);
                            if(projectile.hits(monster, 1, 0)) {
                                // Monsters take the projectile's hit with zero knockback distance.
                                monster.knockBack(0, 0, projectile);
                            }
                        }
                    }
                    continue;
                }
            }

            this.removalList.addElement(projectile);
        }

        for(int i = 0; i < this.removalList.size(); ++i) {
            for(int j = 0; j < this.projectiles.size(); ++j) {
                if(this.projectiles.elementAt(j).equals(this.removalList.elementAt(i))) {
                    Projectile projectile = (Projectile)this.projectiles.elementAt(j);
                    this.projectiles.removeElement(projectile);
                    this.room.objectList.remove(projectile);
                    break;
                }
            }
        }

        this.removalList.removeAllElements();

        // Drops move through three stages: bouncing until landed, waiting until the target comes
        // within 120, then flying in and being collected; collection is handled the frame after
        // the drop reaches its target.
        for(int i = 0; i < this.itemDrops.size(); ++i) {
            ItemDrop drop;
            if((drop = (ItemDrop)this.itemDrops.elementAt(i)).collected) {
                // Money and cultivation drops add to their counters; experience is doubled, e.g.
                // 15 becomes 30; any other item goes to the inventory; each adds a pickup line.
                if(drop.item.name.equals("金钱")) {
                    Wallet.silver += drop.item.silverAmount;
                    this.addMessage("金钱x" + drop.item.silverAmount);
                } else if(drop.item.name.equals("心法")) {
                    GameConfig.playerStats.cultivation += drop.item.cultivationAmount;
                    System.out.println("心法= " + drop.item.cultivationAmount);
                    this.addMessage("心法x" + drop.item.cultivationAmount);
                } else if(drop.item.name.equals("经验")) {
                    GameConfig.playerStats.addExp(drop.item.expAmount << 1);
                    this.addMessage("经验x" + (drop.item.expAmount << 1));
                    // A level gained from this drop shows a dialog and switches on the main hero's
                    // level-up effect.
                    if(GameConfig.playerStats.leveledUp) {
                        DialogBox.show("主角升到了" + GameConfig.playerStats.level + "级", false);
                        ((PlayerHero)this.heroes[mainHeroIndex]).levelUpEffect = true;
                    }
                } else {
                    GameConfig.inventory.add(drop.item);
                    this.addMessage(drop.item.name + "x1");
                }

                this.removalList.addElement(drop);
            } else if(!drop.landed) {
                // bounce until it comes to rest
                drop.z += drop.vz;
                // At or below the ground the vertical speed flips and keeps 60 percent, e.g. -10
                // becomes 6 (-(-10)*6/10); above it gravity is added each frame.
                if(drop.z <= 0) {
                    drop.vz = -drop.vz * 6 / 10;
                } else {
                    drop.vz += drop.gravity;
                }

                // Positions are kept in thousandths of a pixel and divided by 1000 when placed.
                drop.fixedX += drop.vx;
                drop.fixedY += drop.vy;
                // The drop settles once the bounce speed has decayed to 0 while below the ground,
                // then snaps to ground level and stops sliding.
                if(drop.vz == 0 && drop.z < 0) {
                    drop.landed = true;
                    drop.z = 0;
                    drop.vx = 0;
                    drop.vy = 0;
                    drop.setPosition(drop.fixedX / 1000, drop.fixedY / 1000);
                }
            } else {
                // fly towards the target once it is close enough
                drop.speed = 6;
                // A landed drop waits until its target is within 120 and then moves towards it
                // every frame.
                if(drop.isWithin(drop.target, 120)) {
                    int angle = drop.angleTo(drop.x, drop.y, drop.target);
                    // Velocity is speed*2 times the table value, in thousandths; at angle 0 with
                    // the table's 1000 scale that is 12000, or 12 pixels per frame.
                    drop.vx = drop.speed * TrigTable.cos[(angle + 360) % 360 / 5] << 1;
                    drop.vy = -(drop.speed * TrigTable.sin[(angle + 360) % 360 / 5] << 1);
                    drop.fixedX += drop.vx;
                    drop.fixedY += drop.vy;
                    drop.setPosition(drop.fixedX / 1000, drop.fixedY / 1000);
                    // Within 16 the drop is marked collected and is credited on the next frame.
                    if(drop.isWithin(drop.target, 16)) {
                        drop.collected = true;
                    }
                }
            }
        }

        for(int i = 0; i < this.removalList.size(); ++i) {
            for(int j = 0; j < this.itemDrops.size(); ++j) {
                if(this.itemDrops.elementAt(j).equals(this.removalList.elementAt(i))) {
                    ItemDrop drop = (ItemDrop)this.itemDrops.elementAt(j);
                    this.itemDrops.removeElement(drop);
                    break;
                }
            }
        }

        this.removalList.removeAllElements();
    }

    /**
     * Paints the current state: the world with optional overlay and regeneration prompt in play,
     * the revive prompt or game-over screen in state 1, and the prompt alone in state 3.
     */
    public final void render(Graphics graphics)
    {
        switch(this.state) {
            case 0:
                this.renderWorld(graphics);
                if(this.canvas != null) {
                    if(this.canvas.overlayActive) {
                        this.canvas.paintOverlay(graphics);
                    }

                    // While a regeneration offer is open, its panel and price are drawn over the
                    // world and the rest of this method is skipped.
                    if(this.regenState == 1) {
                        if(this.canvas.gameMenu != null) {
                            if(this.canvas.gameMenu.uiSprites != null) {
                                this.canvas.gameMenu.uiSprites.getSprite(14).draw(graphics, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2);
                            } else {
                                // The UI sprites are created on the first frame they are missing,
                                // so the panel appears from the next frame.
                                this.canvas.gameMenu.uiSprites = new MenuPanel2(this.canvas.gameMenu.uiSprites, "/U_00");
                            }
                        }

                        // White text, anchored at its horizontal centre and bottom (33), 50 pixels
                        // above the screen centre.
                        graphics.setColor(16777215);
                        graphics.drawString("是否花费" + this.regenCost + "两回复气血?", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - 50, 33);
                        return;
                    }
                }
                break;
            case 1:
                if(this.gameOverShown) {
                    // The world is still rendered under the black fill so its side effects, such
                    // as message timers and fade steps, keep advancing.
                    this.renderWorld(graphics);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    graphics.setFont(GameConfig.largeFont);
                    // Text anchored at horizontal centre and baseline (65), drawn with the outline
                    // helper in the large font, then the exit hint in the normal font.
                    TextDrawer.drawOutlined(graphics, "英雄请重新来过！", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, 65, -16777216, -65536);
                    graphics.setFont(GameConfig.font);
                    TextDrawer.drawOutlined(graphics, "按5键退出", GameConfig.screenWidth / 2, GameConfig.screenHeight - 10, 65, -16777216, -65536);
                    return;
                }
                this.renderPrompt(graphics);
                return;
            case 3:
                this.renderPrompt(graphics);
                break;
            default:
                break;
        }

    }

    /**
     * Draws the revive prompt on black: title lines from the top, the current cultivation at
     * mid-screen, the question in the lower third, and yes/no labels in the bottom corners.
     */
    private void renderPrompt(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(16777215);

        for(int i = 0; i < this.reviveTitleLines.length; ++i) {
            // Lines are spaced one and a half line heights apart, starting a tenth of the way
            // down, anchored top-left (20).
            graphics.drawString(this.reviveTitleLines[i], 5, GameConfig.screenHeight / 10 + i * 3 * GameConfig.lineHeight / 2, 20);
        }

        graphics.drawString(this.reviveBalanceLabel + GameConfig.playerStats.cultivation, 5, GameConfig.screenHeight / 2, 20);

        for(int i = 0; i < this.reviveQuestionLines.length; ++i) {
            graphics.drawString(this.reviveQuestionLines[i], 5, 2 * GameConfig.screenHeight / 3 + i * 3 * GameConfig.lineHeight / 2, 20);
        }

        // The yes label is anchored bottom-left (36) and the no label bottom-right (40), each 20
        // pixels in from the side.
        graphics.drawString("是", 20, GameConfig.screenHeight - 5, 36);
        graphics.drawString("否", GameConfig.screenWidth - 20, GameConfig.screenHeight - 5, 40);
    }

    /**
     * Paints the room, pickup lines, the name of a nearby object, weather, overlay, debug trigger
     * boxes, status text and the fade, in that order, so later layers cover earlier ones.
     */
    private void renderWorld(Graphics graphics)
    {
        if(this.room != null) {
            this.room.paint(graphics, 0, 0, true);
        }

        // pickup messages with a dark outline
        for(int i = 2; i >= 0; --i) {
            // Timers drop once per drawn frame, so a line set to 20 shows for 19 frames; the loop
            // goes from newest to oldest.
            --this.messageTimers[i];
            if(this.messageTimers[i] > 0) {
                String text = this.messages[i];
                int x = GameConfig.screenWidth - 4;
                // The newest line sits 33 pixels above the bottom and each older one a font height
                // plus 1 higher, all right-aligned 4 pixels from the edge.
                int y = GameConfig.screenHeight - 33 - (2 - i) * (GameConfig.font.getHeight() + 1);
                graphics.setFont(GameConfig.font);
                graphics.setColor(4854016);
                // Four copies one pixel off in each direction draw the outline before the text
                // itself.
                graphics.drawString(text, x - 1, y, 40);
                graphics.drawString(text, x + 1, y, 40);
                graphics.drawString(text, x, y - 1, 40);
                graphics.drawString(text, x, y + 1, 40);
                graphics.setColor(16769155);
                graphics.drawString(text, x, y, 40);
            }
        }

        // Only the first active object of another type near the main hero is considered; the loop
        // stops there even if that object has no label.
        for(Hero obj = this.room.objectList.head; obj != null; obj = obj.next) {
            if(obj.type != this.getMainHero().type) {
                if(obj.active && this.getMainHero().isNear(obj)) {
                    if(obj.label != null && !obj.label.equals("")) {
                        // The label box is centred horizontally with 5 pixels of padding on each
                        // side and sits one line height from the top.
                        TextDrawer.drawBox(graphics, (GameConfig.screenWidth - GameConfig.font.stringWidth(obj.label) >> 1) - 5, GameConfig.lineHeight, GameConfig.font.stringWidth(obj.label) + 10,
                                GameConfig.lineHeight + 10, 8046847, 1148086);
                        graphics.setColor(-1);
                        TextDrawer.drawText(graphics, obj.label, GameConfig.screenWidth >> 1, GameConfig.lineHeight + 5, 17);
                    }
                    break;
                }
            }
        }

        if(this.weatherType > 0) {
            switch(this.weatherType) {
                case 1:
                    // rain with splashes
                    graphics.setColor(-1);

                    // Drops are drawn at new random positions every frame rather than moved, so
                    // nothing about a streak carries between frames.
                    for(int i = 0; i < this.particleCount; ++i) {
                        int x = RandomUtil.nextRaw() % GameConfig.screenWidth;
                        int y = RandomUtil.nextRaw() % GameConfig.screenHeight;
                        // For a speed of 2 the range is 30 - 10 = 20, so lengths run from 10 up to
                        // 29 for non-negative raw values.
                        int length = RandomUtil.nextRaw() % this.rainLengthRange + this.rainMinLength;
                        // Each streak ends at (x, y + length) and starts length*slant/10 pixels to
                        // the left, e.g. length 20 and slant 2 gives 4.
                        graphics.drawLine(x - length * this.rainSlant / 10, y, x, y + length);
                        // A splash takes the end point of this drop when its countdown reaches 0
                        // and then counts 3, 2, 1, 0.
                        if(this.splashTimer[i] == 0) {
                            this.splashX[i] = x;
                            this.splashY[i] = y + length;
                            this.splashTimer[i] = 3;
                        } else {
                            this.splashTimer[i]--;
                        }
                    }

                    for(int i = 0; i < this.particleCount; ++i) {
                        // Side droplets appear only while the countdown is above 1, moving
                        // outwards as it is higher.
                        if(this.splashTimer[i] > 1) {
                            graphics.drawLine(this.splashX[i] - 3 - this.splashTimer[i], this.splashY[i] - 3,
                                    this.splashX[i] - 3 - this.splashTimer[i], this.splashY[i] - 3);
                            graphics.drawLine(this.splashX[i] + 3 + this.splashTimer[i], this.splashY[i] - 3,
                                    this.splashX[i] + 3 + this.splashTimer[i], this.splashY[i] - 3);
                        }

                        // The ring shrinks as the countdown falls: width 10, 7, 4, 1 and height 6,
                        // 4, 2, 0 for countdowns 3 to 0.
                        graphics.drawArc(this.splashX[i] - this.splashTimer[i], this.splashY[i] + (6 - this.splashTimer[i]),
                                10 - (3 - this.splashTimer[i]) * 3, 6 - (3 - this.splashTimer[i] << 1), 0, 360);
                    }
                    break;
                case 2:
                    // snow, occasionally pushed by wind
                    if(this.windTicks > 0) {
                        --this.windTicks;
                        // Wind moves every flake one pixel per frame: 0 down, 1 up, 2 left, 3
                        // right.
                        switch(this.windDirection) {
                            case 0:
                                for(int i = 0; i < this.snowY.length; ++i) {
                                    ++this.snowY[i];
                                }
                                break;
                            case 1:
                                for(int i = 0; i < this.snowY.length; ++i) {
                                    --this.snowY[i];
                                }
                                break;
                            case 2:
                                for(int i = 0; i < this.snowX.length; ++i) {
                                    --this.snowX[i];
                                }
                                break;
                            case 3:
                                for(int i = 0; i < this.snowX.length; ++i) {
                                    ++this.snowX[i];
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // With no wind blowing, a 1 in 100 chance starts 120 frames of wind in a
                        // random direction.
                        this.windTicks = RandomUtil.chance(1, 100) ? 120 : 0;
                        if(this.windTicks > 0) {
                            this.windDirection = RandomUtil.nextRaw() % 4;
                        }
                    }

                    graphics.setColor(-1);

                    for(int i = 0; i < this.snowX.length; ++i) {
                        // drawRect covers size plus one pixels, so sizes 0 and 1 give one-pixel
                        // and two-pixel flakes.
                        graphics.drawRect(this.snowX[i], this.snowY[i], this.snowSize[i], this.snowSize[i]);
                    }

                    // (t + 20) % 19 equals (t + 1) % 19 for these values, so the counter cycles 0
                    // to 18 and hits 0 every 19 frames.
                    this.snowTick = (this.snowTick + 20) % 19;
                    if(this.snowTick == 0) {
                        int start = RandomUtil.nextRaw() % 10;
                        int step = RandomUtil.nextRaw() % 10 + 1;

                        // Every step-th flake from a random start of 0 to 9 gets a new direction
                        // and speed, e.g. start 3, step 4 changes 3, 7, 11 and so on.
                        for(int i = start; i < this.snowX.length; i += step) {
                            this.snowLeft[i] = RandomUtil.nextRaw() % 2 == 0;
                            this.snowDrift[i] = RandomUtil.nextRaw() % 2 + this.weatherSpeed;
                            this.snowFall[i] = 1 + RandomUtil.nextRaw() % 2;
                        }
                    }

                    for(int i = 0; i < this.snowX.length; ++i) {
                        this.snowY[i] += this.snowFall[i];
                        this.snowX[i] = this.snowLeft[i] ? this.snowX[i] - this.snowDrift[i] : this.snowX[i] + this.snowDrift[i];
                        // Flakes wrap horizontally across the screen; adding the width first keeps
                        // a left drift past 0 on screen.
                        this.snowX[i] = (this.snowX[i] + GameConfig.screenWidth) % GameConfig.screenWidth;
                        // A flake that falls off the bottom restarts at the top with a new column,
                        // motion and size.
                        if(this.snowY[i] >= GameConfig.screenHeight) {
                            this.snowY[i] = 0;
                            this.snowX[i] = RandomUtil.nextRaw() % GameConfig.screenWidth;
                            this.snowLeft[i] = RandomUtil.nextRaw() % 2 == 0;
                            this.snowDrift[i] = RandomUtil.nextRaw() % 2 + this.weatherSpeed;
                            this.snowFall[i] = 1 + RandomUtil.nextRaw() % 2;
                            this.snowSize[i] = RandomUtil.nextRaw() % 3 < 1 ? 1 : 0;
                        }
                    }
                    break;
                case 3:
                    // fog layer with drifting clouds
                    for(int i = 0; i < GameConfig.screenWidth / this.fogImage.getWidth() + 1; ++i) {
                        // Fog tiles cover the screen with one extra per axis, e.g. 240/100 + 1 = 3
                        // columns, so a part-tile fills the remainder.
                        for(int j = 0; j < GameConfig.screenHeight / this.fogImage.getHeight() + 1; ++j) {
                            graphics.drawImage(this.fogImage, i * this.fogImage.getWidth(), j * this.fogImage.getHeight(), 20);
                        }
                    }

                    // Each cloud moves by its speed per frame and wraps at the map edges to a new
                    // random height.
                    for(int i = 0; i < this.particleCount; ++i) {
                        graphics.drawImage(this.cloudUsesA[i] ? this.cloudImageA : this.cloudImageB, this.cloudX[i] - this.room.cameraX,
                                this.cloudY[i] - this.room.cameraY, 20);
                        this.cloudX[i] += this.cloudSpeed[i];
                        if(this.cloudX[i] > this.room.mapWidth) {
                            this.cloudX[i] = -(this.cloudUsesA[i] ? this.cloudImageA.getWidth() : this.cloudImageB.getWidth());
                            this.cloudY[i] = RandomUtil.nextInt(this.room.mapHeight);
                        } else if(this.cloudX[i] + (this.cloudUsesA[i] ? this.cloudImageA.getWidth() : this.cloudImageB.getWidth()) < 0) {
                            this.cloudX[i] = this.room.mapWidth;
                            this.cloudY[i] = RandomUtil.nextInt(this.room.mapHeight);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        if(this.overlayEnabled) {
            // The overlay sprite is kept on frame 0 and drawn centred, with its particles on top.
            this.overlaySprite.setFrame(0, -1);
            this.overlaySprite.draw(graphics, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2);

            for(int i = 0; i < this.particles.length; ++i) {
                this.particles[i].draw(graphics);
            }
        }

        if(DebugFlags.showTriggers) {
            // Debug view: each trigger's bounds are outlined in screen coordinates by subtracting
            // the camera.
            for(int i = 0; i < this.room.triggers.size(); ++i) {
                Interactable trigger = (Interactable)this.room.triggers.elementAt(i);
                graphics.setColor(-16776961);
                graphics.drawRect(trigger.bounds.x - this.room.cameraX, trigger.bounds.y - this.room.cameraY, trigger.bounds.width, trigger.bounds.height);
            }
        }

        // The room's status text is drawn outlined at the left edge, 30 pixels from the top.
        if(this.statusVisible) {
            TextDrawer.drawOutlined(graphics, this.room.statusText, 0, 30, 20, 0, 16777215);
        }

        // screen fade built from 60x80 tiles
        int columns = GameConfig.screenWidth / 60;
        // The fade tile is 60 by 80, so e.g. a 240 by 320 screen takes 4 columns and 4 rows; any
        // remainder past whole tiles is not covered.
        int rows = GameConfig.screenHeight / 80;
        // Fade-in stacks 4, 3, 2, then 1 copies of the tile over the screen on successive frames,
        // after which nothing is drawn.
        if(this.fadeMode == 0) {
            if(this.fadeSteps > 0) {
                for(int layer = 0; layer < this.fadeSteps; ++layer) {
                    for(int row = 0; row < rows; ++row) {
                        for(int column = 0; column < columns; ++column) {
                            graphics.drawImage(this.fadeImage, column * 60, row * 80, 0);
                        }
                    }
                }

                --this.fadeSteps;
                return;
            }
        } else {
            // Fade-out stacks 0, 1, 2, then 3 copies, and once the steps run out it fills the
            // screen black every frame until the mode changes.
            if(this.fadeSteps > 0) {
                for(int layer = 0; layer < 4 - this.fadeSteps; ++layer) {
                    for(int row = 0; row < rows; ++row) {
                        for(int column = 0; column < columns; ++column) {
                            graphics.drawImage(this.fadeImage, column * 60, row * 80, 0);
                        }
                    }
                }

                --this.fadeSteps;
                return;
            }

            graphics.setColor(0);
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }

    }

    /**
     * Starts a four-frame fade; mode 0 fades in and any other mode fades out and then holds the
     * screen black.
     */
    public final void startFade(int mode)
    {
        this.fadeMode = mode;
        this.fadeSteps = 4;
    }

    public final void setStatusVisible(boolean visible)
    {
        this.statusVisible = visible;
    }

    /**
     * Turns the full-screen overlay on or off; turning it on loads the sprite and the particles if
     * missing, turning it off releases only the sprite.
     */
    public final void setOverlayEnabled(boolean enabled)
    {
        this.overlayEnabled = enabled;
        if(this.overlayEnabled && this.particles == null) {
            this.particles = new Particle[20];

            for(int i = 0; i < this.particles.length; ++i) {
                this.particles[i] = new Particle();
                // Since i stays below 20, every particle starts at y 320 with x stepping by 24
                // from 0 to 456 and the last argument alternating 0 and 1.
                this.particles[i].init(24 * (i % 20), 320 + i / 20 * 160, i % 2);
            }
        }

        if(this.overlayEnabled && this.overlaySprite == null) {
            this.overlaySprite = new MenuPanel2("/A_05");
        }

        if(!this.overlayEnabled && this.overlaySprite != null) {
            this.overlaySprite.release();
            this.overlaySprite = null;
        }

    }

    /**
     * Switches weather: the arrays of the current type are dropped first, then those of the new
     * type are allocated and seeded at random. Fog needs the room's map size, so the map must be
     * loaded before type 3 is set.
     */
    public final void setWeather(int type, int amount, int speed)
    {
        switch(this.weatherType) {
            case 1:
                this.splashX = null;
                this.splashY = null;
                this.splashTimer = null;
                break;
            case 2:
                this.snowX = null;
                this.snowY = null;
                this.snowDrift = null;
                this.snowFall = null;
                this.snowSize = null;
                break;
            case 3:
                this.cloudX = null;
                this.cloudY = null;
                this.cloudUsesA = null;
                this.cloudImageA = null;
                this.cloudImageB = null;
                break;
            default:
                break;
        }

        this.weatherType = type;
        this.weatherAmount = amount;
        this.weatherSpeed = speed;
        switch(this.weatherType) {
            case 1:
                // Rain uses ten drops per unit of amount; a higher absolute speed shortens the
                // random part of each streak by 5 per step.
                this.particleCount = this.weatherAmount * 10;
                this.rainMinLength = 10;
                this.rainLengthRange = 30 - Math.abs(this.weatherSpeed) * 5;
                this.rainSlant = this.weatherSpeed;
                this.splashX = new int[this.particleCount];
                this.splashY = new int[this.particleCount];
                this.splashTimer = new int[this.particleCount];

                for(int i = 0; i < this.particleCount; ++i) {
                    // Splash countdowns start staggered so the drops do not all splash on the same
                    // frame.
                    this.splashTimer[i] = RandomUtil.nextRaw() % 3;
                }

                return;
            case 2:
                // Snow uses 64 flakes per unit of amount (amount << 6), spread at random over the
                // screen.
                this.particleCount = this.weatherAmount << 6;
                this.snowX = new int[this.particleCount];
                this.snowY = new int[this.particleCount];
                this.snowLeft = new boolean[this.particleCount];
                this.snowDrift = new int[this.particleCount];
                this.snowFall = new int[this.particleCount];
                this.snowSize = new int[this.particleCount];

                for(int i = 0; i < this.snowX.length; ++i) {
                    this.snowX[i] = RandomUtil.nextRaw() % GameConfig.screenWidth;
                    this.snowY[i] = RandomUtil.nextRaw() % GameConfig.screenHeight;
                    this.snowLeft[i] = RandomUtil.nextRaw() % 2 == 0;
                    this.snowDrift[i] = RandomUtil.nextRaw() % 2 + this.weatherSpeed;
                    this.snowFall[i] = 1 + RandomUtil.nextRaw() % 2;
                    this.snowSize[i] = RandomUtil.nextRaw() % 3 < 1 ? 1 : 0;
                }

                return;
            case 3:
                this.fogImage = RandomUtil.loadImage("/fog.png");
                this.cloudImageA = RandomUtil.loadImage("/fog01.png");
                this.cloudImageB = RandomUtil.loadImage("/fog02.png");
                this.particleCount = this.weatherAmount;
                this.cloudSpeed = new int[this.particleCount];
                this.cloudX = new int[this.particleCount];
                this.cloudY = new int[this.particleCount];
                this.cloudUsesA = new boolean[this.particleCount];

                for(int i = 0; i < this.particleCount; ++i) {
                    this.cloudX[i] = RandomUtil.nextInt(this.room.mapWidth);
                    this.cloudY[i] = RandomUtil.nextInt(this.room.mapHeight);
                    this.cloudUsesA[i] = RandomUtil.randomBoolean();
                    // Each cloud drifts at weatherSpeed, randomly left or right.
                    this.cloudSpeed[i] = RandomUtil.randomSigned(10) > 0 ? this.weatherSpeed : -this.weatherSpeed;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Prepares a new game by building the hero party; the start map is entered separately by
     * enterStartMap.
     */
    public final void startDefault()
    {
        if (DebugFlags.debugLog) {
            System.out.println("MapManager.initDefaultStart()");
        }

        this.createHeroes();
    }

    /**
     * Clears global tasks, resets the loader and builds heroCount player heroes, all inactive,
     * then makes the hero at the stored mainHeroIndex the leader, which reactivates it.
     */
    public final void createHeroes()
    {
        GameConfig.tasks.clear();
        ResourceLoader.reset();
        this.heroes = new Hero[this.heroCount];

        for(int i = 0; i < this.heroCount; ++i) {
            this.heroes[i] = new PlayerHero(i, null, this.menu, this.room);
            this.heroes[i].setMode(0);
            this.heroes[i].active = false;
        }

        // The first hero is published before setMainHero replaces it with the chosen leader.
        GameConfig.mainHero = this.heroes[0];

        for(int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].active = false;
        }

        this.setMainHero(this.mainHeroIndex);
    }

    /**
     * Moves the party to the configured start map and position, then loads and runs the start
     * script bound to the main hero.
     */
    public final void enterStartMap()
    {
        DialogBox.enter(this.canvas, DebugFlags.startMapId, DebugFlags.startX, DebugFlags.startY);
        ResourceLoader.execute(ResourceLoader.load("/" + DebugFlags.startScript, this.heroes[this.mainHeroIndex], true));
    }

    /**
     * Stores the main hero index followed by the room state; readState reads them back in the same
     * order.
     */
    public final void writeState(DataSink sink)
    {
        sink.writeInt(this.mainHeroIndex);
        this.room.write(sink);
    }

    /**
     * Heroes must already exist, because the leader is re-chosen before the room state is read.
     */
    public final void readState(DataInputStream stream) throws IOException
    {
        this.mainHeroIndex = stream.readInt();
        this.setMainHero(this.mainHeroIndex);
        this.room.read(stream);
    }

    /**
     * Clears the prev and next links on every hero first, then detaches each one and passes it to
     * the visitor in array order.
     */
    public final void visitHeroes(HeroVisitor visitor)
    {
        for(int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].prev = null;
            this.heroes[i].next = null;
        }

        for(int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].detach();
            visitor.visit(this.heroes[i]);
        }

    }

    /**
     * Places every hero on the same point, so followers start stacked on the leader.
     */
    public final void moveHeroes(int x, int y)
    {
        for(int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].setPosition(x, y);
        }

    }

    /**
     * Frees canvas resources, the room and the shared effect sprite; onShow builds the effect
     * sprite again if the scene is shown later.
     */
    public final void dispose()
    {
        this.canvas.clearResources();
        this.room.release();
        if(this.effectSprite != null) {
            this.effectSprite.release();
            this.effectSprite = null;
        }

    }

    /**
     * Runs each time the scene appears: prepares the room every time and creates the shared A_03
     * effect sprite only if missing.
     */
    public final void onShow()
    {
        if(!menuInitialized) {
            this.canvas.gameMenu.loadSprites();
            this.canvas.gameMenu.loadData();
            menuInitialized = true;
        }

        this.room.prepare();
        if(this.effectSprite == null) {
            this.effectSprite = new EffectSprite(null, null, null);
            this.effectSprite.init(2, 0, 0, 0, 0, "A_03");
        }

    }

    /**
     * Drops each hero's queued path and zeroes its pending step, which lets update accept input
     * for the main hero again.
     */
    public final void clearHeroLists()
    {
        for(int i = 0; i < this.heroes.length; ++i) {
            Hero hero;
            if((hero = this.heroes[i]).path != null) {
                hero.path.removeAllElements();
                hero.pathDirections.removeAllElements();
            }

            hero.stepY = 0;
            hero.stepX = 0;
        }

    }

    /**
     * Opens the game menu on page 11 with the start map selected, saves into the second slot, and
     * leaves saveSlot at 1 afterwards.
     */
    public final void autoSave()
    {
        this.canvas.switchScene(this.canvas.gameMenu, false, true, false);
        this.canvas.gameMenu.setScene(11);
        this.canvas.gameMenu.selectMap(Constants.startMap);
        GameConfig.saveSlot = 2;
        this.canvas.saveManager.saveGame(1);
        DialogBox.show("已自动记录在第二存档", false);
        GameConfig.saveSlot = 1;
    }

    /**
     * Pausing freezes the room and loads the pause animation if it is not already loaded;
     * unpausing unfreezes the room and releases the animation, so update stops checking it.
     */
    public final void setPaused(boolean paused)
    {
        this.paused = paused;
        if(paused) {
            this.room.frozen = true;
            if(this.pauseSprite == null) {
                this.pauseSprite = new MenuPanel2("/A_08");
                return;
            }
        } else {
            this.room.frozen = false;
            this.pauseSprite.release();
            this.pauseSprite = null;
        }

    }
}
