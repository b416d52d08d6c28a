/*
 * Maps touches on a 3D battle screen to integer action codes and applies them to the shared hero,
 * units, camera and sounds. hitTest picks a code from the touch point using screenState and the
 * sub-state fields of the open menu. handleAction then spends or grants rage, starts cooldowns,
 * sets hero attack states and plays sounds, and some codes change screens. setCameraMode swaps
 * between the battle view (screenState 1) and the menu view (screenState 5), and advanceAnim steps
 * a dialogue counter. Other classes can also see and change the static world, hero, units and
 * bgmPlayer.
 */
package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;
import javax.microedition.media.Player;
import test.Hero;
import test.Stage;
import test.GameConfig;

/**
 * Nothing here null-checks hero, camera, world or the position arrays, so all of them must be set
 * before the first touch reaches hitTest or handleAction.
 */
public final class BattleScene extends Screen {

    private int[] frameIndices;
    private int[][] effectAnimations;
    private Image[] icons;
    private int[][] buttonPositions3;
    private Image background2;
    private Image getItemImage;
    /**
     * Static, so one background player is shared across every instance and with any other class
     * that reads it.
     */
    public static Player bgmPlayer;
    private Player attackSound;
    private Player chargeSound;
    private Player alarmPlayer;
    private Player alertPlayer;
    private Camera camera;
    private int buttonSize;
    private int attackCount;
    private int boxH;
    private int menuX1;
    private int menuY1;
    private int menuX2;
    private int menuY2;
    /**
     * world, hero and units are static, so setCameraMode's camera and visibility changes and
     * handleAction's state changes reach every user of these fields; units may hold null entries,
     * which every loop here skips.
     */
    public static World world;
    public static Hero hero;
    public static Stage[] units;
    private int attackBtnX;
    private int attackBtnY;
    private int rightButtonX;
    private int rightButtonY;
    private int btnSize;
    /**
     * Indexed by keyCode - 41, so entries 0 to 5 belong to codes 41 to 46; a skill fires only when
     * its entry is 0, except code 41, which never checks its cooldown.
     */
    private int[] cooldowns;
    /**
     * Eight slot x positions along the bottom bar, sharing panelWidth and panelBaseY; in hitTest,
     * slots 0 to 7 map in order to codes 41 to 46, 49 and 50.
     */
    private int[] panelX;
    private int panelBaseY;
    /**
     * Set to 150 when the heal of code 41 fires.
     */
    private int hintTimer;
    private int bonusY;
    /**
     * Set to 150 when the rage gain of code 42 fires.
     */
    private int panelWidth;
    /**
     * Selects which layout hitTest checks: 1 is the battle view, 5 is the menu view and 2 is the
     * screen opened by code 50, as set in this file.
     */
    private int screenState;
    private int endSubState;
    private int battleSubState;
    private boolean isTeaching;
    private int menuStage;
    private int modeIndex;
    /**
     * Dialogue frame counter for advanceAnim; -2 marks the end and stops further advancing.
     */
    private int animFrame2;
    private int currentTab;
    private int showWarning;
    private int askCancelWidth;
    private int askCancelHalfHeight;
    private int menuPhase;
    private int selectedIndex;
    private final int[][] buttonPositions2;
    private int cursorX2;
    private int cursorY2;
    public static int offsetY;
    private int cancelW;
    private int cancelH;
    private int[][] equipSlotPositions;
    /**
     * Set to true by the full-rage attack and by the aim circle; nothing in this file clears it.
     */
    private boolean busy;
    private int touchX;
    private int touchY;
    private int panelX2;
    private long eventTime;
    private int gridOriginX;
    private int gridOriginY;
    private int[] iconX;
    private int iconW;
    private int hoverIndex;
    /**
     * Indexed by the raw key code, not by keyCode - 41, so it needs at least 47 entries.
     */
    private boolean[] flags;
    /**
     * Holds a timestamp between presses, but during code 37 it briefly holds the elapsed
     * milliseconds since the previous press before it is reset to the current time.
     */
    private long attackPressTime;
    /**
     * Used like attackPressTime, but for code 77; code 77 also reads attackPressTime to time the
     * move from the fourth A press to the B press.
     */
    private long specialPressTime;
    /**
     * Number of quick A presses in the current chain, from 0 to 4; code 77 starts a combo only
     * when it equals 4.
     */
    private int pressCount;
    /**
     * Combo progress after four A presses: 0 before the first B press, 1 after a B press that came
     * in time.
     */
    private int comboStep;
    private Image panelImage;
    private int panelX3;
    private int panelY2;
    private Image[] geniusImages;
    /**
     * Row 0 holds the x and row 1 the y of each talent box, indexed by talent number g.
     */
    private int[][] talentBoxes;
    private int geniusWidth;
    private int geniusHalfHeight;


    /**
     * Applies one action code from hitTest to the game; codes it doesn't list do nothing, except
     * for the touch recording at the start.
     */
    private void handleAction(int touchX, int touchY, int keyCode) {
        int dist2;
        // 2401 is 49 squared, so a touch within radius 49 of the aim centre (82, 214) is kept in
        // the fields; the parameters shadow those fields, hence the explicit this.
        if ((dist2 = distanceSquared(touchX, touchY, 82, 214)) < 2401) {
            this.touchX = touchX;
            this.touchY = touchY;
        }
        switch (keyCode) {
            case 6:
                this.disableRendering();
                break;
            case 37:
                // A new A attack may start only while the hero's state is below stateLimit; at or
                // above it, the press is logged and ignored.
                if (hero.stateIndex < hero.stateLimit) {
                    hero.setPendingRefresh(true);
                    // On the first press attackPressTime is 0, so the elapsed value is the whole
                    // clock value, far above 2000, and the chain starts at 0.
                    this.attackPressTime = System.currentTimeMillis() - this.attackPressTime;

                    if (this.attackPressTime <= 2000L) {
                        // Presses within 2 seconds step through states stateLimit + 0 to
                        // stateLimit + 3; a fifth quick press finds pressCount 4 and wraps it to
                        // 0, so the chain restarts.
                        if (this.pressCount >= 4) {
                            this.pressCount = 0;
                        }

                        // Example: with stateLimit 20 and presses at 0, 500 and 900 ms, the states
                        // set are 20, 21 and 22, and pressCount ends at 3.
                        hero.setState(hero.stateLimit + this.pressCount);
                        this.pressCount++;
                        System.out.println(new StringBuffer("ATTACK_A_pressTimes = ").append(this.pressCount).toString());
                    } else {
                        this.pressCount = 0;
                        hero.setState(hero.stateLimit + this.pressCount);
                    }

                    // Each new attack clears resolved on every present unit, so no unit carries
                    // the mark over from the previous attack.
                    for (int i = 0; i < this.units.length; i++) {
                        if (this.units[i] != null) {
                            this.units[i].resolved = false;
                        }
                    }

                    // Stored only after the branch above, so the next press measures from this
                    // press and not from when its state ended.
                    this.attackPressTime = System.currentTimeMillis();
                } else {
                    System.out.println("Уже в атаке, кнопка недействует");
                }
                break;
            case 41:
            case 42:
                if (keyCode == 41) {
                    // Needs 300 rage and ignores the cooldown entry; heals half of max HP if
                    // skillUnlocked[10 | 2], which is index 10, equals 1, and a third otherwise.
                    if (hero.getRage() >= 300) {
                        this.flags[keyCode] = true;
                        this.cooldowns[keyCode - 41] = 40;
                        hero.setRage(hero.getRage() - 300);
                        if (hero.skillUnlocked[10 | 2] == 1) {
                            hero.setHp(hero.currentHp + (hero.getMaxHp() / 2));
                        } else {
                            hero.setHp(hero.currentHp + (hero.getMaxHp() / 3));
                        }

                        // Clamp, for example max HP 900 and current 700 plus a heal of 300 gives
                        // 1000, which is cut back to 900.
                        if (hero.currentHp > hero.getMaxHp()) {
                            hero.setHp(hero.getMaxHp());
                        }

                        this.hintTimer = 150;
                        startPlayer(this.chargeSound);
                    }
                } else if (this.cooldowns[keyCode - 41] == 0) {
                    this.flags[keyCode] = true;
                    this.cooldowns[keyCode - 41] = 80;
                    this.bonusY = 150;
                    hero.setRage(hero.getRage() + 300);
                    // Rage caps at 1000; only a gain that goes past the cap triggers
                    // switchState(3), so a gain that lands exactly on 1000 does not.
                    if (hero.getRage() > 1000) {
                        hero.setRage(1000);
                        hero.switchState(3);
                    }
                    startPlayer(this.alarmPlayer);
                }
                break;
            case 43:
                // Codes 43 to 45 share one pattern: they need 750 rage and a zero cooldown, call
                // their own skill, then switch to states 4, 5 and 6. No rage is taken here, so any
                // cost is up to the skill methods.
                if (hero.getRage() >= 750 && this.cooldowns[keyCode - 41] == 0) {
                    this.flags[keyCode] = true;
                    this.cooldowns[keyCode - 41] = 40;
                    hero.useSkillOne();
                    startPlayer(this.attackSound);
                    hero.switchState(4);
                }
                break;
            case 44:
                if (hero.getRage() >= 750 && this.cooldowns[keyCode - 41] == 0) {
                    this.flags[keyCode] = true;
                    this.cooldowns[keyCode - 41] = 40;
                    hero.useSkillTwo();
                    startPlayer(this.attackSound);
                    hero.switchState(5);
                }
                break;
            case 45:
                if (hero.getRage() >= 750 && this.cooldowns[keyCode - 41] == 0) {
                    this.flags[keyCode] = true;
                    this.cooldowns[keyCode - 41] = 40;
                    hero.useSkillThree();
                    startPlayer(this.attackSound);
                    hero.switchState(6);
                }
                break;
            case 46:
                // Needs full rage of 1000, a zero cooldown and a hero that is not idle, then
                // spends all rage.
                if (hero.stateIndex != hero.idleState && hero.getRage() >= 1000 && this.cooldowns[keyCode - 41] == 0) {
                    this.flags[keyCode] = true;
                    this.cooldowns[keyCode - 41] = 40;
                    hero.setRage(0);
                    hero.setPendingRefresh(true);
                    hero.setState(hero.attackState);
                    for (int i = 0; i < this.units.length; i++) {
                        if (this.units[i] != null) {
                            this.units[i].resolved = false;
                        }
                    }
                    startPlayer(this.attackSound);
                    this.busy = true;
                    hero.switchState(0);
                }
                break;
            case 49:
                startPlayer(this.alertPlayer);
                // Opens the menu view; hitTest also returns 49 in screenState 7, so that state
                // leads here too.
                this.setCameraMode(true);
                break;
            case 50:
                startPlayer(this.alertPlayer);
                // screenState must change before rendering stops, so the next touch is tested
                // against the layout for state 2.
                this.screenState = 2;
                this.disableRendering();
                break;
            case 61:
                // Aiming is ignored while the hero is idle; otherwise the hero turns to face the
                // touch around the vertical axis (0, 1, 0).
                if (hero.stateIndex != hero.idleState) {
                    System.out.println(((new StringBuffer("x = ")).append(touchX).append("   y = ").append(touchY).append("   centralX = ").append(82).append("   centralY = ").append(214)).toString());
                    // The angle comes from the touch point relative to the same centre (82, 214)
                    // that hitTest uses for the aim circle.
                    float TwoPi = GameConfig.computeAimAngle(touchX, touchY, 82, 214);
                    hero.rotateModels(TwoPi, (float) 0.0D, (float) 1.0D, (float) 0.0D);
                    this.hoverIndex = 1;
                    this.busy = true;
                }
                break;
            case 77:
                if (hero.stateIndex < hero.stateLimit) {
                    hero.setPendingRefresh(true);
                    this.specialPressTime = System.currentTimeMillis() - this.specialPressTime;

                    // A B press counts as a combo only if it follows exactly four quick A presses;
                    // any other B press resets both counters and sets state 10.
                    if (this.pressCount == 4) {
                        System.out.println("4个A后按B");
                        // The first B press advances comboStep only if the last A press was under
                        // 2 seconds ago. The second B press always ends the combo, and it sets
                        // state 11 only if it came within 2 seconds of the first.
                        switch (this.comboStep) {
                            case 0:
                                // Example: A presses end at t = 0 and B comes at t = 1500, so
                                // comboStep becomes 1; a second B at t = 2800 is 1300 ms later and
                                // sets state 11.
                                if (System.currentTimeMillis() - this.attackPressTime < 2000L) {
                                    this.comboStep++;
                                } else {
                                    this.pressCount = 0;
                                    this.comboStep = 0;
                                }

                                hero.setState(10);
                                break;
                            case 1:
                                this.comboStep++;
                                if (this.specialPressTime < 2000L) {
                                    hero.setState(11);
                                } else {
                                    hero.setState(10);
                                }

                                this.pressCount = 0;
                                this.comboStep = 0;
                                break;
                        }
                    } else {
                        hero.setState(10);
                        this.pressCount = 0;
                        this.comboStep = 0;
                    }

                    for (int i = 0; i < this.units.length; i++) {
                        if (this.units[i] != null) {
                            this.units[i].resolved = false;
                        }
                    }

                    // Stored after the combo logic so that the 2-second check for the next B press
                    // measures from this press.
                    this.specialPressTime = System.currentTimeMillis();
                } else {
                    System.out.println("Уже в атаке, кнопка недействует");
                }
        }

    }


    /**
     * Moves the dialogue counter forward on code 38, which hitTest returns for any touch in
     * screenState 0.
     */
    private void advanceAnim(int keyCode) {
        switch (keyCode) {
            case 38:
                // Once the counter is -2 it no longer advances; the end check below keeps it
                // there, since -2 is below any script length.
                if (this.animFrame2 != -2) {
                    switch (GameConfig.saveSlot) {
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                            // For save slots 0, 1, 2 and 4 the counter moves only from 0 to 1 and
                            // from 2 to 3, so it stays on 1 or 3 until something else changes it;
                            // slot 3 advances on every touch.
                            switch (this.animFrame2) {
                                case 0:
                                    this.animFrame2++;
                                    break;
                                case 1:
                                    break;
                                case 2:
                                    this.animFrame2++;
                                    break;
                                case 3:
                                    break;
                            }
                            break;
                        case 3:
                            this.animFrame2++;
                            break;
                    }
                }
                // Example: with save slot 3 and a script of length 2, touches move the counter 0,
                // 1, 2, and reaching 2 sets it to -2.
                if (this.animFrame2 >= GameConfig.dialogueScripts[GameConfig.saveSlot].length) {
                    this.animFrame2 = -2;
                }
                break;
        }
    }


    /**
     * The true branch enters the menu view and the false branch undoes it; the two view offsets
     * are exact opposites, so one call of each brings the hero view back to where it was.
     */
    private void setCameraMode(boolean on) {
        if (on) {
            this.disableRendering();
            hero.moveView(-122.0F, 20.0F);
            hero.setState(0);
            // Before hiding, the hero is reset to state 0 and turned to the second directionAngles
            // entry; each unit's node is hidden and its type is re-applied through setType.
            hero.rotateModels(GameConfig.directionAngles[1], (float) 0.0D, (float) 1.0D, (float) 0.0D);
            hero.hideModels();
            for (int i = 0; i < this.units.length; i++) {
                if (this.units[i] != null) {
                    ((Node) this.units[i].node).setRenderingEnable(false);
                    this.units[i].setType(this.units[i].type);
                }
            }

            // A tutorial opens only once per counter: the first entry with menuStage 0 marks
            // rewardCounters[0] and teaches tab 0.
            if (this.menuStage == 0 && GameConfig.rewardCounters[0] == 0) {
                GameConfig.rewardCounters[0] = 1;
                System.out.println("Меню Разместить инвентарь");
                this.currentTab = 0;
                this.menuStage = 1;
                this.eventTime = System.currentTimeMillis();
                this.isTeaching = true;
            } else if (this.modeIndex == 2 && GameConfig.rewardCounters[2] == 0) {
                if (GameConfig.saveVersion >= 3) {
                    System.out.println(new StringBuffer("Меню талант CommonData.generalLevel = ").append(GameConfig.saveVersion).toString());
                    GameConfig.rewardCounters[2] = 1;
                    this.currentTab = 2;
                    this.menuStage = 2;
                    this.eventTime = System.currentTimeMillis();
                    this.isTeaching = true;
                } else {
                    this.currentTab = 0;
                }
            }

            this.screenState = 5;
            // For a parallel camera the first value is the height of the view volume, so 7 here
            // against 14 in battle shows half the height, twice as large; 1.7777778 is the 16:9
            // aspect ratio.
            camera.setParallel(7.0F, 1.7777778F, 0.1F, 1000.0F);
            world.setActiveCamera(this.camera);
        } else {
            // Restoring units uses setState with each unit's type, while entering used setType.
            hero.moveView((float) 122.0F, -20.0F);
            hero.setState(0);
            hero.showCurrentModel();
            for (int i = 0; i < this.units.length; i++) {
                if (this.units[i] != null) {
                    ((Node) this.units[i].node).setRenderingEnable(true);
                    this.units[i].setState(this.units[i].getType());
                }
            }

            camera.setParallel(14.0F, 1.7777778F, 0.1F, 1000.0F);
            world.setActiveCamera(this.camera);
            this.screenState = 1;
            this.enableRendering();
        }
    }


    // Определяет код действия по точке касания для текущего экрана
    private int hitTest(int x1, int y1) {

        // -1 means no target; each state tests its rectangles in order and the first match wins,
        // and all bounds are strict, so a touch exactly on an edge misses.
        int byte0 = -1;

        switch (this.screenState) {
            case 0:
                byte0 = 38;
                break;
            case 1:
                int c;
                // The bar slots have no lower bound on y, so any touch below panelBaseY inside a
                // slot's x range counts.
                if (x1 > panelX[0] && y1 > panelBaseY && x1 < panelX[0] + panelWidth) {
                    byte0 = 41;
                } else if (x1 > panelX[1] && y1 > panelBaseY && x1 < panelX[1] + panelWidth) {
                    byte0 = 42;
                } else if (x1 > panelX[2] && y1 > panelBaseY && x1 < panelX[2] + panelWidth) {
                    byte0 = 43;
                } else if (x1 > panelX[3] && y1 > panelBaseY && x1 < panelX[3] + panelWidth) {
                    byte0 = 44;
                } else if (x1 > panelX[4] && y1 > panelBaseY && x1 < panelX[4] + panelWidth) {
                    byte0 = 45;
                } else if (x1 > panelX[5] && y1 > panelBaseY && x1 < panelX[5] + panelWidth) {
                    byte0 = 46;
                } else if (x1 > panelX[6] && y1 > panelBaseY && x1 < panelX[6] + panelWidth) {
                    byte0 = 49;
                } else if (x1 > panelX[7] && y1 > panelBaseY && x1 < panelX[7] + panelWidth) {
                    byte0 = 50;
                } else {
                    // This coarse box contains the whole aim circle, since 82 ± 49 is 33 to 131
                    // and 214 ± 49 is 165 to 263. A touch in the box but outside the circle
                    // returns -1 without checking the attack buttons.
                    if (x1 > 18 && x1 < 152 && y1 > 150 && y1 < 284) {
                        if ((c = distanceSquared(x1, y1, 82, 214)) < 2401) {
                            byte0 = 61;
                        }
                    } else if (x1 > attackBtnX && y1 > attackBtnY && x1 < attackBtnX + btnSize && y1 < attackBtnY + btnSize) {
                        byte0 = 37;
                    } else if (x1 > rightButtonX && y1 > rightButtonY && x1 < rightButtonX + btnSize && y1 < rightButtonY + btnSize) {
                        byte0 = 77;
                    }
                }
                break;
            case 2:
                // Sub-state 0 has four card columns, each 87 wide and 166 tall; the third sits 10
                // pixels lower than the rest. Sub-state 1 has only a top right corner target.
                switch (this.battleSubState) {
                    case 0:

                        if (x1 > 81 && y1 > 120 && x1 < 168 && y1 < 286) {
                            byte0 = 15;
                        } else if (x1 > 220 && y1 > 120 && x1 < 307 && y1 < 286) {
                            byte0 = 79;
                        } else if (x1 > 370 && y1 > 130 && x1 < 457 && y1 < 296) {
                            byte0 = 55;
                        } else if (x1 > 511 && y1 > 120 && x1 < 598 && y1 < 286) {
                            byte0 = 51;
                        }
                        break;
                    case 1:

                        if (x1 > 510 && y1 < 35) {
                            byte0 = 80;
                        }
                        break;
                }
                break;
            case 3:
                byte0 = 39;
                break;
            case 4:
            case 6:
            case 8:
            case 9:

                // States 4, 6, 8 and 9 share one 80 by 43 button, which returns 78.
                if (x1 > 505 && y1 > 232 && x1 < 585 && y1 < 275) {
                    byte0 = 78;
                }
                break;

            case 5:
                // During tutorial stages 1 to 4, any touch returns 64 unless modeIndex already
                // equals menuStage + 1.
                if (this.isTeaching && (this.menuStage >= 1 && this.menuStage <= 4) && this.modeIndex != this.menuStage + 1) {
                    byte0 = 64;
                } else if (y1 < 44) {
                    if (x1 > iconX[0] && x1 < iconX[0] + iconW) {
                        byte0 = 1;
                    } else if (x1 > iconX[1] && x1 < iconX[1] + iconW) {
                        byte0 = 2;
                    } else if (x1 > iconX[2] && x1 < iconX[2] + iconW) {
                        byte0 = 3;
                    } else if (x1 > iconX[3] && x1 < iconX[3] + iconW) {
                        byte0 = 4;
                    } else if (x1 > iconX[4]) {
                        byte0 = 5;
                    }
                } else {
                    switch (this.currentTab) {
                        case 0:

                            // Tab 0: the grid is 280 by 224 from gridOriginX and gridOriginY. Five
                            // equipment slots, each 37 square, share the column from 144 to 181,
                            // and the sixth sits in the column from 105 to 142.
                            if (x1 > gridOriginX && y1 > gridOriginY && x1 < gridOriginX + 280 && y1 < gridOriginY + 224) {
                                byte0 = 23;
                            } else if (x1 > 144 && y1 > this.equipSlotPositions[0][1] && x1 < 181 && y1 < this.equipSlotPositions[0][1] + 37) {
                                byte0 = 24;
                                System.out.println("Выбор шлем");
                            } else if (x1 > 144 && y1 > this.equipSlotPositions[1][1] && x1 < 181 && y1 < this.equipSlotPositions[1][1] + 37) {
                                byte0 = 25;
                                System.out.println("Выбор брони");
                            } else if (x1 > 144 && y1 > this.equipSlotPositions[2][1] && x1 < 181 && y1 < this.equipSlotPositions[2][1] + 37) {
                                byte0 = 26;
                                System.out.println("Выбор перчатки");
                            } else if (x1 > 144 && y1 > this.equipSlotPositions[3][1] && x1 < 181 && y1 < this.equipSlotPositions[3][1] + 37) {
                                byte0 = 27;
                                System.out.println("Выбор пояса");
                            } else if (x1 > 144 && y1 > this.equipSlotPositions[4][1] && x1 < 181 && y1 < this.equipSlotPositions[4][1] + 37) {
                                byte0 = 28;
                                System.out.println("Выбор обувь");
                            } else if (x1 > 105 && y1 > this.equipSlotPositions[5][1] && x1 < 142 && y1 < this.equipSlotPositions[5][1] + 37) {
                                byte0 = 29;
                                System.out.println("Выбор оружия");
                            } else if (x1 > 586 && y1 > 62 && x1 < 586 && y1 < 62) {
                                byte0 = 31;
                            } else if (x1 > 586 && y1 > 254 && x1 < 586 && y1 < 254) {
                                byte0 = 32;
                            } else if (x1 > 32 && x1 < 63 && y1 > 229 && y1 < 254) {
                                byte0 = 53;
                            } else if (x1 > 102 && x1 < 133 && y1 > 229 && y1 < 254) {
                                byte0 = 54;
                            } else if (x1 > this.panelX2 && y1 > 145 && x1 < this.panelX2 + 130 && y1 < 145 + 36) {
                                byte0 = 56;
                            } else if (x1 > this.panelX2 && y1 > 186 && x1 < this.panelX2 + 130 && y1 < 186 + 36) {
                                byte0 = 57;
                            } else if (x1 > this.panelX2 && y1 > 227 && x1 < this.panelX2 + 130 && y1 < 227 + 36) {
                                byte0 = 58;
                            } else if (x1 > this.panelX2 && y1 > 268 && x1 < this.panelX2 + 130 && y1 < 268 + 36) {
                                byte0 = 59;
                            } else if (x1 > 579 && y1 > 283 && x1 < 579 + this.cancelW && y1 < 283 + this.cancelH) {
                                byte0 = 60;
                            }
                            break;
                        case 1:
                            // Tab 1 returns 64 for any touch while a tutorial runs. While
                            // showWarning is nonzero, only the two dialog buttons at x 169 and 321
                            // respond, both sized by askCancelWidth and askCancelHalfHeight.
                            if (!this.isTeaching) {
                                if (this.showWarning == 0) {
                                    if (x1 > gridOriginX && y1 > gridOriginY && x1 < gridOriginX + 280 && y1 < gridOriginY + 224) {
                                        byte0 = 23;
                                    } else if (x1 > 586 && y1 > 62 && x1 < 586 && y1 < 62) {
                                        byte0 = 31;
                                    } else if (x1 > 586 && y1 > 254 && x1 < 586 && y1 < 254) {
                                        byte0 = 32;
                                    } else if (x1 > menuX1 && y1 > menuY1 && x1 < menuX1 + 79 && y1 < menuY1 + 48) {
                                        byte0 = 33;
                                    } else if (x1 > menuX2 && y1 > menuY2 && x1 < menuX2 + 79 && y1 < menuY2 + 48) {
                                        byte0 = 34;
                                    }
                                } else if (x1 > 169 && x1 < 169 + askCancelWidth && y1 > 209 && y1 < 209 + askCancelHalfHeight) {
                                    byte0 = 109;
                                } else if (x1 > 321 && x1 < 321 + askCancelWidth && y1 > 209 && y1 < 209 + askCancelHalfHeight) {
                                    byte0 = 110;
                                }
                            } else {
                                byte0 = 64;
                            }
                            break;
                        case 2:
                            // Only the top half of panelImage responds, since its height is
                            // shifted right by one.
                            if (x1 > panelX3 && y1 > panelY2 && x1 < panelX3 + panelImage.getWidth() && y1 < panelY2 + (panelImage.getHeight() >> 1)) {
                                byte0 = 99;
                                break;
                            }
                            // Talent g returns 83 + g, so the code range grows with the length of
                            // geniusImages; the labelled break keeps the first matching box.
                            loop:
                            for (int g = 0; g < this.geniusImages.length; g++) {
                                if (x1 > this.talentBoxes[0][g] && x1 < this.talentBoxes[0][g] + this.geniusWidth && y1 > this.talentBoxes[1][g] && y1 < this.talentBoxes[1][g] + this.geniusHalfHeight) {
                                    byte0 = g + 83;
                                    break loop;
                                }
                            }
                            break;

                        case 3:
                            // Tab 3 responds only in menuPhase 0.
                            if (this.menuPhase == 0) {
                                if (x1 > cursorX2 && x1 < cursorX2 + attackCount && y1 > cursorY2 && y1 < cursorY2 + boxH) {
                                    // The main box returns 100 unless the selected entry's
                                    // matching GameConfig value is 1: coinCount for index 0,
                                    // levelValue for 1 and scoreValue for 2. A blocked touch falls
                                    // through to the button test.
                                    if ((this.selectedIndex != 0 || GameConfig.coinCount != 1) &&
                                            (this.selectedIndex != 1 || GameConfig.levelValue != 1) &&
                                            (this.selectedIndex != 2 || GameConfig.scoreValue != 1)) {
                                        byte0 = 100;
                                        // This break leaves the tab switch, so the button loop
                                        // below is skipped once 100 is chosen.
                                        break;
                                    }
                                }
                                // Button i, a square of side buttonSize, returns 103 + i; the
                                // inner break leaves only the loop.
                                for (int i = 0; i < this.buttonPositions2.length; i++) {
                                    if (x1 > this.buttonPositions2[i][0] && x1 < this.buttonPositions2[i][0] + buttonSize &&
                                            y1 > this.buttonPositions2[i][1] && y1 < this.buttonPositions2[i][1] + buttonSize) {
                                        byte0 = i + 103;
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                }
                break;

            case 7:

                // Only bar slot 6 is live in state 7, and it returns 49.
                if (x1 > panelX[6] && y1 > panelBaseY && x1 < panelX[6] + panelWidth) {
                    byte0 = 49;
                }
                break;
            case 10:

                switch (this.endSubState) {
                    case 0:
                    case 1:

                        if (x1 > this.buttonPositions3[0][0] && x1 < this.buttonPositions3[0][0] && y1 > this.buttonPositions3[0][1] && y1 < this.buttonPositions3[0][1]) {
                            byte0 = 81;
                            break;
                        }
                        if (x1 > this.buttonPositions3[1][0] && x1 < this.buttonPositions3[1][0] && y1 > this.buttonPositions3[1][1] && y1 < this.buttonPositions3[1][1]) {
                            byte0 = 82;
                        }
                        break;
                    case 2:
                        // In end sub-state 2, the bottom corners below y 280 return 62 on the left
                        // and 63 on the right.
                        if (x1 < 80 && y1 > 280) {
                            byte0 = 62;
                        } else if (x1 > 560 && y1 > 280) {
                            byte0 = 63;
                        }
                        break;
                }
                break;
        }

        return byte0;

    }
}
