/*
 * Lazily created shared holder for a last-send time and a cooldown, which callers read and write
 * directly.
 */
package accounts.dialog.error;

public class SendTimeRecord {

	private static SendTimeRecord instance;

	public long lastTime;
	public long cooldown;

	public static SendTimeRecord getInstance() {
		if (instance == null) {
			instance = new SendTimeRecord();
		}
		return instance;
	}
}
