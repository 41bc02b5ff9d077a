/*
 * Builds a dialog whose body is scrollable text styled from color and dimension resources,
 * defaulting to a black title and gray-left, green-right buttons. setupContentView creates the
 * text view inside a scroll view and inserts it into the base dialog's content container.
 * setContent must be called after that, because it writes into the view setupContentView creates.
 */
package app.core;

import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo360.factory.R;

public class MessageDialog extends CommonDialog {

	public TextView contentView;
	
	public MessageDialog(Context context) {
		super(context, CommonDialog.TitleStyle.TITLE_STYLE_TYPE_BLACK, CommonDialog.ButtonStyle.BTN_STYLE_TYPE_LEFT_GRAY_RIGHT_GREEN);
		
	}
	
	public MessageDialog(Context context, TitleStyle titleStyle,
			ButtonStyle btnStyle) {
		super(context, titleStyle, btnStyle);
	}

	@Override
	public void setupContentView() {
		super.setupContentView();
		ScrollView scrollView = new ScrollView(getContext());
		contentView = new TextView(getContext());
		contentView.setTextColor(getContext().getResources().getColor(
				R.color.inner_common_dialog_base_content_text_color_summary_gray));
		contentView
				.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						getContext()
								.getResources()
								.getDimensionPixelSize(
										R.dimen.inner_common_dialog_base_content_summary_size));
		// Weight 1 lets the scroll view take the space left over by the container's other
		// children, so long text scrolls within that space.
		LinearLayout.LayoutParams llps2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llps2.topMargin = getContext().getResources().getDimensionPixelSize(
				R.dimen.dialog_text_top_margin);
		llps2.leftMargin = getContext().getResources().getDimensionPixelSize(
				R.dimen.dialog_text_left_margin);
		llps2.rightMargin = getContext().getResources().getDimensionPixelSize(
				R.dimen.dialog_text_right_margin);
		llps2.bottomMargin = getContext().getResources()
				.getDimensionPixelSize(R.dimen.dialog_text_bottom_margin);
		llps2.weight = 1;
		scrollView.addView(contentView);
		scrollView.setLayoutParams(llps2);
		
		// Index 1 places the body after the container's first child; addView throws if the
		// container has no child yet.
		contentContainer.addView(scrollView, 1);
	}

	public void setContent(CharSequence content) {
	    contentView.setText(content);
		contentView.setContentDescription(content);
		// Spanned text gets a link movement method so its links can be clicked; plain text clears
		// it, so links from earlier content stop responding.
		if (content instanceof Spanned) {
			contentView.setClickable(true);
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			contentView.setClickable(false);
			contentView.setMovementMethod(null);
		}
	}
	
}
