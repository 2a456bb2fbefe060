/*
 * Builds the left-hand guidance panel of each settings page and hands its views to that page. The
 * page creates this stylist with its own type number, and ScreensaverFragment, for example, passes
 * 9. onProvideLayoutId picks the layout from that type. onCreateView has the superclass inflate
 * that layout, then casts the stored fragment to the page class that matches the type. It stores
 * the panel's title, status and icon views, plus extras for some pages, in that page's fields. The
 * page's own callbacks later write to those views.
 */
package app.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.app.b_2;
import androidx.leanback.widget.GuidanceStylist;

import app.model.HomeShortcutsFragment;

import com.dramerix.tn.R;

import androidx.core.content.res.ResourcesCompat;

// Sets up the guidance view of the fragment that matches the given type
public final class PageGuidanceStylist extends GuidanceStylist {
    /**
     * Chooses both the layout and the class the fragment is cast to, so it has to agree with the
     * fragment's real class. A mismatch throws ClassCastException in onCreateView.
     */
    public final int type;
    /**
     * The page whose view fields onCreateView fills. It is cast, never copied, so the same object
     * later reads those fields.
     */
    public final b_2 fragment;

    public PageGuidanceStylist (b_2 fragment, int i) {
        this.type     = i;
        this.fragment = fragment;
    }

    /**
     * GuidanceStylist's own onCreateView inflates the id returned here, which is why every super
     * call below gets the matching layout.
     */
    @Override
    public final int onProvideLayoutId () {
        // Type 4 is the only one given a second layout; every other type, including unknown
        // values, uses the shared one. Case 4 below looks up its size, state and button views, so
        // it depends on that layout.
        switch (type) {
            case 0 : return 2131558432;
            case 1 : return 2131558432;
            case 2 : return 2131558432;
            case 3 : return 2131558432;
            case 4 : return 2131558433;
            case 5 : return 2131558432;
            case 6 : return 2131558432;
            case 7 : return 2131558432;
            case 8 : return 2131558432;
            case 9 : return 2131558432;
            default: return 2131558432;
        }
    }

    /**
     * Each case returns the view the super call inflated. Where a case also stores it on the
     * fragment, that stored root is the same object.
     */
    @Override
    public final View onCreateView (LayoutInflater p0, ViewGroup p1, GuidanceStylist.Guidance p2) {
        // Types 3 and 6 both cast to AmbientFragment and type 5 to SettingsFragment. Any type
        // outside 0 to 9 falls to the default and casts to HomeShortcutsFragment.
        b_2 fr = this.fragment;
        switch (type) {
            case 0 : {
                // The view is inflated before the lookups, so every findViewById below searches
                // this panel.
                View v = super.onCreateView (p0, p1, p2);
                TextView titoloView = v.findViewById (R.id.titolo);
                AccessibilityServicesFragment fr2 = ((AccessibilityServicesFragment)fr);
                // The title and status views are kept on the fragment so its selection callbacks
                // can retitle them later. They stay null until this runs, which is why those
                // callbacks null-check them.
                fr2.titoloView   = titoloView;
                fr2.statusbarView = v.findViewById (R.id.barra_di_stato);
                ImageView icona = v.findViewById (R.id.icona);
                // The icon is set once, when the view is created. It is not refreshed later.
                icona.setImageDrawable (ResourcesCompat.getDrawable(fr.j(), 2131165284, null));
                fr2.titoloView.setText (2131755198);
                // The status string is read through the fragment's resources, while the title
                // above is set straight from its resource id.
                fr2.statusbarView.setText (fr2.z().getResources().getString (2131755208));
                return v;
            }

            case 1 : {
                View v = super.onCreateView (p0, p1, p2);
                // Sets no text here. The page fills the stored views itself.
                CustomAppsFragment fr2 = ((CustomAppsFragment)fr);
                fr2.rootView = v;
                fr2.titoloView  = fr2.rootView.findViewById (R.id.titolo);
                fr2.statusbarView = fr2.rootView.findViewById (R.id.barra_di_stato);
                fr2.icona = fr2.rootView.findViewById (R.id.icona);
                return fr2.rootView;
            }

    		case 2 : {
    			LauncherSettingsFragment fr2 = ((LauncherSettingsFragment)fr);
    			// In these cases the fragment's context is assigned before the layout is inflated.
    			fr2.context = fr.f();
                View v = super.onCreateView (p0, p1, p2);
                // The title view is kept under the field name homeView on this page.
                fr2.homeView = v.findViewById (R.id.titolo);
                fr2.statusbarView = v.findViewById (R.id.barra_di_stato);
                fr2.icona = v.findViewById (R.id.icona);
                String versionName = null;
                try {
                    // getPackageInfo can throw NameNotFoundException, so the lookup sits in the
                    // try.
                    versionName = fr2.z().getPackageManager().getPackageInfo (fr2.z().getPackageName(), 0).versionName;
                    // The version label is looked up and shown only after the version lookup has
                    // returned.
                    fr2.updateView = v.findViewById (R.id.update_tv);
                    fr2.updateView.setVisibility (View.VISIBLE);
                    // With versionName "1.2" this label reads "[LM - 1.2]".
                    fr2.updateView.setText ("[LM - " + versionName + "]");
                } catch (Exception e) {
                    fr2.updateView.setVisibility (View.GONE);
                }
                return v;
    		}

    		case 3 : {
                View v = super.onCreateView (p0, p1, p2);
                // Same four fields as case 6, but this case makes no f() assignment.
                AmbientFragment fr2 = ((AmbientFragment)fr);
                fr2.contentView = v;
                fr2.titleView   = fr2.contentView. findViewById (R.id.titolo);
                fr2.summaryView = fr2.contentView.findViewById (R.id.barra_di_stato);
                fr2.iconView    = fr2.contentView.findViewById (R.id.icona);
                return fr2.contentView;
            }

    		case 4 : {
    			// The only case on the second layout. Besides the usual three views it keeps the
    			// button and info containers, the state view and three size views for the app-info
    			// page to fill.
    			AppInfoFragment fr2 = ((AppInfoFragment)fr);
    			fr2.appContext  = fr.f();
                View v = super.onCreateView (p0, p1, p2);
                fr2.contentView = v;
                fr2.buttonsLayout = v.findViewById (R.id.pulsanTiLayout);
                fr2.infoLayout = v.findViewById (R.id.infoLayout);
                fr2.titleView  = v.findViewById (R.id.titolo);
                fr2.summaryView = v.findViewById (R.id.barra_di_stato);
                fr2.iconView    = v.findViewById (R.id.icona);

                fr2.stateView = v.findViewById (R.id.stato);
                fr2.dataSizeView  = v.findViewById (R.id.datasize);
                fr2.cacheSizeView  = v.findViewById (R.id.cachesize);
                fr2.apkSizeView    = v.findViewById (R.id.apksize);
                return v;
    		}

    		case 5 : {
    			SettingsFragment fr2 = ((SettingsFragment)fr);
    			fr2.context = fr.f();
                View v = super.onCreateView (p0, p1, p2);
                // This case fills the title, status and icon directly and does not keep the views
                // on the fragment.
                TextView titoloView = v.findViewById (R.id.titolo);
                TextView statusbarView = v.findViewById (R.id.barra_di_stato);
                ImageView iconView = v.findViewById (R.id.icona);
                titoloView.setText (2131755045);
                statusbarView.setText (2131755046);
                iconView.setImageDrawable (ResourcesCompat.getDrawable(fr.j(), 2131165289, null));
                return v;
    		}

    		case 6 : {
    			// Shares the AmbientFragment class with case 3. Here the result of f() is stored
    			// in payload before inflating.
    			AmbientFragment fr2 = ((AmbientFragment)fr);
    			fr2.payload = fr.f();
                View v      = super.onCreateView (p0, p1, p2);
                fr2.contentView = v;
                fr2.titleView   = v.findViewById (R.id.titolo);
                fr2.summaryView = v.findViewById (R.id.barra_di_stato);
                fr2.iconView    = v.findViewById (R.id.icona);
                return v;
    		}

    		case 7 : {
                View v = super.onCreateView (p0, p1, p2);
                DeviceSettingsFragment fr2 = ((DeviceSettingsFragment)fr);
                fr2.rootView = v;
                fr2.titleView  = fr2.rootView.findViewById (R.id.titolo);
                // On this page the status view is kept as descriptionView.
                fr2.descriptionView = fr2.rootView.findViewById (R.id.barra_di_stato);
                fr2.iconView = fr2.rootView.findViewById (R.id.icona);
                return fr2.rootView;
            }

            case 8 : {
                RemapSettingsFragment fr2 = ((RemapSettingsFragment)fr);
                fr2.context  = fr.f();
                View v = super.onCreateView (p0, p1, p2);
                // The root is kept as detailsView, and the three lookups run on it.
                fr2.detailsView = v;
                fr2.titleView  = fr2.detailsView.findViewById (R.id.titolo);
                fr2.descriptionView  = fr2.detailsView.findViewById (R.id.barra_di_stato);
                fr2.iconView = fr2.detailsView.findViewById (R.id.icona);
                return fr2.detailsView;
            }

            case 9 : {
                ScreensaverFragment fr2 = ((ScreensaverFragment)fr);
                fr2.context = fr.f();
                View v = super.onCreateView (p0, p1, p2);
                // ScreensaverFragment's O and R write to statusText, titoloView and iconView. They
                // therefore rely on this case having run first.
                fr2.panel  = v;
                fr2.titoloView  = fr2.panel.findViewById (R.id.titolo);
                fr2.statusText  = fr2.panel.findViewById (R.id.barra_di_stato);
                fr2.iconView = fr2.panel.findViewById (R.id.icona);
                return fr2.panel;
            }

    		default : {
    			// Only the root view is kept, and no child views are looked up.
    			HomeShortcutsFragment fr2 = ((HomeShortcutsFragment)fr);
    			fr.f();
                View v = super.onCreateView (p0, p1, p2);
                fr2.rootView = v;
                return v;
    		}

        }
    }

}
