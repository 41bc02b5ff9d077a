/*
 * Builds a full-width dialog from one layout, then shows or hides its title bar, close icon and
 * buttons and sets their colours from a title style and a button style chosen at construction. The
 * close icon and both bottom buttons dismiss the dialog by default. The single-button styles reuse
 * the right button and hide the left one and the divider. Subclasses add their body through
 * setupContentView, which runs while the dialog is still being built.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.factory.R;

public class CommonDialog extends Dialog {


    /**
     * View fields are bound by initViews and stay null until it runs.
     */
    public LinearLayout rootLayout;
    public RelativeLayout titleLayout;
    public LinearLayout buttonLayout;
    public TextView leftButton;
    public TextView rightButton;
    /**
     * singleButton is the same view as rightButton, not a separate one.
     */
    public TextView singleButton;
    public View dividerView;
    public ImageView closeButton;
    public TextView titleText;
    public LinearLayout contentContainer;

    public enum TitleStyle {
        TITLE_STYLE_TYPE_GREEN_CLOSABLE,//绿色，显示右上角关闭按钮
        TITLE_STYLE_TYPE_RED_CLOSABLE,//红色，显示右上角关闭按钮
        TITLE_STYLE_TYPE_BLACK_CLOSABLE,//灰色，显示右上角关闭按钮
        TITLE_STYLE_TYPE_GREEN,//绿色, 无关闭按钮
        TITLE_STYLE_TYPE_RED,//红色，无关闭按钮
        TITLE_STYLE_TYPE_BLACK,//灰色, 无关闭按钮
        /**
         * This style has no case in the constructor, so it keeps the layout's default title
         * appearance.
         */
        TITLE_STYLE_TYPE_IMG_BLACK,
        TITLE_STYLE_TYPE_NONE,//无标题栏目
        TITLE_STYLE_TYPE_ONLY_CLOSEABLE;//不显示标题文字，只显示右上角关闭按钮
    }

    public enum ButtonStyle {
        BTN_STYLE_TYPE_LEFT_GRAY_RIGHT_GREEN,//左边灰色字，右边绿色字
        BTN_STYLE_TYPE_LEFT_GREEN_RIGHT_GRAY,//左边绿色字，右边灰色字
        BTN_STYLE_TYPE_SINGLE_GRAY,//单个按钮，灰色字
        BTN_STYLE_TYPE_SINGLE_GREEN,//单个按钮，绿色字
        BTN_STYLE_TYPE_SINGLE_BGGREEN_TEXTWHITE,//单个按钮，使用 inner_style_btn_1 样式
        BTN_STYLE_TYPE_NONE;//不显示按钮
    }


    public CommonDialog(Context context,TitleStyle titleStyle,ButtonStyle btnStyle) {
        super(context, R.style.common_dialog);

        // initViews has to run before the style switches, since they use the view fields it binds.
        setCanceledOnTouchOutside(true);
        initViews();
        //set title style.
        switch(titleStyle){
            // Closable styles make the close icon visible; the others leave its visibility as the
            // layout defines it.
            case TITLE_STYLE_TYPE_GREEN_CLOSABLE:
                closeButton.setVisibility(View.VISIBLE);
                titleText.setTextColor(getContext().getResources().getColor(R.color.inner_common_dialog_base_title_text_color_green));
                break;
            case TITLE_STYLE_TYPE_RED_CLOSABLE:
                closeButton.setVisibility(View.VISIBLE);
                titleText.setTextColor(getContext().getResources().getColor(R.color.inner_common_dialog_base_title_text_color_red));
                break;
            case TITLE_STYLE_TYPE_BLACK_CLOSABLE:
                titleText.setTextColor(getContext().getResources().getColor(R.color.c_tx_1));

                closeButton.setVisibility(View.VISIBLE);
                break;
            case TITLE_STYLE_TYPE_GREEN:
                titleText.setTextColor(getContext().getResources().getColor(R.color.inner_common_dialog_base_title_text_color_green));
                break;
            case TITLE_STYLE_TYPE_RED:
                titleText.setTextColor(getContext().getResources().getColor(R.color.inner_common_dialog_base_title_text_color_red));
                break;
            case TITLE_STYLE_TYPE_BLACK:
                titleText.setTextColor(getContext().getResources().getColor(R.color.c_tx_1));
                break;
            // NONE hides the whole title bar, while ONLY_CLOSEABLE hides just the text and keeps
            // the close icon.
            case TITLE_STYLE_TYPE_NONE:
                titleLayout.setVisibility(View.GONE);
                break;
            case TITLE_STYLE_TYPE_ONLY_CLOSEABLE:
                titleText.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                break;
        }


        //设置按钮样式，2个按钮时，分别设置左右按钮的文字颜色
        switch(btnStyle){
            // Two-button styles only recolour text; both buttons and the divider stay visible.
            case BTN_STYLE_TYPE_LEFT_GRAY_RIGHT_GREEN:
                leftButton.setTextColor(getContext().getResources().getColorStateList(R.color.dialog_gray_btn_text_color));
                rightButton.setTextColor(getContext().getResources().getColorStateList(R.color.dialog_greeen_btn_text_color));
                break;
            case BTN_STYLE_TYPE_LEFT_GREEN_RIGHT_GRAY:
                leftButton.setTextColor(getContext().getResources().getColorStateList(R.color.dialog_greeen_btn_text_color));
                rightButton.setTextColor(getContext().getResources().getColorStateList(R.color.dialog_gray_btn_text_color));
                break;
            // Single-button styles hide the left button and divider, leaving the right button,
            // through its singleButton alias, as the only one, with a single-button background.
            case BTN_STYLE_TYPE_SINGLE_GRAY:
                singleButton.setBackgroundResource(R.drawable.common_dialog_single_btn_bg);
                leftButton.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                singleButton.setTextColor(getContext().getResources().getColorStateList(R.color.dialog_gray_btn_text_color));
                break;
            case BTN_STYLE_TYPE_SINGLE_GREEN:
                singleButton.setBackgroundResource(R.drawable.common_dialog_single_btn_bg);
                leftButton.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                singleButton.setTextColor(getContext().getResources().getColorStateList(R.color.dialog_greeen_btn_text_color));
                break;
            case BTN_STYLE_TYPE_SINGLE_BGGREEN_TEXTWHITE:
                singleButton.setBackgroundResource(R.drawable.inner_style_btn_1_selector);
                leftButton.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                singleButton.setTextColor(getContext().getResources().getColorStateList(R.color.inner_style_btn_1_text_color_selector));
                break;
            case BTN_STYLE_TYPE_NONE:
                // Hides the whole button row; the buttons keep their dismiss listeners.
                buttonLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void initViews() {
        setContentView(R.layout.inner_common_dialog_notice_base);
        Window dialogWindow = getWindow();
        // When no window is returned, the width and padding step is skipped and the views are
        // still bound.
        if(null != dialogWindow){
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            //窗口的宽度

            lp.width = getContext().getResources().getDisplayMetrics().widthPixels;

            // Width is set to the display's full pixel width and the decor padding zeroed so the
            // content can span edge to edge.
            dialogWindow.setAttributes(lp);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        }

        rootLayout = (LinearLayout) findViewById(R.id.common_dialog_root);
        ImageView imgLeftTop = (ImageView) findViewById(R.id.inner_dialog_close);
        titleLayout = (RelativeLayout) findViewById(R.id.common_dialog_title);
        titleText = (TextView) findViewById(R.id.common_dialog_title_text);
        ImageView titleImg = (ImageView) findViewById(R.id.common_dialog_title_img);

        closeButton = (ImageView)  findViewById(R.id.common_dialog_title_right_top_close);
        // dismissListener is already set here because field initializers run before the
        // constructor body that calls initViews.
        closeButton.setOnClickListener(dismissListener);

        TextView remindRow = (TextView) findViewById(R.id.common_dialog_remind_row);

        buttonLayout = (LinearLayout) findViewById(R.id.common_dialog_button);
        leftButton = (TextView)  findViewById(R.id.common_dialog_button_left);
        leftButton.setOnClickListener(dismissListener);
        dividerView = (View) findViewById(R.id.common_dialog_button_center_divider);
        rightButton = (TextView)  findViewById(R.id.common_dialog_button_right);
        rightButton.setOnClickListener(dismissListener);

        singleButton = rightButton;

        contentContainer = (LinearLayout) findViewById(R.id.common_dialog_content);
        // Called from the constructor, so a subclass override runs before the subclass's own field
        // initializers and constructor body and must not rely on them.
        setupContentView();

        DensityUtils.dpToPx(getContext(), 13.0F);
        DensityUtils.dpToPx(getContext(), 16.0F);
        DensityUtils.dpToPx(getContext(), 20.0F);
        DensityUtils.dpToPx(getContext(), 24.0F);
    }

    /** Fills the content area under the remind row; a subclass adds its body here. */
    public void setupContentView() {
    }

    public final View.OnClickListener dismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };


    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and sets it on titleText directly, without calling the
        // Dialog implementation, so the text appears in the custom title bar.
        String s = getContext().getString(titleId);
        titleText.setText(s);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }
}
