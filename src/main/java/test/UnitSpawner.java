/*
 * Builds a fixed pool of units of one type when constructed and hands them out one at a time.
 * Types 9 to 12 use move data at index type - 9 and get a texture made by tinting a mask and image
 * pair with that index's colour; every other type uses its own index. acquireUnit marks units as
 * taken through their paused flag, and releaseAll drops every unit's references.
 */
package test;

import javax.microedition.lcdui.Image;

public final class UnitSpawner {
    /**
     * Slots stay null if construction throws partway, and both acquireUnit and releaseAll skip
     * null slots.
     */
    private Stage[] units;
    private Image maskImage;
    private Image textureImage;
    private Image tintedImage;
    /**
     * These four arrays are indexed by unitType - 9; the first two entries are identical.
     */
    private String[] texturePaths = new String[] {
        "/0831/black_Infantry_3d1.png", "/0831/black_Infantry_3d1.png", "/0831/black_cavalry1_M1.png", "/0831/zhanche.png"
    };
    private String[] maskPaths = new String[] {
        "/0831/black_Infantry_3d1_M.png", "/0831/black_Infantry_3d1_M.png", "/0831/black_cavalry1_M1_M.png", "/0831/zhanche_M.png"
    };
    private int[] tintColors = new int[] {
        16721960, 16721960, 16721960, 16753156
    };
    private int[] textureIds = new int[] {
        75, 78, 124, 32
    };

    public UnitSpawner(int unitType, int count, int delay) {
        this.units = new Stage[count];
        try {

            for(int index = 0; index < this.units.length; ++index) {
                this.units[index] = new Stage(index, unitType);
                // For example, type 11 uses index 2 for its move file, texture, mask, tint colour
                // and clip timing.
                if(unitType >= 9 && unitType <= 12) {
                    int skinIndex = unitType - 9;
                    this.units[index].setPaths(MoveData.moveFilePaths[skinIndex], MoveData.moveFilePaths[skinIndex]);
                    this.textureImage = Image.createImage(this.texturePaths[skinIndex]);
                    this.maskImage = Image.createImage(this.maskPaths[skinIndex]);
                    this.tintedImage = Util.tintImage(this.maskImage, this.textureImage, this.tintColors[skinIndex]);
                    Util.applyTexture(this.units[index].group, this.tintedImage, this.textureIds[skinIndex]);
                    // The images are loaded again for every unit, and the fields are cleared so
                    // that the spawner keeps no image between units.
                    this.textureImage = null;
                    this.maskImage = null;
                    this.tintedImage = null;
                    this.units[index].setTiming(MoveData.unitClipStarts[skinIndex], MoveData.unitClipEnds[skinIndex]);
                } else {
                    this.units[index].setPaths(MoveData.moveFilePaths[unitType], MoveData.moveFilePaths[unitType]);
                    this.units[index].setTiming(MoveData.unitClipStarts[unitType], MoveData.unitClipEnds[unitType]);
                }

                // Every unit starts facing direction angle 2, in state 0, with its pool index as
                // its offset and the shared delay.
                this.units[index].rotateModels(GameConfig.directionAngles[2], 0.0F, 1.0F, 0.0F);
                this.units[index].setState(0);
                this.units[index].setOffset(index);
                this.units[index].setDelay(delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the first built unit that is not yet handed out and marks it paused. Returns null
     * when every built unit is taken.
     */
    public final Stage acquireUnit() {
        int found = -1;

        for(int index = 0; index < this.units.length; ++index) {
            if(this.units[index] != null && !this.units[index].getPaused()) {
                found = index;
                this.units[index].setPaused(true);
                break;
            }
        }

        return found >= 0?this.units[found]:null;
    }

    /**
     * Clears each unit's track, random, group and motion along with its slot, so acquireUnit
     * returns null from then on.
     */
    public final void releaseAll() {
        for(int index = 0; index < this.units.length; ++index) {
            if(this.units[index] != null) {
                Actor unit = this.units[index];
                unit.track = null;
                unit.random = null;
                unit.group = null;
                unit.motion = null;
                this.units[index] = null;
            }
        }

    }
}
