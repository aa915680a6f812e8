/*
 * Builds, without showing, a non-cancelable loading dialog made in code from a spinner and a
 * message laid out side by side on a white rounded background. The caller must call show() and
 * later dismiss() itself.
 */
package com.oblatix.mpay.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogUtil {
	/**
	 * Returns null for a null context, so callers must check the result before showing it.
	 */
	public static Dialog createLoadingDialog(Context context, String message) {
		if (context == null) {
			return null;
		}
		// here we create the dialog.
		Dialog loadingDialog = new Dialog(context);
		// Must run before any content is set on the window, because Android rejects feature
		// requests after that.
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = loadingDialog.getWindow();
		// here we set layout of progressBar and TextView
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// These fixed sizes override the WRAP_CONTENT given above and are in raw pixels, so the
		// spinner box looks smaller on dense screens.
		progressParams.height = 100;
		progressParams.width = 200;
		progressParams.rightMargin = 5;
		progressParams.topMargin = 40;
		progressParams.bottomMargin = 40;
		progressParams.gravity = Gravity.CENTER;
		ProgressBar mLoadingProgress = new ProgressBar(context);

		LinearLayout.LayoutParams loadingTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		loadingTextParams.rightMargin = 50;
		loadingTextParams.gravity = Gravity.CENTER;
		TextView mLoadingText = new TextView(context);
		// A float size with no unit is taken as scaled pixels.
		mLoadingText.setTextSize(16.0F);
		mLoadingText.setText(message);
		LinearLayout mLinearLayout = new LinearLayout(context);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLinearLayout.setPadding(10, 10, 10, 10);
		mLinearLayout.addView(mLoadingProgress, progressParams);
		mLinearLayout.addView(mLoadingText, loadingTextParams);
		GradientDrawable gDrawable = new GradientDrawable();
		gDrawable.setColor(Color.WHITE);
		gDrawable.setCornerRadius(15);
		// The stroke uses the fill color, so the border blends into the background.
		gDrawable.setStroke(5, Color.WHITE);

		window.setContentView(mLinearLayout);
		window.setBackgroundDrawable(gDrawable);
		// Neither the back key nor a tap outside can dismiss it, so only the caller's dismiss()
		// closes it.
		loadingDialog.setCancelable(false);
		return loadingDialog;
	}
}
