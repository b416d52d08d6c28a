/*
 * Grants a purchased reward, then counts the purchase and saves it. onPaymentResult calls send
 * with the index fixed at construction, and only when sent is true. send applies one of six
 * rewards by type and raises the sent count up to 4. It then stores the count, and for types 3 to
 * 5 it also saves the game state.
 */
package unnamed;

import test.GameConfig;

public final class SmsSender implements PaymentCallback {

    public SmsSender(int index) {
        this.index = index;
    }

    public final void onPaymentResult(boolean sent) {
        System.out.println("sent = " + sent);
        if (sent) {
            send(this.index);
        }

    }

    /**
     * Types 0 to 2 set an owned flag and save it through RmsStorage. Types 3 and 4 add 5 to a
     * material count and type 5 adds 3 stat points, all in memory until the state save below. Any
     * other type grants nothing but is still counted.
     */
    public static void send(int type) {
        switch (type) {
            case 0:
                GameConfig.expBoostOwned = 1;
                if (RmsStorage.open()) {
                    RmsStorage.writeExpBoost(1);
                    RmsStorage.close();
                }
                break;
            case 1:
                GameConfig.reviveOwned = 1;
                if (RmsStorage.open()) {
                    RmsStorage.writeRevive(1);
                    RmsStorage.close();
                }
                break;
            case 2:
                GameConfig.campRegenOwned = 1;
                if (RmsStorage.open()) {
                    RmsStorage.writeCampRegen(1);
                    RmsStorage.close();
                }
                break;
            case 3:
                GameConfig.materialCounts[2] += 5;
                break;
            case 4:
                GameConfig.materialCounts[3] += 5;
                break;
            case 5:
                GameConfig.statPoints += 3;
                break;
            default:
                break;
        }

        // The count stops at 4: a count of 3 becomes 4, and 4 stays at 4.
        if (GameConfig.smsSentCount < 4) {
            ++GameConfig.smsSentCount;
        }

        System.out.println("1  CommonData.sms_SENDED_num = " + GameConfig.smsSentCount);
        // If openStore fails, neither the count nor the state is written, though the reward has
        // already been applied in memory.
        if (RecordStorage.openStore()) {
            RecordStorage.saveSentCount(GameConfig.smsSentCount);
            System.out.println("2  CommonData.sms_SENDED_num = " + GameConfig.smsSentCount + "   get = " + RecordStorage.loadSentCount());
            // For types 3 to 5, a loaded game moves on. usedSlotCount rises to at most 3, and
            // lastSaveSlot cycles 0, 1, 2 and becomes the selected slot whose state is saved.
            if (type >= 3) {
                if (GameConfig.isNewGame) {
                    GameConfig.isNewGame = false;
                    if (++GameConfig.usedSlotCount > 3) {
                        GameConfig.usedSlotCount = 3;
                    }

                    if (++GameConfig.lastSaveSlot >= 3) {
                        GameConfig.lastSaveSlot = 0;
                    }

                    GameConfig.selectedSlot = GameConfig.lastSaveSlot;
                }

                // This runs for types 3 to 5 even when the game was not new, so it writes to the
                // slot already selected.
                RecordStorage.saveState(GameConfig.getSaveState(), GameConfig.selectedSlot);
            }

            RecordStorage.closeStore();
        }

    }

    private int index;
}
