/*
 * Maps stored ordinals back to enum constants, giving null out of range; reordering the constants
 * would change what every stored number means.
 */
package com.brilanex.app_sdk.data.cms_objects;

/**
 * The CMS's action and action-set types; the CMS stores each as its ordinal.
 */
public final class Enums {
    private Enums() {
    }

    public enum ActionID {
        Phone, WWW_Link, ReturnToCamera, AddToCalendar, NavigateToAddress, GoBackToPreviousInteractiveAd,
        Data, LoadActionSet, mediaURL, AddContact, ConditionalIAD, CONTENT_LOAD;

        /** The action for a stored number, or null for one out of range. */
        public static ActionID get(int id) {
            // For example, get(1) gives WWW_Link, while get(12) and get(-1) give null because
            // there are twelve constants.
            return id >= 0 && id < values().length ? values()[id] : null;
        }
    }

    public enum ActionSetType {
        ActionsSequence, ActionMenu, InteractiveAd;

        public static ActionSetType get(int type) {
            return type >= 0 && type < values().length ? values()[type] : null;
        }
    }
}
