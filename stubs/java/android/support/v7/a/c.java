// Stand-in for the support library's alert dialog, under its shrunk names; wraps the framework AlertDialog.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * Wraps the framework AlertDialog, so dialogs take the platform's look, unlike the support
 * library's, which draws its own Material-style dialog on every API level.
 */
public class c {
    private final AlertDialog dialog;

    c(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public Button a(int which) {
        return dialog.getButton(which);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        dialog.setOnShowListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /**
         * Hands the theme to the framework builder, which takes one only from API 11, while the
         * support builder also accepts it on older platforms.
         */
        public a(Context context, int theme) {
            builder = new AlertDialog.Builder(context, theme);
        }

        public a a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public a b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public a a(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public a b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public a c(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNeutralButton(text, listener);
            return this;
        }

        public a a(CharSequence[] items, DialogInterface.OnClickListener listener) {
            builder.setItems(items, listener);
            return this;
        }

        public a a(CharSequence[] items, int checked, DialogInterface.OnClickListener listener) {
            builder.setSingleChoiceItems(items, checked, listener);
            return this;
        }

        public a b(View view) {
            builder.setView(view);
            return this;
        }

        public c b() {
            return new c(builder.create());
        }

        public c c() {
            c dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
