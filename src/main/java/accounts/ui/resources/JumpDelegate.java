/*
 * Implements PageJumper by forwarding each call, arguments unchanged, to the host activity given
 * at construction, so a page's jumps end in the activity's own methods.
 */
package accounts.ui.resources;

import android.content.Intent;
import android.os.Bundle;

public class JumpDelegate implements PageJumper {
    protected BaseAccountActivity host;

    public JumpDelegate(BaseAccountActivity host) {
        this.host = host;
    }

    @Override
    public void jumpTo(String key, Bundle args, int requestCode) {
        this.host.jumpTo(key, args, requestCode);
    }

    @Override
    public void jumpToAndClear(String key, Bundle args, boolean inclusive) {
        this.host.jumpToAndClear(key, args, inclusive);
    }

    @Override
    public void handleBackResult(int returnCode, Intent data) {
        this.host.handleBackResult(returnCode, data);
    }
}
