package unnamed;

/**
 * Runs handleTouch with the owner's worker flag set, then clears busy so the repaint loop stops
 * pausing.
 */
final class UpdateThread extends Thread {
	private BattleScene owner;
	private final int index;
	private final int value;

	UpdateThread(BattleScene owner, int index, int value) {
		this.owner = owner;
		this.index = index;
		this.value = value;
	}

	@Override
	public final void run() {
		BattleScene.setWorkerRunning(owner, true);
		BattleScene.handleTouch(owner, index, value);
		BattleScene.setWorkerRunning(owner, false);
		LoadingCanvas.busy = false;
	}
}
