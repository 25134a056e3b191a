// Plain stand-in for the AppUpdater library, which Maven Central does not serve: how an update would be announced.
package com.github.javiersantos.appupdater.enums;

/**
 * Only DIALOG; the library also has SNACKBAR and NOTIFICATION.
 */
public enum Display {
    DIALOG
}
