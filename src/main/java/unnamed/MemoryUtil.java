package unnamed;

// Called between teardown steps; like the code's other memory steps, it runs System.gc().
public final class MemoryUtil {
	public static void sync() {
		System.gc();
	}
}
