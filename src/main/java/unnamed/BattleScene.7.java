/*
 * Runs one frame of a battle. It ticks timers, advances a timed tutorial prompt, and then either
 * pans the intro camera or moves the hero from a touch joystick. Next it runs every enemy unit's
 * AI: respawning dead units from a spawn table, chasing the hero or marching on a target point,
 * and trading hits. Last come the hero's animation, skill effects, death and revive, the base
 * charge, and the rotation keys. The static world, hero and units are shared. offsetX/offsetY
 * always shift together with the actors, so scrolled positions stay consistent. Setting
 * screenState to 6 ends the battle, and every later frame then returns early.
 */
package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;
import javax.microedition.media.Player;

/**
 * Holds all state that display() carries from one frame to the next. The static fields are shared
 * with other screens and actors.
 */
public final class BattleScene extends Screen {
	/**
	 * Revives left when GameConfig.reviveMode is 1; each death revive through that path uses one.
	 */
	private int lives = 3;
	private Image currency;
	private int[] frameIndices;
	/**
	 * One row per lightning strike, read as [x, y, frame]. A row whose x is 0 counts as free and
	 * gets placed by the skill branch.
	 */
	private int[][] effectAnimations;
	private Image[] heroFrames;
	private Image[] icons;
	private int[][] buttonPositions3;
	private Image background2;
	private Image getItemImage;
	private Player attackPlayer;
	public static Player bgmPlayer;
	private Player attackSound;
	private Player alertSound;
	private Player moveSound;
	private Player clickPlayer;
	private Player alarmPlayer;
	private Player hitPlayer;
	private Player alertPlayer;
	private Player successPlayer;
	private Image overlayImage3;
	private Image flashImage;
	private int flashAlpha;
	public static boolean bonusMode;
	private static Sprite[] collisionSprites;
	/**
	 * How many entries of collisionSprites are tested, indexed by the sprite set chosen from
	 * bonusMode and blinkPeriod.
	 */
	private static final int[] collisionSpriteCounts = {5, 5};
	private Image backArrowSprite;
	private Image[] pauseSprites;
	private int editCount;
	private test.UnitSpawner[] parts;
	private test.Unit auxSprite;
	public static World world;
	public static test.Hero hero;
	public static test.Unit[] units;
	/**
	 * Upper bound for charge while it regenerates.
	 */
	private static int chargeMax = 10000;
	/**
	 * Base health drained when units reach and hit the target point; at 0 or below the battle
	 * ends.
	 */
	private int charge;
	private int bossType;
	private boolean bossSpawned;
	public static boolean paused;
	private int[] cooldowns;
	public static int scalePercent = 100;
	private Random random;
	/**
	 * Frame mode: 0 is the intro pan, 1 is joystick movement, 3 skips the unit AI, and 6 means the
	 * battle is over.
	 */
	private int screenState;
	private boolean isTeaching;
	/**
	 * Tutorial prompt stage. Values 0 to 9 are animated and advance on a five-second timer while
	 * isTeaching is set.
	 */
	private int menuStage;
	private int modeIndex;
	/**
	 * Intro pan phase: 1 pans out, 3 pans back, other values hold, and -2 marks the pan as
	 * finished.
	 */
	private int animFrame2;
	private int currentTab;
	private int killCount;
	public static int offsetX;
	public static int offsetY;
	private boolean active;
	private int frameTime;
	private boolean busy;
	private int touchX;
	private int touchY;
	private int aiMode;
	private static int blinkPeriod = 5;
	private int animFrame;
	private long eventTime;
	private boolean finished;
	private int reviveTimer;
	private final int[] phaseDurations;
	/**
	 * Distance travelled so far by the intro pan, compared against phaseDurations for the save
	 * slot.
	 */
	private int currentEnergy;
	private int moveSpeed;
	private int[] pathOffset;
	/**
	 * -1 means no joystick touch is active, so the hero does not move.
	 */
	private int hoverIndex;
	private int keyCode;
	/**
	 * Fills by 1 per active frame up to 140. Enemies may only use their skill state once it is
	 * full.
	 */
	private int chargeWidth;
	private int attackTimer;
	private int focusIndex;

	public final void display() {
		// An active battle ticks cooldowns, rage and the charge bar; otherwise every unit's node
		// is hidden.
		if (this.active) {
			for (int i = 0; i < this.cooldowns.length; i++) {
				if (this.cooldowns[i] > 0) {
					this.cooldowns[i]--;
				}
			}
			hero.gainRage();
			if (this.chargeWidth < 140) {
				this.chargeWidth += 1;
			}
		} else {
			for (int i = 0; i < units.length; i++) {
				if (units[i] != null) {
					units[i].node.setRenderingEnable(false);
				}
			}
		}
		// Game over freezes everything below, including animation and input.
		if (this.screenState == 6) {
			return;
		}
		if (this.menuStage >= 0 && this.menuStage <= 9) {
			// Cycles animFrame through 0..6, so seven frames in all.
			if (this.animFrame < 6) {
				this.animFrame += 1;
			} else {
				this.animFrame = 0;
			}
			// After a prompt has shown for 5000 ms, stages 2 to 4 step forward and restart
			// eventTime, so each shows five seconds. Stages 1 and 5 just stop teaching. Stages 6
			// to 9 set their rewardCounters entry so the prompt is not triggered again.
			if (this.isTeaching && (System.currentTimeMillis() - this.eventTime) > 5000) {
				switch (this.menuStage) {
					case 1 :
						this.modeIndex = this.menuStage + 1;
						this.isTeaching = false;
						break;
					case 2 :
						this.menuStage = 3;
						// The check uses focusIndex, but the unlock always passes 15.
						if (hero.canUnlockSkill(this.focusIndex)) {
							hero.unlockSkill(15);
						}
						this.eventTime = System.currentTimeMillis();
						break;
					case 3 :
						this.menuStage = 4;
						this.eventTime = System.currentTimeMillis();
						break;
					case 4 :
						this.menuStage = 5;
						this.eventTime = System.currentTimeMillis();
						this.currentTab = 0;
						if (test.GameConfig.soundOn) {
							try {
								this.alertPlayer.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					case 5 :
						this.isTeaching = false;
						break;
					case 6 :
					case 7 :
					case 8 :
					case 9 :
						test.GameConfig.rewardCounters[this.menuStage] = 1;
						this.isTeaching = false;
						break;
					default :
						break;
				}
			}
		}

		test.GameConfig.expireEffects();
		try {
			switch (this.screenState) {
				case 0 :
					// Intro camera pan: scroll toward the target area, then back.
					switch (test.GameConfig.saveSlot) {
						case 0 :
						case 1 :
						case 2 :
							// Pan example with moveSpeed 4: offsetX drops by 4 and offsetY by 2,
							// and hero and auxSprite move the same amount, so they stay put
							// relative to the map. The phase advances once the travelled distance
							// reaches its limit.
							switch (this.animFrame2) {
								case 1 :
									if (this.currentEnergy < this.phaseDurations[test.GameConfig.saveSlot]) {
										this.currentEnergy += this.moveSpeed;

										offsetX -= this.moveSpeed;
										offsetY -= this.moveSpeed >> 1;
										hero.shiftPosition(-this.moveSpeed, (-this.moveSpeed) >> 1);
										this.auxSprite.shiftPosition(-this.moveSpeed, (-this.moveSpeed) >> 1);
										if (this.currentEnergy >= this.phaseDurations[test.GameConfig.saveSlot]) {
											this.animFrame2++;
										}
									}
									break;
								case 3 :
									if (this.currentEnergy > 0) {
										this.currentEnergy -= this.moveSpeed;

										offsetX += this.moveSpeed;
										offsetY += this.moveSpeed >> 1;
										hero.shiftPosition(this.moveSpeed, this.moveSpeed >> 1);
										this.auxSprite.shiftPosition(this.moveSpeed, this.moveSpeed >> 1);
										if (this.currentEnergy <= 0) {
											this.animFrame2++;
										}
									}
									break;
								default :
									break;
							}
							break;
						default :
							break;
					}
					// Once the phase runs past the last entry of the slot's dialogue script, -2
					// stops the pan for good.
					if (this.animFrame2 >= test.GameConfig.dialogueScripts[test.GameConfig.saveSlot].length) {
						this.animFrame2 = -2;
					}
					break;
				case 1 :
					if (this.hoverIndex != -1) {
						hero.updateState(hero.walkState);

						float triX = 0;
						float triD = 0;
						// getCooldown supplies the step length used to clamp the joystick vector
						// below.
						int localSpeed = hero.getCooldown();

						// Step along the line from the touch point toward the joystick center (82, 214).
						if (82 != this.touchX && 214 != this.touchY) {
							// triX is the step length times the touch-to-center distance, and triD
							// is triX divided by the absolute slope. If triD reaches the step
							// length, triD is clamped to it; otherwise triX is clamped when it
							// reaches it. When the touch shares only one coordinate with the
							// center, neither branch runs, both stay 0, and the hero does not
							// move.
							if ((triD = (triX = localSpeed
									* test.Actor.computeDistance(this.touchX, this.touchY, 82.0F, 214.0F))
									/ Math.abs((float) (214 - this.touchY) / (82 - this.touchX))) >= localSpeed) {
								triD = localSpeed;
							} else if (triX >= localSpeed) {
								triX = localSpeed;
							}
						} else if (82 == this.touchX && 214 == this.touchY) {
							break;
						}
						// The signs point away from the touch; the hero later moves by the negated
						// offset. Example: a touch left of x 82 gives a positive stepX, so the
						// hero moves toward negative x.
						float stepX = (this.touchX < 82) ? triD : -triD;
						float stepY = (this.touchY < 214) ? triX : -triX;

						this.pathOffset[0] = (int) stepX;
						this.pathOffset[1] = (int) stepY;
						// Converts the proposed position to tile indices: x divided by 64 and y by
						// 32. For example, a position of 200 gives x tile 3.
						int destX = (int) (hero.posX - this.pathOffset[0]) >> 6;
						int destY = (int) (hero.posY - this.pathOffset[1]) >> 5;

						test.Actor collisionHero = hero;
						int dx = -this.pathOffset[0];
						int dy = -this.pathOffset[1];
						boolean canMove = true;
						int spriteIndex;
						// blinkPeriod starts at 5, which is odd, so set 1 is used unless bonusMode
						// is on.
						if (bonusMode || ((blinkPeriod % 2) == 0)) {
							spriteIndex = 0;
						} else {
							spriteIndex = 1;
						}
						// Two-stage test: a cheap pixel overlap with the hero's current sprite
						// first, then Util.collidesAt at the proposed map position with the scroll
						// offsets added. Any hit blocks the step.
						for (int i = 0; i < collisionSpriteCounts[spriteIndex]; i++) {
							if (collisionHero.sprite.collidesWith(collisionSprites[i], true)) {
								if (test.Util.collidesAt(
										(int) collisionHero.posX + dx + offsetX,
										(int) collisionHero.posY + dy + offsetY,
										collisionSprites[i], true)) {
									canMove = false;
									break;
								}
							}
						}
						if (canMove) {
							boolean collisionDetected = false;
							int goalX = this.pathOffset[0];
							int goalY = this.pathOffset[1];
							// A touching unit blocks only when the step brings the hero closer.
							// Example: unit at x 10, hero at x 0, offset 5 moves the hero to -5.
							// The new squared distance is 225, the current one is 100, so the step
							// is allowed.
							for (int i = 0; i < units.length; i++) {
								if (units[i] != null && hero.sprite.collidesWith(units[i].sprite, true)) {
									collisionDetected = true;
									float x1_ = units[i].posX - (hero.posX - goalX);
									float y1_ = units[i].posY - (hero.posY - goalY);
									float dist2 = x1_ * x1_ + y1_ * y1_;
									float x1 = units[i].posX - hero.posX;
									float y1 = units[i].posY - hero.posY;
									float minDist2 = x1 * x1 + y1 * y1;
									if (minDist2 < dist2) {
										collisionDetected = false;
									}
									if (collisionDetected) {
										break;
									}
								}
							}
							// The hero moves by the negated offset while the scroll, every unit
							// and every effect shift by the offset, which keeps the scene centered
							// on the hero.
							if (!collisionDetected) {
								hero.savedX = destY;
								hero.savedY = destX;
								hero.updateState(hero.walkState);
								hero.moveBy(-this.pathOffset[0], -this.pathOffset[1]);
								offsetX += this.pathOffset[0];
								offsetY += this.pathOffset[1];
								for (int i = 0; i < units.length; i++) {
									if (units[i] != null) {
										units[i].shiftPosition(this.pathOffset[0], this.pathOffset[1]);
									}
								}
								for (int i = 0; i < test.GameConfig.activeEffects.length; i++) {
									if (test.GameConfig.activeEffects[i] != null) {
										test.GameConfig.activeEffects[i].shiftX(this.pathOffset[0]);
										test.GameConfig.activeEffects[i].shiftY(this.pathOffset[1]);
									}
								}
							}
						}
					}
					break;
				default :
					break;
			}
			if (this.active && this.screenState != 3) {
				try {
					// Bonus battles always use the slot 5 tables.
					int slot = 5;
					if (!bonusMode) {
						slot = test.GameConfig.saveSlot;
					}
					switch (slot) {
						case 0 :
						case 1 :
						case 2 :
						case 3 :
						case 4 :
						case 5 :
							for (int i = 0; i < units.length; i++) {
								// A dead unit waits out parTimes for its level, then spawns. The
								// battle ends when the boss dies (non-bonus), a level 13 unit dies
								// in bonus mode, or killCount has used up the spawn table. In each
								// of those cases all units leave the world and the loop stops.
								if (units[i] != null && units[i].state == units[i].deathState) {
									units[i].update(this.frameTime, false);
									if (units[i].timerExpired(this.frameTime,
											test.MoveData.parTimes[units[i].getLevel()])) {
										units[i].spawnEnemy();
										if (units[i].getLevel() == this.bossType && !bonusMode) {
											disableRendering();
											this.finished = true;
											for (int j = 0; j < units.length; j++) {
												if (units[j] != null) {
													((Group) world).removeChild(units[j].node);
													units[j] = null;
												}
											}
											this.auxSprite = null;
											break;
										}
										if (bonusMode && units[i].getLevel() == 13) {
											disableRendering();
											this.finished = true;
											for (int j = 0; j < units.length; j++) {
												if (units[j] != null) {
													((Group) world).removeChild(units[j].node);
													units[j] = null;
												}
											}
											this.auxSprite = null;
											break;
										}
										if (this.killCount >= test.GameConfig.itemTierTable[slot].length) {
											disableRendering();
											this.finished = true;
											for (int j = 0; j < units.length; j++) {
												if (units[j] != null) {
													((Group) world).removeChild(units[j].node);
													units[j] = null;
												}
											}
											break;
										}
										this.killCount++;
										((Group) world).removeChild(units[i].node);
										int randomIndex = 0;
										units[i].update2(false);
										units[i].refresh();
										units[i].updateState(units[i].walkState);
										units[i] = null;
										// Replacements are read at killCount + 3. Example: with a
										// table length of 10 and killCount 7, index 10 is out of
										// range, so the slot stays empty.
										if ((this.killCount + 3) < test.GameConfig.itemTierTable[slot].length) {
											randomIndex = test.GameConfig.itemTierTable[slot][this.killCount + 3];
											units[i] = this.parts[randomIndex].acquireUnit();
											if (units[i] != null) {
												// Offsetting by the negated position puts the new
												// unit at the origin before it is shown.
												units[i].offsetPosition(-units[i].posX, -units[i].posY);
												units[i].refreshPosition();
											}
											if (units[i] != null) {
												((Group) world).addChild(units[i].node);
											}
											// A spawned boss takes over auxSprite, and the
											// previous auxSprite node leaves the world.
											if (randomIndex == this.bossType && !bonusMode) {
												this.bossSpawned = true;
												((Group) world).removeChild(this.auxSprite.node);
												this.auxSprite = null;
												this.auxSprite = units[i];
											}
										}
									}
								} else if (units[i] != null) {
									float triD = 0;
									units[i].update(this.frameTime, false);
									if (this.active) {
										// dist2 is the squared distance to the hero, and dist3 the
										// squared distance to the slot's target point, with
										// itemWidths/itemHeights read as coordinates.
										double dist2 = (hero.posX - units[i].posX)
												* (hero.posX - units[i].posX)
												+ (hero.posY - units[i].posY)
												* (hero.posY - units[i].posY);
										double dist3 = (test.GameConfig.itemWidths[slot] - units[i].posX)
												* (test.GameConfig.itemWidths[slot] - units[i].posX)
												+ (test.GameConfig.itemHeights[slot] - units[i].posY)
												* (test.GameConfig.itemHeights[slot] - units[i].posY);

										// Go for the hero when in chase mode or when the hero is closer than the target point.
										if (this.aiMode == 1 || dist2 < dist3) {
											triD = test.GameConfig.computeAimAngle(
													(int) units[i].posX, (int) units[i].posY,
													(int) hero.posX, (int) hero.posY);
											units[i].rotateModels(triD + 180, 0, 1, 0);
											int enemIndex = findCollidingUnit(i);
											// 4000 as a squared distance is about 63 units.
											// Farther away, a retreating unit chases, a colliding
											// unit rated higher by evaluateTarget also chases, and
											// the rest walk straight at the hero.
											if (dist2 > 4000) {
												if (units[i].isRetreating()) {
													units[i].chase(hero, false);
												} else if (enemIndex != -1
														&& units[i].evaluateTarget(hero) > units[enemIndex].evaluateTarget(hero)) {
													units[i].chase(hero, false);
												} else {
													units[i].moveTowardPoint(hero.posX, hero.posY, false);
												}
												units[i].updateState(units[i].walkState);
												continue;
											}
											if (!units[i].isRetreating()) {
												// In reach, two of the four outcomes attack. The
												// attack becomes the skill when the unit has a skill
												// state and chargeWidth is full; otherwise the unit
												// idles.
												int rand = this.random.nextInt(4);
												if (rand <= 1) {
													if (units[i].skillState <= 0 || (this.chargeWidth < 140)) {
														units[i].updateState(units[i].attackState);
													} else {
														units[i].updateState(units[i].skillState);
													}
												} else {
													units[i].updateState(0);
												}
												units[i].waiting = true;
												// The active flag makes one attack land on the hero
												// only once, when the hitTimes timer expires.
												if (units[i].state == units[i].attackState) {
													if (units[i].timerExpired(this.frameTime,
															test.MoveData.hitTimes[units[i].getLevel()])
															&& !units[i].active) {
														hero.resolveHit(units[i]);
														units[i].active = true;
													}
												} else {
													// Skill states sit above attackState. At goldTimes
													// minus 1000 ms they empty the charge bar, fire
													// attack() and start a TimerThread.
													if (units[i].state > units[i].attackState
															&& units[i].timerExpired(this.frameTime,
																	test.MoveData.goldTimes[units[i].getLevel()][units[i].state] - 1000)) {
														this.chargeWidth = 0;
														this.attackTimer = 0;
														this.attack(units[i]);
														(new TimerThread(this)).start();
													}
												}
											} else {
												units[i].chase(hero, false);
											}
											if (hero.state >= hero.attackState) {
												hero.rotateModels(triD + 15, 0, 1, 0);
											}
											// The hero's normal attack lands 400 ms before its
											// state ends. The unit is staggered unless it is
											// attacking or using its skill, and resolved keeps the
											// hit to one per unit.
											if (hero.state >= hero.attackState && hero.state != hero.skillState) {
												if (hero.timerExpired(this.frameTime,
														hero.stateDurations[hero.getAttackIndex()] - 400)) {
													System.out.println("\u0410\u0442\u0430\u043a\u0430, \u0432\u0440\u0430\u0436\u0435\u0441\u043a\u0438\u0445 \u0441\u043e\u043b\u0434\u0430\u0442 DOT");
													if ((units[i].state < units[i].attackState)
															&& !(units[i].skillState > 0 && units[i].state == units[i].skillState)) {
														units[i].updateState(units[i].hurtState);
													}
													if (!units[i].resolved) {
														units[i].resolveHit(hero);
														startPlayer(this.attackPlayer);
													}
												}
												continue;
											}
											// A hero skill hits every unit in this branch 1500 ms
											// before the skill state ends.
											if (hero.state == hero.skillState
													&& hero.timerExpired(this.frameTime,
															hero.stateDurations[hero.skillState] - 1500)) {
												units[i].updateState(units[i].hurtState);
												if (!units[i].getActive()) {
													units[i].setActive(true);
												}
												if (!units[i].resolved) {
													units[i].resolveHit(hero);
													startPlayer(this.attackPlayer);
												}
											}
											continue;
										}
										// Units heading for the target point face it, while triX
										// keeps the hero's bearing for turning the hero.
										triD = test.GameConfig.computeAimAngle(
												(int) units[i].posX, (int) units[i].posY,
												test.GameConfig.itemWidths[slot],
												test.GameConfig.itemHeights[slot]);
										float triX = test.GameConfig.computeAimAngle(
												(int) units[i].posX, (int) units[i].posY,
												(int) hero.posX, (int) hero.posY);
										units[i].rotateModels(triD + 180, 0, 1, 0);
										// At the target point the unit attacks half the time, and
										// the hero can fight it only within a squared distance of
										// 5000.
										if (!(dist3 > 4000)) {
											if (this.random.nextInt(2) == 0) {
												units[i].updateState(units[i].attackState);
											} else {
												units[i].updateState(0);
											}
											units[i].waiting = true;
											if (hero.state >= hero.attackState && dist2 <= 4000) {
												hero.rotateModels(triX + 15, 0, 1, 0);
											}
											if (dist2 < 5000) {
												if (hero.state >= hero.attackState
														&& hero.state != hero.skillState
														&& hero.timerExpired(this.frameTime,
																hero.stateDurations[hero.getAttackIndex()] - 400)) {
													if (hero.timerExpired(this.frameTime,
															hero.stateDurations[hero.getAttackIndex()] - 400)) {
														System.out.println("\u0410\u0442\u0430\u043a\u0443\u0435\u0442\u0435 \u0412\u0440\u0430\u0433\u0430!!!!      !!!!!!!!!!!!!!!!");
														if (units[i].state != units[i].attackState) {
															if (!(units[i].skillState > 0 && units[i].state == units[i].skillState)) {
																units[i].updateState(units[i].hurtState);
															}
															if (!units[i].resolved) {
																units[i].resolveHit(hero);
																startPlayer(this.attackPlayer);
															}
														}
													}
													if (hero.timerExpired(this.frameTime,
															hero.stateDurations[hero.getAttackIndex()] - 150)) {
														hero.updateState(0);
													}
												} else if (hero.state == hero.skillState) {
													if (hero.timerExpired(this.frameTime,
															hero.stateDurations[hero.skillState] - 1500)) {
														units[i].updateState(units[i].hurtState);
														if (!units[i].resolved) {
															units[i].resolveHit(hero);
															startPlayer(this.attackPlayer);
														}
														if (!units[i].getActive()) {
															units[i].setActive(true);
														}
														startPlayer(this.attackPlayer);
													}
													if (hero.timerExpired(this.frameTime,
															hero.stateDurations[hero.skillState] - 200)) {
														hero.updateState(0);
													}
												}
											}
											// A hit at the target drains charge by the unit's
											// attack range. The first such hit also starts
											// tutorial stage 7.
											if (units[i].timerExpired(this.frameTime,
													test.MoveData.hitTimes[units[i].getLevel()])) {
												this.charge -= units[i].getAttackRange();
												if (test.GameConfig.rewardCounters[7] == 0) {
													test.GameConfig.rewardCounters[7] = 1;
													this.menuStage = 7;
													this.isTeaching = true;
													this.eventTime = System.currentTimeMillis();
												}
											}
											continue;
										}
										// With no colliding unit, or when this unit is no farther
										// from the target than the one it collides with, it keeps
										// walking. Otherwise it falls through to idle and yields.
										int enemIndex = findCollidingUnit(i);
										if (enemIndex == -1) {
											units[i].moveTowardPoint(test.GameConfig.itemWidths[slot],
													test.GameConfig.itemHeights[slot], false);
											units[i].updateState(units[i].walkState);
											continue;
										}
										if (!(units[i].distanceTo(test.GameConfig.itemWidths[slot],
												test.GameConfig.itemHeights[slot]) > units[enemIndex]
												.distanceTo(test.GameConfig.itemWidths[slot],
														test.GameConfig.itemHeights[slot]))) {
											units[i].moveTowardPoint(test.GameConfig.itemWidths[slot],
													test.GameConfig.itemHeights[slot], false);
											units[i].updateState(units[enemIndex].walkState);
											units[i].waiting = false;
											continue;
										}
									}
									units[i].updateState(0);
								}
							}
							break;
						default :
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					e.getClass().getName();
				}
			}
			// The new frame time is computed after the units run, so they used the previous
			// frame's value.
			this.frameTime = computeFrameTime();
			if (hero.state >= hero.attackState) {
				this.busy = false;
			}
			hero.update(this.frameTime, this.busy);
			hero.refresh();

			// Normal attacks return to idle 200 ms before their state ends.
			if ((hero.state >= hero.attackState)
					&& (hero.state != hero.skillState)
					&& hero.timerExpired(this.frameTime, hero.stateDurations[hero.state] - 200)) {
				hero.updateState(0);
			}
			// The skill ends 400 ms before its duration runs out. Lightning is placed in the
			// earlier window from 1500 ms before the end. Example: a center of (100, 100) puts
			// strikes at (50, 55), (50, 155), (150, 55) and (150, 155).
			if (hero.timerExpired(this.frameTime, hero.stateDurations[hero.skillState] - 400)) {
				hero.updateState(0);
				System.out.println("\u0412\u0440\u0435\u043c\u044f \u0443\u0434\u0430\u0440\u0430 \u043f\u0440\u043e\u0448\u043b\u043e, \u043f\u0435\u0440\u0435\u0445\u043e\u0434 \u0432 \u0440\u0435\u0436\u0438\u043c \u043e\u0436\u0438\u0434\u0430\u043d\u0438\u044f");
			} else if (hero.timerExpired(this.frameTime, hero.stateDurations[hero.skillState] - 1500)) {
				// Place the four lightning strikes around the hero.
				int centerX = hero.getCenterX();
				int centerY = hero.getCenterY();
				for (int i = 0; i < this.effectAnimations.length; i++) {
					if (this.effectAnimations[i][0] == 0) {
						switch (i) {
							case 0 :
								this.effectAnimations[i][0] = centerX - 50;
								this.effectAnimations[i][1] = centerY - 45;
								break;
							case 1 :
								this.effectAnimations[i][0] = centerX - 50;
								this.effectAnimations[i][1] = centerY + 55;
								break;
							case 2 :
								this.effectAnimations[i][0] = centerX + 50;
								this.effectAnimations[i][1] = centerY - 45;
								break;
							case 3 :
								this.effectAnimations[i][0] = centerX + 50;
								this.effectAnimations[i][1] = centerY + 55;
								break;
							default :
								break;
						}
						this.effectAnimations[i][2] = 0;
					}
				}
				System.out.println("\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u043c\u043e\u043b\u043d\u0438\u0438");
			}
			if (this.auxSprite != null) {
				this.auxSprite.update(this.frameTime, false);
			}

			this.busy = false;
			((Object3D) world).animate(this.frameTime);
			// After 5000 ms in the death state the hero revives for free if skill 4 is unlocked
			// and rage is at least 1000. Otherwise revive mode 1 spends a life. With neither, the
			// battle ends.
			if (hero.hp <= 0 && this.active) {
				hero.updateState(hero.deathState);
				if (hero.timerExpired(this.frameTime, 5100)) {
					System.out.println("\u0411\u043e\u0433 \u0441\u043c\u0435\u0440\u0442\u0438 \u043f\u043e\u0441\u043b\u0435 \u0432\u043e\u0441\u043a\u0440\u0435\u0441\u0435\u043d\u0438\u044f");
					if ((hero.skillUnlocked[4] == 1) && (hero.getRage() >= 1000)) {
						hero.updateState(0);
						hero.setHealth(hero.getMaxHp());
						this.cooldowns[2] = 40;
						this.reviveTimer = 150;
						hero.switchState(2);
						startPlayer(this.alertSound);
					} else if ((test.GameConfig.reviveMode == 1) && (this.lives > 0)) {
						this.lives--;
						hero.updateState(0);
						hero.setHealth(hero.getMaxHp());
						this.cooldowns[2] = 40;
						this.reviveTimer = 150;
						hero.switchState(2);
						startPlayer(this.alertSound);
					} else {
						this.screenState = 6;
						disableRendering();
					}
				}
			}
			// When regenerating, charge gains 10 per frame up to chargeMax. Example: 9995 would
			// become 10005 and is capped at 10000.
			if (this.charge <= 0) {
				this.screenState = 6;
				disableRendering();
			} else if (test.GameConfig.baseRegen == 1 && this.charge < chargeMax) {
				this.charge += 10;
				if (this.charge > chargeMax) {
					this.charge = chargeMax;
				}
			}

			// MIDP key codes 53 and 54 are the 5 and 6 keys; they turn the hero 10 degrees either
			// way. Returning here ends the frame the same way break does.
			switch (this.keyCode) {
				case 53 :
					hero.node.postRotate(-10, 0, 1, 0);
					return;
				case 54 :
					hero.node.postRotate(10, 0, 1, 0);
					break;
				default :
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
