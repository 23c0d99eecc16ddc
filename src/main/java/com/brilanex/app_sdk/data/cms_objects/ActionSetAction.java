/*
 * A serializable holder whose getters return the stored canvas values as they are, with no scaling
 * to the screen.
 */
package com.brilanex.app_sdk.data.cms_objects;

import java.io.Serializable;
import java.util.Map;

/**
 * One action of an action set: its type (an Enums.ActionID ordinal), its order in the set, its
 * parameters, and where its button sits on the CMS's 320x568 canvas.
 */
public class ActionSetAction implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Read through Enums.ActionID.get, which gives null for a number outside 0..11.
     */
    public int ActionID;
    public int ActionOrder;
    public Map<String, Object> paramsValues;
    public double ActionButtonWidth;
    public double ActionButtonHeight;
    public double ActionButtonPosX;
    public double ActionButtonPosY;

    public double getActionButtonWidth() {
        return ActionButtonWidth;
    }

    public double getActionButtonHeight() {
        return ActionButtonHeight;
    }

    public double getActionButtonPosX() {
        return ActionButtonPosX;
    }

    public double getActionButtonPosY() {
        return ActionButtonPosY;
    }
}
