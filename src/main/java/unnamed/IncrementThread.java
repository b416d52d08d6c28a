package unnamed;

/**
 * Clears the slot after the current counter with the owner flagged active, then clears busy.
 */
final class IncrementThread extends Thread {
	private BattleScene owner;

	IncrementThread(BattleScene owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		BattleScene.setActive(owner, true);
		BattleScene.clearSlot(owner, BattleScene.getCounter(owner) + 1);
		BattleScene.setActive(owner, false);
		LoadingCanvas.busy = false;
	}
}
