/*
 * Caches the name and code text views of a country row for reuse when the row is recycled.
 */
package account.ui.res;

import android.widget.TextView;

class CountryItemViewHolder {

    TextView nameView;

    TextView codeView;

}
