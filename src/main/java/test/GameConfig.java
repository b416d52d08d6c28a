package test;

import javax.microedition.lcdui.Font;

import unnamed.BattleScene;

/**
 * The game's shared state, tables, fonts and texts. Everything is static; the static initialiser
 * only builds values and never touches BattleScene, because LoadingCanvas reads tipTexts and
 * tinyFont before any battle exists.
 */
public final class GameConfig {
    // New game started and not saved yet; the first save gives it the next slot.
    public static boolean isNewGame;
    // Current stage 0 to 4; the boss is type currentStage + 4.
    public static int currentStage;
    // Completed campaign loops; enemies grow stronger with it.
    public static int clearCount;
    // Hero level, 0-based.
    public static int heroLevel;
    // Unspent attribute points.
    public static int statPoints;
    // Shop items 0, 1 and 2 owned (1) or not (0).
    public static int expBoostOwned;
    public static int reviveOwned;
    public static int campRegenOwned;
    // SMS purchases made, at most 4.
    public static int smsSentCount;
    // Last save slot written (record 13); -1 so the first save goes to slot 0.
    public static int lastSaveSlot = -1;
    // Number of save slots in use (record 15).
    public static int usedSlotCount;
    // Slot to load and save.
    public static int selectedSlot;
    // Index of the last filled itemSlots entry; -1 when the inventory is empty.
    public static int lastItemIndex = -1;
    // Write cursor of the groundDrops ring.
    public static int dropWriteIndex;
    public static boolean soundOn;
    // Material counts by drop type: [2] rubies, [3] dragon-soul stones.
    public static int[] materialCounts = new int[4];
    // One-shot tutorial flags.
    public static int[] tutorialFlags = new int[10];
    // [0] face (never filled), [1] to [5] armour by type, [6] the weapon.
    public static Item[] equipSlots = new Item[7];
    public static Item[] itemSlots = new Item[20];
    // Drops lying on the map.
    public static Item[] groundDrops = new Item[5];

    /**
     * Save-state layout: [0] heroLevel, [1] currentStage, [2] statPoints, [3] lastItemIndex, [4]
     * to [7] materialCounts, [8] hero experience, [9] skill points, [10] strength, [11] clearCount,
     * [12] force, [13] agility, [14] spirit, [15] max HP. The hero values are those of the
     * Hero constructor.
     */
    public static final int[] defaultStats = {0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 30, 0, 30, 30, 30, 300};

    // Cumulative experience needed to leave each level; the last entry is the level cap.
    public static final int[] levelExpTable = {
        100, 250, 450, 700, 1000, 1400, 1900, 2500, 3200, 4000,
        5000, 6200, 7600, 9200, 11000, 13000, 15500, 18500, 22000, 26000
    };

    /**
     * Model files per equipment type. Rows 0 to 5 (face, head, shoulder, hand, leg, shoes): [0]
     * the default part, [grade] the part an item of that grade puts on. Rows 6 to 9 (weapons d,
     * p, k, s): [0] the weapon, [1] the hero's motion file for it; row 6 also serves with no
     * weapon.
     */
    public static final String[][] modelPaths = {
        {"/actorSource/app_face1.m3g"},
        {"/actorSource/app_head1.m3g", "/actorSource/app_head1.m3g", "/actorSource/app_head2.m3g", "/actorSource/app_head3.m3g"},
        {"/actorSource/app_shoulder1.m3g", "/actorSource/app_shoulder1.m3g", "/actorSource/app_shoulder2.m3g", "/actorSource/app_shoulder3.m3g"},
        {"/actorSource/app_hand1.m3g", "/actorSource/app_hand1.m3g", "/actorSource/app_hand2.m3g", "/actorSource/app_hand3.m3g"},
        {"/actorSource/app_leg1.m3g", "/actorSource/app_leg1.m3g", "/actorSource/app_leg2.m3g", "/actorSource/app_leg3.m3g"},
        {"/actorSource/app_shoes1.m3g", "/actorSource/app_shoes1.m3g", "/actorSource/app_shoes2.m3g", "/actorSource/app_shoes3.m3g"},
        {"/actorSource/shuangjian/skill_d1.m3g", "/actorSource/shuangjian/motion_d.m3g"},
        {"/actorSource/shuangjian/skill_p1.m3g", "/actorSource/shuangjian/motion_p.m3g"},
        {"/actorSource/shuangjian/skill_k1.m3g", "/actorSource/shuangjian/motion_k.m3g"},
        {"/actorSource/shuangjian/skill_s1.m3g", "/actorSource/shuangjian/motion_s.m3g"}
    };
    // The weapon model once the weapon is enhanced to +5, by weapon type - 6.
    public static final String[] skillModelPaths = {
        "/actorSource/shuangjian/skill_d2.m3g", "/actorSource/shuangjian/skill_p2.m3g",
        "/actorSource/shuangjian/skill_k2.m3g", "/actorSource/shuangjian/skill_s2.m3g"
    };

    /**
     * Y rotations in degrees: [1] the hero's resting facing, [2] a new enemy's. On this camera a
     * model turned by 45 faces screen right, 135 up, 225 left and 315 down (the sectors planStrike
     * uses), so the hero rests facing the viewer and enemies face it.
     */
    public static final float[] directionAngles = {0.0F, 315.0F, 135.0F};

    /**
     * Spawner slots in the order their units enter, per stage (5 = bonus battle). The first four
     * are placed at the start; the boss slot (stage + 4) comes last, and the battle ends when it
     * falls or the list is used up. Each row uses only slots that stage's layout fills.
     */
    public static final int[][] spawnOrder = {
        {0, 1, 0, 1, 0, 0, 1, 1, 0, 1, 0, 1, 4},
        {1, 2, 1, 2, 1, 2, 2, 1, 1, 2, 2, 1, 5},
        {3, 9, 10, 3, 9, 10, 3, 9, 10, 3, 9, 10, 6},
        {10, 11, 10, 11, 10, 11, 10, 11, 10, 11, 10, 11, 7},
        {10, 11, 12, 10, 11, 12, 10, 11, 12, 10, 11, 12, 8},
        {0, 1, 2, 3, 9, 10, 11, 12, 4, 5, 6, 7, 8, 13}
    };
    // The camp the enemies march on, per stage, in map pixels (posX/posY): a little right of and
    // below the hero's start, the view centre at the stage's start offsets, away from the map
    // origin where units enter.
    public static final int[] campX = {854, 463, 854, 463, 854, 854};
    public static final int[] campY = {566, 327, 566, 327, 566, 566};

    public static final Font tinyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final Font descriptionFont = tinyFont;
    public static final int fontHeight = tinyFont.getHeight();

    public static final String requestUrl = "http://localhost/";

    // Help pages: [0] | [1] [2] [3] | [4] [5] [6] | [7] [8] [9] | [10] [11] [12] | [13] [14] |
    // [15] [16]; [15] and [16] are single lines.
    public static final String[] helpTexts = {
        "Джойстик слева внизу ведёт героя. A - удар; четыре быстрых A дают серию, B после серии - добивающий удар.",
        "Враги идут к вашему лагерю. Если его запас иссякнет, бой проигран. Победите командира, чтобы пройти этап.",
        "Рубин нужен для улучшения снаряжения.",
        "Камень души дракона тоже нужен для улучшения.",
        "Ярость копится в бою и тратится на навыки.",
        "Павшие враги оставляют предметы. Подойдите к предмету, чтобы взять его.",
        "Меню: снаряжение, таланты и улучшение предметов.",
        "Система: пауза, звук и выход.",
        "Лечение: за 300 ярости возвращает часть здоровья.",
        "Клич: сразу даёт 300 ярости.",
        "Сила: за 750 ярости на 15 секунд усиливает удары.",
        "Защита: за 750 ярости на 15 секунд усиливает защиту.",
        "Скорость: за 750 ярости на 15 секунд ускоряет героя.",
        "Гнев: при полной ярости мощный удар по врагам.",
        "Враги всех видов идут волна за волной. Бой кончается, когда падёт последний из них.",
        "Спасибо за игру!",
        "Удачи в бою!"
    };
    // Loading-screen hints, one line each.
    public static final String[] tipTexts = {
        "Подсказка: оружие, улучшенное до +5, меняет вид.",
        "Подсказка: предметы на земле со временем исчезают.",
        "Подсказка: не пускайте врагов к лагерю.",
        "Подсказка: рубины и камни души дракона нужны для улучшения."
    };
    public static final String[] creditLines = {
        "Авторы",
        "Программирование, графика и звук",
        "Спасибо, что играете!"
    };
    public static final String[] loadingTexts = {"Загрузка", "Загрузка.", "Загрузка..", "Загрузка..."};
    // Tutorial steps 0 to 9; "/" breaks a line.
    public static final String[] tutorialTexts = {
        "Нажмите кнопку меню/в углу экрана.",
        "Это инвентарь./Нажмите на предмет, чтобы надеть его.",
        "Открыты таланты!/Выберите талант на этой вкладке.",
        "Справа описан талант/и его цена в очках.",
        "Нажмите, чтобы изучить талант.",
        "Вернитесь в инвентарь/и продолжайте бой.",
        "Предмет улучшен!/Чем выше +, тем дороже улучшение.",
        "Враги у лагеря!/Не дайте им опустошить его запас.",
        "Подбирайте предметы,/оставшиеся от врагов.",
        "Тратьте ярость на навыки."
    };

    /**
     * Stage intros. Stages 0 to 2 have exactly four entries, where [1] and [3] are the camera pans
     * (null, no text); stage 3 has any number of lines, stage 4 exactly one. introBoxes gives,
     * per entry, the dialogue box (0 left, 1 right).
     */
    public static final String[][] dialogueScripts = {
        {"Генерал: Враг идёт к нашему лагерю. Встретим его!", null, "Командир врага: Здесь никто не пройдёт!", null},
        {"Генерал: Переправа близко. Держите строй!", null, "Командир врага: Моя конница растопчет вас!", null},
        {"Генерал: Колесницы прорвались к броду.", null, "Командир врага: Река станет вашей могилой!", null},
        {"Генерал: Перед нами лагерь врага.", "Командир врага: Вы пришли слишком далеко!"},
        {"Генерал: Последний бой. Вперёд, за Хань!"}
    };
    public static final int[][] introBoxes = {
        {0, 0, 1, 0},
        {0, 0, 1, 0},
        {0, 0, 1, 0},
        {0, 1},
        {0}
    };
    // Stage outros, one line per tap; outroBoxes gives each line's dialogue box.
    public static final String[][] outroTexts = {
        {"Генерал: Застава наша. Идём к переправе!"},
        {"Генерал: Переправа взята.", "Генерал: Теперь к броду!"},
        {"Генерал: Брод свободен. Враг бежит к своему лагерю."},
        {"Генерал: Лагерь врага пал.", "Генерал: Осталась последняя битва."},
        {"Генерал: Победа! Река Хань свободна."}
    };
    public static final int[][] outroBoxes = {
        {0},
        {0, 0},
        {0},
        {0, 0},
        {0}
    };
    // Stage briefing cards, one centred line each.
    public static final String[][] chapterScripts = {
        {"Глава 1", "Застава у дороги", "Защитите лагерь", "и победите командира."},
        {"Глава 2", "Переправа", "Остановите конницу", "и победите командира."},
        {"Глава 3", "Брод", "Остановите колесницы", "и победите командира."},
        {"Глава 4", "Лагерь врага", "Прорвитесь через лагерь", "и победите командира."},
        {"Глава 5", "Битва на реке Хань", "Победите последнего", "командира врага."}
    };

    // [type][grade]; row 0 and column 0 are unused.
    public static final String[][] equipmentNames = {
        {"", "", "", ""},
        {"", "Шлем новичка", "Шлем воина", "Шлем героя"},
        {"", "Броня новичка", "Броня воина", "Броня героя"},
        {"", "Перчатки новичка", "Перчатки воина", "Перчатки героя"},
        {"", "Пояс новичка", "Пояс воина", "Пояс героя"},
        {"", "Сапоги новичка", "Сапоги воина", "Сапоги героя"},
        {"", "Парные мечи новичка", "Парные мечи воина", "Парные мечи героя"},
        {"", "Копьё новичка", "Копьё воина", "Копьё героя"},
        {"", "Клинок новичка", "Клинок воина", "Клинок героя"},
        {"", "Секира новичка", "Секира воина", "Секира героя"}
    };
    // Consumable drops by type; only 2 and 3 drop.
    public static final String[] potionNames = {"", "", "Рубин", "Камень души дракона"};

    // The six shop entries: payment form title and description, shop list, shop panel, message.
    public static final String[] itemNames = {
        "Опыт x1.5", "Жизни", "Восстановление лагеря", "5 рубинов", "5 камней души дракона", "3 очка характеристик"
    };
    public static final String[] itemTooltips = {
        "Опыт за врагов навсегда растёт в полтора раза.",
        "Герой может воскреснуть после гибели в бою.",
        "Запас лагеря сам восстанавливается в бою.",
        "Вы получите 5 рубинов для улучшения.",
        "Вы получите 5 камней души дракона для улучшения.",
        "Вы получите 3 очка для повышения характеристик."
    };
    public static final String[] shopTitles = {
        "Опыт x1.5", "Жизни", "Восстановление/лагеря", "5 рубинов", "5 камней/души дракона", "3 очка/характеристик"
    };
    public static final String[] shopDescriptions = {
        "Опыт за врагов/x1.5 навсегда.",
        "Герой может/воскреснуть/в бою.",
        "Запас лагеря/восстанавливается/сам.",
        "Рубины нужны/для улучшения.",
        "Камни нужны/для улучшения.",
        "Очки повышают/характеристики."
    };
    public static final String[] shopMessages = {
        "Куплено: опыт x1.5.",
        "Куплено: жизни.",
        "Куплено: восстановление лагеря.",
        "Получено 5 рубинов.",
        "Получено 5 камней души дракона.",
        "Получено 3 очка характеристик."
    };
    // Talents 0 to 15: [0] names, [1] descriptions ("/" breaks a line).
    public static final String[][] skillTexts = {
        {
            "Мощь", "Воля", "Меткость", "Закалка", "Второе дыхание", "Учёность", "Добыча", "Крепость",
            "Ярость силы", "Ярость защиты", "Жажда боя", "Здоровье", "Опыт боёв", "Гнев", "Ловкий удар", "Торговец"
        },
        {
            "Принудит +10.",
            "Дух +10.",
            "Шанс крит. удара/+5%, крит. удар/вдвое сильнее.",
            "Открывает/следующие/таланты.",
            "При полной/ярости герой/воскресает сам.",
            "Опыт +10%.",
            "Враги чаще/оставляют/предметы.",
            "Запас лагеря/вдвое больше.",
            "Навык Сила/даёт x1.4.",
            "Навык Защита/даёт x1.4.",
            "Ярость растёт/быстрее,/лечение сильнее.",
            "Физ сила +10,/здоровье +100.",
            "Открывает/следующие/таланты.",
            "Удар при полной/ярости вдвое/сильнее.",
            "Половина/ловкости идёт/в атаку.",
            "Продажа вещей/даёт рубины/и камни."
        }
    };

    /**
     * A fresh array in the defaultStats layout, from these statics and BattleScene.hero, which
     * must exist.
     */
    public static int[] getSaveState() {
        Hero hero = BattleScene.hero;
        return new int[] {
            heroLevel, currentStage, statPoints, lastItemIndex, materialCounts[0], materialCounts[1], materialCounts[2], materialCounts[3],
            hero.getExperience(), hero.getSkillPoints(), hero.getStrength(), clearCount,
            hero.getForce(), hero.getAgility(), hero.getSpirit(), hero.getMaxHp()
        };
    }

    /**
     * Takes the GameConfig part of a save state; the battle calls it before the scene and the
     * hero exist.
     */
    public static void restoreSaveState(int[] state) {
        heroLevel = state[0];
        currentStage = state[1];
        statPoints = state[2];
        lastItemIndex = state[3];
        System.arraycopy(state, 4, materialCounts, 0, 4);
        clearCount = state[11];
    }

    /**
     * Gives BattleScene.hero the hero part of a save state; current HP starts at the maximum.
     */
    public static void applyPlayerStats(int[] state) {
        Hero hero = BattleScene.hero;
        hero.setExperience(state[8]);
        hero.setSkillPoints(state[9]);
        hero.setStrength(state[10]);
        hero.setForce(state[12]);
        hero.setAgility(state[13]);
        hero.setSpirit(state[14]);
        hero.setMaxHp(state[15]);
        hero.setCurrentHp(state[15]);
    }

    /**
     * The Y rotation, in [0, 360), that turns a model at (x2, y2) toward (x1, y1), both in screen
     * pixels; -1 when the points coincide. CLDC has no Math.atan, so atan(z) for 0 <= z <= 1 is
     * approximated by 45z + 15.64z(1 - z) degrees (error below 0.25 degree). The screen angle,
     * counterclockwise from screen right, is then shifted by 45 to match directionAngles.
     */
    public static float computeAimAngle(int x1, int y1, int x2, int y2) {
        float dx = x1 - x2;
        float dy = y2 - y1;
        if (dx == 0 && dy == 0) {
            return -1;
        }
        float ax = Math.abs(dx);
        float ay = Math.abs(dy);
        float z = ax >= ay ? ay / ax : ax / ay;
        float angle = z * (45.0F + 15.64F * (1.0F - z));
        if (ay > ax) {
            angle = 90.0F - angle;
        }
        if (dx < 0) {
            angle = 180.0F - angle;
        }
        if (dy < 0) {
            angle = 360.0F - angle;
        }
        angle += 45.0F;
        return angle >= 360.0F ? angle - 360.0F : angle;
    }

    /**
     * Called once per battle frame. A drop left on the ground for 20 s disappears, so the end of
     * a level, which waits until no drop is left, never hangs on one the hero cannot reach.
     */
    public static void expireDrops() {
        for (int i = 0; i < groundDrops.length; i++) {
            if (groundDrops[i] != null && System.currentTimeMillis() - groundDrops[i].dropTime > 20000L) {
                groundDrops[i].remove();
                groundDrops[i] = null;
            }
        }
    }
}
