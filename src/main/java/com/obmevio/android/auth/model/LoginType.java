package com.obmevio.android.auth.model;

/**
 * The enum for user account login types.
 */
public enum LoginType {
    /**
     * The codes are persisted by UserSession, so renumbering would change what stored logins load
     * as. "Unknow" is the persisted and displayed spelling.
     */
    Unknow(0), Guest(1), ObmeVio(2), Facebook(3), Google(4);

    private int code;

    /**
     * Returns the login type for the given code
     * @param code the unique code of the login type
     * @return the login type the code represents
     */
    public static LoginType fromCode(int code) {
        // Any unrecognised code maps to Unknow, which UserSession treats as logged out.
        LoginType type;

        switch (code) {
            case 0:
                type = Unknow;
                break;
            case 1:
                type = Guest;
                break;
            case 2:
                type = ObmeVio;
                break;
            case 3:
                type = Facebook;
                break;
            case 4:
                type = Google;
                break;
            default:
                type = Unknow;
        }

        return type;
    }

    LoginType(int code) {
        this.code = code;
    }

    /**
     * Returns the unique code of this login type
     * @return the unique code of this login type
     */
    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Returns the same text as name(); codes are fixed per constant, so the default branch is
        // never taken.
        String result;
        switch (code) {
            case 0:
                result = "Unknow";
                break;
            case 1:
                result = "Guest";
                break;
            case 2:
                result = "ObmeVio";
                break;
            case 3:
                result = "Facebook";
                break;
            case 4:
                result = "Google";
                break;
            default:
                result = "Unknow";
        }

        return result;
    }
}
