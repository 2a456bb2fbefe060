/*
 * Builds a guided list of the installed accessibility services and rewrites the secure setting
 * that enables them. L reads the colon-separated enabled list into a set of normalized ids and
 * checks each service's row when its package/class id is in that set. For the package given to the
 * constructor, L also opens a prompt to flip that service. O flips one row's checked state and
 * icon, updates the two text views, then calls setServiceEnabled, which re-reads the setting, adds
 * or removes the id and writes it back. Both sides pass ids through normalizeServiceId, so short
 * and full component forms compare equal.
 */
package app.settings;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.b_2;
import androidx.leanback.widget.GuidedAction;

import app.remap.ui.DialogClickListener;

import com.dramerix.tn.SystemHelper;
import com.dramerix.tn.ui.SettingsActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import androidx.core.content.res.ResourcesCompat;
import app.util.PendingRequest;
import androidx.leanback.widget.GuidanceStylist;

/**
 * Lists installed accessibility services with a checked state per row. Changing a row writes the
 * enabled list in secure settings, but only when SystemHelper.askWriteSecureSettingsPermission() returns
 * true.
 */
public final class AccessibilityServicesFragment extends b_2 {

    // Package we are interested in, if present in the list of installed accessibility services
    public final String packageToHighlight;

    /**
     * Gives each service row its id through nextId; the header row is built without one.
     */
    public final PendingRequest idGenerator = new PendingRequest (5001);

    /**
     * Either view may be null; O and R write the row's title and on/off status only into those
     * that are set.
     */
    public TextView titoloView, statusbarView;
    /**
     * Replaced by the activity passed to s and by the application context at the start of L;
     * setServiceEnabled reads and writes secure settings through it.
     */
    public Context context;

    /**
     * Leaves packageToHighlight null, so L never opens the enable/disable prompt.
     */
    public AccessibilityServicesFragment (Context context) {
        this.context = context;
        this.packageToHighlight = null;
    }

    /**
     * With a package name here, every run of L opens one prompt for each installed service in that
     * package.
     */
    public AccessibilityServicesFragment (SettingsActivity context, String packageToHighlight) {
        this.context = context;
        this.packageToHighlight = packageToHighlight;
    }

    @Override
    public final void s (FragmentActivity context) {
        // Stored before the call to super, so context already holds the activity while that call
        // runs.
        this.context = context;
        super.s (context);
    }

    @Override
    public final GuidanceStylist N() {
        return new PageGuidanceStylist (this, 0);
    }

    @Override
    public final void L (ArrayList actions) {
        // Every later lookup in this method (services, package manager, settings, builders) goes
        // through this application context.
        context = y().getApplicationContext();
        //Add the header
        String taskspagetitle = z().getResources().getString (2131755123).toUpperCase();
        SpannableString spannableTitle = new SpannableString (taskspagetitle);
        // Each span covers the whole title, from index 0 to its length; EXCLUSIVE_EXCLUSIVE keeps
        // them from spreading onto text inserted at either end.
        spannableTitle.setSpan (new StyleSpan (Typeface.BOLD), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableTitle.setSpan (new ForegroundColorSpan (0xFF03A9F4), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) ;
        spannableTitle.setSpan (new RelativeSizeSpan (1.1f), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Info-only and not focusable, so the header can't be selected; it has no intent, so O
        // ignores it.
        actions.add (new GuidedAction.Builder (context)
                .description (spannableTitle)
                .infoOnly (true)
                .focusable (false)
                .build());

        // When this returns false the list holds only the header row and no setting is read.
        if (!SystemHelper.getInstance().askWriteSecureSettingsPermission (y())) return;

        // Get the accessibility services first
        AccessibilityManager am = (AccessibilityManager) context.getSystemService (Context.ACCESSIBILITY_SERVICE);

        PackageManager pm = context.getPackageManager();

        // Get the list of enabled accessibility services
        String enabledServiceList = Settings.Secure.getString (context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        // Normalized ids go in, so a stored "pkg/.Svc" matches the installed "pkg/pkg.Svc" built
        // below.
        HashSet<String> enabledServices = new HashSet<>();
        // Turn it into a set for faster lookup
        if (enabledServiceList != null) {
            // A null setting leaves the set empty, so every row starts unchecked; an empty string
            // yields one empty entry, which matches no component.
            String[] split = enabledServiceList.split (":");
            for (String aSplit : split) {
                enabledServices.add (normalizeServiceId (aSplit.trim()));
            }
        }

        for (AccessibilityServiceInfo info : am.getInstalledAccessibilityServiceList()) {
            // Skip null entries
            if (info == null) continue;

            ServiceInfo serviceInfo  = info.getResolveInfo().serviceInfo;
            String packageName = serviceInfo.packageName;
            String serviceName = serviceInfo.name;
            // Built as package + '/' + class name, e.g. "pkg/pkg.Svc"; normalizing keeps it in the
            // same form as the entries in the set.
            String componentName = normalizeServiceId (packageName + '/' + serviceName);
            String prettyName    = info.getResolveInfo().loadLabel (pm).toString();
            boolean entryEnabled = enabledServices.contains (componentName);
            // Decides only the row's description text.
            boolean isSystemService = (serviceInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

            // For the requested package, offer to enable or disable its service
            if (packageToHighlight != null && packageToHighlight.equals (packageName)) {
                // Title, message and button texts are all chosen from the current enabled state,
                // so the prompt offers the opposite of that state.
                String title = entryEnabled ? "Disable Accessibility Service" : "Accessibility Permission Required";
                String summary = entryEnabled
                        ? ("The accessibility service for " + prettyName + " is currently enabled.\n\n" + "Do you want to disable it for:\n" + packageName + '?')
                        : ("Enable accessibility service for " + prettyName + " to function correctly.\n\nGrant permission to:\n" + packageName);
                String actionText = entryEnabled ? "Disable Service" : "Enable Service";
                String cancelText = "Cancel";

                // Show the toggle prompt
                new AlertDialog.Builder (z())
                        .setTitle (title).setMessage (summary).setPositiveButton (actionText, new PermissionSettingClickListener (this, componentName, entryEnabled))
                        .setNegativeButton (cancelText, new DialogClickListener(1, this)).setOnCancelListener (new SettingsCancelListener (3, this)).show();
            }

            // Add to the list
            final long itemId = idGenerator.nextId();
            // The same two icon resources are used in O, so a toggled row keeps the icon that
            // matches its checked state.
            final Drawable iconDrawable = ResourcesCompat.getDrawable (j(), (entryEnabled ? 2131165282 : 2131165281) , null);
            // System services show their label with a suffix; other services show their full
            // component id.
            final String description = isSystemService ? (prettyName + " (System Service)") : componentName;

            // O reads this extra back to learn which service a row controls.
            final android.content.Intent intent = new android.content.Intent().putExtra ("service_id", componentName);

            actions.add (new GuidedAction.Builder (context)
                    .id (itemId)
                    .title (prettyName)
                    .description (description)
                    .icon (iconDrawable)
                    .intent (intent)
                    .checked (entryEnabled)
                    .build());
        }
    }

    @Override
    public final View M (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The background is only set when inflation returned a view; a null is passed back
        // unchanged.
        View rootView = inflater.inflate(2131558456, container, false);
        if (rootView != null) {
        	rootView.setBackground(ResourcesCompat.getDrawable(j(), 2131165263, null));
        }
    	return rootView;
    }

    @Override
    public final void O (GuidedAction action) {
        android.content.Intent settingIntent = action.getIntent();
        if (settingIntent == null) return;
        String serviceId = settingIntent.getStringExtra ("service_id");
        if (serviceId == null) return;

        // "disabled" holds the state before the flip: a checked row becomes unchecked, gets the
        // off icon and shows "Disabled".
        boolean disabled = action.isChecked();
        boolean enabled = !disabled;
        action.setChecked (enabled);
        Drawable iconDrawable = ResourcesCompat.getDrawable (j(), disabled ? 2131165281 : 2131165282, null);
        action.setIcon (iconDrawable);

        K (G (action.getId()));
        if (titoloView != null) {
            titoloView.setText (action.getTitle().toString());
        }

        if (statusbarView != null) {
            statusbarView.setText ("Accessibility Service Status: " + (disabled ? "Disabled" : "Enabled"));
        }

        // Apply the new state only when secure settings may be written
        if (SystemHelper.askWriteSecureSettingsPermission()) {
            setServiceEnabled (serviceId, enabled);
        }

    }

    public final void setServiceEnabled (String serviceId, boolean enable) {
        // Normalized so it matches the normalized entries read below; both the add and the remove
        // depend on this.
        serviceId = normalizeServiceId (serviceId);

        // Get the list of enabled accessibility services
        String enabledServiceList = Settings.Secure.getString (context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        // LinkedHashSet keeps the stored order and drops duplicates, so "p/.S" and "p/p.S"
        // collapse into one entry.
        Set<String> enabledServices = new LinkedHashSet<>();
        if (enabledServiceList != null && !enabledServiceList.isEmpty()) {
            String[] split = enabledServiceList.split (":");

            // Turn it into a set for faster lookup
            for (String aSplit : split) {
                enabledServices.add (normalizeServiceId (aSplit.trim()));
            }
        }
        // Adding an id already present or removing one that is absent leaves the set unchanged.
        if (enable) {
            enabledServices.add (serviceId);
        } else {
            enabledServices.remove (serviceId);
        }
        // Example: "a/a.X:b/.Y" with "c/c.Z" enabled becomes "a/a.X:b/b.Y:c/c.Z".
        String joined = TextUtils.join (":", enabledServices);
        Settings.Secure.putString (context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, joined);
        // The global flag is "0" only when no service is left in the list, and "1" otherwise.
        Settings.Secure.putString (context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, joined.isEmpty() ? "0" : "1");
    }

    @Override
    public final void R (GuidedAction action) {
        // Only shows the given row's title and current checked state; no setting or row is
        // changed.
        CharSequence newTitle = action.getTitle();
        String newTitleText = newTitle.toString();
        String newStatusText = action.isChecked() ? "Enabled" : "Disabled";

        if (titoloView != null) {
            titoloView.setText (newTitleText);
        }

        if (statusbarView != null) {
            statusbarView.setText ("Accessibility Service Status: " + newStatusText);
        }
    }

    /**
     * Services are sometimes written as a component name in the short form with a leading '.' after the slash.
     *
     * @param serviceId The Id of the service
     * @return The service ID with the short class name expanded to the full class name
     */
    public static String normalizeServiceId (String serviceId) {
        // Null input, or input with no slash, is returned as is, without trimming.
        if (serviceId != null && /*needs to have a slash to be normalized*/serviceId.contains ("/")) {
            // Expand "pkg/.Service" to "pkg/pkg.Service"
            if (serviceId.contains ("/.") && !serviceId.contains ("//")) {
                int slashIndex = serviceId.indexOf ('/');
                String packageName = serviceId.substring (0, slashIndex);
                // replace changes every "/." in the string; "pkg/.ui.Svc" becomes
                // "pkg/pkg.ui.Svc".
                serviceId = serviceId.replace ("/.", "/" + packageName + '.');
            }

            // Trim surrounding whitespace
            serviceId = serviceId.trim();
        }
        return serviceId;
    }
}
