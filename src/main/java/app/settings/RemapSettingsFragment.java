/*
 * Builds a guided-action settings screen for button remapping, the double-tap app, ADB, reboots,
 * linked settings pages and setup of companion apps, then reacts to clicks on it. L adds every
 * row, stores each row id in a field and fills appList; O and T compare clicked ids with those
 * fields and with two PendingRequest counters to choose a branch. Toggle rows change a component
 * or setting through SystemHelper and re-read the live state for their title. Double-tap state and
 * its chosen app live in the LauncherState singleton and its preferences, and reboots go through a
 * confirmation dialog.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.b_2;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.dramerix.tn.BaseClass;
import com.dramerix.tn.SystemHelper;
import com.dramerix.tn.remap.AMZHudMapper;
import com.dramerix.tn.remap.ProfileUIRemapper;
import com.dramerix.tn.remap.VeneziaActivity;
import com.dramerix.tn.ui.FactoryResetHelper;

import app.common.DelayedAction;
import app.model.ActivityEntry;
import app.ui.LauncherState;
import app.util.PendingRequest;

import java.util.ArrayList;
import java.util.List;

public final class RemapSettingsFragment extends b_2 {
   /**
    * Three id counters seeded at 0, 3 and 1000: rowIdFactory for ordinary rows, subActionIds for
    * the app choices under the selected-app row, and systemSetupIds for setup rows. T recognises
    * sub-action ids and O recognises setup ids with contains, and T turns a sub-action id back
    * into an appList index by subtracting start.
    */
   public PendingRequest rowIdFactory;
   public PendingRequest subActionIds;
   public PendingRequest systemSetupIds;
   public Context context;
   /**
    * Launcher apps loaded in L; the order here must match the order in which sub-action ids were
    * issued, because T indexes this list by id offset.
    */
   public ArrayList appList;
   public int factoryResetId;
   public int adbId;
   public TextView descriptionView;
   /**
    * Id of the row whose sub-actions list the apps; O moves the grid selection for it and T
    * rewrites its icon and description.
    */
   public int selectedAppId;
   public int customAppsId;
   public ImageView iconView;
   public View detailsView;
   public SystemHelper appHelper;
   public int doubleTapToggleId;
   public int profilePickerId;
   public int longHomeId;
   public int softRebootId;
   public int hardRebootId;
   public int firstSettingsId;
   public int secondSettingsId;
   public int thirdSettingsId;
   public int appsManagementId;
   public int veneziaId;
   public TextView titleView;

   public RemapSettingsFragment() {
      this.rowIdFactory = new PendingRequest(0L);
      this.subActionIds = new PendingRequest(3L);
      this.systemSetupIds = new PendingRequest(1000L);
      this.appHelper = SystemHelper.getInstance();
   }

   /**
    * Resolves the component SystemHelper reports as the default launcher activity; when nothing
    * resolves, LauncherState.resetDoubleTapApp supplies the ResolveInfo instead, and the entry is
    * built from whichever was found. Each call repeats the lookup, and L calls it several times
    * per app.
    */
   public final ActivityEntry getDefaultApp() {
      PackageManager packageManager = this.y().getPackageManager();
      Intent intent = new Intent();
      intent.setComponent(SystemHelper.getDefaultLauncherActivity());
      ResolveInfo info = packageManager.resolveActivity(intent, 0);
      if (info == null) {
         info = LauncherState.getInstance().resetDoubleTapApp(this.z());
      }

      return new ActivityEntry(this.z(), info);
   }

   /**
    * Adds a plain clickable row with the next rowIdFactory id and returns that id so the caller
    * can store it for dispatch in O; no checked state is attached.
    */
   public final int addToggleAction(ArrayList actions, String title, String description) {
      int id = this.rowIdFactory.next();
      actions.add(new GuidedAction.Builder(this.context)
              .id(id)
              .title(title)
              .description(description)
              .build());
      return id;
   }

   /**
    * Adds a non-focusable, info-only header whose text sits in the description: uppercased, then
    * bold, coloured and enlarged 1.1 times over its whole length, so "Reboot Options" becomes
    * "REBOOT OPTIONS".
    */
   public final void addSectionHeader(ArrayList actions, String text) {
      String upperText = text.toUpperCase();
      SpannableString header = new SpannableString((CharSequence)upperText);
      header.setSpan(new StyleSpan(1), 0, upperText.length(), 33);
      header.setSpan(new ForegroundColorSpan(-16537100), 0, upperText.length(), 33);
      header.setSpan(new RelativeSizeSpan(1.1F), 0, upperText.length(), 33);
      actions.add(new GuidedAction.Builder(this.context)
              .description(header)
              .infoOnly(true)
              .focusable(false)
              .build());
   }

   /**
    * Adds a row titled Setup "label" with an id from systemSetupIds and an intent for the entry's
    * component; O recognises it by that counter, turns the title into a "Setting Up" toast and
    * reads the package from the intent.
    */
   public final void addSetupAction(ArrayList actions, ActivityEntry entry) {
      String title = "Setup \"" + entry.getLabel() + "\"";
      long id = (long)this.systemSetupIds.next();
      Intent intent = new Intent().setComponent(entry.getComponentName());
      actions.add(new GuidedAction.Builder(this.context)
              .id(id)
              .title(title)
              .intent(intent)
              .build());
   }

   /**
    * Builds "ADB Debugging : " followed by one of two string resources picked by enabled; both
    * branches build the same separator, so only the resource differs.
    */
   public final String adbLabel(boolean enabled) {
      StringBuilder label = new StringBuilder().append("ADB Debugging");
      StringBuilder suffix;
      StringBuilder separator;
      int stateId;
      if (enabled) {
         separator = new StringBuilder(" : ");
         stateId = 2131755140;
         suffix = separator;
      } else {
         separator = new StringBuilder(" : ");
         stateId = 2131755134;
         suffix = separator;
      }

      return label.append(suffix.append(this.getStringResource(stateId)).toString()).toString();
   }

   /**
    * Same pattern as adbLabel, but the prefix also comes from a string resource.
    */
   public final String doubleTapLabel(boolean enabled) {
      StringBuilder label = new StringBuilder().append(this.getStringResource(2131755137));
      StringBuilder suffix;
      StringBuilder separator;
      int stateId;
      if (enabled) {
         separator = new StringBuilder(" : ");
         stateId = 2131755140;
         suffix = separator;
      } else {
         separator = new StringBuilder(" : ");
         stateId = 2131755134;
         suffix = separator;
      }

      return label.append(suffix.append(this.getStringResource(stateId)).toString()).toString();
   }

   /**
    * Same pattern, but with its own pair of state resources rather than the pair the other labels
    * share.
    */
   public final String factoryResetLabel(boolean enabled) {
      StringBuilder label = new StringBuilder().append(this.getStringResource(2131755143));
      StringBuilder suffix;
      StringBuilder separator;
      int stateId;
      if (enabled) {
         separator = new StringBuilder(" : ");
         stateId = 2131755071;
         suffix = separator;
      } else {
         separator = new StringBuilder(" : ");
         stateId = 2131755065;
         suffix = separator;
      }

      return label.append(suffix.append(this.getStringResource(stateId)).toString()).toString();
   }

   /**
    * Looks the id up in the resources reached through z(); every label builder goes through here.
    */
   public final String getStringResource(int resId) {
      String text = this.z().getResources().getString(resId);
      return text;
   }

   /**
    * Same pattern as doubleTapLabel, with its own prefix resource.
    */
   public final String longHomeLabel(boolean enabled) {
      StringBuilder label = new StringBuilder().append(this.getStringResource(2131755068));
      StringBuilder suffix;
      StringBuilder separator;
      int stateId;
      if (enabled) {
         separator = new StringBuilder(" : ");
         stateId = 2131755140;
         suffix = separator;
      } else {
         separator = new StringBuilder(" : ");
         stateId = 2131755134;
         suffix = separator;
      }

      return label.append(suffix.append(this.getStringResource(stateId)).toString()).toString();
   }

   /**
    * Builds the full action list in display order: the remote-button section (VeneziaActivity
    * toggle, double-tap toggle, selected-app row with one checkable sub-action per launcher app,
    * Custom Apps), then system buttons, system settings, reboots, other settings and an optional
    * Other Apps section. Each label reflects the state read at build time, and each returned id is
    * kept in a field for O.
    */
   @Override
   public final void L(ArrayList actions) {
    // Every GuidedAction.Builder in this class uses this application context, so it is set first.
    this.context = this.y().getApplicationContext();
    SystemHelper.ensureServerRunning();
    ArrayList otherAppsList = new ArrayList();
    ArrayList<GuidedAction> guidedActionsList = actions;
    ArrayList appChoices = new ArrayList();
    this.appList = SystemHelper.getLauncherApps(this.y());
    this.addSectionHeader(actions, "Remote Button Remapping");
    this.veneziaId = this.addToggleAction(actions, this.veneziaLabel(SystemHelper.isComponentEnabled(VeneziaActivity.class)), "Turn Venezia Deeplink Proxy on or off");
    this.doubleTapToggleId = this.addToggleAction(actions, this.doubleTapLabel(LauncherState.getInstance().doubleTapEnabled), this.k(2131755136));
    // One checkable sub action per launcher app; the current default app is checked
    for (ActivityEntry entry : (ArrayList<ActivityEntry>) this.appList) {
       long childId = (long)this.subActionIds.next();
       String label = entry.getLabel();
       Drawable entryIcon = entry.getIcon();
       // An app is checked only when both package and class equal the default app's; getDefaultApp
       // is resolved twice per entry here.
       boolean checked = entry.getPackageName().equals(this.getDefaultApp().getPackageName()) && entry.getClassName().equals(this.getDefaultApp().getClassName());
       Intent intent = new Intent().setComponent(entry.getComponentName());
       GuidedAction child = new GuidedAction.Builder(this.context)
               .id(childId)
               .title(label)
               .icon(entryIcon)
               .intent(intent)
               .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
               .checked(checked)
               .build();
       // Reading customActivity and the class name is guarded; on any exception the choice is
       // still added, just without a description.
       try {
          if (entry.customActivity) {
             child.setDescription(entry.getClassName());
          }
       } catch (Exception ignored) { }
       appChoices.add(child);
    }

    Drawable icon;
    // Falls back to a fixed drawable resource when the default app has no icon.
    if (this.getDefaultApp().getIcon() == null) {
       icon = ResourcesCompat.getDrawable(this.j(), 2131165304, null);
    } else {
       icon = this.getDefaultApp().getIcon();
    }

    String title = this.k(2131755135) + " : ";
    String description = this.getDefaultApp().getLabel();
    boolean doubleTapEnabled = LauncherState.getInstance().doubleTapEnabled;
    int childActionId = this.rowIdFactory.next();
    // The row is enabled only while the double tap is on.
    GuidedAction result = new GuidedAction.Builder(this.context)
            .id(childActionId)
            .title(title)
            .description(description)
            .icon(icon)
            .subActions(appChoices)
            .enabled(doubleTapEnabled)
            .build();
    guidedActionsList.add(result);
    // Stored after building so O and T can find this row by id.
    this.selectedAppId = childActionId;
    this.customAppsId = this.addToggleAction(guidedActionsList, "Custom Apps", "Use Non-Default Activity for Launcher/App shortcuts");
    this.addSectionHeader(guidedActionsList, "System Button Remapping");
    this.profilePickerId = this.addToggleAction(guidedActionsList, this.profilePickerLabel(SystemHelper.isComponentEnabled(ProfileUIRemapper.class)), "Profile Picker on Amazon HUD (long-press home) launches most recent app");
    this.longHomeId = this.addToggleAction(guidedActionsList, this.longHomeLabel(SystemHelper.isComponentEnabled(AMZHudMapper.class)), "Remap long-home press to LM HUD");
    this.addSectionHeader(guidedActionsList, "System Settings");
    this.factoryResetId = this.addToggleAction(guidedActionsList, this.factoryResetLabel(SystemHelper.isComponentEnabled(FactoryResetHelper.class)), "Enable/Disable Factory Reset Function");
    this.adbId = this.addToggleAction(guidedActionsList, this.adbLabel(SystemHelper.isAdbEnabled()), "Enable/Disable ADB Debugging");
    this.addSectionHeader(guidedActionsList, "Reboot Options");
    this.softRebootId = this.addToggleAction(guidedActionsList, "Soft Reboot", "Restart system services without a full reboot");
    this.hardRebootId = this.addToggleAction(guidedActionsList, "Hard Reboot", "Perform a complete system reboot");
    this.addSectionHeader(guidedActionsList, "Other Settings");
    this.firstSettingsId = this.addToggleAction(guidedActionsList, this.getStringResource(2131755205), this.getStringResource(2131755125));
    this.secondSettingsId = this.addToggleAction(guidedActionsList, this.getStringResource(2131755202), this.getStringResource(2131755203));
    this.thirdSettingsId = this.addToggleAction(guidedActionsList, this.getStringResource(2131755198), this.getStringResource(2131755208));
    this.appsManagementId = this.addToggleAction(guidedActionsList, "Apps Management", "Enable / Disable system or user apps. Use caution to avoid device issues.");
      // Any exception during the companion-app scan is swallowed; rows already added stay, and the
      // Other Apps section is simply left out.
      try {
         PackageManager pm = this.z().getPackageManager();
         for (ActivityEntry entry : (ArrayList<ActivityEntry>) this.appList) {
            String pkg = entry.getPackageName();
            // Only packages with the hard-coded prefix qualify, and this app's own package from
            // y() is excluded.
            if (pkg.startsWith("com.dramerix.")) {
               if (!pkg.equals(this.y().getPackageName())) {
                  Intent launchIntent = pm.getLaunchIntentForPackage(pkg);
                  // An app also needs a launch intent that resolves to an activity.
                  if (launchIntent != null && launchIntent.resolveActivityInfo(pm, 0) != null) {
                     // Offer setup for companion apps that request WRITE_SECURE_SETTINGS but lack the grant
                     boolean hasPerm = false, isGranted = false;
                     try {
                              // requestedPermissions and requestedPermissionsFlags are parallel
                              // arrays, so the flag for the matching permission is read at the
                              // same index i.
                              PackageInfo info = pm.getPackageInfo(pkg, 4096);

                              if (info.requestedPermissions != null) {
                                 for (int i = 0; i < info.requestedPermissions.length; i++) {
                                    if ("android.permission.WRITE_SECURE_SETTINGS".equals(info.requestedPermissions[i])) {
                                       hasPerm = true;
                                       try {
                                          isGranted = (info.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;
                                       } catch (Exception ignored) {

                                       }
                                       break;
                                    }
                                 }
                              }

                              } catch (Exception ignored) {

                              }
                     // If getPackageInfo throws, hasPerm stays false and no setup row is offered.
                     if (hasPerm && !isGranted) {
                         this.addSetupAction(otherAppsList, entry);
                     }
                  }
               }
            }
         }

         // Setup rows are collected separately so the header is added only when there is at least
         // one, and it always sits above them.
         if (!otherAppsList.isEmpty()) {
            this.addSectionHeader(guidedActionsList, "Other Apps");
            guidedActionsList.addAll(otherAppsList);
         }
      } catch (Exception ignored) { }
   }

   /**
    * Inflates the fixed layout without attaching it, and sets its background drawable when
    * inflation returned a view.
    */
   @Override
   public final View M(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      View view = inflater.inflate(2131558456, container, false);
      if (view != null) {

      view.setBackground(ResourcesCompat.getDrawable(this.j(), 2131165263, null));
      }

      return view;

   }

   /**
    * Dispatches a click by comparing its id with the stored row ids. Ids other than the five
    * toggles and the selected-app row first need askWriteSecureSettingsPermission(y()) to return
    * true; otherwise only the row's position is passed to K. Toggles flip live state and re-read
    * it for the title, reboot rows open a dialog, settings rows pass a new fragment to b_2.D, and
    * setup rows grant permissions by shell.
    */
   @Override
   public final void O(GuidedAction action) {
      // Because of short-circuiting, the permission check runs only for ids outside the six
      // listed.
      if (action.getId() != (long)this.factoryResetId && action.getId() != (long)this.selectedAppId && action.getId() != (long)this.veneziaId && action.getId() != (long)this.profilePickerId && action.getId() != (long)this.longHomeId && action.getId() != (long)this.doubleTapToggleId && !SystemHelper.getInstance().askWriteSecureSettingsPermission(this.y())) {
         int position = this.G(action.getId());
         this.K(position);
      } else {
         boolean enable;
         if (action.getId() == (long)this.factoryResetId) {
            if (!SystemHelper.isComponentEnabled(FactoryResetHelper.class)) {
               enable = true;
            } else {
               enable = false;
            }

            // The title is rebuilt from a fresh isComponentEnabled call, so it shows the state
            // actually reached, not the one requested.
            SystemHelper.setComponentEnabled(enable, FactoryResetHelper.class);
            action.setTitle(this.factoryResetLabel(SystemHelper.isComponentEnabled(FactoryResetHelper.class)));
            int position = this.H();
            this.K(position);
         } else if (action.getId() == (long)this.veneziaId) {
            if (!SystemHelper.isComponentEnabled(VeneziaActivity.class)) {
               enable = true;
            } else {
               enable = false;
            }

            SystemHelper.setComponentEnabled(enable, VeneziaActivity.class);
            action.setTitle(this.veneziaLabel(SystemHelper.isComponentEnabled(VeneziaActivity.class)));
            int position = this.H();
            this.K(position);
         } else if (action.getId() == (long)this.profilePickerId) {
            boolean enabled = SystemHelper.isComponentEnabled(ProfileUIRemapper.class);
            if (!enabled) {
               // Usage stats access is granted only when turning the remapper on; turning it off
               // leaves the grant as it is.
               SystemHelper.grantUsageStatsPermission(this.y());
            }

            SystemHelper.setComponentEnabled(!enabled, ProfileUIRemapper.class);
            action.setTitle(this.profilePickerLabel(SystemHelper.isComponentEnabled(ProfileUIRemapper.class)));
            int position = this.H();
            this.K(position);
         } else if (action.getId() == (long)this.longHomeId) {
            boolean enabled = SystemHelper.isComponentEnabled(AMZHudMapper.class);
            if (!enabled) {
               SystemHelper.grantUsageStatsPermission(this.y());
            }

            SystemHelper.setComponentEnabled(!enabled, AMZHudMapper.class);
            action.setTitle(this.longHomeLabel(SystemHelper.isComponentEnabled(AMZHudMapper.class)));
            int position = this.H();
            this.K(position);
         } else if (action.getId() == (long)this.doubleTapToggleId) {
            LauncherState current = LauncherState.getInstance();
            if (current.doubleTapEnabled) {
               enable = false;
            } else {
               enable = true;
            }

            LauncherState state = LauncherState.getInstance();
            // The flag is changed in memory and persisted under LM_DOUBLE_TAP_HANDLER_STATE; apply
            // writes the preference asynchronously.
            state.doubleTapEnabled = enable;
            SharedPreferences.Editor editor = state.prefs.edit();
            editor.putBoolean("LM_DOUBLE_TAP_HANDLER_STATE", enable);
            editor.apply();
            action.setTitle(this.doubleTapLabel(LauncherState.getInstance().doubleTapEnabled));
            int position = this.G(action.getId());
            this.K(position);
            // The selected-app row lookup is null-checked before its enabled state is synced.
            GuidedAction selectedAction = this.F((long)this.selectedAppId);
            if (selectedAction != null) {
               // Keeps the selected-app row enabled in step with the toggle, as L builds it.
               selectedAction.setEnabled(LauncherState.getInstance().doubleTapEnabled);
               int selectedPosition = this.G((long)this.selectedAppId);
               this.K(selectedPosition);
            }
         } else if (action.getId() == (long)this.selectedAppId) {
            List<GuidedAction> subActions = action.getSubActions();
            // Nothing happens when the row has no sub-actions or the sub-actions grid is null.
            // Otherwise the selection moves to the first checked one.
            if (subActions != null && getGuidedActionsStylist().getSubActionsGridView() != null) {
               int count = subActions.size();

               // Move the selection to the checked app
               for(int i = 0; i < count; ++i) {
                  if (subActions.get(i).isChecked()) {
                     getGuidedActionsStylist().getSubActionsGridView().setSelectedPosition(i);
                     break;
                  }
               }
            }
         } else if (action.getId() == (long)this.adbId) {
            // Both adb_enabled and adb_wifi_enabled are written, as 1 or 0, only when the
            // no-argument askWriteSecureSettingsPermission returns true; the title is rebuilt from
            // isAdbEnabled either way.
            if (!SystemHelper.isAdbEnabled()) {
               enable = true;
            } else {
               enable = false;
            }

            if (SystemHelper.askWriteSecureSettingsPermission()) {
               Settings.Global.putInt(BaseClass.context.getContentResolver(), "adb_enabled", enable ? 1 : 0);
               Settings.Global.putInt(BaseClass.context.getContentResolver(), "adb_wifi_enabled", enable ? 1 : 0);
            }

            action.setTitle(this.adbLabel(SystemHelper.isAdbEnabled()));
            int position = this.H();
            this.K(position);
         } else if (action.getId() == (long)this.softRebootId) {
            // true requests the soft variant of the dialog, false the hard one.
            this.showRebootDialog(true);
         } else if (action.getId() == (long)this.hardRebootId) {
            this.showRebootDialog(false);
         } else if (action.getId() == (long)this.firstSettingsId) {
            // The first and second settings rows open AmbientFragment with 1 and 0 respectively;
            // the third opens AccessibilityServicesFragment.
            AmbientFragment ambientFragment = new AmbientFragment(this.z(), 1);
            b_2.D(this.i(), ambientFragment);
         } else if (action.getId() == (long)this.thirdSettingsId) {
            AccessibilityServicesFragment accessibilityServicesFragment = new AccessibilityServicesFragment(this.z());
            b_2.D(this.i(), accessibilityServicesFragment);
         } else if (action.getId() == (long)this.secondSettingsId) {
            AmbientFragment ambientFragment = new AmbientFragment(this.z(), 0);
            b_2.D(this.i(), ambientFragment);
         } else if (action.getId() == (long)this.appsManagementId) {
            AppInfoFragment appInfoFragment = new AppInfoFragment(this.y());
            b_2.D(this.i(), appInfoFragment);
         } else if (action.getId() == (long)this.customAppsId) {
            CustomAppsFragment customAppsFragment = new CustomAppsFragment(this.y());
            b_2.D(this.i(), customAppsFragment);
         } else if (this.systemSetupIds.contains(action.getId())) {
            CharSequence actionTitle = action.getTitle();
            String titleText = actionTitle.toString();
            // Only titles starting with "Setup " give a toast, so Setup "Foo" becomes Setting Up
            // "Foo".
            if (titleText.startsWith("Setup ")) {
               String message = titleText.replaceFirst("Setup", "Setting Up");
               Toast.makeText(this.z(), message, 0).show();
            }

            Intent intent = action.getIntent();
            // Without an intent or a component nothing further happens.
            if (intent != null && intent.getComponent() != null) {
               String packageName = intent.getComponent().getPackageName();

               // The second grant is appended after a newline. It is skipped when the package
               // being set up is com.dramerix.lms itself.
               StringBuilder command = new StringBuilder().append("pm grant ").append(packageName).append(" android.permission.WRITE_SECURE_SETTINGS");
               String extraGrant;
               if (packageName.equals("com.dramerix.lms")) {
                  extraGrant = "";
               } else {
                  extraGrant = "\npm grant com.dramerix.lms android.permission.CHANGE_CONFIGURATION";
               }

               // Non-empty output is shown as a toast; empty output instead schedules a
               // DelayedAction carrying the intent one second later on the main looper.
               String output = SystemHelper.runShellCommand(this.y(), command.append(extraGrant).toString());
               if (!output.isEmpty()) {
                  Toast.makeText(this.context, output, 0).show();
               } else {
                  Handler handler = new Handler(Looper.getMainLooper());
                  Runnable delayedAction = new DelayedAction(this, 7, intent);
                  handler.postDelayed(delayedAction, 1000L);
               }
            }
         }
      }
   }

   @Override
   public final GuidanceStylist N() {
      return new PageGuidanceStylist(this, 8);
   }

   /**
    * Shows the given action's title and description in the detail views, always with the same
    * drawable rather than the action's own icon.
    */
   @Override
   public final void R(GuidedAction action) {
      ImageView icon = this.iconView;
      Drawable drawable = ResourcesCompat.getDrawable(this.j(), 2131165294, null);
      icon.setImageDrawable(drawable);
      TextView textView = this.titleView;
      textView.setText(action.getTitle());
      textView = this.descriptionView;
      textView.setText(action.getDescription());
   }

   /**
    * Handles a choice among the app sub-actions and ignores other ids. It maps the id back to
    * appList, stores the component in LauncherState and its preferences as a flattened string,
    * shows a toast with the app label, and updates the selected-app row's icon and description.
    */
   @Override
   public final void T(GuidedAction action) {
      long actionId = action.getId();
      PendingRequest ids = this.subActionIds;
      if (ids.contains(actionId)) {
         actionId = action.getId();
         // Example: if start is 3 and the id is 5, index is 2, the third launcher app; this holds
         // only while appList keeps the order in which L issued the ids.
         int index = (int)(actionId - ids.start);
         ComponentName component = ((ActivityEntry)this.appList.get(index)).getComponentName();

         LauncherState state = LauncherState.getInstance();
         state.doubleTapApp = component;
         SharedPreferences.Editor editor = state.prefs.edit();
         ComponentName selectedApp = state.doubleTapApp;
         editor.putString("LM_DOUBLE_TAP_HANDLER_APP", selectedApp.flattenToString());
         editor.apply();

         try {
            PackageManager packageManager = this.z().getPackageManager();
            // A missing package only changes the toast text; the choice is already saved.
            CharSequence appLabel = packageManager.getApplicationLabel(this.z().getPackageManager().getApplicationInfo(component.getPackageName(), 128));
            Toast.makeText(this.z(), appLabel + " is now the Selected App", 0).show();
         } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this.z(), "Error getting App Name...", 0).show();
         }

         GuidedAction selectedAction = this.F((long)this.selectedAppId);
         if (selectedAction != null) {
            selectedAction.setIcon(((ActivityEntry)this.appList.get(index)).getIcon());
            selectedAction.setDescription(((ActivityEntry)this.appList.get(index)).getLabel());
            int position = this.G((long)this.selectedAppId);
            this.K(position);
         }
      }
   }

   /**
    * Builds and shows a confirmation dialog; soft picks the title and message and is handed to
    * RebootClickListener, while Cancel uses DialogCloser.
    */
   public final void showRebootDialog(boolean soft) {
      AlertDialog.Builder b = new AlertDialog.Builder(y());
      b.setTitle(soft ? "Soft Reboot" : "Hard Reboot");
      String message = soft ? "This will restart system services without a full reboot. Continue?"
                            : "This will fully restart your device. Unsaved data may be lost. Continue?";
      b.setMessage(message);
      b.setPositiveButton("Reboot", new app.settings.RebootClickListener(this, soft, 1));
      b.setNegativeButton("Cancel", new app.ui.DialogCloser(5));
      b.show();
   }
   /**
    * Same label pattern, with the shared state resources chosen by a ternary; both separator
    * branches are identical.
    */
   public final String profilePickerLabel(boolean enabled) {
      StringBuilder label = (new StringBuilder()).append(this.getStringResource(2131755212));
      StringBuilder s = (StringBuilder)(enabled ? new StringBuilder(" : ") : new StringBuilder(" : "));
      String translation = this.getStringResource(enabled ? 2131755140 : 2131755134);
      return label.append(s.append(translation).toString()).toString();
   }

  /**
   * Same as profilePickerLabel with its own prefix resource.
   */
  public final String veneziaLabel(boolean enabled) {
      StringBuilder label = (new StringBuilder()).append(this.getStringResource(2131755248));
      StringBuilder s = (StringBuilder)(enabled ? new StringBuilder(" : ") : new StringBuilder(" : "));
      String translation = this.getStringResource(enabled ? 2131755140 : 2131755134);
      return label.append(s.append(translation).toString()).toString();
   }


}
