package com.mivorio.dev133737.app131212;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {
    /**
     * Each call inflates a new view tree and logs an analytics event, so callers should build the
     * dialog once per display.
     */
    static AlertDialog createAboutDialog( Context context) {
        String dialogTitle = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The inflation and the AlertDialog.Builder both use the themed wrapper so the AboutDialog
        // style applies; string lookups use the plain context.
        Context themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View contentView = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView appVersion = (TextView) contentView.findViewById(R.id.app_version);
        if (appVersion != null) {
            // The resource holds HTML with a placeholder. getVersionName returns "" when the
            // package lookup fails, so the text still renders.
            appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
        }
        TextView appDeveloper = (TextView) contentView.findViewById(R.id.app_developer);
        if (appDeveloper != null) {
            // Without LinkMovementMethod the anchor inside the HTML text would be shown but would
            // not react to taps.
            appDeveloper.setMovementMethod(LinkMovementMethod.getInstance());
            appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b><a href=\"http://www.developer-profile.example/profile\">http://www.app-site.example</a></b>")));
            appDeveloper.setVisibility(View.VISIBLE);
        }
        TextView buildVersion = (TextView) contentView.findViewById(R.id.build_version);
        if (buildVersion != null) {
            buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.0.10/310"));
        }
        TextView copyright = (TextView) contentView.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2014"));
        }
        // One listener instance serves both the logo and the banner, so tapping either one does
        // the same thing.
        MivorioLinkListener mivorioLinkListener = new MivorioLinkListener(context);
        View aboutDivider = contentView.findViewById(R.id.about_separator);
        if (aboutDivider != null) {
            aboutDivider.setVisibility(View.GONE);
        }
        TextView aboutMivorio = (TextView) contentView.findViewById(R.id.about_mivorio);
        if (aboutMivorio != null) {
            aboutMivorio.setMovementMethod(LinkMovementMethod.getInstance());
            aboutMivorio.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb, "<b><a href=\"http://www.developer-profile.example/profile\">" + "Mivorio" + "</a></b>")));
        }
        View mivorioLogo = contentView.findViewById(R.id.mivorio_logo);
        if (mivorioLogo != null) {
            mivorioLogo.setOnClickListener(mivorioLinkListener);
        }
        View mivorioBanner = contentView.findViewById(R.id.mivorio_banner);
        if (mivorioBanner != null) {
            mivorioBanner.setOnClickListener(mivorioLinkListener);
        }
        TextView customText = (TextView) contentView.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }
        // AppInit.ensure() runs before the first Analytics call in this method.
        AppInit.ensure();
        View analyticsNotice = contentView.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(Analytics.shouldShowNotice(context) ? View.VISIBLE : View.GONE);
        }
        // The event is recorded when the dialog is built, whether or not the caller goes on to
        // show it.
        Analytics.trackEvent("About Dialog", "Shown", null);
        // The OK button has a null listener, so pressing it only dismisses the dialog, which is
        // AlertDialog's default for its buttons.
        return new AlertDialog.Builder(themedContext).setTitle(dialogTitle).setView(contentView).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Recomputes the notice visibility on an existing dialog. It does nothing while
     * Analytics.isEnabled() is false, and it skips the notice when the dialog has no such view.
     */
    static void refreshAnalyticsNotice(Dialog dialog) {
        if (Analytics.isEnabled()) {
            View analyticsNotice = dialog.findViewById(R.id.analytics_notice);
            if (analyticsNotice != null) {
                analyticsNotice.setVisibility(Analytics.shouldShowNotice(dialog.getContext()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Reads the versionName of this app's own package and falls back to "" on
     * NameNotFoundException.
     */
    private static String getVersionName(Context context) {
        String versionName = "";
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return versionName;
        }
    }
}
