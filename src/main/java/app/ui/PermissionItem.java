package app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * One permission entry. permission is the only nullable field: hashCode maps it to 0 and equals
 * uses a null-safe compare. The other fields must be non-null or hashCode and equals throw.
 */
public final class PermissionItem {
    public final String key;
    public final String name;
    public final String purpose;
    public final String permission;
    public final boolean necessary;
    public final Function0<Boolean> checkGranted;
    public final Function0<?> onRequest;

    public PermissionItem(String key, String name, String purpose, String permission, boolean necessary,
                          Function0 checkGranted, Function0 onRequest) {
        this.key = key;
        this.name = name;
        this.purpose = purpose;
        this.permission = permission;
        this.necessary = necessary;
        this.checkGranted = checkGranted;
        this.onRequest = onRequest;
    }

    @Override
    public final String toString() {
        StringBuilder o = new StringBuilder("PermissionItem(key=");
        o.append(this.key);
        o.append(", name=");
        o.append(this.name);
        o.append(", purpose=");
        o.append(this.purpose);
        o.append(", permission=");
        o.append(this.permission);
        o.append(", isNecessary=");
        o.append(this.necessary);
        o.append(", checkGranted=");
        o.append(this.checkGranted);
        o.append(", onRequest=");
        o.append(this.onRequest);
        o.append(")");
        return o.toString();
    }

    @Override
    public final int hashCode() {
        // Fields are folded in with multiplier 31 in the same order equals compares them, so equal
        // items hash alike.
        int result = this.key.hashCode() * 31;
        result = (result + this.name.hashCode()) * 31;
        result = (result + this.purpose.hashCode()) * 31;
        String str = this.permission;
        result = (result + (str == null ? 0 : str.hashCode())) * 31;
        result = (Boolean.hashCode(this.necessary) + result) * 31;
        // PermissionRequestAction does not override equals. Two items built from separate action
        // instances are therefore unequal even for the same permission.
        result = (this.checkGranted.hashCode() + result) * 31;
        return this.onRequest.hashCode() + result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PermissionItem)) {
            return false;
        }
        PermissionItem permissionItem = (PermissionItem) obj;
        return this.key.equals(permissionItem.key) && this.name.equals(permissionItem.name) && this.purpose.equals(permissionItem.purpose) && Intrinsics.areEqual(this.permission, permissionItem.permission) && this.necessary == permissionItem.necessary && this.checkGranted.equals(permissionItem.checkGranted) && this.onRequest.equals(permissionItem.onRequest);
    }
}
