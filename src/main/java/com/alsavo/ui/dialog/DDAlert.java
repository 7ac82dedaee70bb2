/*
 * Builds platform AlertDialogs and routes taps back through the caller's listener. Both menu forms
 * take the same DDAlertMenuItem list and report the chosen index and title through
 * OnAlertMenuSelect. Both share one adapter that forwards cancels (back key or outside tap) to
 * onCancel. The list form shows only titles, while the grid form also uses each item's icon and
 * colour. The message dialog wires its single fixed button to OnAlertDialogOkListener.
 */
package com.alsavo.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alsavo.ui.utils.DDScreenUtils;

import java.util.List;

/**
 * The app's dialogs: a menu as a list or as a grid of icons, and a message with an OK button.
 */
public class DDAlert {

    /**
     * onCancel is called only for a cancel, not for a dismiss after a choice.
     */
    public interface OnAlertMenuSelect {
        /** whichButton is the index of the chosen item, btnText its title. */
        void onClickMenu(Dialog dialog, int whichButton, String btnText);

        void onCancel(Dialog dialog);
    }

    public interface OnAlertDialogOkListener {
        void onOK(Dialog alertDialog);
    }

    public static void showListMenu(Context context, final List<DDAlertMenuItem> items, final OnAlertMenuSelect listener) {
        // The titles are copied into an array because setItems takes one; the same array supplies
        // the title reported for a tap.
        final String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).title;
        }
        new AlertDialog.Builder(context)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, and it equals the item index because the rows
                        // follow the list order; the dialog closes itself after this tap.
                        listener.onClickMenu((Dialog) dialog, which, titles[which]);
                    }
                })
                .setOnCancelListener(cancelListener(listener))
                .show();
    }

    public static void showGridMenu(final Context context, final List<DDAlertMenuItem> items, final OnAlertMenuSelect listener) {
        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        int pad = DDScreenUtils.to320(10);
        grid.setPadding(pad, pad, pad, pad);
        // Resource id 0 is passed because getView builds each TextView itself instead of inflating
        // a layout.
        grid.setAdapter(new ArrayAdapter<DDAlertMenuItem>(context, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DDAlertMenuItem item = getItem(position);
                // A recycled view is reused, so each property is set again below to clear what the
                // previous item left on it.
                TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
                view.setGravity(Gravity.CENTER);
                view.setText(item.title);
                // A null textColor falls back to dark grey; a malformed colour string makes
                // parseColor throw IllegalArgumentException.
                view.setTextColor(item.textColor == null ? Color.DKGRAY : Color.parseColor(item.textColor));
                // An iconRes of 0 puts no drawable above the text, so items built with the
                // title-only constructor show just the label.
                view.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
                return view;
            }
        });
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(grid)
                .setOnCancelListener(cancelListener(listener)).show();
        // Set after show() because the handler needs the dialog that show() returns; the grid
        // dialog stays open after a tap, so the listener must dismiss it.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onClickMenu(dialog, position, items.get(position).title);
            }
        });
    }

    public static void showAlertDialog(Context context, String title, String message, final OnAlertDialogOkListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOK((Dialog) dialog);
                    }
                }).show();
    }

    private static DialogInterface.OnCancelListener cancelListener(final OnAlertMenuSelect listener) {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel((Dialog) dialog);
            }
        };
    }
}
