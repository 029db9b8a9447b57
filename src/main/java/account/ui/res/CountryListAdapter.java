/*
 * Feeds a list of ZoneItem entries to a list view as two row kinds: group headers for placeholder
 * items, and country rows showing state name and zone. Recycled rows are reused through view
 * holders stored as tags. The class also implements SectionIndexer. getSections walks the list
 * once to build the section names and the two position maps that the other indexer methods read,
 * so getSections has to run before those lookups.
 */
package account.ui.res;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.region.ZoneItem;
import ui.skin.SkinUtils;

import java.util.ArrayList;
import java.util.List;

public class CountryListAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;

    private List<ZoneItem> countries;

    private SparseIntArray sectionStarts;

    private SparseIntArray sectionIndexes;

    public CountryListAdapter(Context context, List<ZoneItem> countries) {
        this.context = context;
        this.countries = countries;
    }

    private View getCountryGroupView(int position, View convertView, ViewGroup parent) {

        GroupViewHolder holder;
        // A recycled convertView comes from the same view type, because getItemViewType routes
        // headers and items to separate builders, so its tag holds a GroupViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(LayoutIds.qihoo_accounts_country_group_item_view, parent, false);

            holder = new GroupViewHolder();
            holder.label = (TextView) convertView.findViewById(ViewIds.qihoo_accounts_country_group_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        ZoneItem zoneItem = countries.get(position);
        holder.label.setText(zoneItem.getKey());
        return convertView;

    }

    private View getCountryItemView(int position, View convertView, ViewGroup parent) {

        CountryItemViewHolder holder;
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(context).inflate(LayoutIds.qihoo_accounts_country_item_view, parent, false);
            holder = new CountryItemViewHolder();
            holder.nameView = (TextView) convertView.findViewById(ViewIds.qihoo_accounts_country_name);
            holder.codeView = (TextView) convertView.findViewById(ViewIds.qihoo_accounts_country_code);
            convertView.setTag(holder);
        } else {
            holder = (CountryItemViewHolder) convertView.getTag();
        }

        ZoneItem zoneItem = countries.get(position);
        holder.nameView.setText(zoneItem.getState().trim());
        holder.codeView.setText(zoneItem.getZone().trim());
        return convertView;

    }

    /**
     * Only takes effect when no list is held yet; once a list is set, later calls are ignored and
     * no change notification is sent.
     */
    public void setCountries(List<ZoneItem> countries) {
        if (this.countries == null) {
            this.countries = countries;
        }
    }

    @Override
    public int getCount() {
        return this.countries == null ? 0 : this.countries.size();
    }

    @Override
    public ZoneItem getItem(int position) {
        return this.countries == null ? null : this.countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 0: title
     * 1: content
     */
    @Override
    public int getItemViewType(int position) {
        // Placeholder items become group header rows (type 0) and all others become country rows
        // (type 1). Both values must stay below getViewTypeCount.
        return this.countries == null ? 0 : (countries.get(position).isPlaceholder() ? 0 : 1);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getPositionForSection(int section) {
        // SparseIntArray.get returns 0 for an absent key, so a section or position missing from
        // the maps resolves to the first one.
        return this.sectionStarts.get(section);
    }

    @Override
    public int getSectionForPosition(final int position) {
        return this.sectionIndexes.get(position);
    }

    @Override
    public Object[] getSections() {
        // Position 0 always belongs to the first section, labelled with the common-countries text,
        // whatever its own key is. From position 1 on, a new section starts whenever an item's key
        // differs from the latest section name. For keys A, A, B at positions 1 to 3 this gives
        // sections [common, A, B], starts {0:0, 1:1, 2:3} and indexes {0:0, 1:1, 2:1, 3:2}.
        this.sectionStarts = new SparseIntArray();
        this.sectionIndexes = new SparseIntArray();
        final int N = getCount();
        List<String> sections = new ArrayList<>();
        sections.add(SkinUtils.getText(context, AccountStringIds.qihoo_accounts_select_country_common));//第一个group名设为常用
        sectionStarts.put(0, 0);
        sectionIndexes.put(0, 0);

        for (int i = 1; i < N; i++) {
            String key = getItem(i).getKey();
            int index = sections.size() - 1;
            if (sections.get(index) != null && !sections.get(index).equals(key)) {
                sections.add(key);
                index++;
                sectionStarts.put(index, i);
            }
            sectionIndexes.put(i, index);
        }
        return sections.toArray(new String[sections.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.countries == null) {
            return null;
        }
        int type = getItemViewType(position);
        if (type == 0) {
            return getCountryGroupView(position, convertView, parent);
        } else {
            return getCountryItemView(position, convertView, parent);
        }
    }

}
