/*
 * Keeps a list of email domains with login counts in the "account_info" shared preferences, and
 * also stores the last account entered. The constructor loads the stored list, or eleven default
 * domains at count zero when nothing is stored, and orders it by count. recordLogin saves the
 * account, raises the count of the domain after the '@' or appends that domain, and writes the
 * whole list back. The list is stored as "domain|count" pairs joined by "||".
 */
package accounts.dialog.error;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class EmailHistoryManager {
	private final String DEFAULT_DOMAINS[] = { "qq.com", "163.com", "126.com",
			"sina.com", "vip.sina.com", "sina.cn", "hotmail.com", "gmail.com",
			"sohu.com", "139.com", "189.cn" };
	private SharedPreferences sp = null;
	private final Context context;

	// 邮箱后缀历史 (后缀名|登录次数)
	protected ArrayList<HistoryEntry> history = new ArrayList<HistoryEntry>();

	public EmailHistoryManager(Context context) {
		this.context = context;
		history = loadHistory();
		sortByCount(history);
	}

	private String serializeHistory(ArrayList<HistoryEntry> entries) {
		if (entries.isEmpty())
			return "";
		String string = "";
		for (HistoryEntry item : entries) {
			string += item.domain + "|" + item.count + "||";
		}
		// Cuts off the trailing "||"; e.g. two entries give "qq.com|3||163.com|0".
		return string.substring(0, string.length() - 2);
	}

	/**
	 * 按登录次数排序，保留登录次数为0的邮箱后缀
	 */
	private ArrayList<HistoryEntry> sortByCount(ArrayList<HistoryEntry> entries) {
		// Moves every entry with a positive count into countEntries in descending count order,
		// then puts those ahead of the zero-count entries, which keep their order; the passed list
		// is changed in place.
		ArrayList<HistoryEntry> countEntries = new ArrayList<HistoryEntry>();
		int count = entries.size();
		for (int i = 0; i < count; i++) {
			HistoryEntry item = entries.get(i);
			if (item.count > 0) {
				int insertIndex = countEntries.size();
				for (int j = 0; j < insertIndex; j++) {
					HistoryEntry tmpItem = countEntries.get(j);
					// Inserting before the first entry whose count is less than or equal to the
					// new one puts later ties first; e.g. counts A2, B5, C2 become B5, C2, A2.
					if (tmpItem.count <= item.count) {
						insertIndex = j;
						break;
					}
				}
				countEntries.add(insertIndex, item);
				entries.remove(i);
				// Step back, because the removal shifted the next entry into slot i.
				i--;
				count--;
			}
		}
		entries.addAll(0, countEntries);
		return entries;
	}

	private void saveLastAccount(String account) {
		initPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("Account", account);
		editor.commit();
	}

	private ArrayList<HistoryEntry> parseHistory(String historyString) {
		if (historyString == null || "".equals(historyString)) {
			return createDefaultHistory();
		}

		ArrayList<HistoryEntry> items = new ArrayList<HistoryEntry>();
		String[] result = historyString.split("\\|\\|");
		for (String item : result) {
			String[] vals = item.split("\\|");
			items.add(new HistoryEntry(vals[0], Integer.valueOf(vals[1])));
		}
		return items;
	}

	private void initPreferences() {
		if (sp == null) {
			sp = context.getSharedPreferences("account_info",
					Context.MODE_PRIVATE);
		}
	}

	private ArrayList<HistoryEntry> createDefaultHistory() {
		ArrayList<HistoryEntry> items = new ArrayList<HistoryEntry>();
		for (String item : DEFAULT_DOMAINS) {
			items.add(new HistoryEntry(item, 0));
		}
		return items;
	}

	private ArrayList<HistoryEntry> loadHistory() {
		initPreferences();
		return parseHistory(sp.getString("LoginMailList", ""));
	}

	private void saveHistory() {
		initPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("LoginMailList", serializeHistory(history));
		editor.commit();
	}

	public ArrayList<HistoryEntry> getHistory() {
		return history;
	}

	public void recordLogin(String email) {
		saveLastAccount(email);
		int start = email.indexOf("@");
		if (start == -1)
			return;
		String domain = email.substring(start + 1, email.length());
		int count = history.size();
		boolean hit = false;
		for (int i = 0; i < count; i++) {
			HistoryEntry data = history.get(i);
			// The domain match is case-sensitive, so "QQ.com" is added as a separate entry from
			// "qq.com".
			if (domain.equals(data.domain)) {
				hit = true;
				data.count++;
				break;
			}
		}
		if (!hit) {
			// New domains enter at the end with count 1 and move forward only when the list is
			// next loaded and sorted by the constructor.
			history.add(new HistoryEntry(domain, 1));
		}
		saveHistory();
	}

	public String getLastAccount() {
		initPreferences();
		return sp.getString("Account", "");
	}

	public class HistoryEntry {
		public HistoryEntry(String domain, int count) {
			this.domain = domain;
			this.count = count;
		}

		public String domain;
		public int count;
	}
}
