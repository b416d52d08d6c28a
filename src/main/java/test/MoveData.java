package test;

/**
 * Model files and animation timing per unit type (rows 0 to 13; UnitSpawner takes rows 0 to 3 for
 * types 9 to 12, and a boss is type stage + 4) and per hero weapon (rows 0 to 3 for weapon types 6
 * to 9). All times are positions on the model's animation track in ms: a state's clip runs from
 * its start to its end entry, and Actor seeks the track to the start when it enters the state.
 */
public final class MoveData {
    /**
     * Unit clips laid out on the track as idle 0-1000, walk 1000-2000, hurt 2000-2500, death
     * 2500-4000, attack 4000-5000 and skill 5000-7500. The attack and skill clips come last, so a
     * test "track position has reached the hit time" cannot pass while an earlier clip still
     * plays. The three rows follow the state numbers of Stage.refresh; unused states get
     * the idle clip.
     */
    // levels 0, 1, 9, 10: idle 0, walk 2, hurt 3, death 4, attack 5
    private static final int[] startsA = {0, 0, 1000, 2000, 2500, 4000, 0};
    private static final int[] endsA = {1000, 1000, 2000, 2500, 4000, 5000, 1000};
    // levels 2, 3, 11, 12: idle 0, walk 1, attack 2, death 3, hurt 4
    private static final int[] startsB = {0, 1000, 4000, 2500, 2000, 0, 0};
    private static final int[] endsB = {1000, 2000, 5000, 4000, 2500, 1000, 1000};
    // levels 4 to 8 and 13: idle 0, walk 1, hurt 2, death 3, attack 4, skill 6
    private static final int[] startsC = {0, 1000, 2000, 2500, 4000, 0, 5000};
    private static final int[] endsC = {1000, 2000, 2500, 4000, 5000, 1000, 7500};

    public static final String[] moveFilePaths = {
        "/actorSource/unit/unit0.m3g", "/actorSource/unit/unit1.m3g", "/actorSource/unit/unit2.m3g",
        "/actorSource/unit/unit3.m3g", "/actorSource/unit/unit4.m3g", "/actorSource/unit/unit5.m3g",
        "/actorSource/unit/unit6.m3g", "/actorSource/unit/unit7.m3g", "/actorSource/unit/unit8.m3g",
        "/actorSource/unit/unit9.m3g", "/actorSource/unit/unit10.m3g", "/actorSource/unit/unit11.m3g",
        "/actorSource/unit/unit12.m3g", "/actorSource/unit/unit13.m3g"
    };
    public static final int[][] unitClipStarts = {
        startsA, startsA, startsB, startsB, startsC, startsC, startsC, startsC, startsC,
        startsA, startsA, startsB, startsB, startsC
    };
    public static final int[][] unitClipEnds = {
        endsA, endsA, endsB, endsB, endsC, endsC, endsC, endsC, endsC,
        endsA, endsA, endsB, endsB, endsC
    };
    // Halfway through the attack clip.
    public static final int[] hitTimes = {
        4500, 4500, 4500, 4500, 4500, 4500, 4500, 4500, 4500, 4500, 4500, 4500, 4500, 4500
    };
    // A dead unit lies 1000 ms past the end of its death clip before it is replaced.
    public static final int[] respawnTimes = {
        5000, 5000, 5000, 5000, 5000, 5000, 5000, 5000, 5000, 5000, 5000, 5000, 5000, 5000
    };

    /**
     * Hero states: 0 idle, 1 walk, 3 full-rage attack, 4 skill, 5 to 8 the A chain, 9 death, 10
     * and 11 the B attacks (2 is unused and gets the idle clip). Death must cover track position
     * 5100, where the battle checks for a revive; the skill clip must come last, because its end
     * marks are tested in every state. The full-rage attack plays the skill clip: its lightning
     * falls between the skill's end marks, and its blow lands once the track passes the end of the
     * last A or B attack.
     */
    private static final int[] heroStarts = {0, 1000, 0, 10000, 10000, 5600, 6200, 6800, 7400, 2600, 8200, 9000};
    private static final int[] heroEnds = {1000, 1800, 1000, 12500, 12500, 6200, 6800, 7400, 8200, 5600, 9000, 10000};
    public static final int[][] heroClipStarts = {heroStarts, heroStarts, heroStarts, heroStarts};
    public static final int[][] heroClipEnds = {heroEnds, heroEnds, heroEnds, heroEnds};
}
