/*
 * Serializable record of one CMS action set: ID, name, order, image, type and status fields, plus
 * a private array of actions that getActionSetActions sorts in place with an OrderComparator
 * before handing it out.
 */
package com.brilanex.app_sdk.data.cms_objects;

import com.brilanex.app_sdk.utils.OrderComparator;

import com.brilanex.app_sdk.loggers.Log;

import java.io.Serializable;
import java.util.Arrays;

public class ActionSet implements Serializable
{
   private static final String TAG = "ActionSet";
   private static final long serialVersionUID = 3217545837804961927L;

   public String ActionSetID;
   public String ActionSetName;
   private ActionSetAction[] ActionSetActions = null;
   public int ActionSetOrder;
   public String ActionSetImage;
   public int ActionSetType;
   public int ActionSetStatus;

   private boolean mIsSortedActionSetAction = false;

   public ActionSetAction[] getActionSetActions()
   {
      // the actions are sorted only once, on first access
      if(!mIsSortedActionSetAction)
      {
         // Because the flag stays false here, a null array is logged again on every call and null
         // is returned.
         if(ActionSetActions == null)
         {
            Log.e(TAG, "getActionSetActions() Error: ActionSetActions == null");
         }
         else
         {
            Arrays.sort(ActionSetActions, new OrderComparator(2));
            mIsSortedActionSetAction = true;
         }
      }

      return ActionSetActions;
   }
}
