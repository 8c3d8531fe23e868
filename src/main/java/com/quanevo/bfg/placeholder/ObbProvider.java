/*
 * Maps the build's OBB_PROVIDER string to a store enum.
 */
package com.quanevo.bfg.placeholder;

import com.quanevo.cc5.BuildConfig;

/** Where the expansion resources come from, set per build in BuildConfig.OBB_PROVIDER. */
public class ObbProvider {
    public enum ObbProviderType { GOOGLE, AMAZON }

    public static ObbProviderType getObbProviderType() {
        // valueOf needs the exact constant name, GOOGLE or AMAZON; any other string throws
        // IllegalArgumentException.
        return ObbProviderType.valueOf(BuildConfig.OBB_PROVIDER);
    }

    public static String getObbProviderTypeString() {
        return getObbProviderType().name();
    }
}
