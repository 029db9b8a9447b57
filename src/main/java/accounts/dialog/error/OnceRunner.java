/*
 * Runs an action at most once per instance. The flag clears only after run returns, so an action
 * that throws can run again.
 */
package accounts.dialog.error;

public class OnceRunner {
    private boolean pending = true;

    public OnceRunner() {
    }

    public void runOnce(OnceRunner.OnceAction onceAction) {
        if (this.pending) {
            onceAction.run();
            this.pending = false;
        }

    }

    public interface OnceAction {
        void run();
    }
}
