/*
 * An empty final class with no members, state or behavior.
 */
package com.brilanex.app_sdk.data;

public final class Placeholder {
}
