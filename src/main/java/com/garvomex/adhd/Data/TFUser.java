/*
 * Builds a TFUser with the same DB ID, TN ID, sync flag, name and token as a plain User, leaving
 * settings null.
 */
package com.garvomex.adhd.Data;

import com.garvomex.modules.Data.User;

public class TFUser extends User {

    public TFSettings settings = null;

    public static TFUser fromUser( User user ) {

        TFUser newUser = new TFUser();
        newUser.setParameters( user.getDBID(), user.getTNID(), user.isSynced(), user.getName(), user.getToken() );
        newUser.settings = null;
        return newUser;
    }
}
