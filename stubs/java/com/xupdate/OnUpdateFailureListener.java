/* Stand-in for the app-update library's failure listener (see Updater). */
package com.xupdate;

public interface OnUpdateFailureListener {
    void onFailure(UpdateError error);
}
