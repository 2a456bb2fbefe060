/*
 * Mutable record of one input method's label, id, service, package and default flag, filled
 * through public fields and compared by value over all six.
 */
package app.model;

import android.content.pm.ServiceInfo;

import java.util.Objects;

public final class InstalledKeyboard {
    public String label;
    public String id;
    public String serviceName;
    public ServiceInfo serviceInfo;
    public String packageName;
    public boolean defaultIme;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InstalledKeyboard)) {
            return false;
        }
        InstalledKeyboard installedKeyboard = (InstalledKeyboard) other;
        String string = installedKeyboard.label;
        if (!Objects.equals(label, string)) {
            return false;
        }
        if (!Objects.equals(this.id, installedKeyboard.id)) {
            return false;
        }
        if (!Objects.equals(this.serviceName, installedKeyboard.serviceName)) {
            return false;
        }
        if (!Objects.equals(this.serviceInfo, installedKeyboard.serviceInfo)) {
            return false;
        }
        if (!Objects.equals(packageName, installedKeyboard.packageName)) {
            return false;
        }
        return defaultIme == installedKeyboard.defaultIme;
    }

    /**
     * Folds label, id, serviceName, serviceInfo and packageName in that order with the factor 31,
     * then adds 1 when defaultIme is set. Unlike equals, it calls hashCode on all five references,
     * so each must be set before hashing.
     */
    @Override
    public int hashCode() {
        return (defaultIme ? 1 : 0) + ((packageName.hashCode() + ((serviceInfo.hashCode() + ((serviceName.hashCode() + ((id.hashCode() + (int) label.hashCode() * 31) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public String toString() {
        String keyboardLabel = label;
        String keyboardId = id;
        String service = serviceName;
        ServiceInfo info = serviceInfo;
        String pkg = packageName;
        boolean isDefault = defaultIme;
        // Prints the flag under the name defaultIME.
        return "InstalledKeyboard(label=" + keyboardLabel + ", id=" + keyboardId + ", serviceName=" + service + ", serviceInfo=" + info + ", packageName=" + pkg + ", defaultIME=" + isDefault + ")";
    }

}
