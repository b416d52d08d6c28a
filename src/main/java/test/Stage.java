/*
 * Configures and runs one enemy in battle. The constructor stores the level and calls refresh,
 * which fills attack, defense, health, experience, animation state indices and a drop table from
 * the level and GameConfig.clearCount. During play, update reads the animation track and calls
 * enterState when a segment ends or while hurt or dying. resolveHit applies a Hero's hit and moves
 * the enemy to hurtState or deathState, and setState starts one of two death sounds when
 * deathState is entered. grantKillReward gives the hero experience and writes an Item into the
 * GameConfig.groundDrops ring.
 */
package test;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import unnamed.BattleScene;

/**
 * Enemy actor whose stats, animation indices and drop table are chosen by level. refresh
 * handles levels 0 to 13; any other level leaves every field as it was.
 */
public final class Stage extends Actor
{
    /**
     * refresh resets it to false, and update clears it whenever the current state is at or above
     * attackState.
     */
    public boolean inAction;
    /**
     * Set to true at the end of every resolveHit and reset by refresh, so it shows that a hit has
     * been applied since the last refresh.
     */
    public boolean resolved;
    /**
     * grantKillReward sets it to false before paying out; apart from that it changes only through
     * setActive.
     */
    private boolean active;
    private int delay;
    private int offset;
    private boolean paused;
    /**
     * Starts at -1 and changes only through setSavedState.
     */
    private int savedState = -1;
    private int level;
    private int expReward;
    /**
     * dropKind, dropType and dropGrade start at -1 and refresh does not reset them, so a kill that
     * leaves one of them unwritten passes its earlier value to the next Item.
     */
    private int dropKind = -1;
    private int dropType = -1;
    private int dropGrade = -1;
    /**
     * Replaced on each refresh; its row count sets the odds of the table draw in grantKillReward.
     */
    private int[][] dropTable;
    private boolean hitOnce;

    public final void setActive(boolean flag)
    {
        active = flag;
    }

    public final boolean getActive()
    {
        return active;
    }

    public final void setDelay(int value)
    {
        delay  = value;
    }

    public final void setOffset(int value)
    {
        offset = value;
    }

    public final void setPaused(boolean flag)
    {
        paused = flag;
    }

    public final boolean getPaused()
    {
        return paused;
    }

    public final int getSavedState()
    {
        return savedState;
    }

    public final void setSavedState(int value)
    {
        savedState  = value;
    }

    public final int getLevel()
    {
        return level;
    }

    /**
     * Rebuilds the enemy from level: it resets state and flags, runs the case for the level,
     * scales health by 1.3 and then applies the experience bonus. The steps after the switch run
     * for every level, including levels with no case. So calling refresh again on such a level
     * multiplies the previous maxHp by 1.3 once more, and multiplies expReward by 1.5 again when
     * the bonus is owned.
     */
    public final void refresh()
    {
        // This runs before the switch assigns deathState, so the death check inside setState
        // compares against the previous deathState index.
        setState(0);
        // Clearing hitOnce lets update enter the death state again after this enemy is rebuilt.
        hitOnce = false;
        inAction  = false;
        resolved  =  false;
        // Integer math runs left to right. At clearCount 3, level 0 gold is 60 + 60*3*5/2 = 60 +
        // 450 = 510, and exp is 15 + 225/2 = 127. Levels 4 to 8 and 13 scale by 3/2 instead of
        // 5/2.
        switch(level)
        {
            case 0:
                // Every case sets attackCooldown to 2000; only the stats, indices and tables
                // differ.
                attackCooldown = 2000;
                baseAttack     = 60  + 60  * GameConfig.clearCount * 5 / 2;
                baseDefense = 15  + 15 * GameConfig.clearCount * 5 / 2;
                maxHp     =   100 +   100  * GameConfig.clearCount * 5 / 2;
                // This currentHp is overwritten after the 1.3 scaling below, so the value written
                // in each case never survives refresh.
                currentHp = maxHp;
                expReward =   10;
                idleState =  0;
                // The animation indices differ between level groups. update and resolveHit compare
                // state against attackState with >= and <, so the numeric order of these indices
                // matters as well as their values.
                walkState =  2;
                hurtState =  3;
                deathState =  4;
                attackState =  5;
                // Each row is {dropType, dropGrade}. grantKillReward reads rows 0 and 1 for levels 4
                // and 6, and rows 0 to 2 for levels 5, 7, 8 and 13, so those tables must keep at
                // least that many rows.
                dropTable = new int[][]
                {
                    {3, 1},
                    {6, 1},
                    {7, 1},
                    {8, 1}
                };
                break;

            case 1:
                attackCooldown = 2000;
                baseAttack     = 70  + 70  * GameConfig.clearCount * 5 / 2;
                baseDefense = 10  + 10 * GameConfig.clearCount * 5 / 2;
                maxHp     =   110 +   110  * GameConfig.clearCount * 5 / 2;
                currentHp = maxHp;
                expReward =   12;
                idleState =  0;
                walkState =  2;
                hurtState =  3;
                deathState =  4;
                attackState =  5;
                dropTable = new int[][]
                {
                    {1, 1},
                    {2, 1},
                    {4, 1},
                    {5, 1}
                };
                break;

            case 2:
                attackCooldown = 2000;
                baseAttack     = 90  + 90  * GameConfig.clearCount * 5 / 2;
                baseDefense = 20  + 20 * GameConfig.clearCount * 5 / 2;
                maxHp     =   280 +   280  * GameConfig.clearCount * 5 / 2;
                currentHp = maxHp;
                expReward =   20;
                idleState =  0;
                walkState =  1;
                hurtState =  4;
                deathState =  3;
                attackState =  2;
                dropTable = new int[][]
                {
                    {6, 2},
                    {7, 2},
                    {1, 2},
                    {5, 2}
                };
                break;

            case 3:
                attackCooldown = 2000;
                baseAttack     = 90  + 90  * GameConfig.clearCount * 5 / 2;
                baseDefense = 25  + 25 * GameConfig.clearCount * 5 / 2;
                maxHp     =   300 +   300  * GameConfig.clearCount * 5 / 2;
                currentHp = maxHp;
                expReward =   50;
                idleState =  0;
                walkState =  1;
                attackState =  2;
                deathState =  3;
                hurtState =  4;
                dropTable = new int[][]
                    {
                        {8, 2},
                        {4, 2},
                        {2, 2},
                        {3, 2}
                    };
                break;

            case 4:
                attackCooldown = 2000;
                baseAttack     = 120 + 120 * GameConfig.clearCount * 3 / 2;
                baseDefense = 20  + 20 * GameConfig.clearCount * 3 / 2;
                maxHp     =   400 +   400  * GameConfig.clearCount * 3 / 2;
                currentHp = maxHp;
                expReward =   100;
                idleState =  0;
                walkState =  1;
                hurtState =  2;
                deathState =  3;
                attackState =  4;
                // skillState is only assigned for levels 4 to 8; other levels keep whatever
                // value it already had.
                skillState  =  6;
                dropTable = new int[][]
                    {
                        {2, 2},
                        {3, 3}
                    };
                break;

            case 5:
                attackCooldown = 2000;
                baseAttack     = 140 + 140 * GameConfig.clearCount * 3 / 2;
                baseDefense = 60  + 60 * GameConfig.clearCount * 3 / 2;
                maxHp     =   700 +   700  * GameConfig.clearCount * 3 / 2;
                currentHp = maxHp;
                expReward =   200;
                idleState =  0;
                walkState =  1;
                hurtState =  2;
                deathState =  3;
                attackState =  4;
                skillState  =  6;
                dropTable = new int[][]
                    {
                        {2, 3},
                        {5, 2},
                        {1, 2}
                    };
                break;

            case 6:
                attackCooldown = 2000;
                baseAttack     = 150 + 150 * GameConfig.clearCount * 3 / 2;
                baseDefense = 10  + 10 * GameConfig.clearCount * 3 / 2;
                maxHp     =   400 +   400  * GameConfig.clearCount * 3 / 2;
                currentHp = maxHp;
                expReward =   250;
                idleState =  0;
                walkState =  1;
                hurtState =  2;
                deathState =  3;
                attackState =  4;
                skillState  =  6;
                dropTable = new int[][]
                    {
                        {1, 3},
                        {4, 2}
                    };
                break;

            case 7:
                attackCooldown = 2000;
                baseAttack     = 190 + 190 * GameConfig.clearCount * 3 / 2;
                baseDefense = 70  + 70 * GameConfig.clearCount * 3 / 2;
                maxHp     =   800 +   800  * GameConfig.clearCount * 3 / 2;
                currentHp = maxHp;
                expReward =   350;
                idleState =  0;
                walkState =  1;
                hurtState =  2;
                deathState =  3;
                attackState =  4;
                skillState  =  6;
                dropTable = new int[][]
                    {
                        {5, 3},
                        {4, 3},
                        {3, 2}
                    };
                break;

            case 8:
                attackCooldown = 2000;
                baseAttack     = 220 + 220 * GameConfig.clearCount * 3 / 2;
                baseDefense = 100 + 100 * GameConfig.clearCount * 3 / 2;
                maxHp     =   2500 +   2500  * GameConfig.clearCount * 3 / 2;
                currentHp = maxHp;
                expReward =   500;
                idleState =  0;
                walkState =  1;
                hurtState =  2;
                deathState =  3;
                attackState =  4;
                skillState  =  6;
                dropTable = new int[][]
                    {
                        {6, 3},
                        {7, 3},
                        {8, 3}
                    };
                break;

            case 9:
                attackCooldown = 2000;
                baseAttack     = 90  + 90  * GameConfig.clearCount * 5 / 2;
                baseDefense = 30  + 30 * GameConfig.clearCount * 5 / 2;
                maxHp     =   160 +   160  * GameConfig.clearCount * 5 / 2;
                currentHp = maxHp;
                expReward =   40;
                idleState =  0;
                walkState =  2;
                hurtState =  3;
                deathState =  4;
                attackState =  5;
                dropTable = new int[][]
                    {
                        {6, 2},
                        {7, 2},
                        {8, 2}
                    };
                break;

            case 10:
                attackCooldown = 2000;
                baseAttack     = 115  + 115  * GameConfig.clearCount * 5 / 2;
                baseDefense = 20  + 20 * GameConfig.clearCount * 5 / 2;
                maxHp     =   160 +   160  * GameConfig.clearCount * 5 / 2;
                currentHp = maxHp;
                expReward =   20;
                idleState =  0;
                walkState =  2;
                hurtState =  3;
                deathState =  4;
                attackState =  5;
                dropTable = new int[][]
                    {
                        {1, 2},
                        {3, 2}
                    };
                break;

            case 11:
                attackCooldown = 2000;
                baseAttack     = 130 + 130  * GameConfig.clearCount * 5 / 2;
                baseDefense     = 40  + 40   * GameConfig.clearCount * 5 / 2;
                maxHp     =  440 +  440  * GameConfig.clearCount * 5 / 2;
                currentHp = maxHp;
                expReward =   50;
                idleState =  0;
                walkState =  1;
                hurtState =  4;
                deathState =  3;
                attackState =  2;
                dropTable = new int[][]
                    {
                        {6, 3},
                        {7, 3},
                        {5, 3}
                    };
                break;

            case 12:
                attackCooldown = 2000;
                baseAttack     = 200 + 200 * GameConfig.clearCount * 5 / 2;
                baseDefense = 60  + 60 * GameConfig.clearCount * 5 / 2;
                maxHp     =   600 +   600  * GameConfig.clearCount * 5 / 2;
                currentHp = maxHp;
                expReward = 100;
                idleState =  0;
                walkState =  1;
                attackState =  2;
                deathState =  3;
                hurtState =  4;
                dropTable = new int[][]
                    {
                        {8, 3},
                        {4, 3},
                        {2, 3}
                    };
                break;

            case 13:
                attackCooldown = 2000;
                baseAttack     = 240 + 240 * GameConfig.clearCount * 3 / 2;
                baseDefense = 100 + 100 * GameConfig.clearCount * 3 / 2;
                maxHp     =   2000 +   2000  * GameConfig.clearCount * 3 / 2;
                currentHp = maxHp;
                expReward =   300;
                idleState =  0;
                walkState =  1;
                hurtState =  2;
                deathState =  3;
                attackState =  4;
                dropTable = new int[][]
                    {
                        {6, 3},
                        {7, 3},
                        {8, 3}
                    };
                break;
        }

        // This applies after every case, so the table values are bases. A base of 100 becomes 130;
        // at clearCount 1, level 0 gives 350 and then 455.
        maxHp = 13  * maxHp / 10;
        // Refills health after scaling; without it currentHp would keep the unscaled base written
        // in the case, for example 100 against a maxHp of 130.
        currentHp = maxHp;

        // expReward is the amount grantKillReward passes to gainExperience. With expBoostOwned 1 it grows
        // by half, truncated, for example 10 to 15 and 50 to 75.
        if (GameConfig.expBoostOwned == 1)
        {
            expReward = (int)(expReward * 1.5);
        }
    }

    /**
     * id goes to Actor; difficulty selects the case in refresh, which covers 0 to 13.
     */
    public Stage(int id, int difficulty)
    {
        super(id);
        // level must be set before refresh, which switches on it.
        level = difficulty;
        refresh();
    }

    /**
     * Nothing happens unless the state actually changes, so calling setState with the current
     * state never restarts a death sound. The sound is tied to entering deathState, whether
     * resolveHit or another caller sets it.
     */
    public final void setState(int newState)
    {
        // 状态改变时做出一些规则性响应
        if (state != newState)
        {
            state = newState;
            if (state == deathState)
            {
                // 死亡时随机播放其中一段音效
                if (random.nextInt(2) == 0)
                {
                    // A sound is skipped when its Player is null, sound is off, or it is already
                    // STARTED; the other sound is not tried in its place.
                    if (BattleScene.deadNormalMusic != null && GameConfig.soundOn)
                    {
                        if(BattleScene.deadNormalMusic.getState()!= Player.STARTED){
                            // Start failures are printed and swallowed, so the state change has
                            // already taken effect either way.
                            try
                            {
                                BattleScene.deadNormalMusic.start();
                            }
                            catch (IllegalStateException e)
                            {
                                e.printStackTrace();
                            }
                            catch (MediaException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                else
                {

                    if (BattleScene.deadPlayerMusic != null && GameConfig.soundOn)
                    {
                        if(BattleScene.deadPlayerMusic.getState() != Player.STARTED)
                        {
                            try
                            {
                                BattleScene.deadPlayerMusic.start();
                            }
                            catch (IllegalStateException e)
                            {
                                e.printStackTrace();
                            }
                            catch (MediaException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Pays out for a defeated enemy: it clears active, gives expReward to BattleScene.hero, then
     * picks a drop by level. Levels 4 to 8 and 13 always queue an Item of kind 0. Levels 0 to 3
     * and 9 to 12 queue kind 0 or kind 1, or return early with nothing queued.
     */
    public final void grantKillReward()
    {
        active = false;
        // Experience is paid before the drop roll, so the early return below still awards it.
        BattleScene.hero.gainExperience(expReward);
        // Each reseed from the clock makes the next draw depend on the current millisecond.
        random.setSeed(System.currentTimeMillis());
        switch (level)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 9:
            case 10:
            case 11:
            case 12:
                // With skill 6 unlocked the roll is 0..19: 6 in 20 give kind 0, 6 in 20 give kind
                // 1, and 8 in 20 return with nothing queued. Without it the split is 6, 6 and 13
                // in 25.
                int roll;
                if (BattleScene.hero.skillUnlocked[6] == 1)
                {
                    roll = random.nextInt(20);
                } else
                {
                    roll = random.nextInt(25);
                }
                if (roll < 6)
                {
                    dropKind = 0;
                    // choice is the table's row count, between 2 and 4 for these levels, so every
                    // row is equally likely; level 0 with 4 rows gives each row a 1 in 4 chance.
                    int choice = dropTable.length;
                    random.setSeed(System.currentTimeMillis());
                    int slot = random.nextInt(choice);
                    dropType = dropTable[slot][0];
                    dropGrade   = dropTable[slot][1];
                } else
                    if (roll < 12)
                    {
                        // Kind 1 only sets dropType; dropGrade keeps its last value, which is
                        // -1 if it was never set.
                        dropKind = 1;
                        random.setSeed(System.currentTimeMillis());
                        int pick = random.nextInt(6);
                        // pick 0 or 1 (2 chances in 6) gives type 3; the other four give 2.
                        if (pick <= 1)
                            dropType = 3;
                        else
                            dropType = 2;
                    } else
                    {
                        // This returns before the drop is written, so this outcome adds no Item.
                        return;
                    }
                break;

            case 4:
            case 6:
                // dropKind is 0 throughout this group and the next, so only the first group can
                // produce kind 1.
                dropKind = 0;
                // index is declared inside this case but stays in scope for the later cases of the
                // same switch, which assign it before reading it.
                int index;
                // Even split between the two rows of dropTable.
                if ((index = random.nextInt(10)) < 5)
                {
                    dropType = dropTable[0][0];
                    dropGrade   = dropTable[0][1];
                }
                else
                {
                    dropType = dropTable[1][0];
                    dropGrade   = dropTable[1][1];
                }
                break;

            case 5:
            case 7:
            case 8:
            case 13:
                dropKind = 0;
                // Rolls 0 to 4, 5 to 9 and 10 to 14 select rows 0, 1 and 2, one third each.
                if ((index = random.nextInt(15)) < 5)
                {
                    dropType = dropTable[0][0];
                    dropGrade   = dropTable[0][1];
                }
                else
                {
                    if (index < 10)
                    {
                        dropType = dropTable[1][0];
                        dropGrade   = dropTable[1][1];
                    }
                    else
                    {
                        dropType = dropTable[2][0];
                        dropGrade   = dropTable[2][1];
                    }
                }
                break;
            // Unknown levels keep dropKind, dropType and dropGrade from the previous call, and
            // an Item is still queued with them.
            default:

                break;
        }

        // The Item takes the drop fields and the enemy position truncated to int, and replaces
        // whatever sat in the slot at dropWriteIndex.
        GameConfig.groundDrops[GameConfig.dropWriteIndex] = new Item(dropKind, dropType, dropGrade, (int)posX, (int)posY);
        GameConfig.dropWriteIndex++;
        // 环形队列，写满后回到开头
        if (GameConfig.dropWriteIndex >= GameConfig.groundDrops.length) {
            // Wrapping also empties slot 0, so the next drop goes into an empty slot 0 while slots
            // 1 onward keep their Items until they are written over.
            GameConfig.groundDrops[0] = null;
            GameConfig.dropWriteIndex = 0;
        }
    }


    /**
     * While hurt or dying, enterState runs on each call regardless of the track position, with
     * death limited to one entry by hitOnce. In any other state it runs only once the position
     * reaches trackEnds[trackIndex]. The return value is the state after these checks.
     */
    public final int update(int time, boolean flag)
    {
        float trackPosition = track.getPosition(time);

        // 超出计时，或正在攻击，或正在死亡
        if (trackEnds[trackIndex] <= trackPosition
              || state == hurtState
              || state == deathState
              )
        {
            if(state == deathState)
            {
                // 死亡动画只进入一次
                if (!hitOnce)
                {
                    // hitOnce is cleared only by refresh, so a dead Stage enters its death
                    // state once per configuration.
                    enterState(state,time);
                    hitOnce = true;
                }
            }
            else
            {
                enterState(state,time);

                // Whether hurtState passes this test depends on the level's indices. In levels 2,
                // 3, 11 and 12, hurtState 4 against attackState 2 clears inAction; in the other
                // levels hurtState is below attackState.
                if (state >= attackState)
                {
                    inAction = false;
                }
            }
        }
        return state;
    }

    public final boolean isReached(int time, int action)
    {
        // True once the track position at time has reached action; action 5 against position 5.0
        // counts as reached.
        return action <= track.getPosition(time);
    }

    /**
     * Applies one player hit. It computes damage, records lastDamage and critical, updates health
     * and state, then marks one damage popup and sets resolved.
     */
    public final void resolveHit(Hero player)
    {
        // damage stays 0 when the player is below attackState and not in skillState, so in that
        // case the minimum damage below is what lands.
        int damage = 0;
        int rating = player.getAttackRating(-1);

        if (player.state >= player.attackState && player.state != player.skillState)
        {
            damage = rating - getDefense();
        }
        else if (player.state == player.skillState)
        {
            // Both - and + bind tighter than <<, so this is (rating - defense) << (1 +
            // skillUnlocked[13]). With rating 100 and defense 30 that is 70 << 1 = 140, or 70 << 2
            // = 280 when skill 13 is unlocked.
            damage = rating - getDefense() << 1 + player.skillUnlocked[13];
        }

        // The roll is 0 to 99 and the test uses <=, so a crit chance of 10 succeeds on 11 of 100
        // rolls.
        if (random.nextInt(100) <= player.getCritChance())
        {
            critical = 1;

            if (player.skillUnlocked[2] == 1)
            {
                // With skill 2 a crit doubles damage, 70 to 140; otherwise it multiplies by 1.5
                // and truncates, 70 to 105.
                damage = damage << 1;
            }
            else
            {
                damage = (int)(damage * 1.5);
            }
        }
        else
        {
            critical = 0;
        }

        // 至少造成 defense / 4 的伤害
        int minDamage = rating >> 2;
        if (damage >= minDamage)
        {
            if (damage <= currentHp)
            {
                lastDamage = damage;
            }
            else
            {
                // 刚好打死
                lastDamage = currentHp;
            }
            // lastDamage is capped at currentHp, but setCurrentHp receives the uncapped amount.
            setCurrentHp(currentHp - damage);
        }
        else
        {
            if (minDamage <= currentHp)
            {
                lastDamage = minDamage;
            }
            else
            {
                // 刚好打死
                lastDamage = currentHp;
            }
            setCurrentHp(currentHp - minDamage);
        }


        // The hp check runs after setCurrentHp, so a hit that reaches exactly 0 counts as a kill.
        if (currentHp > 0)
        {
            // Levels 4 to 8 never switch to hurtState when hit. Other levels switch only from a
            // state below attackState that is not skillState.
            if (!(level >= 4 && level <= 8) && state < attackState && state != skillState)
            {
                setState(hurtState);
            }
        }
        else
        {
            setState(deathState);
        }

        // Claims the first slot holding a negative value by setting it to 0; if no slot is
        // negative, no popup is marked for this hit.
        for (int index = 0; index < damagePopups.length; index++)
        {
            if (damagePopups[index] < 0)
            {
                damagePopups[index] = 0;
                break;
            }
        }

        // Set last, after health, state and popup have all been updated.
        resolved = true;
    }
}
