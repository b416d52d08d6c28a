package unnamed;

/**
 * Clears the slot after the equip cursor with the owner's worker flag set, then clears busy.
 */
final class IncrementThread extends Thread {
	private BattleScene owner;

	IncrementThread(BattleScene owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		BattleScene.setWorkerRunning(owner, true);
		BattleScene.clearSlot(owner, BattleScene.getEquipCursor(owner) + 1);
		BattleScene.setWorkerRunning(owner, false);
		LoadingCanvas.busy = false;
	}
}
