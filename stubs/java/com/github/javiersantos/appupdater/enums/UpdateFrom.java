// Plain stand-in for the AppUpdater library, which Maven Central does not serve: where an update would be looked for.
package com.github.javiersantos.appupdater.enums;

/**
 * Only GOOGLE_PLAY; the library has more sources.
 */
public enum UpdateFrom {
    GOOGLE_PLAY
}
