/*
 * Runs a penalty-shootout game on a full-screen canvas: paint draws the splash, player-select
 * menu, gameplay or end screen depending on screenState, and the key callbacks move between those
 * screens and set the aiming flags. During gameplay each repaint runs one tick. The HUD, wind and
 * power gauge are drawn first, then the keeper's animation state machine, the aim reticle, the
 * ball's eight-step flight, and last the shooter's run-up and the shot outcome. All of these read
 * and write the same instance fields, so the call order in drawPlayScreen is part of the logic.
 * After five kicks the outcome decides whether play continues at the next level or the game ends.
 */
package caldeBex;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A FullCanvas subclass, so the game draws over the whole display with no command bar. The game
 * state sits in mutable instance fields that paint, keyPressed and keyReleased change directly, so
 * none of it is synchronized.
 */
public class PenaltyCanvas extends FullCanvas {

    // ==================================================================
    //  STATE CONSTANTS
    // ==================================================================

    /** State: splash screen. */
    public static final int STATE_SPLASH = 0;
    /** State: main menu (player selection). */
    public static final int STATE_MENU = 2;
    /** State: active gameplay (kicker vs. keeper). */
    public static final int STATE_GAMEPLAY = 3;
    /** State: end-of-game screen (win/lose). */
    public static final int STATE_GAMEOVER = 4;
    
    // Current screen state
    public int screenState = 0;

    /**
     * Gives access to the controller's paused flag, the main menu, the high-score check and the
     * score form.
     */
    CaldeBex midlet;
    /**
     * Loads images by resource path and supplies the random rolls through randomInRange.
     */
    ImageRandomHelper resourceLoader = new ImageRandomHelper(this);

    // ===== PLAYER DATA =====
    private static final int[] playerSkills = { 70, 60, 80, 85, 65, 70, 70, 85, 95, 80, 65, 75, 80, 70, 85, 65, 65, 70, 90, 70, 65, 70, 70, 65, 80, 70, 70, 70 };
    /**
     * Shown in the HUD and on the menu for the selected index. For example, selectOffset -52 gives
     * index 2.
     */
    private static final String[] playerNames = { "1:Cordoba", "2:Emre", "3:Tayfur", "4:Ahmet", "5:Ronaldo", "6:Yasin", "8:Ali", "9:Pancu", "10:Sergen", "11:Sinan", "14:Umit", "16:Serdar", "17:Kaan", "19:Ibrahim", "20:Giunti", "22:Ramazan", "23:Umit", "25:Serkan", "2:Ilie", "30:Zago", "32:Yasin Y.", "33:Mustafa", "41:Serdar T.", "55:Gokhan", "67:Tumer", "71:Okan", "77:Ahmed", "79:Hakan" };
    /**
     * Always a multiple of -26 between 0 and -702, so it gives both the player index (0 to 27) and
     * the pixel offset into the 26-pixel photo strip in playerPhoto.
     */
    public int selectOffset = 0;

    // ========================================================================
    // GAME IMAGE & ANIMATION VARIABLES
    // ========================================================================
    // -- Image references --
    Image keeperImage, shooterImage, stadiumImage, playerPhoto, menuBackground, windImage, targetImage, cardImage;
    /** Ball animation frames indexed 1-3. */
    Image[] ballImages;
    /**
     * Each image is loaded once into these fields and set back to null in releaseImages or when
     * the game starts, so it can be freed on a small heap.
     */
    Image arrowImage, outImage, spareImage, goalBallsImage, goalSmallImage, powerPanelImage;
    private int unusedP = 0, unusedQ = 0;

    /**
     * Column of the 8-pixel-wide frames in arrowImage used for each menu arrow. A key press
     * switches to the highlighted column and keyReleased restores 2 and 3.
     */
    private int leftArrowOffset = 2, rightArrowOffset = 3;

    // -- Ball physics --
    /** Current step counter of ball flight trajectory. */
    private int ballFlightStep = 0;
    /** Sway offset applied to ball X during flight. */
    private int swayDelta = 0;
    /** Index of ball image to display (ballImages[ballFrame]). */
    private int ballFrame = 2;

    // -- Goalkeeper animation & AI --
    /** Goalkeeper sprite frame index (0-20 for full dive set). */
    private int animState = 0;
    /** Target frame for end of current animation phase. */
    private int nextState = 0;
    /** Shooter animation frame. */
    private int phase = 0;
    /**
     * Counts repaints within the current keeper frame. Every branch of animateDive reuses it, so
     * it is cleared whenever the frame or branch changes.
     */
    private int phaseTimer = 0;
    /** Frame counter used as a general-purpose pause between animation states. */
    private int pauseTimer = 0;

    // -- Goalkeeper and shooter screen positions --
    private int keeperX = 58;   // Goalkeeper X position on screen
    /**
     * shooterX and shooterY are the shooter's rest position, which resolveShot restores after each
     * kick.
     */
    private int shooterX = 27;  // Shooter X position on screen
    private int shooterY = 64;  // Shooter Y position on screen

    // -- Kick target position --
    private int targetX = 64;
    /**
     * targetX and targetY are the point the ball is aimed at. They are fixed on the fire-key
     * release from the aim reticle and are used for the flight steps and for the keeper AI zone.
     */
    private int targetY = 52;

    /**
     * The reticle the player moves with the direction keys; moveAim keeps it between x 0 and 130
     * and between y 20 and 60.
     */
    private int aimX = 64;
    private int aimY = 52;
    /**
     * The ball starts and is reset at the penalty spot (64, 102) drawn in drawHud.
     */
    private int ballX = 64;
    private int ballY = 102;
    /**
     * The keeper's standing height. Dive frames raise or lower it, and it is set back to 35 when
     * the dive ends.
     */
    private int keeperY = 35;
    /**
     * The result of getShotZone at the landing point. Nonzero means the ball struck a post or the
     * bar and is nudged away each tick.
     */
    private int hitZone = 0;

    /**
     * The goal area from getTargetZone where the ball landed, or 0 when it landed outside the
     * goal, which triggers the out overlay.
     */
    private int hitZoneKind = 0;
    /**
     * The goal area under the aim point at the moment of the kick. It selects the keeper's
     * reaction in resolveShot and the +5 score bonus.
     */
    private int shotType = 0;
    /**
     * moveDirection is targetX minus ballX, and its sign picks the dive side and sprite
     * orientation. dxStep and dyStep are one eighth of the full distance because the flight lasts
     * eight steps. For example, aiming at x 100 gives moveDirection 36 and dxStep 4.
     */
    private int moveDirection = 0, dyTotal = 0, dyStep = 0, dxStep = 0;
    public Sound music;
    /**
     * When true, a conceded goal triggers a 100 ms vibration through DeviceControl.
     */
    public boolean vibrationEnabled = true;
    /**
     * Set when the fire key is released after locking the aim, and cleared when the shooter's
     * run-up reaches the kick.
     */
    private boolean shotInProgress = false;
    /**
     * True while the keeper plays the dive frames; it is set from the shooter's fourth frame.
     */
    private boolean diveInProgress = false;
    /**
     * ballKicked lets drawBall advance the flight; ballStopped marks that the landing point has
     * been sampled.
     */
    private boolean ballKicked = false;
    private boolean ballStopped = false;
    /**
     * A 1 draws the selected player's shooter mirrored, and puts the HUD name and photo on the
     * left instead of the right.
     */
    private static byte[] flipFlags = { 1, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0 };
    private int tickCount = 0;
    private int resetFlag = 0;
    /**
     * Values 1 to 4 choose the wind arrow's rotation. A random value is chosen when a game starts,
     * and the value goes back to 1 after every kick.
     */
    private int windDirection = 1;
    /**
     * A roll from randomInRange(0, 100), compared against a difficulty threshold to decide whether
     * the keeper's reaction becomes a save or a goal.
     */
    private int randomRoll = 0;
    /**
     * Sets how many frames past nextState the dive runs before it ends, and also serves as the
     * divisor for moveStep.
     */
    private int moveSpeed = 0;
    /**
     * Rises by one for each won game. Each kick's difficulty starts from it, and it adds one point
     * per goal.
     */
    private int levelIndex = 0;
    /**
     * Set to levelIndex before each kick. Each shot case clamps it to its own ceiling, and the
     * clamp lasts until the kick is reset.
     */
    private int difficulty = 0;
    /**
     * Decides what happens when the dive ends: 0 means a save (frame 15, phase 6) and 1 means a
     * goal (frame 12, phase 5).
     */
    private int shotMode = 0;
    /**
     * The signed distance to keeperTargetX divided by six, because the walk frames 17 and 18 last
     * three repaints each.
     */
    private int approachStep = 0;
    /**
     * goalsScored and savedCount are capped at 5. Only goalsScored decides the five-kick result.
     */
    private int goalsScored = 0;
    private int savedCount = 0;
    /**
     * The pixels the keeper moves each time phaseTimer reaches stepLimit during the dive. It is
     * added or subtracted depending on the sign of moveDirection.
     */
    private int moveStep = 0;
    /**
     * One entry per kick: 2 is pending, 1 is saved and 0 is a goal. drawHud picks the indicator
     * column from these values.
     */
    private byte[] roundResults = { 2, 2, 2, 2, 2 };
    /**
     * The index of the current kick, 0 to 4. It reaches 5 only briefly, before the game-over
     * handling resets it.
     */
    private int roundIndex = 0;
    /**
     * The number of repaints each dive frame lasts; 3 is fast and 8 or 10 is slow.
     */
    private int stepLimit = 3;
    /**
     * Added to the base of three repaints between shooter run-up frames.
     */
    private int extraWait = 0;
    /**
     * animTick cycles from 0 to 4, advancing once every five calls of drawBall.
     */
    private int animTick = 0;
    private int animTimer = 0;
    /**
     * gameWon and gameLost are set together after the fifth kick and read by drawEndScreen and the
     * game-over key handler.
     */
    private boolean gameWon = false;
    private boolean gameLost = false;
    /**
     * Set while a ball that landed outside the goal keeps flying; it shows the out overlay during
     * the save animation.
     */
    private boolean ballOut = false;
    /**
     * Count how many times the celebration frame pairs have repeated; each pair plays five times
     * before the keeper walks.
     */
    private int goalRepeatCount = 0, saveRepeatCount = 0;
    /**
     * The x the keeper walks to in frames 17 and 18: 58 is the centre, and 11 or 104 is used after
     * a goal.
     */
    private int keeperTargetX = 58;

    /**
     * Added to powerGauge every repaint while the aim is free, and flips between +2 and -2 at the
     * gauge ends.
     */
    private int gaugeStep = 0, unusedCounter = 0;
    /**
     * Swaps between the normal and mirrored keeper sprites during the dive and the goal frames.
     */
    private boolean shotHigh = false;
    /**
     * aimLocked freezes the power gauge and aimFree false starts the sway oscillation. Both are
     * set by the fire-key press and restored after the kick.
     */
    private boolean aimLocked = false, aimFree = true;
    /**
     * When nonzero, these offsets shift the target by the skill term skill / 5 - 16. For example,
     * skill 80 adds 0 and skill 60 adds -4.
     */
    private int targetOffsetX = 0, targetOffsetXCalc = 0, targetOffsetY = 0, targetAimOffset = 0;
    /**
     * powerGauge oscillates between 0 and 22 in steps of 2 and is drawn as a bar of that width.
     * swayDir is the ±1 step of swayDelta.
     */
    private int powerGauge = 0, gaugeTick = 0, swayDir = 1;
    /**
     * Increased only when a goal is scored; it is shown zero-padded in the HUD and passed to the
     * high-score check.
     */
    private int score = 0;
    private static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public boolean musicEnabled = true;
    private int unusedTimer = 0;

    private int spareCounter = 0;
    /**
     * The left x of each shooter frame in the sprite strip; a frame's width is the next entry
     * minus its own. Phase 2, for example, is 79 - 41 = 38 pixels wide.
     */
    private static int[] shooterFrameX = { 0, 17, 41, 79, 117, 162, 201, 239, 261 };
    /**
     * Frame edges in the horizontally flipped strip. Flipping reverses the frame order, so phase p
     * is read at index 6 - p.
     */
    private static int[] shooterFrameXMirror = { 0, 23, 60, 99, 144, 183, 207, 227 };

    /**
     * The left x of keeper frames 0 to 20 in the 27-pixel-high keeper strip; there are 22 entries,
     * so frame 20 still has a right edge.
     */
    private static int[] keeperFrameX = { 0, 11, 24, 35, 49, 61, 80, 94, 106, 134, 161, 171, 183, 202, 216, 230, 243, 257, 268, 275, 282, 297 };
    /**
     * Frame edges in the flipped keeper strip, read at index 20 - animState. Frame 0, for example,
     * is 297 - 286 = 11 pixels wide, the same as in the normal strip.
     */
    private static int[] keeperFrameXMirror = { 0, 15, 22, 29, 40, 54, 67, 81, 95, 114, 126, 136, 163, 191, 204, 217, 237, 249, 262, 273, 286, 297 };
    private int unusedValue = 0;
    /**
     * Set by keyPressed and all cleared by any key release in gameplay. moveAim reads them once
     * per repaint, so holding a key keeps the reticle moving.
     */
    public boolean leftHeld = false, rightHeld = false, upHeld = false, downHeld = false;
    /**
     * Static, and set to true whenever play stops for the end screen, the exit key or the
     * game-over key.
     */
    public static boolean musicStopped = false;

    /** The thread that runs the game loop; RepaintThread stops when it is no longer this one. */
    volatile Thread gameLoopThread;

    // ==================================================================
    //  CONSTRUCTOR
    // ==================================================================

    /**
     * Constructor. Stores a reference to the parent MIDlet.
     *
     * @param parent The CaldeBex MIDlet instance
     */
    public PenaltyCanvas(CaldeBex parent) {
        this.midlet = parent;
    }

    // ==================================================================
    //  MAIN RENDERING DISPATCHER
    // ==================================================================

    /**
     * Main rendering entry point called by the MIDP framework.
     * Delegates to the appropriate drawing method based on current screenState.
     *
     * @param g The graphics context provided by the MIDP runtime
     */
    protected void paint(Graphics g) {
        // Each call draws exactly one screen; the state changes themselves happen in the key
        // handlers and in resolveShot.
        switch (screenState) {
            case STATE_SPLASH:
                // The splash images are loaded into locals on every splash repaint and dropped at
                // the end of the case, so no field holds them afterwards.
                Image splashImage = resourceLoader.loadImage("menu/splashh.png");
                Image titleImage =  resourceLoader.loadImage("menu/yazi.png");
                Image producerImage = resourceLoader.loadImage("menu/yapim.png");
                Image eagleImage =  resourceLoader.loadImage("menu/kartalmenu.png");

                g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(eagleImage, 132, 8, Graphics.TOP | Graphics.RIGHT);
                g.drawImage(titleImage, 1, 1, Graphics.TOP | Graphics.LEFT);
                g.drawImage(producerImage, 0, 128, Graphics.BOTTOM | Graphics.LEFT);
                //sound
                if (musicEnabled && music == null) {
                    music = createSound(
                        "024A3A59358DA549958C0400831EA22D49C61A61C6288B48309B08B"
                        + "12718A22D26C20C2682AC2AD2AC2CC2AC26C22C22C49C61A61C62"
                        + "88B52718688A20C49C6A88B09B08B52718A22C26C2682AD2AD2AC"
                        + "2CC2AC22C49C6288B08B5271871069000");
                    // createSound may return null, so the state is checked before play(1) starts
                    // the tune.
                    if (music != null && music.getState() == 1) {
                        music.play(1);
                    }
                }

                // Drops the local image references before System.gc() so the splash bitmaps can be
                // collected at once on a small heap.
                titleImage = null;
                producerImage = null;
                eagleImage = null;
                splashImage = null;
                System.gc();
                break;


            case STATE_MENU:
                drawMenu(g);
                break;
            case STATE_GAMEPLAY:
                drawPlayScreen(g);
                break;
            case STATE_GAMEOVER:
                drawEndScreen(g);
                break;
        }
    }

   
    /**
     * The order sets both the drawing layers and the logic. The background comes first so sprites
     * cover it. The keeper moves before the reticle and ball are drawn. resolveShot runs last, so
     * the shooter is on top and any end-of-kick reset happens after the rest of the frame has been
     * drawn.
     */
    private void drawPlayScreen(Graphics g) {
        drawHud(g);
        drawWindAndGauge(g);
        animateDive(g);
        moveAim();
        g.drawImage(targetImage, aimX, aimY, Graphics.HCENTER | Graphics.VCENTER);
        drawBall(g);
        resolveShot(g);
    }

    /**
     * The clip is narrowed to one frame's width and the whole strip is drawn shifted left by that
     * frame's start, so only that frame shows. For frame 9, for example, the clip is 134 - 106 =
     * 28 pixels wide and the strip is drawn at keeperX - 106. The full clip is then restored for
     * later drawing.
     */
    public void drawKeeperSprite(Graphics gfx) {
        gfx.setClip(keeperX, keeperY, keeperFrameX[animState + 1] - keeperFrameX[animState], 27);
        gfx.drawImage(keeperImage, keeperX - keeperFrameX[animState], keeperY, Graphics.TOP | Graphics.LEFT);
        gfx.setClip(0, 0, getWidth(), getHeight());
    }

    private void drawKeeperMirrored(Graphics gfx) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(gfx);
        // With the strip flipped, frame k lies between mirror entries 20 - k and 21 - k.
        gfx.setClip(keeperX, keeperY, keeperFrameXMirror[20 - animState + 1] - keeperFrameXMirror[20 - animState], 27);
        dg.drawImage(keeperImage, keeperX - keeperFrameXMirror[20 - animState], keeperY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        gfx.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Advances and draws the keeper once per repaint, using animState as a state machine. Frames 0
     * to 2 are idle, the dive runs from its start frame up to nextState + moveSpeed, 15 and 16
     * show a save, 12 and 13 show a goal, 17 and 18 walk, and 19 and 20 loop after a goal.
     */
    private void animateDive(Graphics gfx) {

        // Phase 4 is the shooter's last run-up frame, and pauseTimer still holds the value
        // resolveShot left on the previous repaint. The dive therefore starts two repaints into
        // that frame, just before the kick.
        if (phase == 4) {
            if (pauseTimer == 2) {
                diveInProgress = true;
                phaseTimer = 0;
            }
        }

        if (diveInProgress) {
            phaseTimer++;
            // Two repaints into frame 9, the 10-pixel lift applied when leaving frame 5 is undone
            // and each frame slows to 10 repaints.
            if (animState == 9 && phaseTimer == 2) {
                stepLimit = 10;
                if (keeperY < 35) {
                    keeperY += 10;
                }
            }
            // Frame 14 lifts the keeper by one pixel on every repaint while it lasts.
            if (animState == 14) {
                keeperY--;
            }
            // Every stepLimit repaints the keeper shifts by moveStep. The shift is subtracted when
            // moveDirection is negative, so a positive moveStep carries the keeper toward a
            // left-side target.
            if (phaseTimer == stepLimit) {
                phaseTimer = 0;
                if (moveDirection < 0) {
                    keeperX -= moveStep;
                } else {
                    keeperX += moveStep;
                }
                // These frames jump instead of incrementing. Frame 5 jumps to 9, lifting the
                // keeper by 10 and ending one frame later. Frames 13 and 14 jump to 10. For a dive
                // starting at 3 with moveSpeed 2 the frames run 3, 4, 5, 9, 10 and end on reaching
                // 11.
                if (animState == 13 || animState == 14 || animState == 5) {
                    if (animState == 5) {
                        nextState = 9;
                        animState = nextState;
                        moveSpeed = 1;
                        keeperY -= 10;
                        stepLimit = 3;
                    } else {
                        nextState = 10;
                        animState = nextState;
                        moveSpeed = 1;
                        if (animState == 14) {
                            keeperY = ballY;
                        }
                        stepLimit = 3;
                    }
                } else {
                    animState++;
                }
                // The dive ends once the frame passes nextState + moveSpeed. Starting at 13, for
                // example, the jump sets 10 and 1, so frames 10 and 11 play and the dive ends at
                // 12.
                if (animState > nextState + moveSpeed) {
                    diveInProgress = false;
                    keeperY = 35;
                    // shotMode set by resolveShot decides the outcome: a save marks the round 1
                    // and sets phase 6, and a goal marks it 0 and sets phase 5.
                    if (shotMode == 0) {
                        animState = 15;
                        moveSpeed = 1;
                        roundResults[roundIndex] = 1;
                        phase = 6;
                        if (savedCount < 5) {
                            savedCount++;
                        }
                    } else if (shotMode == 1) {
                        animState = 12;
                        if (vibrationEnabled) {
                            DeviceControl.startVibra(100, 100L);
                        }
                        moveSpeed = 1;
                        roundResults[roundIndex] = 0;
                        phase = 5;
                        if (goalsScored < 5) {
                            goalsScored++;
                        }
                        // The score grows by levelIndex + 25 - skill / 5. At level 0 a skill-95
                        // player earns 25 - 19 = 6 points and a skill-60 player earns 25 - 12 =
                        // 13.
                        score = levelIndex + score + 25 - playerSkills[Math.abs(selectOffset / 26)] / 5;
                        // Shot types 2 and 5 are the middle column of the goal, and they earn 5
                        // extra points.
                        if (shotType == 2 || shotType == 5) {
                            score += 5;
                        }
                    }
                    // pauseTimer 30 is counted down by resolveShot while phase is 5 or more, so
                    // the result shows for 30 repaints before the kick resets.
                    phaseTimer = 0;
                    pauseTimer = 30;
                }
            }
            // Normally the sprite faces the dive side (the plain sprite for a right or straight
            // dive). shotHigh inverts that choice.
            if (moveDirection >= 0) {
                if (!shotHigh) {
                    drawKeeperSprite(gfx);
                } else {
                    drawKeeperMirrored(gfx);
                }
            } else if (!shotHigh) {
                drawKeeperMirrored(gfx);
            } else {
                drawKeeperSprite(gfx);
            }
        } else {
            // The idle keeper cycles frames 0, 1, 2 with five repaints per frame. Only in these
            // frames can the fire key lock the aim.
            if (animState >= 0 && animState < 3) {
                phaseTimer++;
                if (phaseTimer == 5) {
                    phaseTimer = 0;
                    animState++;
                    if (animState >= 3) {
                        animState = 0;
                    }
                }
                drawKeeperSprite(gfx);
            } else if (animState == 15 || animState == 16) {
                phaseTimer++;
                if (phaseTimer == 6) {
                    phaseTimer = 0;
                    animState++;
                    if (animState > 16) {
                        // Frames 15 and 16 alternate every 6 calls, and the pair plays five times
                        // (saveRepeatCount 0 to 4) before the walk back.
                        if (saveRepeatCount == 4) {
                            saveRepeatCount = 0;
                            animState = 17;
                            // Dividing by 6 spreads the walk over frames 17 and 18, which last
                            // three repaints each. From x 94 to 58, for example, the step is 6.
                            approachStep = (keeperX - keeperTargetX) / 6;
                            // For a shot aimed outside the goal the walk direction is reversed (or
                            // set left when straight), and this flips which sprite frames 17 and
                            // 18 use.
                            if (shotType == 0 && moveDirection < 0) {
                                moveDirection = 1;
                            } else if (shotType == 0 && moveDirection > 0) {
                                moveDirection = -1;
                            } else if (shotType == 0 && moveDirection == 0) {
                                moveDirection = -1;
                            }
                        } else {
                            animState = 15;
                            saveRepeatCount++;
                        }
                    }
                }
                if (moveDirection > 0) {
                    drawKeeperSprite(gfx);
                } else {
                    drawKeeperMirrored(gfx);
                }
                // Drawn over the save animation when the ball landed outside the goal.
                if (ballOut) {
                    gfx.drawImage(outImage, 40, 10, 0);
                }
            } else {
  
               
                // Goal frames 12 and 13 each last 10 repaints. The keeper then walks to the post
                // on the side it dived to, x 11 or x 104.
                if (animState == 12 || animState == 13) {
                    phaseTimer++;
                    if (phaseTimer == 10) {
                        phaseTimer = 0;
                        animState++;
                        if (animState > 13) {
                            animState = 17;
                            if (moveDirection >= 0) {
                                keeperTargetX = 11;
                            }
                            if (moveDirection < 0) {
                                keeperTargetX = 104;
                            }
                            // For example, from keeperX 20 to target 11 gives (20 - 11) / 6 = 1
                            // pixel per repaint, so integer division can leave the keeper short of
                            // the target.
                            approachStep = (keeperX - keeperTargetX) / 6;
                        }
                    }
                    if (moveDirection >= 0) {
                        if (!shotHigh) {
                            drawKeeperSprite(gfx);
                        } else {
                            drawKeeperMirrored(gfx);
                        }
                    } else if (!shotHigh) {
                        drawKeeperMirrored(gfx);
                    } else {
                        drawKeeperSprite(gfx);
                    }
                    gfx.drawImage(goalSmallImage, 40, 10, 0);
                } else if (animState == 19 || animState == 20) {
                    phaseTimer++;
                    if (phaseTimer == 3) {
                        phaseTimer = 0;
                        animState++;
                        if (animState > 20) {
                            if (goalRepeatCount == 4) {
                                moveDirection = -moveDirection;
                                if (moveDirection == 0) {
                                    moveDirection = -1;
                                }
                                goalRepeatCount = 0;
                                shotMode = 0;
                                animState = 17;
                                keeperTargetX = 58;
                                approachStep = (keeperX - keeperTargetX) / 6;
                            } else {
                                animState = 19;
                                phaseTimer = 0;
                                goalRepeatCount++;
                            }
                        }
                    }
                    if (moveDirection < 0) {
                        drawKeeperSprite(gfx);
                    } else {
                        drawKeeperMirrored(gfx);
                    }
                } else if (animState == 17 || animState == 18) {
                    phaseTimer++;
                    if (moveDirection < 0) {
                        drawKeeperSprite(gfx);
                    } else {
                        drawKeeperMirrored(gfx);
                    }
                    if (keeperX < keeperTargetX) {
                        keeperX -= approachStep;
                    } else if (keeperX > keeperTargetX) {
                        keeperX -= approachStep;
                    }
                    // Each walk frame lasts three repaints. After frame 18 a goal sequence
                    // continues with frames 19 and 20; otherwise the keeper returns to idle at
                    // (58, 35).
                    if (phaseTimer == 3) {
                        if (animState == 17) {
                            animState++;
                        } else {
                            diveInProgress = false;
                            if (shotMode == 1) {
                                animState = 19;
                            } else {
                                animState = 0;
                                keeperX = 58;
                                keeperY = 35;
                            }
                        }
                        phaseTimer = 0;
                    }
                }
            }
        }
    }

    /**
     * Sets the dive for a shot at the upper middle area. Frame 14 stays with a small sideways
     * drift unless the target is past x 47 on the left or x 75 on the right. In that case it
     * switches to a full dive from frame 3.
     */
    private void planDiveSpeed() {
       

        // A straight shot gets no sideways movement.
        if (moveDirection == 0) {
            moveStep = 0;
        }
        // Leftward: with keeperX 58 and targetX 30 the full dive uses (58 - 30 - 6) / 2 = 11
        // pixels per step. A near target of 50 uses (58 - 50) / 4 = 2.
        if (moveDirection < 0) {
            if (targetX < 47) {
                // Console trace of the keeper's position, target and step; it has no effect on the
                // game.
                System.out.println("55555<<<<<<0kalecix=" + keeperX + " taregetx=" + targetX + " apsissartim=" + moveStep + " apsis change=" + moveDirection);
                nextState = 3;
                animState = nextState;
                moveSpeed = 2;
                stepLimit = 3;
                shotMode = 0;
                moveStep = (keeperX - targetX - 6) / moveSpeed;
            } else {
                moveStep = (keeperX - targetX) / (moveSpeed + 3);
            }
        }
        // Rightward: with targetX 100 and keeperX 58 the full dive uses (100 - 58 - 25) / 1 = 17
        // pixels per step.
        if (moveDirection > 0) {
            if (targetX > 75) {
                System.out.println("55555555>>0kalecix=" + keeperX + " taregetx=" + targetX + " apsissartim=" + moveStep + " apsis change=" + moveDirection);
                nextState = 3;
                animState = nextState;
                moveSpeed = 2;
                stepLimit = 3;
                moveStep = (-keeperX + targetX - 25) / (moveSpeed - 1);
            } else {
                moveStep = (-keeperX + targetX) / (moveSpeed + 3);
            }
        }
    }

    /**
     * Sets the keeper's move for a shot at the lower middle area. By default it uses the slow
     * frame 13 (8 repaints per frame). A target beyond x 75 or x 47 gets a fast dive from frame 6
     * with three extra frames.
     */
    private void planKeeperMove() {
       

        nextState = 13;
        stepLimit = 8;
        animState = nextState;
        moveSpeed = 1;
        if (moveDirection == 0) {
            nextState = 13;
            stepLimit = 8;
            moveStep = 0;
            System.out.println("====0kalecix=" + keeperX + " taregetx=" + targetX + " apsissartim=" + moveStep + " apsis change=" + moveDirection);
        }
        // Rightward: targetX 90 gives (90 - 58 - 25) / 2 = 3 pixels per step, and targetX 70 gives
        // (70 - 58) / 3 = 4.
        if (moveDirection > 0) {
            if (targetX > 75) {
                System.out.println("11111>>0kalecix=" + keeperX + " taregetx=" + targetX + " apsissartim=" + moveStep + " apsis change=" + moveDirection);
                nextState = 6;
                animState = nextState;
                moveSpeed = 3;
                stepLimit = 3;
                moveStep = (-keeperX + targetX - 25) / (moveSpeed - 1);
            } else {
                moveStep = (-keeperX + targetX) / (moveSpeed + 2);
            }
            System.out.println(">>0kalecix=" + keeperX + " taregetx=" + targetX + " apsissartim=" + moveStep + " apsis change=" + moveDirection);
        }
        // A far-left dive uses 3 + (keeperX - 45) / 3, which does not depend on targetX; from the
        // centre that is 3 + 13 / 3 = 7.
        if (moveDirection < 0) {
            if (targetX < 47) {
                System.out.println("11111110<<<<<kalecix=" + keeperX + " taregetx=" + targetX + " apsissartim=" + moveStep + " apsis change=" + moveDirection);
                nextState = 6;
                animState = nextState;
                stepLimit = 3;
                moveSpeed = 3;
                moveStep = 3 + (keeperX - 45) / moveSpeed;
            } else {
                moveStep = (keeperX - targetX) / (moveSpeed + 3);
            }
            System.out.println("0<<<<<kalecix=" + keeperX + " taregetx=" + targetX + " apsissartim=" + moveStep + " apsis change=" + moveDirection);
        }
        // It leaves a save with the normal sprite. The callers in resolveShot assign these again
        // afterwards when their own branch needs a different outcome.
        shotMode = 0;
        shotHigh = false;
    }

    /**
     * Runs the shooter's run-up while shotInProgress. At the kick it picks the keeper's reaction
     * for the aimed zone, and it always draws the shooter. After a result it counts down
     * pauseTimer, then resets the ball and aim for the next kick or ends the five-kick round.
     */
    private void resolveShot(Graphics g) {
        
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        if (shotInProgress) {
            pauseTimer++;
            // A shooter frame lasts 3 + extraWait repaints, and phase 5 is the moment of the kick.
            if (pauseTimer == 3 + extraWait) {
                phase++;
                pauseTimer = 0;
                if (phase == 5) {
                    phase = 0;
                    shooterY = 64;
                    shooterX = 27;
                    shotInProgress = false;
                    ballKicked = true;
                    // Because this uses the aimed point rather than the landing point, the keeper
                    // reacts to where the player aimed. 0 means the aim was outside the goal.
                    shotType = getTargetZone(targetX, targetY);
                    // Each in-goal case rolls randomRoll against 5 × difficulty plus a base that
                    // depends on the zone. A roll above the threshold prepares a goal, unless a
                    // weak shot (powerGauge below 3 + difficulty) with an even roll turns it into
                    // a save. A roll at or below it prepares a save, unless a strong shot
                    // (powerGauge above 14 + difficulty) with an even roll turns it into a goal.
                    switch (shotType) {
                        // Aimed outside the goal, the result is always a save. With keeperX 58 the
                        // step is (58 - 85) / 2 = -13, with the mirrored high dive.
                        case 0:
                            nextState = 6;
                            animState = nextState;
                            moveSpeed = 2;
                            moveStep = (keeperX - 85) / moveSpeed;
                            shotMode = 0;
                            shotHigh = true;
                            break;
                        case 1:
                            // Lower left: threshold 30 + 5 × difficulty, with difficulty capped at
                            // 5, so at most 55. At level 0 a roll of 31 or more prepares a goal.
                            randomRoll =  resourceLoader.randomInRange(0, 100);
                            // Clamping here lowers difficulty for the rest of this kick too; it is
                            // restored to levelIndex when the kick resets.
                            if (difficulty > 5) {
                                difficulty = 5;
                            }
                            if (randomRoll < 0 || randomRoll > 30 + difficulty * 5) {
                                nextState = 6;
                                animState = nextState;
                                moveSpeed = 2;
                                moveStep = 3 + (keeperX - 45) / moveSpeed;
                                shotMode = 1;
                                if (difficulty > 7) {
                                    difficulty = 7;
                                }
                                // A weak shot on an even roll turns the goal into a save, with a
                                // faster dive aimed further left.
                                if (powerGauge < 3 + difficulty && randomRoll % 2 == 0) {
                                    System.out.println("************** shothizizizi=" + powerGauge);
                                    moveSpeed = 3;
                                    animState = nextState;
                                    moveStep = 3 + (keeperX - 20) / moveSpeed;
                                    shotHigh = false;
                                    shotMode = 0;
                                }
                            } else {
                                nextState = 6;
                                animState = nextState;
                                moveSpeed = 3;
                                moveStep = 3 + (keeperX - targetX) / moveSpeed;
                                shotHigh = false;
                                shotMode = 0;
                                // A strong shot on an even roll turns the save into a goal, with
                                // the slower dive of the goal branch.
                                if (powerGauge > 14 + difficulty && randomRoll % 2 == 0) {
                                    System.out.println("1111111111 ///////////////----------shothizizizi=" + powerGauge);
                                    nextState = 6;
                                    animState = nextState;
                                    moveSpeed = 2;
                                    moveStep = 3 + (keeperX - 45) / moveSpeed;
                                    shotHigh = false;
                                    shotMode = 1;
                                }
                            }
                            break;
                        case 2:
                            // Lower middle: threshold 45 + 5 × difficulty, with difficulty capped
                            // at 8, so at most 85. The save branch uses planKeeperMove for a slow,
                            // nearly straight dive.
                            randomRoll =  resourceLoader.randomInRange(0, 100);
                            if (difficulty > 8) {
                                difficulty = 8;
                            }
                            if (randomRoll < 0 || randomRoll > 45 + difficulty * 5) {
                                nextState = 6;
                                animState = nextState;
                                moveSpeed = 2;
                                moveStep = 3 + (keeperX - 80) / moveSpeed;
                                shotMode = 1;
                                shotHigh = true;
                                if (difficulty > 7) {
                                    difficulty = 7;
                                }
                                // A weak shot on an even roll becomes a save using
                                // planKeeperMove's dive toward targetX.
                                if (powerGauge < 3 + difficulty && randomRoll % 2 == 0) {
                                    System.out.println("288888hizizizi=" + powerGauge);
                                    nextState = 13;
                                    stepLimit = 8;
                                    moveSpeed = 1;
                                    stepLimit = 8;
                                    animState = nextState;
                                    planKeeperMove();
                                    shotHigh = false;
                                    shotMode = 0;
                                }
                            } else {
                                nextState = 13;
                                stepLimit = 8;
                                animState = nextState;
                                moveSpeed = 1;
                                planKeeperMove();
                                shotMode = 0;
                                shotHigh = false;
                                // With a strong shot, difficulty is cut to at most 5, so the
                                // strong-shot test below never needs more than 19.
                                if (difficulty > 5 && powerGauge > 14) {
                                    difficulty = 5;
                                }
                                if (powerGauge > 14 + difficulty && randomRoll % 2 == 0) {
                                    System.out.println("22222222222thizizizi=" + powerGauge);
                                    nextState = 6;
                                    moveSpeed = 2;
                                    stepLimit = 3;
                                    animState = nextState;
                                    moveStep = 3 + (keeperX - 90) / moveSpeed;
                                    shotHigh = true;
                                    shotMode = 1;
                                }
                            }
                            break;
                        case 3:
                            // Lower right: threshold 30 + 5 × difficulty, with difficulty capped
                            // at 8. The goal branch sends the keeper toward x 40, away from the
                            // right side.
                            randomRoll =  resourceLoader.randomInRange(0, 100);
                            if (difficulty > 8) {
                                difficulty = 8;
                            }
                            if (randomRoll < 0 || randomRoll > 30 + difficulty * 5) {
                                nextState = 6;
                                animState = nextState;
                                stepLimit = 3;
                                moveSpeed = 2;
                                shotMode = 1;
                                moveStep = (-keeperX + 40) / (moveSpeed + 1);
                                shotHigh = true;
                                if (difficulty > 7) {
                                    difficulty = 7;
                                }
                                // A weak shot on an even roll gives a save diving right, (targetX
                                // - keeperX - 28) / 2 pixels per step.
                                if (powerGauge < 3 + difficulty && randomRoll % 2 == 0) {
                                    System.out.println("++++++++++++hothizizizi=" + powerGauge);
                                    moveSpeed = 3;
                                    animState = nextState;
                                    moveStep = (-keeperX + targetX - 28) / (moveSpeed - 1);
                                    shotHigh = false;
                                    shotMode = 0;
                                }
                            } else {
                                nextState = 6;
                                animState = nextState;
                                moveSpeed = 3;
                                moveStep = (-keeperX + targetX - 30) / (moveSpeed - 1);
                                shotMode = 0;
                                shotHigh = false;
                                if (difficulty > 5) {
                                    difficulty = 5;
                                }
                                // A strong shot on an even roll gives a goal; the step shrinks by
                                // 20 pixels, so the keeper falls short.
                                if (powerGauge > 14 + difficulty && randomRoll % 2 == 0) {
                                    System.out.println("************** shothizizizi=" + powerGauge);
                                    moveSpeed = 2;
                                    animState = nextState;
                                    moveStep = (-keeperX + targetX - 50) / (moveSpeed - 1);
                                    shotHigh = false;
                                    shotMode = 1;
                                }
                            }
                            break;
                        case 4:
                            // Upper left: threshold 20 + 5 × difficulty, with difficulty capped at
                            // 5. At level 2 a roll of 50 prepares a goal, and the step 3 + (58 -
                            // 85) / 1 = -24 sends the keeper 24 pixels right, away from the ball.
                            randomRoll =  resourceLoader.randomInRange(0, 100);
                            if (difficulty > 5) {
                                difficulty = 5;
                            }
                            if (randomRoll < 0 || randomRoll > 20 + difficulty * 5) {
                                nextState = 6;
                                animState = nextState;
                                moveSpeed = 2;
                                shotMode = 1;
                                moveStep = 3 + (keeperX - 85) / (moveSpeed - 1);
                                shotHigh = true;
                                if (difficulty > 7) {
                                    difficulty = 7;
                                }
                                // A weak shot on an even roll gives a save from frame 3, which
                                // includes the lifted frame 9 for a high shot.
                                if (powerGauge < 3 + difficulty && randomRoll % 2 == 0) {
                                    nextState = 3;
                                    moveSpeed = 2;
                                    animState = nextState;
                                    moveStep = (keeperX - targetX - 10) / moveSpeed;
                                    shotHigh = false;
                                    shotMode = 0;
                                }
                            } else {
                                nextState = 3;
                                animState = nextState;
                                moveSpeed = 2;
                                shotMode = 0;
                                moveStep = (keeperX - targetX - 15) / moveSpeed;
                                shotHigh = false;
                                if (powerGauge > 14 + difficulty && randomRoll % 2 == 0) {
                                    nextState = 6;
                                    moveSpeed = 2;
                                    animState = nextState;
                                    moveStep = (keeperX - targetX - 15) / moveSpeed;
                                    shotHigh = false;
                                    shotMode = 1;
                                }
                            }
                            break;
                        case 5:
                            // Upper middle: threshold 40 + 5 × difficulty, with difficulty capped
                            // at 4. The save branch uses planDiveSpeed, whose frame 14 lifts the
                            // keeper toward a high central ball.
                            randomRoll =  resourceLoader.randomInRange(0, 100);
                            if (difficulty > 4) {
                                difficulty = 4;
                            }
                            if (randomRoll < 0 || randomRoll > 40 + difficulty * 5) {
                                nextState = 6;
                                animState = nextState;
                                moveSpeed = 2;
                                moveStep = (-keeperX + 40) / (moveSpeed + 1);
                                shotMode = 1;
                                shotHigh = true;
                                if (difficulty > 7) {
                                    difficulty = 7;
                                }
                                if (powerGauge < 3 + difficulty && randomRoll % 2 == 0) {
                                    nextState = 14;
                                    moveSpeed = 1;
                                    stepLimit = 8;
                                    animState = nextState;
                                    planDiveSpeed();
                                    shotHigh = false;
                                    shotMode = 0;
                                }
                            } else {
                                nextState = 14;
                                moveSpeed = 1;
                                stepLimit = 8;
                                animState = nextState;
                                planDiveSpeed();
                                shotHigh = false;
                                shotMode = 0;
                                if (difficulty > 5) {
                                    difficulty = 5;
                                }
                                if (powerGauge > 14 + difficulty && randomRoll % 2 == 0) {
                                    System.out.println("22222222222thizizizi=" + powerGauge);
                                    nextState = 6;
                                    animState = nextState;
                                    moveSpeed = 2;
                                    stepLimit = 3;
                                    animState = nextState;
                                    moveStep = (-keeperX + 40) / (moveSpeed + 1);
                                    shotHigh = true;
                                    shotMode = 1;
                                }
                            }
                            break;
                        case 6:
                            // Upper right: threshold 30 + 5 × difficulty, with difficulty capped
                            // at 4. The save branch dives right from frame 3, (targetX - keeperX -
                            // 25) / 2 pixels per step.
                            randomRoll =  resourceLoader.randomInRange(0, 100);
                            if (difficulty > 4) {
                                difficulty = 4;
                            }
                            if (randomRoll < 0 || randomRoll > 30 + difficulty * 5) {
                                nextState = 6;
                                animState = nextState;
                                moveSpeed = 2;
                                moveStep = (-keeperX + 40) / moveSpeed;
                                shotMode = 1;
                                shotHigh = true;
                                if (difficulty > 7) {
                                    difficulty = 7;
                                }
                                if (powerGauge < 3 + difficulty && randomRoll % 2 == 0) {
                                    System.out.println("6662222222222 shothizizizi=" + powerGauge);
                                    nextState = 3;
                                    moveSpeed = 2;
                                    animState = nextState;
                                    moveStep = (-keeperX + targetX - 25) / moveSpeed;
                                    shotHigh = false;
                                    shotMode = 0;
                                }
                            } else {
                                nextState = 3;
                                animState = nextState;
                                moveSpeed = 2;
                                shotMode = 0;
                                moveStep = (-keeperX + targetX - 25) / moveSpeed;
                                shotHigh = false;
                                if (powerGauge > 14 + difficulty && randomRoll % 2 == 0) {
                                    nextState = 6;
                                    moveSpeed = 2;
                                    animState = nextState;
                                    moveStep = (-keeperX + 80) / moveSpeed;
                                    shotHigh = false;
                                    shotMode = 1;
                                }
                            }
                            break;
                    }
                }
            }
        }

        // ----------------------------------------------------------------
        // Draw shooter sprite (flip based on selected player)
        // ----------------------------------------------------------------
        if (flipFlags[Math.abs(selectOffset / 26)] == 0) {
            // The normal shooter is clipped to the width of frame phase. Phase 6, set after a
            // save, still has an edge at index 7.
            g.setClip(shooterX, shooterY - 12, shooterFrameX[phase + 1] - shooterFrameX[phase], 60);
            g.drawImage(shooterImage, shooterX - shooterFrameX[phase], shooterY - 12, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, getWidth(), getHeight());
        } else {
            // The mirrored shooter is placed 41 pixels further right and reads flipped frame 6 -
            // phase. Phase 0, for example, is 227 - 207 = 20 pixels wide.
            g.setClip(shooterX - 10 + 51, shooterY - 14, shooterFrameXMirror[6 - phase + 1] - shooterFrameXMirror[6 - phase], 60);
            dg.drawImage(shooterImage, shooterX - 10 + 51 - shooterFrameXMirror[6 - phase], shooterY - 14, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            g.setClip(0, 0, getWidth(), getHeight());
        }

        // ----------------------------------------------------------------
        // Shot result notification -- after phase 5 (goal) or phase == 6 (miss)
        // ----------------------------------------------------------------
        if (phase >= 5) {
            // Phase 5 or 6 is set only when the dive ends, together with pauseTimer 30.
            // shotInProgress is already false by then, so this countdown is the only thing
            // changing pauseTimer.
            pauseTimer--;
            if (pauseTimer == 0) {
                phase = 0;
                ballX = 64;
                ballY = 102;
                ballFrame = 2;
                dyTotal = 0;
                dxStep = 0;
                ballKicked = false;
                ballStopped = false;
                dyStep = 0;
                // Every kick after the first uses the unrotated wind arrow.
                windDirection = 1;
                targetX = 64;
                targetY = 52;
                aimX = 64;
                aimY = 52;
                ballFlightStep = 0;
                // The next kick's result will be written to the next roundResults slot.
                roundIndex++;
                aimLocked = false;
                aimFree = true;
                ballOut = false;
                stepLimit = 3;
                {
                    // Undoes the clamping that the shot cases applied to difficulty during this
                    // kick.
                    difficulty = levelIndex;
                }
                // Check if round is complete (after 5 shots).
                // SUCCESS: Win if 3/5 or more goals are scored.
                if (roundIndex == 5) {
                    // Three goals out of five win and advance levelIndex, and play continues from
                    // the end screen. Fewer goals end the game. Either way the counters and round
                    // markers are cleared before the end screen.
                    if (goalsScored >= 3) {
                        gameWon = true;
                        gameLost = false;
                        goalsScored = 0;
                        savedCount = 0;
                        levelIndex++;
                        difficulty = levelIndex;
                    } else {
                        gameWon = false;
                        gameLost = true;
                        goalsScored = 0;
                        savedCount = 0;
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    }
                    animState = 0;
                    stepLimit = 3;
                    keeperX = 58;
                    keeperY = 35;
                    roundIndex = 0;
                    screenState = STATE_GAMEOVER;
                    for (int i = 0; i < 5; i++) {
                        roundResults[i] = 2;
                    }
                }
                shooterX = 27;
                shooterY = 64;
            }
        }
    }

    /**
     * Draws the static play field each repaint: the stadium picture, four grass bands from y 63 to
     * 116, the penalty spot under the ball's rest point, and the bottom panel. It then draws the
     * player box, the five round markers, the level number and the score.
     */
    private void drawHud(Graphics g) {
        g.drawImage(stadiumImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x3d6c06);
        g.fillRect(0, 63, 128, 13);
        g.setColor(0x3d6c06);
        g.fillRect(0, 76, 128, 11);
        g.setColor(0x5f850a);
        g.fillRect(0, 87, 128, 13);
        g.setColor(0x3d6c06);
        g.fillRect(0, 100, 128, 16);
        // Penalty spot
        g.setColor(0xffffff);
        g.fillRoundRect(57, 102, 16, 4, 30, 30);

        g.drawImage(powerPanelImage, 0, 115, Graphics.TOP | Graphics.LEFT);

        // Player name display (mirrored based on flip flag)

        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // The name and photo go on the side away from the shooter's facing. The photo strip is
        // shifted up by Math.abs(selectOffset), so player 3 (offset -78) shows strip rows 78 to
        // 103 in the 26-pixel-high window.
        if (flipFlags[Math.abs(selectOffset / 26)] == 0) {
            g.drawString(playerNames[Math.abs(selectOffset / 26)], 128, 105, Graphics.RIGHT | Graphics.TOP);

            g.setColor(0xffffff);
            g.fillRect(103, 74, 23, 29);
            g.setColor(0);
            g.fillRect(104, 75, 21, 27);

            g.setClip(104, 75, 20, 26);
            g.drawImage(playerPhoto, 104, 75 - Math.abs(selectOffset), Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, getWidth(), getHeight());
        } else {
            g.drawString(playerNames[Math.abs(selectOffset / 26)], 2, 105, Graphics.LEFT | Graphics.TOP);

            g.setColor(0xffffff);
            g.fillRect(1, 74, 23, 29);
            g.setColor(0);
            g.fillRect(2, 75, 21, 27);

            g.setClip(2, 75, 20, 26);
            g.drawImage(playerPhoto, 2, 75 - Math.abs(selectOffset), Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, getWidth(), getHeight());
        }

        // Round result indicators
        for (int i = 0; i < 5; i++) {
            // Each marker is a 7 × 8 cell cut from goalBallsImage by shifting the image left.
            // Pending uses column 0, a goal column 1 (-7) and a save column 2 (-14).
            switch (roundResults[i]) {
                case 2:
                    g.setClip(2 + i * 7, 1, 7, 8);
                    g.drawImage(goalBallsImage, 2 + i * 7, 1, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;
                case 1:
                    g.setClip(2 + i * 7, 1, 7, 8);
                    g.drawImage(goalBallsImage, 2 + i * 7 - 14, 1, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;
                case 0:
                    g.setClip(2 + i * 7, 1, 7, 8);
                    g.drawImage(goalBallsImage, 2 + i * 7 - 7, 1, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, getWidth(), getHeight());
                    break;
            }
        }
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xffffff);
        // The level is shown from 1, as levelIndex + 1.
        g.drawString("B:", 50, 1, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + (levelIndex + 1), 65, 1, Graphics.TOP | Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Pads the score to five digits at 8 pixels per digit, ending at x 120. A score of 37
        // draws zeros at 80, 88 and 96 and the digits at 104.
        for (int i = 0; i < 5 - ("" + score).length(); i++) {
            g.drawString("0", 80 + i * 8, 1, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString("" + score, 120 - ("" + score).length() * 8, 1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Advances the flight first so the ball is drawn at its new position on the same repaint.
     */
    private void drawBall(Graphics g) {
        // Update ball physics if ball is in flight
        if (ballKicked) {
            updateBallFlight();
        }
        // Draw ball (hidden during certain dive animation frames)
        if (animState != 9 && animState != 10 && animState != 11) {
            // In frames 9 to 11 the keeper sprite shows the ball held, so the separate ball image
            // is hidden.
            g.drawImage(ballImages[ballFrame], ballX, ballY, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setClip(0, 0, getWidth(), getHeight());
        // Animation tick counter
        animTimer++;
        // animTick steps every five calls and wraps after 4.
        if (animTimer == 5) {
            animTimer = 0;
            animTick++;
            if (animTick > 4) {
                animTick = 0;
            }
        }
    }

    /**
     * Moves the ball one step per call. At the eighth step it samples the landing point, then
     * moves it by post/bar rebound steps, by the goal-area settle steps, or onward past the goal.
     */
    private void updateBallFlight() {

        // The ball moves straight while ballFlightStep is 0 to 7. The landing zone is sampled
        // once, after the step that brings ballFlightStep to 8.
        if (ballFlightStep < 8 || !ballStopped && ballY > targetY && (moveDirection <= 0 && ballX >= targetX || moveDirection >= 0 && ballX <= targetX)) {

            // Reversing the sway at the halfway step makes the four outgoing and four returning
            // offsets cancel. With swayDelta 2 and dxStep 4 the ball moves 6 pixels per step, then
            // 2, and lands at 64 + 32 = 96 as a straight shot would, only curved.
            if (ballFlightStep == 4)
                swayDelta *= -1;
            ballY += dyStep;
            ballX += dxStep + swayDelta;
            ballFlightStep++;

            // Choose ball frame based on Y position (perspective scaling)
            if (ballY <= 102 && ballY > 80) {
                // The frame switches by height: frame 2 is the near ball and frame 3 is the
                // farther ball above y 75.
                ballFrame = 2;
            } else if (ballY <= 80 && ballY > 75) {
                ballFrame = 2;
            } else if (ballY <= 75) {
                ballFrame = 3;
            }

            // End-of-flight collision detection
            if (ballFlightStep >= 8 && !ballStopped) {
                 
                // Once ballStopped is set, this sampling happens only once per kick.
                ballStopped = true;
                // A post or bar hit is checked first. Only a clean landing is classified by goal
                // area.
                hitZone = getShotZone(ballX, ballY);
                if (hitZone == 0) {
                    hitZoneKind = getTargetZone(ballX, ballY);
                }
            }
        }

        // If the ball hit the goal frame, deflect it
        if (ballStopped) {
            // A post or bar hit moves the ball a few pixels each repaint for the rest of the
            // result pause, so it appears to bounce off.
            if (hitZone != 0) {
                switch (hitZone) {
                    case 1:
                        ballY += 1;
                        ballX += 4;
                        break;
                    case 2:
                        ballY -= 4;
                        break;
                    case 3:
                        ballY += 4;
                        ballX += 4;
                        break;
                    case 4:
                        ballY += 4;
                        ballX += 4;
                        break;
                    case 5:
                        ballY += 4;
                        break;
                    case 6:
                        ballY += 4;
                        ballX += 4;
                        break;

                }
            } else if (ballFlightStep >= 8) {
                // Inside the goal, the ball moves a few pixels per repaint only while above each
                // zone's cut-off height, so it settles against the net. Zone kind 0 keeps the
                // flight velocity without sway, so the ball carries on past the goal.
                switch (hitZoneKind) {
                    case 0:
                        ballOut = true;
                        ballY += dyStep;
                        ballX += dxStep;
                        swayDelta = 0;
                        break;
                    case 1:
                        if (ballY > 46 && ballY < 60 && ballY < 70) {
                            ballY -= -3;
                            ballX += 5;
                        }
                        break;
                    case 2:
                        if (ballY < 40)
                            ballY -= -3;
                        if (ballY >= 40 && ballY < 60)
                            ballY -= -3;
                        break;
                    case 3:
                        if (ballY < 65) {
                            ballY -= dyStep;
                            ballX -= 3;
                        }
                        break;
                    case 4:
                        if (ballY < 65)
                            ballY -= dyStep;
                        break;
                    case 5:
                        if (ballY < 60) {
                            ballY -= -5;
                            ballX += 1;
                        }
                        break;
                    case 6:
                        if (ballY < 60)
                            ballY -= dyStep;
                        break;
                }
            }
        }
    }

    // ==================================================================
    //  GAME OVER SCREEN
    // ==================================================================

    /**
     * Draws the end-of-game screen with the result text.
     */
    private void drawEndScreen(Graphics g) {

        // The win and loss blocks each clear the screen first, so neither draws over the play
        // field.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0xffffff);

        // SUCCESS block — player completed 5 rounds successfully
        if (gameWon && !gameLost) {
            // Stop music
            musicStopped = true;
            // Pausing the controller while the result shows is undone only by the game-over key
            // handler after a win.
            this.midlet.controller.paused = true;

            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);

            g.drawString(" Tebrikler !!!!", 64, 40, Graphics.HCENTER | Graphics.TOP);
            g.drawString(" Yeni Bolume ", 64, 55, Graphics.HCENTER | Graphics.TOP);
            g.drawString(" Gectiniz... ", 64, 70, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Lutfen 5'e basiniz..", 64, 110, Graphics.HCENTER | Graphics.TOP);

            // FAIL block — player failed to score 3+ goals in 5 shots
        } else if (!gameWon && gameLost) {
            // Stop music
            musicStopped = true;
            this.midlet.controller.paused = true;

            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);

            g.drawString(" OYUN  BITTI ", 64, 40, Graphics.HCENTER | Graphics.TOP);
            g.drawString(" Puaniniz = " + score, 64, 60, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Lutfen 5'e basiniz..", 64, 110, Graphics.HCENTER | Graphics.TOP);

        }

    }

    /**
     * Returns every gameplay field to its starting value, including levelIndex, score and all five
     * round markers. The next game therefore starts at level 1 with the centre keeper and a fresh
     * power gauge.
     */
    public void resetGame() { // reset
        for (int i = 0; i < 5; i++) {
            roundResults[i] = 2;
        }
        this.selectOffset = 0;
        this.swayDelta = 0;
        this.animState = 0;
        this.nextState = 0;
        this.phase = 0;
        this.phaseTimer = 0;
        this.pauseTimer = 0;
        this.keeperX = 58;
        this.shooterX = 27;
        this.shooterY = 64;
        this.targetX = 64;
        this.targetY = 52;
        this.aimX = 64;
        this.aimY = 52;
        this.ballX = 64;
        this.ballY = 102;
        this.keeperY = 35;
        this.hitZone = 0;
        this.hitZoneKind = 0;
        this.shotType = 0;
        this.moveDirection = 0;
        this.dyTotal = 0;
        this.dyStep = 0;
        this.dxStep = 0;
        this.stepLimit = 3;
        this.extraWait = 0;
        this.gameWon = false;
        this.gameLost = false;
        this.ballOut = false;
        this.leftArrowOffset = 2;
        this.rightArrowOffset = 3;
        this.goalRepeatCount = 0;
        this.saveRepeatCount = 0;
        this.keeperTargetX = 58;
        this.gaugeStep = 0;
        this.shotHigh = false;
        this.aimLocked = false;
        this.aimFree = true;
        this.targetOffsetX = 0;
        this.targetOffsetXCalc = 0;
        this.targetOffsetY = 0;
        this.targetAimOffset = 0;
        this.powerGauge = 0;
        this.gaugeTick = 0;
        this.swayDir = 1;
        this.score = 0;
        this.tickCount = 0;
        this.resetFlag = 0;
        this.windDirection = 1;
        this.randomRoll = 0;
        this.moveSpeed = 0;
        this.levelIndex = 0;
        this.difficulty = 0;
        this.shotMode = 0;
        this.approachStep = 0;
        this.goalsScored = 0;
        this.savedCount = 0;
        this.roundIndex = 0;
    }

    /**
     * Shows the selected player's skill as a green bar in a 58-pixel red field at 3/5 pixel per
     * point. Skill 85, for example, gives 51 pixels, a divider at x 89 and the percentage label 24
     * pixels left of it.
     */
    private void drawPowerBar(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(37, 102, 60, 12);
        g.setColor(0xff0000);
        g.fillRect(38, 103, 58, 10);
        g.setColor(0x00ff00);
        g.fillRect(38, 103, (this.playerSkills[Math.abs(this.selectOffset / 26)] * 3) / 5, 10);
        g.setColor(0);
        g.fillRect(38 + (this.playerSkills[Math.abs(this.selectOffset / 26)] * 3) / 5, 103, 1, 10);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("%" + this.playerSkills[Math.abs(this.selectOffset / 26)], 38 + (this.playerSkills[Math.abs(this.selectOffset / 26)] * 3) / 5 - 24, 104, Graphics.TOP | Graphics.LEFT);

        g.setColor(0xffffff);
        g.drawString(this.playerNames[Math.abs(this.selectOffset / 26)], 38, 90, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Each image is loaded only if its field is null, so repeated menu entries reuse what is
     * already in memory. playerPhoto is kept after the game starts because the HUD uses it.
     */
    public void loadMenuImages() {
        if (arrowImage == null) {
            arrowImage = resourceLoader.loadImage("other/yon.png");
        }
        if (playerPhoto == null) {
            playerPhoto = resourceLoader.loadImage("other/vesikalar.png");
        }
        if (menuBackground == null) {
            menuBackground = resourceLoader.loadImage("other/vesikalik.png");
        }
        if (cardImage == null) {
            cardImage = resourceLoader.loadImage("other/kartal.png");
        }
    }

    /**
     * ballImages uses slots 1 to 3 for the ball sizes; ballFrame chooses between slots 2 and 3.
     */
    private void loadGameImages() {
        if(ballImages== null){
            ballImages= new Image[5];
        }
        if (keeperImage == null) {
            keeperImage = resourceLoader.loadImage("kaleci/kaleci11.png");
        }
        if (shooterImage == null) {
            shooterImage = resourceLoader.loadImage("futbolcu/futbolcuu.png");
        }
        if (windImage == null) {
            windImage = resourceLoader.loadImage("other/ruzgar.png");
        }
        if (goalSmallImage == null) {
            goalSmallImage = resourceLoader.loadImage("other/golsmall.png");
        }
        if (outImage == null) {
            outImage = resourceLoader.loadImage("other/aut.png");
        }
        if (goalBallsImage == null) {
            goalBallsImage = resourceLoader.loadImage("other/goltoplari.png");
        }
        if (ballImages[1] == null) {
            ballImages[1] = resourceLoader.loadImage("kaleci/ball2.png");
        }
        if (ballImages[2] == null) {
            ballImages[2] = resourceLoader.loadImage("kaleci/ball3.png");
        }
        if (ballImages[3] == null) {
            ballImages[3] = resourceLoader.loadImage("kaleci/ball4.png");
        }
   
        if (targetImage == null) {
            targetImage = resourceLoader.loadImage("kaleci/target.png");
        }
        if (stadiumImage == null) {
            stadiumImage = resourceLoader.loadImage("other/sahadais.png");
        }
        if (powerPanelImage == null) {
            powerPanelImage = resourceLoader.loadImage("kaleci/hizpanel.png");
        }

    }

    /**
     * Draws the sway and power indicators in the bottom panel and the wind arrow. It also advances
     * swayDelta while the aim is locked and powerGauge while it is not, so it is called once per
     * repaint.
     */
    private void drawWindAndGauge(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.setColor(0xf8de59);
        // The sway oscillates between -3 and 3 one step per repaint. Its value at the kick bends
        // the ball's flight.
        if (!this.aimFree) {
            this.swayDelta += this.swayDir;
            if (this.swayDelta > 2) {
                this.swayDir = -1;
            }
            if (this.swayDelta < -2) {
                this.swayDir = 1;
            }
        }
        // The 2-pixel marker moves 2 pixels per sway unit, between x 108 and 120.
        g.fillRect(114 + (this.swayDelta * 2), 119, 2, 6); // Sway indicator

        // Starting at 0 with gaugeStep 0, the gauge begins rising on the next repaint. It then
        // runs 0 to 22 and back in steps of 2, and freezes at its current width once the aim is
        // locked.
        if (!this.aimLocked) {
            this.powerGauge += this.gaugeStep;// power bar (boxes)
            if (this.powerGauge > 20) {
                this.gaugeStep = -2;
            }
            if (this.powerGauge <= 0) {
                this.gaugeStep = 2;
            }
            this.gaugeTick = 0;
        }
        g.fillRect(14, 119, this.powerGauge, 6); // Power gauge

        this.gaugeTick++;

        // The DirectGraphics manipulation argument rotates the same wind image for each direction.
        switch (this.windDirection) {
            case 0:
                g.setColor(0x00ff00);
                g.fillRect(101, 197, 4, 6);
                return;

            case 1:
                // windDirection 1-4 picks the wind arrow rotated by 0, 90, 180 or 270 degrees
                // through the DirectGraphics manipulation argument.
                dg.drawImage(this.windImage, 66, 119, 0, 0);
                break;

            case 2:
                dg.drawImage(this.windImage, 66, 119, 0, 90);
                break;

            case 3:
                dg.drawImage(this.windImage, 66, 119, 0, 180);
                break;

            case 4:
                dg.drawImage(this.windImage, 66, 119, 0, 270);
                break;

        }
    }

    /**
     * (x1, y1) is the bottom-left corner and (x2, y2) the top-right one in screen coordinates, so
     * y must lie between y2 and y1. Both bounds are inclusive.
     */
    private boolean isInRect(int x, int y, int x1, int y1, int x2, int y2) {
        if (x >= x1 && x <= x2 && y >= y2 && y <= y1) {
            return true;
        }
        return false;
    }

    /**
     * Thin bands for the left post, the crossbar and the right post, tested in order so
     * overlapping points get the lower number. The point (113, 40), for example, is zone 5.
     */
    private int getShotZone(int x, int y) {
        if (isInRect(x, y, 10, 60, 12, 24))// lsol dip
        {
            return 1;
        }
        if (isInRect(x, y, 12, 60, 14, 26))// sol dip
        {
            return 2;
        }
        if (isInRect(x, y, 12, 28, 114, 26))// ust
        {
            return 3;
        }
        if (isInRect(x, y, 12, 26, 116, 24))// ust yatay
        {
            return 4;
        }
        if (isInRect(x, y, 112, 60, 114, 24))// sag dip
        {
            return 5;
        }
        if (isInRect(x, y, 114, 60, 116, 26))// sag dip
        {
            return 6;
        }
        return 0;
    }

    /**
     * Returns the goal area containing the point (1-3 lower row, 4-6 upper row,
     * left to right), or 0 when it lies outside the goal.
     */
    private int getTargetZone(int x, int y) {
        // Row boundaries are shared. A point at y 46 is tested in the lower row first and gets 1
        // to 3, and x 91 in the upper row matches zone 5 before zone 6.
        if (isInRect(x, y, 14, 60, 34, 46))
        {
            return 1;
        }
        if (isInRect(x, y, 35, 60, 91, 46))
        {
            return 2;
        }
        if (isInRect(x, y, 92, 60, 111, 46))
        {
            return 3;
        }
        if (isInRect(x, y, 14, 46, 34, 28))
        {
            return 4;
        }
        if (isInRect(x, y, 35, 46, 91, 28))
        {
            return 5;
        }
        if (isInRect(x, y, 91, 46, 111, 28))
        {
            return 6;
        }
        return 0;
    }

    /**
     * Builds a sound from a string of two-digit hex bytes, so an odd trailing character is
     * ignored. If parsing or construction fails the exception is swallowed and null is returned. A
     * failure in setGain comes after assignment, so the sound is still returned. Callers check for
     * null before playing.
     */
    public final Sound createSound(String hex) {
        Sound sound = null;
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                // Each pair of characters, parsed base 16, gives one byte.
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            sound = new Sound(data, 1);

            sound.setGain(255);
            data = null;
        } catch (Exception ex) {
        }
        return sound;
    }

    private void drawMenu(Graphics g) {
        // The tune is built only when none exists and the controller is not paused, so returning
        // to the menu after a pause stays silent.
        if (this.musicEnabled && this.music == null && !midlet.controller.paused) {
             this.music=createSound("024A3A69AD85A1AD85A184B98DBC0400631E"+"A32C32C30C32D3102C930C30C2CC30D2D02A"+"92CC2CC2AC2CC2AC2482AC2CC2AC2CC304"+"20C32C32C30C32D3102C930C30C2CC30C2C"+"C2A92CC2CC2AC2CC2AC2482AC2CC24C2A"+"C22400");
            if (this.music != null && this.music.getState() == 1 && !midlet.controller.paused)
                this.music.play(1);
        }
        g.drawImage(this.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
       g.drawImage(this.cardImage, 64, 10, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xffffff);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        g.drawString("LUTFEN OYUNCU SECIN", 64, 64, Graphics.HCENTER | Graphics.TOP);

        // The 20 × 56 clip shows the current photo at y 88, with the bottom of the previous photo
        // above and the top of the next one below. Photo k sits at 88 + selectOffset + 26k, which
        // is 88 exactly when k is the selected index.
        g.setClip(13, 72, 20, 56);
        g.drawImage(this.playerPhoto, 13, 88 + this.selectOffset, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, getWidth(), getHeight());
        drawPowerBar(g);

        // Each arrow is a small window into arrowImage. Shifting the image left by 8 pixels per
        // column picks the plain or highlighted arrow set in keyPressed.
        g.setClip(38, 117, 8, 4);
        g.drawImage(this.arrowImage, 38 - (this.rightArrowOffset * 8), 117, Graphics.TOP | Graphics.LEFT);
        g.setClip(38, 122, 9, 4);
        g.drawImage(this.arrowImage, 38 - (this.leftArrowOffset * 8), 118, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        // Drawing the label in black, then in white one pixel to the right, gives it a shadow.
        g.drawString("Geri", 126, 126, Graphics.BOTTOM | Graphics.RIGHT);

        g.setColor(0xffffff);
        g.drawString("Geri", 127, 126, Graphics.BOTTOM | Graphics.RIGHT);

    }

    /**
     * Moves the reticle 2 pixels per repaint while a key is held. x stops at 0 on the left and 130
     * on the right, and y stays between 20 and 60 because the start values are even.
     */
    private void moveAim() {
        if (leftHeld) {
            if (aimX > 0) {
                aimX -= 2;
            }
        } else if (rightHeld && aimX <= 128) {
            aimX += 2;
        }
        if (upHeld) {
            if (aimY > 20) {
                aimY -= 2;
            }
        } else if (downHeld && aimY < 60) {
            aimY += 2;
        }
    }

    protected void keyPressed(int keyCode) {

        // Key code -7 pauses the controller, stops and drops the tune, and opens the main menu
        // with argument 1.
        if (keyCode == -7) {
            
            this.midlet.controller.paused = true;
                    musicStopped = true;
                    
            if (music != null) {

                music.stop();
                music = null;

            }

            midlet.mainMenu.showMenu(Display.getDisplay(midlet), 1);
            
        }
        switch (screenState) {
            // On the splash screen any key stops the tune and opens the main menu with argument 0.
            case STATE_SPLASH:
                    if(music!=null){
                      music.stop();
                      music=null;
                    }
              
                midlet.mainMenu.showMenu(Display.getDisplay(midlet), 0);
             
                break;

            case STATE_MENU:
                // Each press moves to the next player by lowering selectOffset 26. Past index 27
                // (-702) it wraps to 0, so the 28 players form a cycle.
                if (keyCode == KEY_NUM8 || keyCode == -1) // -1 == up arrow
                {
                    selectOffset -= 26;
                    rightArrowOffset = 1;
                    if (selectOffset < -702) {
                        selectOffset = 0;
                    }
                }

                // Moves to the previous player; past index 0 it wraps to -702, index 27.
                if (keyCode == KEY_NUM2 || keyCode == -2) // -2 == down arrow
                {
                    selectOffset += 26;
                    leftArrowOffset = 0;
                    if (selectOffset > 0) {
                        selectOffset = -702;
                    }
                }
                // Starting the game frees the menu images and tune before loading the game images,
                // so both sets are not held at once.
                if (keyCode == KEY_NUM5 || keyCode == -6) // -6 == left soft key
                {
                        // Release menu images
                     if (arrowImage != null) {
                    arrowImage = null;
                    }
                    if (menuBackground != null) {
                        menuBackground = null;
                    }
                    if (cardImage != null) {
                        cardImage = null;
                    }
                    if (music != null) {
                        music.stop();
                        music = null;
                    }
                    System.gc();

                   
                    // A random wind direction is chosen when a game starts; after each kick
                    // resolveShot sets windDirection back to 1.
                    this.windDirection = resourceLoader.randomInRange(1, 4);
                    screenState = STATE_GAMEPLAY;
                   
                    loadGameImages();
                   
                }
                break;
            case STATE_GAMEPLAY:
                if (keyCode == KEY_NUM8 || keyCode == -1) // -1 == up arrow
                {
                    upHeld = true;
                    downHeld = false;
                }
                if (keyCode == KEY_NUM2 || keyCode == -2) // -2 == down arrow
                {
                    upHeld = false;
                    downHeld = true;
                }
                if (keyCode == KEY_NUM4 || keyCode == -3) // -3 == left arrow
                {
                    leftHeld = true;
                    rightHeld = false;
                }
                if (keyCode == KEY_NUM6 || keyCode == -4) // -4 == right arrow
                {
                    rightHeld = true;
                    leftHeld = false;
                }

                // The aim can be locked only while the keeper is idle (frames 0 to 2), so a new
                // kick cannot begin during a dive or celebration.
                if (animState >= 0 && animState <= 2 && // -6 == left soft key
                        (keyCode == KEY_NUM5 || keyCode == -6)) {
                    aimLocked = true;
                    aimFree = false;
                }
                break;

            case STATE_GAMEOVER:

                // Pauses by default, and a win lifts the pause again.
                if (keyCode == KEY_NUM5 || keyCode == -6) // -6 == left soft key
                {
               
                   
                    musicStopped = true;
                    this.midlet.controller.paused = true;
                    // After a win play resumes at the next level. roundIndex, keeper and markers
                    // were already reset by resolveShot, and score and level are kept.
                    if (gameWon) {
                        musicStopped = false;
                        this.midlet.controller.paused = false;
                       
                        screenState = STATE_GAMEPLAY;
                        

                    } else {
                         // After a loss the game images are freed. A positive score that the
                         // midlet accepts as a high score opens the score form; otherwise the main
                         // menu returns.
                         releaseImages();
                    System.gc();
                        if (score > 0 && midlet.isHighScore(score)) {
                            if (music != null) {
                                music.stop();
                                music = null;
                            }
                            System.gc();
                            System.gc();

                            gameWon = false;
                            gameLost = false;
                            midlet.openScoreForm(score);

                        } else {
                            midlet.mainMenu.showMenu(Display.getDisplay(midlet), 0);
                           

                        }

                    }

                }
                break;
        }
    }

    public void releaseImages() {
        if (ballImages != null) {
            ballImages = null;
        }
      
        if (keeperImage != null) {
            keeperImage = null;
        }
         if (shooterImage != null) {
            shooterImage= null;
        }
       

        if (windImage != null) {
            windImage = null;
        }
        if (goalSmallImage != null) {
            goalSmallImage= null;
        }
        
        
        if (outImage != null) {
            outImage =null;
        }
        
        if (spareImage != null) {
            spareImage= null;
        }
      
        if (goalBallsImage != null) {
            goalBallsImage= null;
        }
       
        if (targetImage != null) {
            targetImage= null;
        }
 
        if (stadiumImage != null) {
            stadiumImage = null;
        }

        if (powerPanelImage != null) {
            powerPanelImage = null;
        }
       

       
        if (arrowImage != null) {
            arrowImage = null;
        }
      
        if (playerPhoto != null) {
            playerPhoto = null;
        }
        
        if (menuBackground != null) {
            menuBackground= null;
        }

         if (cardImage != null) {
            cardImage= null;
        }
    }


    /**
     * Releasing any key stops all aim movement. Releasing the fire key after a lock fires the
     * kick: it sets the target and the per-step ball velocity.
     */
    protected void keyReleased(int keyCode) {

        if (screenState == STATE_GAMEPLAY) {
            upHeld = false;
            downHeld = false;
            leftHeld = false;
            rightHeld = false;
            // The same idle-frame check as the press, so a lock from an earlier kick cannot fire
            // while the keeper is still animating.
            if (animState >= 0 && animState <= 2 && aimLocked && (keyCode == KEY_NUM5 || keyCode == -6)) {
                shotInProgress = true;
                aimFree = true;

                if (targetOffsetX != 0) {
                    
                    // For example, skill 60 gives 12 - 16 = -4 plus targetOffsetX.
                    targetOffsetXCalc = playerSkills[Math.abs(selectOffset) / 26] / 5 - 16 + targetOffsetX; // shot skill limit
                } else {
                    targetOffsetXCalc = 0;
                }

                if (targetOffsetY != 0) {
                    targetOffsetY = playerSkills[Math.abs(selectOffset) / 26] / 5 - 16 + targetAimOffset; // shot skill limit
                } else {
                    targetOffsetY = 0;
                }

                // Aiming at (100, 40) from the spot gives moveDirection 36, dyTotal -62, dxStep 4
                // and dyStep -7. Truncation makes the ball land at (96, 46), short of the aim
                // point, which getTargetZone puts in zone 3.
                targetX = aimX + targetOffsetXCalc;
                targetY = aimY + targetOffsetY;
                moveDirection = targetX - ballX;
                dyTotal = targetY - ballY;
                dxStep = moveDirection / 8;
                dyStep = dyTotal / 8;

            }
        }

        if (screenState == 1) {
            leftArrowOffset = 2;
            rightArrowOffset = 3;
        }
        // Restores the plain arrow columns so the highlight shows only while a key is held.
        if (screenState == STATE_MENU) {
            leftArrowOffset = 2;
            rightArrowOffset = 3;
        }

    }

    /**
     * true starts a new thread running the controller; false clears the reference. System.gc()
     * runs in both cases.
     */
    public void controlGameLoop(boolean command) {
        if (command) {
            // A new loop thread takes over: the one before it ends once gameLoopThread names
            // another.
            gameLoopThread = new Thread(this.midlet.controller);
            gameLoopThread.start();
        } else {
            gameLoopThread = null;

        }
        System.gc();
    }

    /**
     * Lets the controller continue without creating a new thread.
     */
    public void resumeGameLoop() {
        this.midlet.controller.paused = false;
    }
}
