/*
 * Caches the label of a country group row so a recycled row skips findViewById.
 */
package account.ui.res;

import android.widget.TextView;

class GroupViewHolder {

    TextView label;
}
