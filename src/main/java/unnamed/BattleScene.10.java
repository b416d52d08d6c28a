/*
 * Builds a small set of target cells around a stage position for a battle screen, choosing the
 * pattern from the stage's level and from the 15-degree sector its angle falls in. planPath reads
 * x, y, angle and level from the Stage once, clears the previous grid and the attack counter, then
 * fills cellGrid with rows of {x, y, marker}. The marker is 0 in row 0 and -1 in every later row.
 * Offsets are multiples of 25 or 50 from the stage position. Levels 4 to 8 have patterns. Any
 * other level, or a sector outside 0..23, leaves cellGrid null, so any reader of the grid has to
 * allow for null.
 */
package unnamed;
import javax.microedition.media.Player;
import test.Stage;

/**
 * Final subclass of TimedScreen. Its per-battle state is only set up by planPath, so cellGrid
 * stays at its default null until a call with a supported level and sector.
 */
public final class BattleScene extends TimedScreen {

    /**
     * Rows of three ints: target x, target y, and a marker that is 0 in row 0 and -1 in every
     * other row. Row count by level is 8 for level 8, 5 for level 7, 4 for level 6, and 3 for
     * levels 5 and 4. Each call builds a new array instead of editing the old one, so a reference
     * taken from an earlier call keeps the earlier cells.
     */
    private int[][] cellGrid;

    /**
     * Counter that planPath sets back to 0 on every call, so it always starts from zero together
     * with each newly built cellGrid.
     */
    private int attackTimer;

    /**
     * Static, so a single Player reference is shared by every BattleScene instance and outlives
     * any one scene; it holds a javax.microedition.media player rather than per-path state.
     */
    public static Player bgmPlayer;

    /**
     * Takes one snapshot of the stage into locals, so every cell comes from the same x, y, angle
     * and level even if the Stage changes afterwards. The outer switch picks a shape by level, and
     * the inner switch picks it by sector group. Each group covers three 15-degree sectors, or 45
     * degrees, and the group 23, 0, 1 wraps across zero (345 up to 30 degrees). For example, angle
     * 100 gives 100 % 360 = 100 and 100 / 15 = 6, which selects the 5, 6, 7 group. Nothing is
     * returned; the result lives only in cellGrid.
     */
    private void planPath(Stage _stage){
        // приходит сюда Stage и строится путь
        // с
        // - учетом x, y, angle
        // - учетом уровня
        // k - сектор угла шириной 15 градусов (0..23)
        int k = (int)(_stage.getAngle()%360/15);
        // Only the values 4 to 8 reach a pattern below; the level is used as read, with no range
        // check.
        int l = _stage.getLevel();
        // Every cell is a fixed offset from this (x, y), with no clamping. A stage at x = 20
        // therefore yields cells at x - 50 = -30 wherever a pattern reaches left.
        int x = _stage.getX();
        int y = _stage.getY();

        // Cleared first, so a call that matches no level or sector leaves null behind instead of
        // the previous call's cells.
        cellGrid = null;

        // Reset on every call, including calls that end with a null grid.
        attackTimer = 0;

        // Levels other than 4..8 go to default and leave cellGrid null. Each level case ends in a
        // break because Java switch falls through; without the break, a level would run on into
        // the next case and replace its grid.
        switch (l) {
            // Level 8 builds the same eight cells for every sector group, so the angle has no
            // effect at this level. Rows 0..3 are the neighbours at distance 50 in the order +x,
            // -y, -x, +y. Rows 4..7 repeat that order at distance 100. For example, a stage at
            // (200, 300) gives (250,300), (200,250), (150,300), (200,350), (300,300), (200,200),
            // (100,300), (200,400).
            case 8:
                // A sector outside 0..23 matches no inner case and leaves cellGrid null even
                // though the level is supported.
                switch (k){
                    // Sectors 23, 0 and 1 cover 345 degrees up to 30 degrees, which is the group
                    // that wraps past zero.
                    case 0: case 1: case 23:
                        cellGrid = new int[8][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        // new int[][] already fills with zeros; the explicit 0 makes row 0 the
                        // only row whose marker is not -1.
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;
                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y+ 50;
                        cellGrid[3][2] = - 1;
                        // Outer ring at twice the distance, in the same direction order as rows
                        // 0..3, so row i + 4 always lies beyond row i.
                        cellGrid[4][0] = x + 100;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;
                        cellGrid[5][0] = x;
                        cellGrid[5][1] = y - 100;
                        cellGrid[5][2] = - 1;
                        cellGrid[6][0] = x - 100;
                        cellGrid[6][1] = y;
                        cellGrid[6][2] = - 1;
                        cellGrid[7][0] = x;
                        cellGrid[7][1] = y + 100;
                        cellGrid[7][2] = - 1;
                        break;

                    // Same eight cells as the 23, 0, 1 group. Every level-8 group repeats the
                    // pattern, so changing it means editing all eight groups alike.
                    case 2: case 3: case 4:
                        cellGrid = new int[8][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;
                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y+ 50;
                        cellGrid[3][2] = - 1;
                        cellGrid[4][0] = x + 100;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;
                        cellGrid[5][0] = x;
                        cellGrid[5][1] = y - 100;
                        cellGrid[5][2] = - 1;
                        cellGrid[6][0] = x - 100;
                        cellGrid[6][1] = y;
                        cellGrid[6][2] = - 1;
                        cellGrid[7][0] = x;
                        cellGrid[7][1] = y + 100;
                        cellGrid[7][2] = - 1;
                        break;

                    case 5: case 6: case 7:
                        cellGrid = new int[8][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;
                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y+ 50;
                        cellGrid[3][2] = - 1;
                        cellGrid[4][0] = x + 100;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;
                        cellGrid[5][0] = x;
                        cellGrid[5][1] = y - 100;
                        cellGrid[5][2] = - 1;
                        cellGrid[6][0] = x - 100;
                        cellGrid[6][1] = y;
                        cellGrid[6][2] = - 1;
                        cellGrid[7][0] = x;
                        cellGrid[7][1] = y + 100;
                        cellGrid[7][2] = - 1;
                        break;

                    case 8: case 9: case 10:
                        cellGrid = new int[8][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;
                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y+ 50;
                        cellGrid[3][2] = - 1;
                        cellGrid[4][0] = x + 100;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;
                        cellGrid[5][0] = x;
                        cellGrid[5][1] = y - 100;
                        cellGrid[5][2] = - 1;
                        cellGrid[6][0] = x - 100;
                        cellGrid[6][1] = y;
                        cellGrid[6][2] = - 1;
                        cellGrid[7][0] = x;
                        cellGrid[7][1] = y + 100;
                        cellGrid[7][2] = - 1;
                        break;

                    case 11: case 12: case 13:
                        cellGrid = new int[8][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y+ 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x + 100;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;

                        cellGrid[5][0] = x;
                        cellGrid[5][1] = y - 100;
                        cellGrid[5][2] = - 1;

                        cellGrid[6][0] = x - 100;
                        cellGrid[6][1] = y;
                        cellGrid[6][2] = - 1;

                        cellGrid[7][0] = x;
                        cellGrid[7][1] = y + 100;
                        cellGrid[7][2] = - 1;
                        break;

                    // Same eight cells as the other level-8 groups. Row 0's marker ends as 0
                    // because the new array is zero-filled, and row 1's marker ends as -1 because
                    // of the later assignment to it.
                    case 14: case 15: case 16:
                        cellGrid = new int[8][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[1][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y+ 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x + 100;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;

                        cellGrid[5][0] = x;
                        cellGrid[5][1] = y - 100;
                        cellGrid[5][2] = - 1;

                        cellGrid[6][0] = x - 100;
                        cellGrid[6][1] = y;
                        cellGrid[6][2] = - 1;

                        cellGrid[7][0] = x;
                        cellGrid[7][1] = y + 100;
                        cellGrid[7][2] = - 1;
                        break;

                    case 17: case 18: case 19:
                        cellGrid = new int[8][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;
                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y+ 50;
                        cellGrid[3][2] = - 1;
                        cellGrid[4][0] = x + 100;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;
                        cellGrid[5][0] = x;
                        cellGrid[5][1] = y - 100;
                        cellGrid[5][2] = - 1;
                        cellGrid[6][0] = x - 100;
                        cellGrid[6][1] = y;
                        cellGrid[6][2] = - 1;
                        cellGrid[7][0] = x;
                        cellGrid[7][1] = y + 100;
                        cellGrid[7][2] = - 1;
                        break;

                    case 20: case 21: case 22:
                        cellGrid = new int[8][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;
                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y+ 50;
                        cellGrid[3][2] = - 1;
                        cellGrid[4][0] = x + 100;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;
                        cellGrid[5][0] = x;
                        cellGrid[5][1] = y - 100;
                        cellGrid[5][2] = - 1;
                        cellGrid[6][0] = x - 100;
                        cellGrid[6][1] = y;
                        cellGrid[6][2] = - 1;
                        cellGrid[7][0] = x;
                        cellGrid[7][1] = y + 100;
                        cellGrid[7][2] = - 1;
                        break;
                }
                // Ends level 8; without it, control would fall into the level 7 case and overwrite
                // the eight cells with five.
                break;

            // Level 7 builds five neighbours at distance 50 that hug the side the sector faces,
            // and never includes the stage cell itself. Straight directions give a full row or
            // column of three plus the two cells flanking the centre. Diagonal directions give an
            // L of five around that corner. The cell placed in row 0, and so carrying marker 0,
            // changes from group to group.
            case 7:
                switch (k){
                    // Whole +x column (x+50 at y-50, y and y+50) plus (x, y+50) and (x-50, y+50),
                    // forming an L around the +x, +y corner. At (100, 100) this gives (150,50),
                    // (150,100), (150,150), (100,150), (50,150).
                    case 0: case 1: case 23:
                        cellGrid = new int[5][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y - 50;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x + 50;
                        cellGrid[1][1] = y;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x + 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x - 50;
                        cellGrid[4][1] = y + 50;
                        cellGrid[4][2] = - 1;
                        // Prints a fixed console line for this group. Only three level-7 groups
                        // and one level-4 group print anything; the grid is already complete at
                        // that point.
                        System.out.println("boss Низ справа");
                        break;

                    // Whole +x column plus the cells directly at -y and +y of the centre: three
                    // sides of the ring around the stage, open toward -x.
                    case 2: case 3: case 4:
                        cellGrid = new int[5][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y + 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x;
                        cellGrid[2][1] = y - 50;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x + 50;
                        cellGrid[3][1] = y - 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x + 50;
                        cellGrid[4][1] = y + 50;
                        cellGrid[4][2] = - 1;
                        System.out.println("boss Справа");
                        break;

                    // Whole +x column plus (x, y-50) and (x-50, y-50), forming an L around the +x,
                    // -y corner.
                    case 5: case 6: case 7:
                        cellGrid = new int[5][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y - 50;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x + 50;
                        cellGrid[1][1] = y;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x + 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y - 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x - 50;
                        cellGrid[4][1] = y - 50;
                        cellGrid[4][2] = - 1;
                        System.out.println("boss Верх справа");
                        break;

                    // Whole -y row (x-50, x and x+50 at y-50) plus the centre-row cells at x-50
                    // and x+50, open toward +y.
                    case 8: case 9: case 10:
                        cellGrid = new int[5][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x + 50;
                        cellGrid[3][1] = y - 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x - 50;
                        cellGrid[4][1] = y - 50;
                        cellGrid[4][2] = - 1;
                        break;

                    // Whole -x column plus (x, y-50) and (x+50, y-50), forming an L around the -x,
                    // -y corner. From this group on, row 0 is (x-50, y) instead of (x+50, y).
                    case 11: case 12: case 13:
                        cellGrid = new int[5][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x + 50;
                        cellGrid[3][1] = y - 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x - 50;
                        cellGrid[4][1] = y - 50;
                        cellGrid[4][2] = - 1;
                        break;

                    // Whole -x column plus the cells directly at -y and +y of the centre, open
                    // toward +x.
                    case 14: case 15: case 16:
                        cellGrid = new int[5][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x - 50;
                        cellGrid[4][1] = y - 50;
                        cellGrid[4][2] = - 1;
                        break;

                    // Whole -x column plus (x, y+50) and (x+50, y+50), forming an L around the -x,
                    // +y corner.
                    case 17: case 18: case 19:
                        cellGrid = new int[5][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x + 50;
                        cellGrid[1][1] = y + 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x - 50;
                        cellGrid[4][1] = y - 50;
                        cellGrid[4][2] = - 1;
                        break;

                    // Whole +y row plus the centre-row cells at x-50 and x+50, open toward -y. Row
                    // 0 stays at (x-50, y), so the marker-0 cell is not on the +y side here.
                    case 20: case 21: case 22:
                        cellGrid = new int[5][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x + 50;
                        cellGrid[1][1] = y + 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x + 50;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;

                        break;
                }
                // Ends level 7, for the same fall-through reason as level 8.
                break;

            // Level 6 builds the four neighbours at distance 50 in the order +x, -y, -x, +y,
            // identical for every sector; this is the inner ring of level 8 alone. At (0, 0) it
            // gives (50,0), (0,-50), (-50,0), (0,50). The eight groups are copies, so a change
            // must be repeated in each.
            case 6:
                switch (k){
                    case 0: case 1: case 23:
                        cellGrid = new int[4][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;
                        break;

                    case 2: case 3: case 4:
                        cellGrid = new int[4][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;
                        break;

                    case 5: case 6: case 7:
                        cellGrid = new int[4][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;
                        break;

                    case 8: case 9: case 10:
                        cellGrid = new int[4][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;
                        break;

                    case 11: case 12: case 13:
                        cellGrid = new int[4][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;
                        break;

                    case 14: case 15: case 16:
                        cellGrid = new int[4][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;
                        break;

                    case 17: case 18: case 19:
                        cellGrid = new int[4][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;
                        break;

                    case 20: case 21: case 22:
                        cellGrid = new int[4][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;
                        break;
                }
                // Ends level 6 before the level 5 case.
                break;

            // Level 5 builds three cells at distance 50 on the faced side. Straight groups give a
            // full row or column: 2..4 the +x column, 8..10 the -y row, 14..16 the -x column and
            // 20..22 the +y row. Diagonal groups give the two side neighbours plus the corner
            // between them. For example, 23, 0, 1 gives (x+50,y), (x,y+50), (x+50,y+50).
            case 5:
                switch (k){
                    case 0: case 1: case 23:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y + 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x + 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;
                        break;

                    // Sectors 2..4 (30 up to 75 degrees) give the +x column, with its middle cell
                    // (x+50, y) as row 0.
                    case 2: case 3: case 4:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x + 50;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x + 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;
                        break;

                    // Sectors 5..7 give (x, y-50), (x+50, y) and the corner (x+50, y-50) between
                    // them. Row 0 here is the -y neighbour.
                    case 5: case 6: case 7:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x;
                        cellGrid[0][1] = y - 50;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x + 50;
                        cellGrid[1][1] = y;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x + 50;
                        cellGrid[2][1] = y - 50;
                        cellGrid[2][2] = - 1;
                        break;

                    // The -y row, with row 0 at its x-50 end rather than its middle. Which cell
                    // carries marker 0 varies by group and does not always sit straight ahead.
                    case 8: case 9: case 10:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y - 50;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x + 50;
                        cellGrid[2][1] = y - 50;
                        cellGrid[2][2] = - 1;
                        break;

                    // Sectors 11..13 give (x-50, y), (x, y-50) and the corner (x-50, y-50).
                    case 11: case 12: case 13:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x - 50;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x;
                        cellGrid[2][1] = y - 50;
                        cellGrid[2][2] = - 1;
                        break;

                    // The -x column, listed from y-50 down to y+50, with row 0 at its -y end.
                    case 14: case 15: case 16:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y - 50;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x - 50;
                        cellGrid[1][1] = y;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;
                        break;

                    // Sectors 17..19 give (x-50, y), (x, y+50) and the corner (x-50, y+50).
                    case 17: case 18: case 19:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x - 50;
                        cellGrid[1][1] = y + 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;
                        break;

                    // The +y row, with row 0 at its x+50 end.
                    case 20: case 21: case 22:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y + 50;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x - 50;
                        cellGrid[1][1] = y + 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;
                        break;
                }
                // Ends level 5 before the level 4 case.
                break;

            // Level 4 builds three cells in a straight line leading away from the stage. By group,
            // the directions turn 45 degrees at a time: +x+y, +x, +x-y, -y, -x-y, -x, -x+y, +y.
            // Straight lines step 50 per cell (50, 100, 150). Diagonal lines step 25 on each axis
            // (25, 50, 75), about 35 per step, so they reach roughly 106 from the stage instead of
            // 150.
            case 4:
                switch (k){
                    // For a stage at (100, 100), this gives (125,125), (150,150), (175,175).
                    case 0: case 1: case 23:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x + 25;
                        cellGrid[0][1] = y + 25;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x + 50;
                        cellGrid[1][1] = y + 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x + 75;
                        cellGrid[2][1] = y + 75;
                        cellGrid[2][2] = - 1;
                        break;

                    // For a stage at (100, 100) and angle 40 (40 / 15 = 2), this gives (150,100),
                    // (200,100), (250,100).
                    case 2: case 3: case 4:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x + 100;
                        cellGrid[1][1] = y;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x + 150;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;
                        break;

                    case 5: case 6: case 7:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x + 25;
                        cellGrid[0][1] = y - 25;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x + 50;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x + 75;
                        cellGrid[2][1] = y - 75;
                        cellGrid[2][2] = - 1;
                        break;

                    // Sectors 8..10 give the -y line: y-50, y-100, y-150 at the stage's x.
                    case 8: case 9: case 10:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x;
                        cellGrid[0][1] = y - 50;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 100;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x;
                        cellGrid[2][1] = y - 150;
                        cellGrid[2][2] = - 1;
                        break;

                    case 11: case 12: case 13:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x - 25;
                        cellGrid[0][1] = y - 25;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x - 50;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 75;
                        cellGrid[2][1] = y - 75;
                        cellGrid[2][2] = - 1;
                        break;

                    case 14: case 15: case 16:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x - 100;
                        cellGrid[1][1] = y;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 150;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;
                        break;

                    case 17: case 18: case 19:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x - 25;
                        cellGrid[0][1] = y + 25;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x - 50;
                        cellGrid[1][1] = y + 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 75;
                        cellGrid[2][1] = y + 75;
                        cellGrid[2][2] = - 1;
                        break;


                    // Sectors 20..22 (300 up to 345 degrees) give the +y line: (x, y+50), (x,
                    // y+100), (x, y+150).
                    case 20: case 21: case 22:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x;
                        cellGrid[0][1] = y + 50;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y + 100;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x;
                        cellGrid[2][1] = y + 150;
                        cellGrid[2][2] = - 1;
                        // Console line for this group only, printed after its three cells are set.
                        System.out.println("boss Следующий");
                        break;
                }
                break;


            // Every other level ends here with cellGrid still null from the reset above and
            // attackTimer at 0.
            default:
                break;
        }

    }

}
