/*
 * Builds the 3D battle scene once per battle: it loads the world and camera, assembles the hero
 * from default part models overridden by equipped items, sets the hero's charge capacity, creates
 * unit spawners for the current slot layout, places four units, and adds a boss model unless bonus
 * mode is on. ScreenFader.tick() is called between almost every loading step. The static world,
 * hero, units and chargeMax fields are overwritten on each setup and are visible to other code.
 */
package unnamed;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.World;
import javax.microedition.media.Player;
import test.GameConfig;
import test.Hero;
import test.Loader;
import test.MoveData;
import test.Stage;
import test.UnitSpawner;

public final class BattleScene extends Screen {
   public static Player musicPlayer;
   public static boolean bonusMode;
   private Camera camera;
   private UnitSpawner[] parts;
   private Stage auxSprite;
   public static World world;
   public static Hero hero;
   public static Stage[] units;
   private Graphics3D graphics3D;
   private static int chargeMax = 10000;
   private int charge;
   private int bossType;
   public static int sceneState;
   private static int blinkPeriod = 5;

   private void setupScene() {
      world = Loader.loadWorld("/camera0.m3g");
      this.camera = world.getActiveCamera();
      ScreenFader.tick();
      // Switches to orthographic projection: view height 14, aspect 16:9, near plane 0.1, far
      // plane 1000.
      this.camera.setParallel(14.0F, 1.7777778F, 0.1F, 1000.0F);
      world.setActiveCamera(this.camera);
      ScreenFader.tick();
      Background background = new Background();
      // With color clearing off, the background does not wipe the color buffer before the world is
      // rendered.
      background.setColorClearEnable(false);
      world.setBackground(background);
      ScreenFader.tick();
      if(hero != null) {
         hero = null;
      }

      int motionIndex = 0;
      String[] paths = new String[]{"/actorSource/app_face1.m3g", "/actorSource/app_head1.m3g", "/actorSource/app_shoulder1.m3g", "/actorSource/app_hand1.m3g", "/actorSource/app_leg1.m3g", "/actorSource/app_shoes1.m3g", "/actorSource/shuangjian/skill_d1.m3g", "/actorSource/shuangjian_show.m3g"};

      for(int i = 0; i < paths.length; ++i) {
         ScreenFader.tick();
         // Slot 0 (face) always keeps its default model. Slots without an item, or beyond the
         // length of equipSlots, also keep their defaults.
         if(i != 0 && i < GameConfig.equipSlots.length && GameConfig.equipSlots[i] != null) {
            // Slots 6 and up use the first model of the item's kind below level 5, and the skill
            // model at kind - 6 from level 5. For example, kind 7 at level 5 gives
            // skillModelPaths[1], and motionIndex becomes 1.
            if(i >= 6) {
               if(GameConfig.equipSlots[i].getLevel() < 5) {
                  paths[i] = GameConfig.modelPaths[GameConfig.equipSlots[i].getKind()][0];
               } else {
                  paths[i] = GameConfig.skillModelPaths[GameConfig.equipSlots[i].getKind() - 6];
               }

               motionIndex = GameConfig.equipSlots[i].getKind() - 6;
            } else {
               paths[i] = GameConfig.modelPaths[GameConfig.equipSlots[i].getKind()][GameConfig.equipSlots[i].getVariant()];
            }
         }
      }

      int weaponKind;
      // An empty slot 6 falls back to kind 6, so modelPaths[6][1] becomes the weapon model.
      if(GameConfig.equipSlots[6] == null) {
         weaponKind = 6;
      } else {
         weaponKind = GameConfig.equipSlots[6].getKind();
      }

      ScreenFader.tick();
      hero = new Hero(-1, 1000);
      hero.loadModel(paths, GameConfig.modelPaths[weaponKind][1]);
      hero.assemble();
      hero.prepare();
      ScreenFader.tick();
      // motionIndex stays 0 unless a slot from 6 up holds an item.
      hero.setTiming(MoveData.frameTimes[motionIndex], MoveData.rankTimes[motionIndex]);
      hero.setOrientation(315.0F, 0.0F, 1.0F, 0.0F);
      hero.setPartPaths(paths);
      ((Group)world).addChild(hero.node);
      ScreenFader.tick();
      ScreenFader.tick();
      // When attribute 7 is 1, the capacity doubles to 20000. The charge always starts full.
      if(hero.attributes[7] == 1) {
         chargeMax = 20000;
         this.charge = 20000;
      } else {
         chargeMax = 10000;
         this.charge = 10000;
      }

      ScreenFader.tick();
      hero.playAnimation(0);
      // unit type for each slot in the current layout, -1 for an empty slot
      int[] slotTypes = null;
      // blinkPeriod picks one of six 14-slot layouts. Case 5 fills every slot.
      switch(blinkPeriod) {
      case 0:
         slotTypes = new int[]{0, 1, -1, -1, 4, -1, -1, -1, -1, -1, -1, -1, -1, -1};
         break;
      case 1:
         slotTypes = new int[]{-1, 1, 2, -1, -1, 5, -1, -1, -1, -1, -1, -1, -1, -1};
         break;
      case 2:
         slotTypes = new int[]{-1, -1, -1, 3, -1, -1, 6, -1, -1, 9, 10, -1, -1, -1};
         break;
      case 3:
         slotTypes = new int[]{-1, -1, -1, -1, -1, -1, -1, 7, -1, -1, 10, 11, -1, -1};
         break;
      case 4:
         slotTypes = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, 8, -1, 10, 11, 12, -1};
         break;
      case 5:
         slotTypes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
      }

      ScreenFader.tick();
      this.parts = new UnitSpawner[slotTypes.length];

      for(int i = 0; i < this.parts.length; ++i) {
         ScreenFader.tick();
         // Types 4–8 and 13 get a spawner built with 1 as its second argument, and other
         // non-negative types get 5. Slots marked -1 stay null.
         if(slotTypes[i] >= 4 && slotTypes[i] < 9 || slotTypes[i] == 13) {
            this.parts[i] = new UnitSpawner(slotTypes[i], 1, i);
         } else if(slotTypes[i] >= 0) {
            this.parts[i] = new UnitSpawner(slotTypes[i], 5, i);
         }
      }

      units = new Stage[4];

      for(int i = 0; i < units.length; ++i) {
         ScreenFader.tick();
         // The itemTierTable row for the layout gives, for each of the four units, the slot whose
         // spawner supplies it.
         units[i] = this.parts[GameConfig.itemTierTable[blinkPeriod][i]].acquireUnit();
         ((Group)world).addChild(units[i].node);
      }

      ScreenFader.tick();
      if(!bonusMode) {
         // The boss type is saveSlot + 4 (saveSlot 1 gives type 5), and it indexes the MoveData
         // tables. In bonus mode, auxSprite is not set up here.
         this.bossType = GameConfig.saveSlot + 4;
         this.auxSprite = new Stage(5, this.bossType);
         this.auxSprite.setTiming(MoveData.moveFilePaths[this.bossType], MoveData.moveFilePaths[this.bossType]);
         ScreenFader.tick();
         this.auxSprite.setOrientation(GameConfig.directionAngles[2], 0.0F, 1.0F, 0.0F);
         this.auxSprite.playAnimation(0);
         // This timing call runs after the animation starts and uses the stage time and limit
         // tables.
         this.auxSprite.setTiming(MoveData.stageTimes[this.bossType], MoveData.stageLimits[this.bossType]);
         ((Group)world).addChild(this.auxSprite.node);
      }

      this.graphics3D = Graphics3D.getInstance();
      ScreenFader.tick();
   }
}
