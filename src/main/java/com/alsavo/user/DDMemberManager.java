package com.alsavo.user;

import com.alsavo.commons.v2.bean.DDMemberBean;

/**
 * Stand-in for the app's sign-in service, which is not part of this module: nobody is signed in
 * until login is called (only tests call it).
 */
public class DDMemberManager {
    /**
     * Null while nobody is signed in.
     */
    private static DDMemberBean member;

    public static DDMemberBean getMember() {
        return member;
    }

    /**
     * Replaces any earlier member; passing null signs out again.
     */
    public static void login(DDMemberBean signedIn) {
        member = signedIn;
    }
}
