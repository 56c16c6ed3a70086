// Stand-in for MaterialStyledDialogs' MaterialStyledDialog (com.github.javiersantos.materialstyleddialogs), on material-dialogs.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

/**
 * A MaterialDialog with icon, title, description and a positive button. The header look (style,
 * header color, animations, overlay, divider) is not drawn.
 */
public class MaterialStyledDialog {

    private final MaterialDialog dialog;

    private MaterialStyledDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {

        private final MaterialDialog.Builder builder;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.title(title);
            return this;
        }

        public Builder setDescription(CharSequence description) {
            builder.content(description);
            return this;
        }

        /**
         * The icon goes to MaterialDialog's own icon beside the title, while MaterialStyledDialogs
         * shows it in the dialog's colored header.
         */
        public Builder setIcon(int iconRes) {
            builder.iconRes(iconRes);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        public Builder setPositiveText(int textRes) {
            builder.positiveText(textRes);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            builder.onPositive(callback);
            return this;
        }

        public Builder setStyle(Style style) {
            return this;
        }

        public Builder setHeaderColor(int colorRes) {
            return this;
        }

        public Builder withIconAnimation(boolean animate) {
            return this;
        }

        public Builder withDarkerOverlay(boolean darker) {
            return this;
        }

        public Builder withDialogAnimation(boolean animate) {
            return this;
        }

        public Builder withDivider(boolean divider) {
            return this;
        }

        public MaterialStyledDialog build() {
            return new MaterialStyledDialog(builder.build());
        }
    }
}
