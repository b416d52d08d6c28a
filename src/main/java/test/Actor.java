package test;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;

import unnamed.BattleScene;

/**
 * Base of the hero and the enemy units: an M3G model group whose animation tracks all follow one
 * controller, a state machine whose states are clips on that controller's timeline, a position,
 * and combat values.
 * <p>
 * posX and posY are map pixels; the screen point is the map point plus BattleScene's scroll
 * offsets. The footprint sprite's reference pixel and the group's translation show the screen
 * point: refreshPosition sets them from the map point, and shiftPosition moves them with the
 * scroll.
 */
public abstract class Actor {
    /**
     * World units per screen pixel: the battle camera's parallel view is 14 units high for 360
     * pixels. The screen centre (320, 180) is the world origin.
     */
    private static final float UNIT = 14.0F / 360.0F;
    /**
     * Shared by every footprint sprite: an opaque black ellipse, 40 by 16 pixels. Pixel-level
     * collision counts only fully opaque pixels, so a translucent footprint would never touch a
     * wall, a drop or another actor.
     */
    private static Image footprint;

    public Random random;
    /** The 2D footprint on the screen, for pixel collision with walls, drops and other actors. */
    public Sprite sprite;
    public Group group;
    /** The hero's skill effects, children of group. */
    public Group[] effects;
    /** One group per part file, children of group. */
    public Node[] parts;
    /** The nodes of the motion file. */
    public Object3D motion;
    public AnimationController track;
    /** Start and end of each state's clip on the track, in sequence time. */
    public int[] trackStarts;
    public int[] trackEnds;
    /** The clip entered last. */
    public int trackIndex;
    /** The facing set by rotateModels, in degrees. */
    public float angle;
    public int state;
    public int idleState;
    public int walkState;
    /** The first attack state; every state from it up counts as an attack. */
    public int attackState;
    public int hurtState;
    /** Negative when the actor has no skill state. */
    public int skillState;
    public int deathState;
    public int readyState;
    public boolean inChannel;
    public long attackDuration;
    public int attackCooldown;
    public float posX;
    public float posY;
    public int sortKeyX;
    public int sortKeyY;
    public int savedX;
    public int savedY;
    public int currentHp;
    public int maxHp;
    /** Base attack. */
    public int baseAttack;
    /** Base defence. */
    public int baseDefense;
    /** 1 when the last hit taken was critical. */
    public int critical;
    public int lastDamage;
    /** Damage popups: a negative entry is free, and any other counts the frames shown. */
    public int[] damagePopups;
    /** How far beside a point moveTowardPoint aims, -40 to 40 pixels, in turn by construction. */
    private static int leanCount;
    private float lean;

    /**
     * The hero (id -1) starts on the map point at the view centre. A unit (its pool index, or 5
     * for the boss) starts at the map origin, where BattleScene also puts a recycled unit.
     */
    public Actor(int id) {
        this.random = new Random();
        this.damagePopups = new int[] {-1, -1, -1};
        this.skillState = -1;
        this.lean = leanCount++ % 9 * 10 - 40;
        if (id < 0) {
            this.posX = 320 - BattleScene.offsetX;
            this.posY = 180 - BattleScene.offsetY;
        }

        if (footprint == null) {
            int[] pixels = new int[40 * 16];
            for (int index = 0; index < pixels.length; ++index) {
                int x = index % 40 - 20;
                int y = index / 40 - 8;
                if (x * x * 16 + y * y * 100 < 6400) {
                    pixels[index] = 0xFF000000;
                }
            }
            footprint = Image.createRGBImage(pixels, 40, 16, true);
        }

        // The footprint is held at its centre.
        this.sprite = new Sprite(footprint);
        this.sprite.defineReferencePixel(20, 8);
    }

    /**
     * Drawn under the map layers and the 3D scene.
     */
    public void draw(Graphics g) {
        this.sprite.paint(g);
    }

    /**
     * Each popup shows lastDamage above the health bar, yellow when critical and red otherwise,
     * rising 3 pixels a frame for 10 frames before its entry is freed.
     */
    public void drawOverlay(Graphics g) {
        for (int index = 0; index < this.damagePopups.length; ++index) {
            if (this.damagePopups[index] >= 0) {
                g.setColor(this.critical == 1 ? 16776960 : 16711680);
                g.drawString(String.valueOf(this.lastDamage), this.getScreenX(),
                        this.getScreenY() - 82 - 3 * this.damagePopups[index],
                        Graphics.BOTTOM | Graphics.HCENTER);
                if (++this.damagePopups[index] >= 10) {
                    this.damagePopups[index] = -1;
                }
            }
        }

    }

    /**
     * Builds a new group from the part files. The motion file's animation tracks are added to the
     * part objects with the same user ID, and every track is then given one controller: the one
     * already held, or else the first one found. The group is placed at the actor's position;
     * callers add it to the world.
     */
    public void loadModelSet(String[] parts, String motion) {
        this.group = new Group();
        this.parts = new Node[parts.length];
        for (int index = 0; index < parts.length; ++index) {
            if (parts[index] != null) {
                this.parts[index] = Loader.loadGroup(parts[index]);
                this.group.addChild(this.parts[index]);
            }
        }

        this.motion = Loader.loadGroup(motion);
        this.addMotion(this.motion);
        this.bindTracks(this.group);
        this.refreshPosition();
    }

    private void addMotion(Object3D source) {
        Object3D target = source.getUserID() == 0 ? null : this.group.find(source.getUserID());
        for (int index = 0; target != null && index < source.getAnimationTrackCount(); ++index) {
            target.addAnimationTrack(source.getAnimationTrack(index));
        }

        if (source instanceof Group) {
            for (int index = 0; index < ((Group)source).getChildCount(); ++index) {
                this.addMotion(((Group)source).getChild(index));
            }
        }

    }

    private void bindTracks(Object3D object) {
        for (int index = 0; index < object.getAnimationTrackCount(); ++index) {
            if (this.track == null) {
                this.track = object.getAnimationTrack(index).getController();
            }
            object.getAnimationTrack(index).setController(this.track);
        }

        if (object instanceof Group) {
            for (int index = 0; index < ((Group)object).getChildCount(); ++index) {
                this.bindTracks(((Group)object).getChild(index));
            }
        }

    }

    /**
     * A unit's file holds both its model and its motion.
     */
    public void setPaths(String model, String motion) {
        this.loadModelSet(new String[] {model}, motion);
    }

    public void rotateModels(float angle, float axisX, float axisY, float axisZ) {
        this.angle = angle;
        this.group.setOrientation(angle, axisX, axisY, axisZ);
    }

    public float getAngle() {
        return this.angle;
    }

    /**
     * Places the group the given pixels away from the screen point.
     */
    public void setScreenOffset(float x, float y) {
        this.group.setTranslation((this.getScreenX() - 320 + x) * UNIT, 0.0F,
                (this.getScreenY() - 180 + y) * UNIT);
    }

    /**
     * Moves the group by the given pixels; the footprint stays.
     */
    public void moveView(float x, float y) {
        this.group.translate(x * UNIT, 0.0F, y * UNIT);
    }

    public void setTiming(int[] starts, int[] ends) {
        this.trackStarts = starts;
        this.trackEnds = ends;
    }

    /**
     * Seeks the track to the start of the state's clip at the given world time.
     */
    public void enterState(int state, int time) {
        this.trackIndex = state;
        this.track.setPosition(this.trackStarts[state], time);
    }

    /**
     * True once the track position at this time has reached the mark.
     */
    public boolean isReached(int time, int mark) {
        return mark <= this.track.getPosition(time);
    }

    /**
     * One frame at the given world time; returns the state.
     */
    public abstract int update(int time, boolean force);

    public abstract void setState(int state);

    /**
     * Moves the footprint and the group with the scroll; the map point stays.
     */
    public void shiftPosition(int deltaX, int deltaY) {
        this.sprite.move(deltaX, deltaY);
        this.group.translate(deltaX * UNIT, 0.0F, deltaY * UNIT);
    }

    /**
     * Moves the map point only; refreshPosition shows it.
     */
    public void offsetPosition(float deltaX, float deltaY) {
        this.posX += deltaX;
        this.posY += deltaY;
    }

    public void refreshPosition() {
        this.sprite.setRefPixelPosition((int)this.posX + BattleScene.offsetX,
                (int)this.posY + BattleScene.offsetY);
        this.group.setTranslation((this.getScreenX() - 320) * UNIT, 0.0F,
                (this.getScreenY() - 180) * UNIT);
    }

    /**
     * Steps 4 pixels round the target, square to the line between the two, so that a unit that is
     * in another's way comes out from behind it (and then walks in beside it) instead of stopping
     * on the same point, and a flinching unit keeps its distance. The flag changes nothing.
     */
    public void chase(Actor target, boolean flag) {
        float share = 4.0F / (this.distanceTo(target.posX, target.posY) + 1.0F);
        this.offsetPosition((target.posY - this.posY) * share, (this.posX - target.posX) * share);
        this.refreshPosition();
    }

    /**
     * Takes a step of about 4 pixels toward the point, aimed this actor's lean beside it (square
     * to the way), so that units that walk to one point from one spawn point draw apart and come
     * to stand side by side rather than on one spot. Every caller passes false, and the flag
     * changes nothing.
     */
    public void moveTowardPoint(float x, float y, boolean flag) {
        float distance = this.distanceTo(x, y);
        float share = distance > 4.0F ? 4.0F / distance : 1.0F;
        float side = distance > 0.0F ? this.lean / distance : 0.0F;
        this.offsetPosition((x - this.posX - (y - this.posY) * side) * share,
                (y - this.posY + (x - this.posX) * side) * share);
        this.refreshPosition();
    }

    public float distanceTo(float x, float y) {
        float deltaX = x - this.posX;
        float deltaY = y - this.posY;
        return (float)Math.sqrt((deltaX * deltaX + deltaY * deltaY));
    }

    /**
     * The distance to the target: of two units in each other's way, the farther one chases.
     */
    public float evaluateTarget(Actor target) {
        return this.distanceTo(target.posX, target.posY);
    }

    /**
     * A flinching actor backs away (chase) instead of attacking or walking straight in.
     */
    public boolean isRetreating() {
        return this.state == this.hurtState;
    }

    /**
     * The sine of the line's angle with the x axis: |y1 - y2| over the length. BattleScene scales
     * a step by it, and by the cosine it derives from it, to split the step between y and x. The
     * two points must differ.
     */
    public static float computeDistance(float x1, float y1, float x2, float y2) {
        float deltaX = x1 - x2;
        float deltaY = y1 - y2;
        return Math.abs(deltaY) / (float)Math.sqrt((deltaX * deltaX + deltaY * deltaY));
    }

    /**
     * True when the two map points are at most the square root of maxDistance2 apart.
     */
    public boolean checkHit(Actor other, int maxDistance2) {
        float deltaX = this.posX - other.posX;
        float deltaY = this.posY - other.posY;
        return deltaX * deltaX + deltaY * deltaY <= maxDistance2;
    }

    public int getScreenX() {
        return this.sprite.getRefPixelX();
    }

    public int getScreenY() {
        return this.sprite.getRefPixelY();
    }

    public int getMaxHp() {
        return this.maxHp;
    }

    public void setCurrentHp(int hp) {
        this.currentHp = hp;
    }

    public int getAttack() {
        return this.baseAttack;
    }

    public int getDefense() {
        return this.baseDefense;
    }
}
