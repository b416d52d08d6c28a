/*
 * Models the hero as a combatant. Base stats (strength, force, spirit, agility) are added to the
 * bonuses of the items in GameConfig.equipSlots to give attack, defense, crit chance and move
 * speed, and three timed skills scale those values while their timestamps are nonzero. A 16-entry
 * skill tree is bought with points that gainExperience grants; canUnlockSkill gates a purchase and
 * unlockSkill applies it. An equipment change goes through equipItem or unequipSlot, which run
 * clearModels, rebuild the model set, reload the effects and re-add the group to
 * BattleScene.world, in that order. Each frame, update drives the animation track and the channel
 * cooldown, while showEffect and updateEffects switch the visible effect and hold one more in a
 * queue.
 */
package test;

import java.util.Random;

import javax.microedition.m3g.Group;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import unnamed.BattleScene;

public final class Hero extends Actor {
    /**
     * Spent by unlockSkill and clamped there at 0; gainExperience sets it to 3 on reaching level 3
     * and adds 1 per level after that.
     */
    private int skillPoints;
    /**
     * Holds 0 or 1 per skill, indexed like skillCosts. The stat formulas multiply by these entries
     * directly, so any other value would scale those bonuses.
     */
    public int[] skillUnlocked = new int[16];
    /**
     * Skill point price per skill index; for example, skill 4 costs 8.
     */
    public static final int[] skillCosts = new int[] {
        1, 5, 5, 5, 8, 3, 3, 5, 3, 3, 1, 5, 5, 5, 8, 2
    };
    /**
     * Row i lists the skills that skill i needs, and a lone -1 means none. Skills 2, 7 and 12 each
     * need two skills, so they join the chains 0-1-2-3-4, 5-6-7, 8-9 and 10-11-12-13-14; skill 15
     * stands alone.
     */
    private static int[][] skillPrereqs = new int[][] {
        {
            -1}, {
            0}
        , {
            1, 7}, {
            2}, {
            3}, {
            -1}, {
            5
        }
        , {
            6, 9}, {
            -1}, {
            8
        }
        , {
            -1}, {
            10}, {
            11, 7}, {
            12
        }
        , {
            13}, {
            -1
        }
    };

    /**
     * Four points 80 units right, left, above and below the position at construction time;
     * moveFormation shifts them along with the hero.
     */
    private float[][] formationOffsets;
    private String[] modelPaths;
    private int experience;
    /**
     * Start of the channel cooldown; 0 means no cooldown is running.
     */
    private long attackStartTime;
    /**
     * The most recent state at or above readyState, which update restores when a channel cooldown
     * ends.
     */
    private int lastState;
    private String[] skillEffectPaths;
    private long skillActivationTime;
    /**
     * Index into effects of the effect now showing, or -1 when none is.
     */
    private int animationIndex;
    /**
     * Effect pushed aside by showEffect, which updateEffects shows again after a timed effect
     * ends; -1 when empty.
     */
    private int queuedAnimationIndex;
    /**
     * Start times of skills one, two and three; 0 means inactive. The isSkill...Active methods
     * reset them to 0, and the stat getters and updateEffects read them.
     */
    private long skillUseTimeA;
    private long skillUseTimeB;
    private long skillUseTimeC;
    /**
     * Capped at 1000 by gainRage; each skill use takes 750.
     */
    private int rage;
    private int force;
    private int strength;
    private int spirit;
    private int agility;
    /**
     * Set from outside so that the next update re-seeks the track even when the clip has not
     * ended.
     */
    private boolean pendingRefresh;
    /**
     * Static, so it is shared by every Hero. It holds the item type of the equipped weapon (6 or
     * more), and unequipSlot sets it to -1.
     */
    public static int weaponType = 6;

    /**
     * The skill must still be locked and affordable. A single-entry row passes when it is -1 or
     * names an unlocked skill.
     */
    public final boolean canUnlockSkill(int skill) {
        boolean unlockable = false;
        if(this.skillUnlocked[skill] == 0 && this.skillPoints >= skillCosts[skill]) {
            // a single -1 entry means no prerequisite; several entries must all be unlocked
            switch(skillPrereqs[skill].length) {
            case 1:
                if(skillPrereqs[skill][0] < 0) {
                    unlockable = true;
                    break;
                }

                if(this.skillUnlocked[skillPrereqs[skill][0]] == 1) {
                    unlockable = true;
                }
                break;
            default:
                // The loop stops at the first prerequisite that is still locked, so unlockable
                // becomes true only when the last index is reached. For example, skill 2 with
                // skill 1 unlocked but skill 7 locked stops at index 1 and stays false.
                for(int index = 0; index < skillPrereqs[skill].length && this.skillUnlocked[skillPrereqs[skill][index]] != 0; ++index) {
                    if(index == skillPrereqs[skill].length - 1) {
                        unlockable = true;
                    }
                }
            }
        }

        return unlockable;
    }

    /**
     * Doesn't check canUnlockSkill itself, so callers must call it first. Only skills 0, 1 and 11
     * raise a stat right away; the other skills take effect through the skillUnlocked reads in the
     * stat formulas.
     */
    public final void unlockSkill(int skill) {
        this.skillUnlocked[skill] = 1;
        this.skillPoints -= skillCosts[skill];
        if(this.skillPoints < 0) {
            this.skillPoints = 0;
        }

        switch(skill) {
        case 0:
            this.addForce(10);
            break;
        case 1:
            this.addSpirit(10);
            break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 12:
        case 13:
        case 14:
        case 15:
        default:
            break;
        case 11:
            this.addStrength(10);
        }

    }

    public final void setModelPaths(String[] paths) {
        this.modelPaths = paths;
    }

    public final int getLastState() {
        return this.lastState;
    }

    /**
     * Hit points start at strength * 10 = 300, and rage starts full at 1000.
     */
    public Hero(int id, int kind) {
        // Fixed stats follow; the state numbers set here are what setState, isReady and update
        // compare against.
        super(-1);
        this.skillEffectPaths = new String[] {
            "/actorSource/eff/mt_effectB5_jineng.m3g", "/actorSource/eff/mt_effectB3_shengji.m3g", "/actorSource/eff/mt_effectB4_fuhuo.m3g", "/actorSource/eff/Lightning2.m3g", "/actorSource/eff/mt_effectB3_gong.m3g", "/actorSource/eff/mt_effectB3_fang.m3g", "/actorSource/eff/mt_effectB3_su.m3g"
        };
        this.animationIndex = -1;
        this.queuedAnimationIndex = -1;
        this.random = new Random();
        this.baseAttack = 0;
        this.baseDefense = 0;
        this.attackCooldown = 0;
        this.strength = 30;
        this.force = 30;
        this.spirit = 30;
        this.agility = 30;
        this.maxHp = this.strength * 10;
        this.currentHp = this.maxHp;
        this.rage = 1000;
        this.idleState = 0;
        this.walkState = 1;
        this.attackState = 3;
        this.skillState = 4;
        this.readyState = 5;
        this.deathState = 9;
        this.inChannel = false;
        // Built from posX and posY as they stand once super(-1) has run.
        this.formationOffsets = new float[][] {
            {
                this.posX + 80.0F, this.posY, 0.0F
            }, {
                this.posX - 80.0F, this.posY, 0.0F
            }, {
                this.posX, this.posY + 80.0F, 0.0F
            }, {
                this.posX, this.posY - 80.0F, 0.0F
            }
        };
        this.setCurrentHp(this.maxHp);
    }

    /**
     * Every state at or above readyState (5) counts as ready, including 6 and the death state 9.
     */
    private boolean isReady() {
        return this.state >= this.readyState;
    }

    /**
     * The effect array matches skillEffectPaths in size, so effect i is effects[i]. Every effect is
     * attached to the group hidden. showEffect and updateEffects then only toggle rendering.
     */
    public final void loadEffects() {
        int index;
        // The array is created once, so after clearModels only its slots are refilled.
        if(this.effects == null) {
            this.effects = new Group[this.skillEffectPaths.length];
        }

        for(index = 0; index < this.skillEffectPaths.length; ++index) {
            if(this.skillEffectPaths[index] != null) {
                this.effects[index] = Loader.loadGroup(this.skillEffectPaths[index]);
                this.group.addChild(this.effects[index]);
                this.effects[index].setRenderingEnable(false);
            }
        }

    }

    public final void hideEffects() {
        for(int index = 0; index < this.skillEffectPaths.length; ++index) {
            if(this.skillEffectPaths[index] != null) {
                this.effects[index].setRenderingEnable(false);
            }
        }

    }

    /**
     * Re-enables the current effect, for example after hideEffects has hidden every slot.
     */
    public final void showCurrentEffect() {
        if(this.animationIndex >= 0 && this.effects[this.animationIndex] != null) {
            this.effects[this.animationIndex].setRenderingEnable(true);
        }

    }

    /**
     * With nothing showing, the effect starts at once. Otherwise any effect but 3 replaces the
     * current one, which moves to the queue; for example, while 1 shows, showEffect(4) hides 1,
     * queues it and shows 4. A request for effect 3 while another is showing is dropped.
     */
    public final void showEffect(int effect) {
        if(this.animationIndex < 0) {
            this.animationIndex = effect;
            this.skillActivationTime = System.currentTimeMillis();
            this.effects[effect].setRenderingEnable(true);
        } else if(effect != 3) {
            this.effects[this.animationIndex].setRenderingEnable(false);
            this.queuedAnimationIndex = this.animationIndex;
            this.animationIndex = effect;
            this.skillActivationTime = System.currentTimeMillis();
            this.effects[this.animationIndex].setRenderingEnable(true);
        }

    }

    /**
     * Effects below index 3 time out 2000 ms after they were shown. Effects 3 to 6 stay until
     * their condition lapses: rage under 1000 for effect 3, or a cleared skill timestamp for
     * effects 4 to 6.
     */
    public final void updateEffects() {
        if(this.animationIndex < 3) {
            if(this.skillActivationTime > 0L && System.currentTimeMillis() - this.skillActivationTime >= 2000L) {
                this.effects[this.animationIndex].setRenderingEnable(false);
                this.skillActivationTime = 0L;
                if(this.queuedAnimationIndex >= 0) {
                    // The index is cleared first so that showEffect takes its first branch, shows
                    // the queued effect and restarts its 2000 ms timer.
                    this.animationIndex = -1;
                    this.showEffect(this.queuedAnimationIndex);
                    this.queuedAnimationIndex = -1;
                } else {
                    this.animationIndex = -1;
                }

                return;
            }
        } else {
            // Effects 4 to 6 end only after an isSkill...Active call has reset the matching
            // timestamp.
            switch(this.animationIndex) {
            case 3:
                if(this.rage < 1000) {
                    this.effects[this.animationIndex].setRenderingEnable(false);
                    this.skillActivationTime = 0L;
                    this.animationIndex = -1;
                    return;
                }
                break;
            case 4:
                if(this.skillUseTimeA == 0L) {
                    this.effects[this.animationIndex].setRenderingEnable(false);
                    this.skillActivationTime = 0L;
                    this.animationIndex = -1;
                    return;
                }
                break;
            case 5:
                if(this.skillUseTimeB == 0L) {
                    this.effects[this.animationIndex].setRenderingEnable(false);
                    this.skillActivationTime = 0L;
                    this.animationIndex = -1;
                    return;
                }
                break;
            case 6:
                if(this.skillUseTimeC == 0L) {
                    this.effects[this.animationIndex].setRenderingEnable(false);
                    this.skillActivationTime = 0L;
                    this.animationIndex = -1;
                    return;
                }
            }
        }

    }

    /**
     * The body and every loaded effect get the same turn about the vertical axis, so the effects
     * stay aligned with the model.
     */
    public final void rotateModels(float angle, float axisX, float axisY, float axisZ) {
        this.group.setOrientation(angle, 0.0F, 1.0F, 0.0F);

        for(int index = 0; index < this.effects.length; ++index) {
            if(this.effects[index] != null) {
                this.effects[index].setOrientation(angle, 0.0F, 1.0F, 0.0F);
            }
        }

    }

    /**
     * Afterwards update, enterState and isTrackEnded dereference track, so they must not run until
     * it is set again.
     */
    public final void releaseModels() {
        this.motion = null;
        this.random = null;
        this.track = null;
    }

    /**
     * Detaches every node and then removes the group from the world root. The group is null
     * afterwards, so loadModelSet has to rebuild it before loadEffects or any other use.
     */
    private void clearModels() {
        int index;
        // Emptied slots let the rebuilt model set fill parts again without leftovers.
        for(index = 0; index < this.parts.length; ++index) {
            if(this.parts[index] != null) {
                this.group.removeChild(this.parts[index]);
                this.parts[index] = null;
            }
        }

        // Nulling the effects makes loadEffects load fresh groups into the same array.
        for(index = 0; index < this.effects.length; ++index) {
            if(this.effects[index] != null) {
                this.group.removeChild(this.effects[index]);
                this.effects[index] = null;
            }
        }
        BattleScene.world.removeChild(this.group);

        this.group = null;
        System.gc();
    }

    /**
     * Item types below 6 fill the matching armour slot, and every other type goes to weapon slot
     * 6. The whole model set is then rebuilt, with one path per slot and one more for the show
     * model at the end. Always returns true.
     */
    public final boolean equipItem(Item item) {
        int slot = item.getType();
        if(slot < 6) {
            GameConfig.equipSlots[slot] = item;
        } else {
            GameConfig.equipSlots[6] = item;
        }

        this.clearModels();
        this.modelPaths = null;
        // Rebuilt with a fresh array so that every slot path is recomputed from
        // GameConfig.equipSlots.
        this.modelPaths = new String[GameConfig.equipSlots.length + 1];

        for(int index = 0; index < GameConfig.equipSlots.length; ++index) {
            // When an armour piece is changed, the weapon path comes from the remembered
            // weaponType. An enhancement of 5 or more selects skillModelPaths instead of column 0
            // of the model table.
            if(slot < 6) {
                if(index < 6) {
                    if(GameConfig.equipSlots[index] != null) {
                        this.modelPaths[index] = GameConfig.modelPaths[index][GameConfig.equipSlots[index].getModelIndex()];
                    } else {
                        this.modelPaths[index] = GameConfig.modelPaths[index][0];
                    }
                } else if(weaponType >= 6) {
                    if(GameConfig.equipSlots[6] != null && GameConfig.equipSlots[6].getEnhancement() >= 5) {
                        this.modelPaths[index] = GameConfig.skillModelPaths[weaponType - 6];
                    } else {
                        this.modelPaths[index] = GameConfig.modelPaths[weaponType][0];
                    }
                } else if(GameConfig.equipSlots[6] != null && GameConfig.equipSlots[6].getEnhancement() >= 5) {
                    this.modelPaths[index] = GameConfig.skillModelPaths[0];
                } else {
                    this.modelPaths[index] = GameConfig.modelPaths[6][0];
                }
            } else {
                // The new weapon's item type becomes the shared weaponType, which also picks the
                // animation row and clip timing below.
                weaponType = slot;
                if(index < 6) {
                    if(GameConfig.equipSlots[index] != null) {
                        this.modelPaths[index] = GameConfig.modelPaths[index][GameConfig.equipSlots[index].getModelIndex()];
                    } else {
                        this.modelPaths[index] = GameConfig.modelPaths[index][0];
                    }
                } else if(item.getEnhancement() < 5) {
                    this.modelPaths[index] = GameConfig.modelPaths[slot][0];
                } else {
                    this.modelPaths[index] = GameConfig.skillModelPaths[slot - 6];
                }
            }
        }

        this.modelPaths[this.modelPaths.length - 1] = "/actorSource/shuangjian_show.m3g";
        // Column 1 of the weapon's row goes to loadModelSet with the paths, and the clip timing
        // index is weaponType - 6. Without a weapon, row 6 and timing 0 are used.
        if(weaponType >= 6) {
            this.loadModelSet(this.modelPaths, GameConfig.modelPaths[weaponType][1]);
            this.setTiming(MoveData.heroClipStarts[weaponType - 6], MoveData.heroClipEnds[weaponType - 6]);
        } else {
            this.loadModelSet(this.modelPaths, GameConfig.modelPaths[6][1]);
            this.setTiming(MoveData.heroClipStarts[0], MoveData.heroClipEnds[0]);
        }

        // Must follow loadModelSet because clearModels left group null and the effects are
        // attached to the new group.
        this.loadEffects();
        this.setScreenOffset(-142.0F, 10.0F);
        this.group.setOrientation(GameConfig.directionAngles[1], 0.0F, 1.0F, 0.0F);
        BattleScene.world.addChild(this.group);
        return true;
    }

    /**
     * Resets one slot to its default model, column 0, and rebuilds the model set the same way
     * equipItem does. Removing the weapon also sets weaponType to -1.
     */
    public final void unequipSlot(int slot) {
        this.clearModels();
        if(slot < 6) {
            this.modelPaths[slot] = GameConfig.modelPaths[slot][0];
        } else {
            weaponType = -1;
            this.modelPaths[6] = null;
            this.modelPaths[6] = GameConfig.modelPaths[6][0];
        }

        // Armour removal keeps the current weapon's row; after a weapon removal, the default row 6
        // is used.
        if(weaponType >= 0) {
            this.loadModelSet(this.modelPaths, GameConfig.modelPaths[weaponType][1]);
        } else {
            this.loadModelSet(this.modelPaths, GameConfig.modelPaths[6][1]);
        }

        this.loadEffects();
        this.setScreenOffset(-142.0F, 10.0F);
        this.group.setOrientation(GameConfig.directionAngles[1], 0.0F, 1.0F, 0.0F);
        BattleScene.world.addChild(this.group);
    }

    /**
     * Moves the hero and its four formation points by the same delta.
     */
    public final void moveFormation(float deltaX, float deltaY) {
        this.posX += deltaX;
        this.posY += deltaY;
        // Arithmetic shifts floor the value: deltaY 40 adds 1 to sortKeyY, 20 adds 0 and -10 adds
        // -1. deltaX is divided by 64 the same way.
        this.sortKeyY = this.sortKeyY + ((int)deltaY >> 5);
        this.sortKeyX = this.sortKeyX + ((int)deltaX >> 6);

        for(int index = 0; index < this.formationOffsets.length; ++index) {
            this.formationOffsets[index][0] += deltaX;
            this.formationOffsets[index][1] += deltaY;
        }

    }

    /**
     * Costs 750 of the 1000 maximum rage and starts the 15000 ms window that getAttack, effect 4
     * and isSkillOneActive read.
     */
    public final void useSkillOne() {
        this.skillUseTimeA = System.currentTimeMillis();
        this.rage -= 750;
    }

    /**
     * Same cost and window as skill one; it drives getDefense and effect 5.
     */
    public final void useSkillTwo() {
        this.skillUseTimeB = System.currentTimeMillis();
        this.rage -= 750;
    }

    /**
     * Same cost and window as skill one; it drives getMoveSpeed and effect 6.
     */
    public final void useSkillThree() {
        this.skillUseTimeC = System.currentTimeMillis();
        this.rage -= 750;
    }

    /**
     * The boost lasts 15000 ms. The call that finds it expired still returns true, and it clears
     * the timestamp. That timestamp also drives getAttack and effect 4, so expiry only
     * happens when this method is polled.
     */
    public final boolean isSkillOneActive() {
        if(this.skillUseTimeA > 0L) {
            if(System.currentTimeMillis() - this.skillUseTimeA >= 15000L) {
                this.skillUseTimeA = 0L;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Same expiry rule as isSkillOneActive, applied to skill two's timestamp.
     */
    public final boolean isSkillTwoActive() {
        if(this.skillUseTimeB > 0L) {
            if(System.currentTimeMillis() - this.skillUseTimeB >= 15000L) {
                this.skillUseTimeB = 0L;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Same expiry rule as isSkillOneActive, applied to skill three's timestamp.
     */
    public final boolean isSkillThreeActive() {
        if(this.skillUseTimeC > 0L) {
            if(System.currentTimeMillis() - this.skillUseTimeC >= 15000L) {
                this.skillUseTimeC = 0L;
            }

            return true;
        } else {
            return false;
        }
    }

    public final void setBaseAttack(int baseAttack) {
        this.baseAttack = baseAttack;
    }

    /**
     * Damage is the attacker's attack minus this hero's defense, but never less than one eighth of
     * that attack. For example, attack 80 against defense 75 deals 10 rather than 5, and attack
     * 100 against defense 40 deals 60.
     */
    public final void applyDamage(Actor attacker) {
        int damage = attacker.getAttack() - this.getDefense();
        int minDamage = attacker.getAttack() >> 3;
        if(damage >= minDamage) {
            this.setCurrentHp(this.currentHp - damage);
        } else {
            this.setCurrentHp(this.currentHp - minDamage);
        }

    }

    /**
     * Skill 14 adds half the total agility: 30 agility adds 15, since the product is taken before
     * the shift.
     */
    private int computeBaseAttack() {
        return this.baseAttack + (this.skillUnlocked[14] * this.getTotalAgility() >> 1);
    }

    /**
     * While skill one's timestamp is set, the sum is scaled by 1.2, or by 1.4 with skill 8. With
     * no base attack, force 30 gives 30, 36 or 42.
     */
    public final int getAttack() {
        if(this.skillUseTimeA == 0L) {
            return this.computeBaseAttack() + this.force;
        } else {
            return this.skillUnlocked[8] == 1?(int)((this.computeBaseAttack() + this.force) * 1.4F):(int)((this.computeBaseAttack() + this.force) * 1.2F);
        }
    }

    /**
     * attackEnd picks the weapon's low end (0), its high end (1) or a roll between them (-1). The
     * skill-one multiplier matches getAttack.
     */
    public final int getAttackRating(int attackEnd) {
        // Force plus the force bonus of every equipped item, plus the weapon's own attack from
        // slot 6 only.
        int total = this.force;

        for(int index = 0; index < GameConfig.equipSlots.length; ++index) {
            if(GameConfig.equipSlots[index] != null) {
                total += GameConfig.equipSlots[index].getForceBonus();
                if(index == 6) {
                    total += GameConfig.equipSlots[index].getAttack(attackEnd);
                }
            }
        }

        if(this.skillUseTimeA == 0L) {
            return total;
        } else if(this.skillUnlocked[8] == 1) {
            return (int)(total * 1.4F);
        } else {
            return (int)(total * 1.2F);
        }
    }

    /**
     * Spirit plus each item's defense. While skill two's timestamp is set, the sum is scaled by
     * 1.2, or by 1.4 with skill 9; for example, 50 becomes 60 or 70.
     */
    public final int getDefense() {
        int total = this.spirit;

        for(int index = 0; index < GameConfig.equipSlots.length; ++index) {
            if(GameConfig.equipSlots[index] != null) {
                total += GameConfig.equipSlots[index].getDefense();
            }
        }

        if(this.skillUseTimeB == 0L) {
            return total;
        } else if(this.skillUnlocked[9] == 1) {
            return (int)(total * 1.4F);
        } else {
            return (int)(total * 1.2F);
        }
    }

    public final void setBaseDefense(int baseDefense) {
        this.baseDefense = baseDefense;
    }

    public final int getBaseDefense() {
        return this.baseDefense;
    }

    /**
     * 15 normally and 18 while skill three's timestamp is set.
     */
    public final int getMoveSpeed() {
        return this.skillUseTimeC == 0L?15:18;
    }

    public final int getMaxHp() {
        return this.maxHp;
    }

    public final void setMaxHp(int maxHp) {
        this.maxHp = maxHp;
    }

    /**
     * Gains total defense / 16, plus 1 with skill 10. For example, defense 64 gives 4, or 5.
     * Reaching 1000 clamps the value and requests effect 3, which showEffect ignores while
     * another effect is showing.
     */
    public final void gainRage() {
        // The increment is total agility divided by 16, plus 1 once skill 10 is unlocked; total
        // agility 30 adds 1 per call, or 2.
        this.rage += (this.getTotalAgility() >> 4) + this.skillUnlocked[10];
        if(this.rage >= 1000) {
            this.rage = 1000;
            this.showEffect(3);
        }

    }

    public final int getRage() {
        return this.rage;
    }

    public final void setRage(int rage) {
        this.rage = rage;
    }

    /**
     * Base value plus each equipped item's bonus for that stat; empty slots add nothing.
     */
    public final int getTotalForce() {
        int total = this.force;

        for(int index = 0; index < GameConfig.equipSlots.length; ++index) {
            if(GameConfig.equipSlots[index] != null) {
                total += GameConfig.equipSlots[index].getForceBonus();
            }
        }

        return total;
    }

    public final void setForce(int value) {
        this.force = value;
    }

    public final int getTotalSpirit() {
        int total = this.spirit;

        for(int index = 0; index < GameConfig.equipSlots.length; ++index) {
            if(GameConfig.equipSlots[index] != null) {
                total += GameConfig.equipSlots[index].getSpiritBonus();
            }
        }

        return total;
    }

    public final void setSpirit(int value) {
        this.spirit = value;
    }

    public final int getTotalStrength() {
        int total = this.strength;

        for(int index = 0; index < GameConfig.equipSlots.length; ++index) {
            if(GameConfig.equipSlots[index] != null) {
                total += GameConfig.equipSlots[index].getStrengthBonus();
            }
        }

        return total;
    }

    public final int getTotalAgility() {
        int total = this.agility;

        for(int index = 0; index < GameConfig.equipSlots.length; ++index) {
            if(GameConfig.equipSlots[index] != null) {
                total += GameConfig.equipSlots[index].getAgilityBonus();
            }
        }

        return total;
    }

    public final int getForce() {
        return this.force;
    }

    public final int getSpirit() {
        return this.spirit;
    }

    public final int getStrength() {
        return this.strength;
    }

    public final int getAgility() {
        return this.agility;
    }

    public final void setStrength(int value) {
        this.strength = value;
    }

    public final void setAgility(int value) {
        this.agility = value;
    }

    public final void setSkillPoints(int points) {
        this.skillPoints = points;
    }

    public final int getSkillPoints() {
        return this.skillPoints;
    }

    /**
     * Half of total spirit, plus 5 with skill 2; spirit 30 gives 15, or 20.
     */
    public final int getCritChance() {
        int total = this.spirit;

        for(int index = 0; index < GameConfig.equipSlots.length; ++index) {
            if(GameConfig.equipSlots[index] != null) {
                total += GameConfig.equipSlots[index].getSpiritBonus();
            }
        }

        return (total >> 1) + 5 * this.skillUnlocked[2];
    }

    /**
     * Each point adds 10 to both maximum and current HP, and current HP is then clamped, so the
     * hero is not healed beyond the new maximum.
     */
    public final void addStrength(int amount) {
        this.strength += amount;
        this.maxHp += amount * 10;
        this.currentHp += amount * 10;
        if(this.currentHp > this.maxHp) {
            this.currentHp = this.maxHp;
        }

    }

    public final void addForce(int amount) {
        this.force += amount;
    }

    public final void incrementAgility(int amount) {
        ++this.agility;
    }

    public final void addSpirit(int amount) {
        this.spirit += amount;
    }

    public final int getExperience() {
        return this.experience;
    }

    public final void setExperience(int experience) {
        this.experience = experience;
    }

    /**
     * Several levels can be gained from one call, since the loop keeps checking the threshold of
     * the new level. The last table entry is never used as a threshold, which caps the level at
     * length - 1.
     */
    public final void gainExperience(int amount) {
        if(this.skillUnlocked[5] == 0) {
            this.experience += amount;
        } else {
            // With skill 5 the gain is scaled by 1.1 and truncated: 50 points add 55.
            this.experience = (int)(this.experience + amount * 1.1D);
        }

        while(GameConfig.heroLevel < GameConfig.levelExpTable.length - 1 && this.experience >= GameConfig.levelExpTable[GameConfig.heroLevel]) {
            ++GameConfig.heroLevel;
            GameConfig.statPoints += 3;
            // Reaching level 3 sets the skill points to 3, and each later level adds 1; each level
            // also grants 3 stat points.
            if(GameConfig.heroLevel >= 3) {
                if(GameConfig.heroLevel == 3) {
                    this.skillPoints = 3;
                } else {
                    ++this.skillPoints;
                }
            }

            BattleScene.levelUpTimer = 150;
            // Each level gained fully heals the hero, shows effect 1 and sets the level-up timer
            // to 150.
            this.setCurrentHp(this.maxHp);
            this.showEffect(1);
            // The level-up sound is only started when it is not already playing.
            if(BattleScene.battlePlayer != null && GameConfig.soundOn && BattleScene.battlePlayer.getState() != Player.STARTED) {
                try {
                    BattleScene.battlePlayer.start();
                } catch (IllegalStateException stateException) {
                    stateException.printStackTrace();
                } catch (MediaException mediaException) {
                    mediaException.printStackTrace();
                }
            }
        }

    }

    public final void setPendingRefresh(boolean pending) {
        this.pendingRefresh = pending;
    }

    /**
     * The hero's state doubles as the track index, as update shows.
     */
    public final void enterState(int trackIndex, int time) {
        // Seeks the track to the start of that clip, so isTrackEnded then compares against that
        // clip's end.
        this.trackIndex = trackIndex;
        this.track.setPosition(this.trackStarts[trackIndex], time);
    }

    /**
     * When channelling, reaching the end of the track drops a ready state to idle, still
     * channelling, and starts a timer. The last ready state returns once attackCooldown ms have
     * passed. Otherwise the track is re-seeked when its end is reached, when forced, or when a
     * refresh is pending, and the pending flag is then cleared.
     */
    public final int update(int time, boolean force) {
        if(this.inChannel) {
            if(this.isTrackEnded(time)) {
                if(this.isReady()) {
                    this.setState(0);
                    // Needed because setState(0) leaves the ready states and so clears inChannel;
                    // without this line the channel would end here instead of waiting out
                    // attackCooldown.
                    this.inChannel = true;
                    this.enterState(this.state, time);
                    this.attackStartTime = System.currentTimeMillis();
                } else {
                    this.attackDuration = System.currentTimeMillis() - this.attackStartTime;

                    this.setState(0);
                    this.enterState(this.state, time);
                }
            } else if(this.attackStartTime != 0L) {
                // Once attackCooldown ms have passed since the channel clip ended, the timer is
                // cleared and the saved ready state is restored.
                this.attackDuration = System.currentTimeMillis() - this.attackStartTime;
                if(this.attackDuration >= this.attackCooldown) {
                    this.attackDuration = 0L;
                    this.attackStartTime = 0L;
                    this.setState(this.lastState);
                    this.enterState(this.state, time);
                }
            }
        } else if(this.isTrackEnded(time) || force || this.pendingRefresh) {
            // When a ready clip ends with the hero in state 6, each unit that checkHit reports hit
            // within 4000 and whose HP is 0 or less is switched to its death state.
            if(this.isTrackEnded(time) && this.isReady()) {
                for(int index = 0; index < BattleScene.units.length; ++index) {
                    if(BattleScene.units[index] != null && BattleScene.units[index].checkHit(BattleScene.hero, 4000) && BattleScene.hero.state == 6 && BattleScene.units[index].currentHp <= 0) {
                        BattleScene.units[index].setState(BattleScene.units[index].deathState);
                    }
                }
            }

            // Restarts the current state's clip, which loops it, and consumes any pending refresh.
            this.enterState(this.state, time);
            this.pendingRefresh = false;
        }

        return this.state;
    }

    /**
     * Setting the same state again does nothing, so inChannel and lastState stay as they are.
     */
    public final void setState(int state) {
        if(this.state != state) {
            this.state = state;
            // Only ready states are remembered, so a channel that falls back to idle can restore
            // the attack it came from.
            if(state >= this.readyState) {
                this.lastState = state;
            }

            // Any state below readyState ends channelling.
            if(!this.isReady()) {
                this.inChannel = false;
            }

        }
    }

    /**
     * True once the track's position at the given time reaches the end of the current clip.
     */
    private boolean isTrackEnded(int time) {
        return this.trackEnds[this.trackIndex] <= this.track.getPosition(time);
    }

}
