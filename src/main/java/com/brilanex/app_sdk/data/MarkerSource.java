/*
 * Abstract base type with no members of its own.
 */
package com.brilanex.app_sdk.data;

public abstract class MarkerSource {

}
