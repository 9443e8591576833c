/*
 * Value object for one permission entry: key, display name, purpose, an optional Android
 * permission string and a necessity flag, plus a check function and a request action. equals and
 * hashCode cover all seven fields. The two functions are compared with their own equals, so items
 * holding distinct PermissionRequestAction instances differ even when those instances wrap the
 * same activity and permission.
 */
package app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionItem {
    public final String key;
    public final String name;
    public final String purpose;
    /**
     * The only field allowed to be null; hashCode maps null to 0, and equals compares it with
     * areEqual.
     */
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
        StringBuilder builder = new StringBuilder("PermissionItem(key=");
        builder.append(this.key);
        builder.append(", name=");
        builder.append(this.name);
        builder.append(", purpose=");
        builder.append(this.purpose);
        builder.append(", permission=");
        builder.append(this.permission);
        // The label is isNecessary even though the field is necessary.
        builder.append(", isNecessary=");
        builder.append(this.necessary);
        builder.append(", checkGranted=");
        builder.append(this.checkGranted);
        builder.append(", onRequest=");
        builder.append(this.onRequest);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final int hashCode() {
        // Each step adds the next field's hash and multiplies by 31. Every field except permission
        // is dereferenced, so a null in any of them makes hashCode throw NullPointerException.
        int result = this.key.hashCode() * 31;
        result = (result + this.name.hashCode()) * 31;
        result = (result + this.purpose.hashCode()) * 31;
        String permission = this.permission;
        result = (result + (permission == null ? 0 : permission.hashCode())) * 31;
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        result = (Boolean.hashCode(this.necessary) + result) * 31;
        result = (this.checkGranted.hashCode() + result) * 31;
        return this.onRequest.hashCode() + result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PermissionItem)) {
            return false;
        }
        PermissionItem permissionItem = (PermissionItem) other;
        // Checks run in field order and stop at the first mismatch, so the function fields are
        // compared only after all the text and flag fields match.
        return this.key.equals(permissionItem.key) && this.name.equals(permissionItem.name) && this.purpose.equals(permissionItem.purpose) && Intrinsics.areEqual(this.permission, permissionItem.permission) && this.necessary == permissionItem.necessary && this.checkGranted.equals(permissionItem.checkGranted) && this.onRequest.equals(permissionItem.onRequest);
    }
}
