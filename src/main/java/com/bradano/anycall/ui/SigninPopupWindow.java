/*
 * Builds a full-width popup from the signin_popwindow layout that shows a coloured sign-in time
 * text, a close button and an optional "more" button. The constructor does all the work: it
 * inflates the view, colours the text with spans, wires both buttons to dismiss the popup, and
 * sizes the window to the screen height minus the caller's height. The "more" button also opens
 * EarnDownloadActivity with a "title" extra before it dismisses.
 */
package com.bradano.anycall.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.activitys.EarnDownloadActivity;
import com.bradano.anycall.utils.Utils;

public class SigninPopupWindow extends PopupWindow
{
    private View mMenuView;
    private ImageButton signin_close;
    private ImageButton signin_more;
    private TextView signin_longtime;
    /**
     * Read only in the constructor, where it decides whether the "more" button takes up space
     * (GONE) or is shown.
     */
    private boolean showmore = false;
    
    @SuppressWarnings("deprecation")
    public SigninPopupWindow(final Activity context, int height,
            String longtime, boolean isshowmore)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.signin_popwindow, null);
        signin_close = (ImageButton) mMenuView.findViewById(R.id.ib_signin_close);
        signin_more = (ImageButton) mMenuView.findViewById(R.id.ib_signin_more);
        signin_longtime = (TextView) mMenuView.findViewById(R.id.tv_signin_longtime);
        showmore = isshowmore;
        if(showmore)
        {
            signin_more.setVisibility(View.VISIBLE);
        }
        else
        {
            signin_more.setVisibility(View.GONE);
        }
        // Text longer than 10 characters gets two colours; shorter text is coloured entirely with
        // signin_free.
        if (longtime.length() > 10)
        {
        	try {
        		// For a 20-character string, signin_time is asked for over indexes 6 to 12, and
        		// signin_free is then laid from index 9 to 20.
        		SpannableStringBuilder style = Utils.setSpan(longtime, context.getResources().getColor(R.color.signin_time), 6, longtime.length()-8);
        		style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.signin_free)), 9, longtime.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        		signin_longtime.setText(style);
			} catch (Exception e) {
				signin_longtime.setText(longtime);
			}

		} 
        else
        {
        	SpannableStringBuilder style = Utils.setSpan(longtime, context.getResources().getColor(R.color.signin_free), 0, longtime.length());
            signin_longtime.setText(style);
        }
        signin_close.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dismiss();
            }
        });
        signin_more.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent=new Intent(context,EarnDownloadActivity.class);
                intent.putExtra("title", "签到");
                context.startActivity(intent);
                dismiss();
            }
        });
        // Display.getHeight is deprecated, which is why the constructor suppresses the deprecation
        // warning.
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.FILL_PARENT);
        // The popup fills what is left below the caller's offset: a 1920-pixel screen with a
        // height of 200 gives 1720.
        this.setHeight(h - height);
        this.setFocusable(true);
        // A fully transparent ColorDrawable gives the popup a non-null background without drawing
        // anything behind the layout.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
    }
}
