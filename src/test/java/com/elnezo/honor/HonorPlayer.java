package com.elnezo.honor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.drareria.pay.utils.MD5Utils;
import com.elnezo.account.model.Account;
import com.elnezo.util.Utils;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import standin.server.StandInServer;
import standin.server.State;

/** Test setup for the honor, pop and update tests: a signed-in player and small view helpers. */
public class HonorPlayer {

    private static final AtomicInteger next = new AtomicInteger();

    /** A new account on the server with an open session, and the local user info a sign-in leaves. */
    public static State.Account signIn(StandInServer server) {
        State.Account account = server.state.addAccount("honor" + next.incrementAndGet() + "_" + System.nanoTime(),
                MD5Utils.string2MD5("secret"));
        Context context = RuntimeEnvironment.getApplication();
        Account local = Account.getExistedInstance();
        local.setUserInfo(Account.INFOKEY_USERNAME, account.name, context);
        local.setUserInfo(Account.INFOKEY_USERID, account.uid, context);
        local.setUserInfo(Account.INFOKEY_SIGNIN, "1", context);
        local.setUserInfo(Account.INFOKEY_SIGNINCOOKIE, "I=" + server.state.signIn(account) + ";HttpOnly", context);
        return account;
    }

    /** The view of the given id name under root. */
    public static <T extends View> T view(View root, String id) {
        return root.findViewById(Utils.getId(root.getContext(), id));
    }

    /** The next started activity of the given class; the others started before it are skipped. */
    public static Intent started(Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        throw new AssertionError(activity.getSimpleName() + " was not started");
    }
}
