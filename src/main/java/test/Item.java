package test;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.BattleScene;

/**
 * A piece of equipment (type 1 to 5 armour by slot, 6 to 9 weapons), or a drop lying on the map.
 * Armour keeps its defence in property 0; a weapon keeps its attack range in properties 0 and 1.
 * RecordStorage saves type, level, both properties, force bonus, agility bonus and enhancement
 * as one byte each.
 */
public final class Item {
    // Icon names by type, as in the 30 px tool icons "/play_UI/tools/app_<name><grade>_30.png".
    private static final String[] iconNames = {
        "", "head", "shoulder", "hand", "leg", "shoes", "weapon_d", "weapon_p", "weapon_k", "weapon_s"
    };
    private static final Random random = new Random();

    private int kind;
    private int type;
    // Grade 1 to 3.
    private int level;
    private int[] property = new int[2];
    private int forceBonus;
    private int agilityBonus;
    // Enhancement +N.
    private int enhancement;
    // Drop on the map: its icon as a sprite, and when it fell (GameConfig.expireDrops).
    private Sprite sprite;
    long dropTime;

    public Item(int type, int level, int property0, int property1, int forceBonus, int agilityBonus, int enhancement) {
        this.type = type;
        this.level = level;
        this.property[0] = property0;
        this.property[1] = property1;
        this.forceBonus = forceBonus;
        this.agilityBonus = agilityBonus;
        this.enhancement = enhancement;
    }

    /**
     * A drop centred on the map point (x, y); its sprite sits on the screen point, the map point
     * plus the scroll offsets, and shiftX/shiftY move it with the scroll. Kind 0 is equipment of
     * the given type and grade, with its stats rolled here (all far below 127, the byte limit of a
     * save) and no enhancement; kind 1 is a ruby (type 2) or a dragon-soul stone (type 3), which
     * only counts.
     */
    public Item(int kind, int type, int level, int x, int y) {
        this.kind = kind;
        this.type = type;
        this.level = level;
        Image icon;
        if (kind == 0) {
            if (type < 6) {
                this.property[0] = 3 * level + random.nextInt(2 * level + 1);
            } else {
                this.property[0] = 4 * level + random.nextInt(level + 1);
                this.property[1] = this.property[0] + 2 * level;
            }
            this.forceBonus = random.nextInt(2 * level + 1);
            this.agilityBonus = random.nextInt(2 * level + 1);
            icon = Util.loadImage("/play_UI/tools/app_" + iconNames[type] + level + "_30.png");
        } else {
            icon = Util.loadImage("/play_UI/item/itemHelp" + type + ".png");
        }
        this.sprite = new Sprite(icon);
        this.sprite.setPosition(x + BattleScene.offsetX - icon.getWidth() / 2,
                y + BattleScene.offsetY - icon.getHeight() / 2);
        this.dropTime = System.currentTimeMillis();
    }

    public int getKind() {
        return this.kind;
    }

    public int getType() {
        return this.type;
    }

    public int getLevel() {
        return this.level;
    }

    // The model column in GameConfig.modelPaths.
    public int getModelIndex() {
        return this.level;
    }

    public int getProperty(int index) {
        return this.property[index];
    }

    public int getEnhancement() {
        return this.enhancement;
    }

    public void upgrade() {
        ++this.enhancement;
    }

    public int getForceBonus() {
        return this.forceBonus;
    }

    public int getAgilityBonus() {
        return this.agilityBonus;
    }

    public int getDefense() {
        return this.type < 6 ? this.property[0] : 0;
    }

    /**
     * A weapon's attack: 0 the low end, 1 the high end, -1 a roll between them. Armour gives 0.
     */
    public int getAttack(int index) {
        if (this.type < 6) {
            return 0;
        }
        if (index < 0) {
            return this.property[0] + random.nextInt(this.property[1] - this.property[0] + 1);
        }
        return this.property[index];
    }

    // No item adds strength or spirit.
    public int getStrengthBonus() {
        return 0;
    }

    public int getSpiritBonus() {
        return 0;
    }

    public String getName() {
        return GameConfig.equipmentNames[this.type][this.level];
    }

    // Non-zero for every real item.
    public int getId() {
        return this.type;
    }

    public void draw(Graphics g) {
        this.sprite.paint(g);
    }

    public Sprite getSprite() {
        return this.sprite;
    }

    // Takes the drop off the map; the item itself may live on in the inventory.
    public void remove() {
        this.sprite = null;
    }

    public void shiftX(int dx) {
        this.sprite.move(dx, 0);
    }

    public void shiftY(int dy) {
        this.sprite.move(0, dy);
    }
}
