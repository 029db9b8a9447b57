/*
 * Html tag handler that turns text wrapped in custom "quc" tags into clickable, colored spans. On
 * an opening tag it records the current output length. On the closing tag it spans from that point
 * to the current end and numbers links 0, 1, 2 in document order. A click passes that number and
 * the link text to the listener.
 */
package accounts.dialog.error;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html.TagHandler;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import org.xml.sax.XMLReader;

public class LinkTagHandler implements TagHandler {

	private int linkIndex = 0;
	private int linkColor = Color.parseColor("#29C386");
	private OnLinkClickListener clickListener;
	private int linkStart, linkEnd;

	private class LinkSpan extends ClickableSpan {

		private int index;
		private String text;

		public LinkSpan(int index, String text) {
			this.index = index;
			this.text = text;
		}

		@Override
		public void onClick(View widget) {
			if (clickListener != null) {
				clickListener.onLinkClick(widget, index, text);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Applies the link color when the span is drawn and turns off the underline that
			// ClickableSpan draws by default.
			ds.setColor(linkColor);
			ds.setUnderlineText(false);
		}

	}

	public interface OnLinkClickListener {
		public void onLinkClick(View widget, int index, String text);
	}

	private void addLinkSpan(String tag, Editable output, XMLReader xmlReader) {
		linkEnd = output.length();
		String subText = output.subSequence(linkStart, linkEnd).toString();
		// Both spans use SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not join
		// the link.
		output.setSpan(new LinkSpan(linkIndex, subText), linkStart, linkEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		output.setSpan(new ForegroundColorSpan(linkColor), linkStart, linkEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 超链接颜色
		linkIndex++;
	}

	/**
	 * 设置链接着色
	 */
	public void setLinkColor(int linkColor) {
		this.linkColor = linkColor;
	}

	public void setOnLinkClickListener(OnLinkClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("quc")) {
			if (opening) {
				linkStart = output.length();// 监测到超链接的首标签，记录在文字中首次出现的位置
			} else {
				addLinkSpan(tag, output, xmlReader);
			}
		}
	}
}
