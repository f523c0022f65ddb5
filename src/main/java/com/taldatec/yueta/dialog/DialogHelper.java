/*
 * Builds and shows the app's dialogs through static methods and keeps the current ones in static
 * fields that this package's listeners read and clear. showFilterDialog creates a full-screen
 * filter dialog kept in filterDialog but returns it unshown. Its option listeners call the
 * FilterCallback, dismiss the dialog and null the field. The report, delete and wish-delete
 * dialogs are shown at once and stored in confirmDialog. Each builder logs and returns null when
 * given a null activity or context.
 */
package com.taldatec.yueta.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.util.Util;

public abstract class DialogHelper {

    /**
     * Overwritten by every report, delete or wish-delete call, so an earlier dialog still on
     * screen can no longer be closed through dismissDialog.
     */
    public static Dialog confirmDialog = null;
    static Boolean enabled = true;

    public static Dialog showFilterDialog(Activity activity,
            final FilterCallback listener) {
        if (activity == null) {
            Util.logError("alertDialog", "ERR activity == null!");
            return null;
        }
        // Assigned before the listeners are built because the background and option listeners
        // reach the dialog only through this static field.
        filterDialog = new Dialog(activity, R.style.dialog);
        filterDialog.setOnDismissListener(new DialogDismissListener(listener));
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(activity, R.layout.wish_nearby_filter_dialog,
                null);
        View menu1 = view.findViewById(R.id.layoutleft);
        View menu2 = view.findViewById(R.id.layoutCenter);
        View menu3 = view.findViewById(R.id.layoutRight);

        ImageView iv1 = (ImageView) view.findViewById(R.id.imageViewAll);
        ImageView iv2 = (ImageView) view.findViewById(R.id.ImageViewMale);
        ImageView iv3 = (ImageView) view.findViewById(R.id.ImageViewFemale);

        // A tap on the root view outside the three option areas dismisses the dialog.
        view.setOnClickListener(new FilterBackgroundClickListener());
        int sexFilter = YuetaApp.getInstance().getSexFilter();

        // Highlights one image from the stored sex filter: 3 marks the first, 1 the second, 2 the
        // third, and any other value marks none.
        if (sexFilter == 3) {
            iv1.setBackgroundResource(R.drawable.roundrect_bg_gary);
        } else if (sexFilter == 1) {
            iv2.setBackgroundResource(R.drawable.roundrect_bg_gary);
        } else if (sexFilter == 2) {
            iv3.setBackgroundResource(R.drawable.roundrect_bg_gary);
        }

        menu1.setOnClickListener(new FilterLeftClickListener(listener));
        menu2.setOnClickListener(new FilterCenterClickListener(listener));
        menu3.setOnClickListener(new FilterRightClickListener(listener));
        Util.logInfo("DialogAPI", "height:" + view.getHeight());
        filterDialog.setContentView(view);
        // The window is stretched to the full display width and height in pixels, so the root view
        // covers the screen and catches taps around the menus.
        Window dialogWindow = filterDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Display d = activity.getWindowManager().getDefaultDisplay();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        Util.logInfo("DialogAPI", " dm.heightPixels :" + dm.heightPixels
                + " display.getHeight:" + d.getHeight());
        dialogWindow.setAttributes(lp);
        filterDialog.setCanceledOnTouchOutside(true);
        // Returned unshown; the caller has to call show().
        return filterDialog;
    }

    public static Dialog filterDialog = null;

 

    /**
     * The six resource ids pair up by row: res1 and res2 are the first row's image and text, res3
     * and res4 the second's, res5 and res6 the third's. Each row passes target to the matching
     * ReportCallback option, and nothing here dismisses the dialog.
     */
    public static Dialog showReportDialog(Activity activity, Object target,
            final ReportCallback listener, int res1, int res2, int res3,
            int res4, int res5, int res6) {
        if (activity == null) {
            Util.logError("alertDialog", "ERR activity == null!");
            return null;
        }
        confirmDialog = new Dialog(activity, R.style.CustomDialogStyle);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(activity, R.layout.dialog_report, null);
        

        View item1 = view.findViewById(R.id.item1);
        View item2 = view.findViewById(R.id.item2);
        View item3 = view.findViewById(R.id.item3);
      

        ImageView iv1 = (ImageView) view.findViewById(R.id.imageView1);
        ImageView iv2 = (ImageView) view.findViewById(R.id.imageView2);
        ImageView iv3 = (ImageView) view.findViewById(R.id.imageView3);
        

        TextView tv1 = (TextView) view.findViewById(R.id.button1);
        TextView tv2 = (TextView) view.findViewById(R.id.button2);
        TextView tv3 = (TextView) view.findViewById(R.id.button3);

        iv1.setImageResource(res1);
        iv2.setImageResource(res3);
        iv3.setImageResource(res5);

        tv1.setText(res2);
        tv2.setText(res4);
        tv3.setText(res6);

        item1.setOnClickListener(new ReportOption1Listener(listener, target));
        item2.setOnClickListener(new ReportOption2Listener(listener, target));
        item3.setOnClickListener(new ReportOption3Listener(listener, target));
       
        confirmDialog.setContentView(view);
        confirmDialog.show();
        return confirmDialog;
    }

    /**
     * Only the view with id resend is wired; it calls listener.onOK with target and leaves the
     * dialog open, for example for dismissDialog to close.
     */
    public static Dialog showDeleteDialog(Activity activity, Object target,
            final ConfirmCallback listener) {
        if (activity == null) {
            Util.logError("alertDialog", "ERR activity == null!");
            return null;
        }
        confirmDialog = new Dialog(activity, R.style.CustomDialogStyle);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(activity, R.layout.dialog_delete, null);
        view.findViewById(R.id.resend).setOnClickListener(
                new DeleteConfirmClickListener(listener, target));
        confirmDialog.setContentView(view);
        confirmDialog.show();
        return confirmDialog;

    }

    /**
     * The context is cast to Activity for the builder, so a non-Activity context throws
     * ClassCastException. The positive and negative buttons map to onOK and onCancel for target.
     */
    public static Dialog showWishDeleteDialog(Context context, Object target, ConfirmCallback listener) {
        
        if (context == null) {
            Util.logError("deleteWishDialog", "activity == null");
            return null;
        }           
        
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity)context);
        builder.setTitle(context.getResources().getString(R.string.wish_detail_delete_title));
        builder.setMessage(context.getResources().getString(R.string.wish_detail_delete_content));
        
        builder.setPositiveButton(context.getResources().getString(R.string.wish_detail_delete_ok), 
                new ConfirmClickListener(listener, target));
        
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), 
                new CancelClickListener(listener, target));
        
        confirmDialog =  builder.create();
        confirmDialog.show();
        return confirmDialog;
    }
    
    
    public static Dialog pendingDialog = null;

  

    /**
     * Closes confirmDialog only while it is showing, and keeps the reference.
     */
    public static void dismissDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }
}
