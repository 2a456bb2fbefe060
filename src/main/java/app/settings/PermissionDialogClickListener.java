/*
 * Handles a button press in a dialog on one of two fragments and does the work that type selects.
 * It casts the fragment and the two untyped fields to the kinds the chosen case expects, so a
 * field that doesn't match its type throws ClassCastException. Cases 1 and 4 use whichButton as an
 * index into an array; the other cases ignore it. Case 1 opens a second grant/deny dialog handled
 * by PermissionClickListener. The other cases change preferences or the fragment's shown list and
 * then redraw it through reloadRows or sortAndShow.
 */
package app.settings;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.leanback.app.b_2;

import app.dispatch.DispatchRunnable;
import app.model.InstalledApp;

import com.dramerix.tn.BaseClass;

import java.util.ArrayList;

import app.sort.SortModeConverter;

/**
 * The type selects the fragment class and the meaning of bClass and heading. Type 0 means
 * CustomAppsFragment with a preference value and key. Type 1 means AppInfoFragment with a
 * permission array and an InstalledApp. Type 3 means AppInfoFragment with an EditText and the shown
 * list, and applies the filter. Type 4 means CustomAppsFragment with a package name and its activity
 * class names, and saves the one chosen. Any other type means AppInfoFragment with an EditText and
 * the shown list, and resets them.
 */
public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {

    public final b_2 fragment;
    /**
     * bClass is the payload each case reads first; heading is the second value, whose meaning
     * depends on type.
     */
    public final Object bClass, heading;
    public final int type;

	public PermissionDialogClickListener (b_2 fragment, Object bClass, Object heading, int type) {
        this.type = type;
        this.fragment = fragment;
        this.bClass = bClass;
        this.heading = heading;
	}

	@Override
	public final void onClick (DialogInterface dialog, int whichButton) {
        Object payload = bClass;
        b_2 fr = this.fragment;
        switch (type) {
        
            case 0 : {
                CustomAppsFragment f = ((CustomAppsFragment)fr);
                // The key is removed only if it still maps to the given value; a key rebound to
                // another value since the dialog opened is left alone.
                String s1 = f.prefs.getString ((String)heading, null);
                if (s1 != null && s1.equals ((String)payload)) {
                    f.prefs.edit().remove ((String)heading).apply();
                    f.reloadRows ();
                }
               return ;
            }

            case 1 : {
			    AppInfoFragment f = ((AppInfoFragment)fr);
                String [] permissions = ((String[])payload);
                // whichButton must be a list position here, since it indexes the array directly.
                String permission = permissions[whichButton];
                Context ctx = f.appContext;

                boolean ignoreExecutionCheck = false;
                SharedPreferences pref = BaseClass.preferences;
    			try {
                    final PermissionInfo permInfo = ctx.getPackageManager().getPermissionInfo (permission, 0);
                    // Only the base protection bits count: dangerous and signature permissions
                    // keep the execution check, while normal ones and any other level skip it.
                    final int basePermission = permInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
                    switch (basePermission) {
                        case PermissionInfo.PROTECTION_DANGEROUS:
                        case PermissionInfo.PROTECTION_SIGNATURE:
                        case PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM:
                            ignoreExecutionCheck = false;
                            break;
                        default:
                            ignoreExecutionCheck = true;
                            break;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A permission the package manager doesn't know is treated like a normal one.
                    ignoreExecutionCheck = true;
                }

                // appops takes the app-op's name; a permission with no app-op keeps its own name.
                String op = AppOpsManager.permissionToOp (permission);
                // Example: a normal permission that has an app-op targets that op name; a
                // dangerous one, or one with no op, keeps the permission name.
                String target = ignoreExecutionCheck && op != null ? op : permission;
                new AlertDialog.Builder (f.y())
                    .setTitle (permission).setMessage ("Grant or Deny this permission?")
                    .setPositiveButton ("Grant", new PermissionClickListener (f, ignoreExecutionCheck, (InstalledApp)heading, target, 0))
                    .setNegativeButton ("Deny", new PermissionClickListener (f, ignoreExecutionCheck, (InstalledApp)heading, target, 1)).show();
                return;
            }

            case 3 : {
                AppInfoFragment f = ((AppInfoFragment)fr);
                f.filter = ((EditText)payload).getText().toString().trim();
                // The shared list is refilled with the new filter before it is sorted and shown.
                DispatchRunnable.refill ((ArrayList)heading, f);
                f.sortAndShow ((ArrayList)heading);
                return;
            }

            case 4 : {
                CustomAppsFragment f = ((CustomAppsFragment)fr);
                String packageName = (String)payload;
                // The class name becomes the preference key and the package name its value, so
                // choosing the same class again replaces the entry rather than adding a second
                // one.
                String className = ((String[])heading)[whichButton];
                f.prefs.edit().putString (className, packageName).apply();
                // flattenToShortString shortens a class inside its own package, e.g. "pkg/.Main"
                // for class "pkg.Main".
                Toast.makeText (f.y(), "Added " + new ComponentName (packageName, className).flattenToShortString(), Toast.LENGTH_SHORT).show();
                f.reloadRows ();
                return;
            }

            default : {
                AppInfoFragment f = ((AppInfoFragment)fr);
                // Resets to sort mode 1 and an empty filter, and clears the EditText to match.
                f.sortMode = 1;
                f.filter = "";
                ((EditText)payload).setText (f.filter);
                ArrayList applist = (ArrayList)heading;
                // Cleared and refilled from f.items, so the shown list becomes the full unfiltered
                // set before sorting.
                applist.clear();
                applist.addAll (f.items);
                // The reset sort mode is saved under "sort_type" through SortModeConverter, so the
                // reset outlasts this dialog.
                BaseClass.preferences.edit().putInt ("sort_type", SortModeConverter.toPreferenceValue (f.sortMode)).apply();
                f.sortAndShow (applist);
                return;
            }
        }
    }

}
