/*
 * Package-private enum with three outcomes: granted, denied or not found.
 */
package com.app.cx.mihoutao.permission;

enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
