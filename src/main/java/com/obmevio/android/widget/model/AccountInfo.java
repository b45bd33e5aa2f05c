/*
 * Holds the account to bind and its step in the bind sequence. The password is md5-hashed on
 * construction, and only the hash is kept.
 */
package com.obmevio.android.widget.model;

import com.obmevio.android.WGSDK;
import com.obmevio.android.utility.StringUtils;

public class AccountInfo {
    public enum State {
        New,
        Old,
        Freeze,
        Done,
    }

    private String accountId;
    private String accountName;
    private String passwordHash;
    private State state;

    public AccountInfo(String accountId, String accountName, String password, boolean resolveConflict) {
        this.accountId = accountId;
        this.accountName = accountName;
        this.passwordHash = StringUtils.md5(password);
        // resolveConflict starts the sequence at New, so the account is registered before the
        // guest bind; otherwise it starts at Old.
        this.state = resolveConflict ? State.New : State.Old;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public State getState() {
        return state;
    }

    public void advanceState() {
        switch (this.state) {
            case New:
                this.state = State.Old;
                break;
            case Old:
                // With a guest-login click listener set, the freeze step is skipped and Old goes
                // straight to Done. Done never changes again.
                this.state = WGSDK.get().hasGuestLoginClickListener() ? State.Done : State.Freeze;
                break;
            case Freeze:
                this.state = State.Done;
                break;
            case Done:
            default:
                break;
        }
    }
}
